/*
 * Drives the launcher's loading screen: it asks for storage permission, fetches a game config from
 * the server, picks cache URLs by the GPU renderer string, and runs one of five WorkManager
 * workers chosen by LoadType. State is shared through static fields imported from UnzipConfig,
 * such as LoadType, renderer, IsStorage, IsWorker, EndWork and the name, size and path arrays.
 * Control runs from onCreate or the permission result into GetGameCacheConfig. That method builds
 * the work request, observes it, and then, on a background thread, either calls InitLoad directly
 * or, for type 4, goes through InitNetworkData and CheckFolderProcess first. The observer turns
 * the worker's progress Data into the UI and opens the next activity when the worker sets a
 * completion flag.
 */
package ru.gardaro.brilliantlauncher.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.jalmeza.cr.R;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.gardaro.brilliantlauncher.network.NetworkApiClient;
import ru.gardaro.brilliantlauncher.network.models.FolderSizeModel;
import ru.gardaro.brilliantlauncher.network.models.GameConfigModel;
import ru.gardaro.brilliantlauncher.network.models.UnzipArchiveModel;
import ru.gardaro.brilliantlauncher.other.ProgressBar;
import ru.gardaro.brilliantlauncher.work.LoadWork;
import ru.gardaro.brilliantlauncher.work.LoadWorkCache;
import ru.gardaro.brilliantlauncher.work.LoadWorkClient;
import ru.gardaro.brilliantlauncher.work.LoadWorkLauncher;
import ru.gardaro.brilliantlauncher.work.LoadWorkNew;

import static ru.gardaro.brilliantlauncher.config.UnzipConfig.*;

public class LoadActivity extends AppCompatActivity {
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult only starts
     * loading when the result carries this code.
     */
    private static final int STORAGE_PERMISSION_CODE = 200;
    /**
     * The no-storage dialog of this screen. It stays null until storage permission is refused.
     */
    public AlertDialog dialog = null;
    /**
     * Built by GetGameCacheConfig and enqueued by InitLoad. Each call to GetGameCacheConfig with a
     * LoadType of 1 to 5 replaces it with a new request and id, so InitLoad enqueues only the
     * latest one.
     */
    private WorkRequest uploadWorkRequest;
    private NetworkApiClient networkApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        networkApiClient = NetworkApiClient.getInstance(this);
        // Sets up the FileDownloader library with this context.
        FileDownloader.setup(this);

        final ImageView img = findViewById(R.id.gif_bg);
        Glide.with(this).load(R.drawable.gif_load).into(img);

        // From API 23 storage access is a runtime permission, so loading waits for
        // onRequestPermissionsResult. Below that level the permission is granted at install, so
        // loading starts at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, STORAGE_PERMISSION_CODE);
        }else{
            IsStorage = true;
            GetGameCacheConfig();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty if the prompt was interrupted; the length check treats that
        // case as a refusal rather than indexing an empty array.
        if(requestCode == STORAGE_PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            IsStorage = true;
            GetGameCacheConfig();
        }else{
            // IsStorage is static and may already be true from an earlier grant; in that case a
            // refusal shows no dialog and does nothing.
            if(IsStorage){
                return;
            }
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            @SuppressLint("InflateParams") View mView = getLayoutInflater().inflate(R.layout.no_storage, null);
            mBuilder.setView(mView);
            dialog = mBuilder.create();
            // A transparent window background lets the layout's own shape show. requireNonNull
            // throws if the dialog has no window.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // With cancel disabled, back or an outside tap can't close the dialog, so the screen
            // stays blocked without storage.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Picks a folder-size JSON path from the renderer string and fetches it asynchronously. It
     * stores the entries in three parallel static arrays, then continues with CheckFolderProcess.
     * It is reached from GetGameCacheConfig's background thread, which is why the unsupported-GPU
     * toast goes through runOnUiThread.
     */
    public void InitNetworkData() {
        Call<List<FolderSizeModel>> call_FolderSize = null;
        // "tegra" shares the Adreno list. The order of the checks decides which list wins if a
        // renderer string matches more than one name.
        if (renderer.contains("adreno") || renderer.contains("tegra")) {
            Log.i("redcat", "Detect Adreno");
            call_FolderSize = networkApiClient.getFolderSizeApiService().getFolderSize("/launcher/brilliant_new/game/folder_size/folder_size_adreno.json");
        }else if (renderer.contains("mali")) {
            Log.i("redcat", "Detect Mali");
            call_FolderSize = networkApiClient.getFolderSizeApiService().getFolderSize("/launcher/brilliant_new/game/folder_size/folder_size_mali.json");
        }else if (renderer.contains("powervr")) {
            Log.i("redcat", "Detect PowerVr");
            call_FolderSize = networkApiClient.getFolderSizeApiService().getFolderSize("/launcher/brilliant_new/game/folder_size/folder_size_powervr.json");
        }else{
            runOnUiThread(() -> Toasty.error(getApplicationContext(), "Ошибка считывания видеочипа устройства(Данное ПО или устройство не поддерживается игрой)", Toast.LENGTH_LONG).show());
            return;
        }

        // Retrofit on Android delivers these callbacks on the main thread by default, so they can
        // show toasts directly.
        call_FolderSize.enqueue(new Callback<List<FolderSizeModel>>() {
            @Override
            public void onResponse(Call<List<FolderSizeModel>> call, Response<List<FolderSizeModel>> response) {
                try {
                    // A null body, as from a non-success response, repeats the whole request at
                    // once, with no delay and no limit on attempts.
                    if(response.body() == null){
                        InitNetworkData();
                        return;
                    }
                    // Every array gets the list's length, and index i in each one describes the
                    // same entry; three entries give three arrays of length 3.
                    nameFolderSize = new String[response.body().size()];
                    sizeFolderSize = new Integer[response.body().size()];
                    pathFolderSize = new String[response.body().size()];
                    for (int i = 0; i < response.body().size(); i++) {
                        nameFolderSize[i] = response.body().get(i).getName();
                        sizeFolderSize[i] = response.body().get(i).getSize();
                        pathFolderSize[i] = response.body().get(i).getPath();
                    }
                    // Runs only after all three arrays are filled. An exception before this point
                    // ends the chain here, and InitLoad is never reached.
                    CheckFolderProcess();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Error 1", e.toString());
                }
            }

            @Override
            public void onFailure(Call<List<FolderSizeModel>> call, Throwable t) {
                Log.d("Error 1", t.toString());
                // A transport failure only shows a toast; nothing retries and no worker is
                // enqueued.
                Toasty.error(getApplicationContext(), "Ошибка получения данных(InitNetworkData)(Failure): " + t, Toast.LENGTH_LONG).show();
            }
        });

    }

    public void GetGameCacheConfig(){
        Log.i("redcat", "LoadConfig start");
        // The views are held in final locals so the observer lambda below can update them.
        final ImageView players_progress = findViewById(R.id.imageView8);
        final TextView percent_text = findViewById(R.id.textView15);
        final TextView message_text = findViewById(R.id.textView14);
        final TextView megabyte_text = findViewById(R.id.textView16);

        // Maps LoadType 1 to 5 onto a worker class. Any other value leaves uploadWorkRequest as it
        // was, which is null on the first run.
        if(LoadType == 1){
            uploadWorkRequest = new OneTimeWorkRequest.Builder(LoadWork.class).build();
        }else if(LoadType == 2){
            uploadWorkRequest = new OneTimeWorkRequest.Builder(LoadWorkLauncher.class).build();
        }else if(LoadType == 3){
            uploadWorkRequest = new OneTimeWorkRequest.Builder(LoadWorkClient.class).build();
        }else if(LoadType == 4){
            uploadWorkRequest = new OneTimeWorkRequest.Builder(LoadWorkNew.class).build();
        }else if(LoadType == 5){
            uploadWorkRequest = new OneTimeWorkRequest.Builder(LoadWorkCache.class).build();
        }

        // The observer is keyed by the request id and is registered before the thread below can
        // enqueue the work. It is tied to this activity's lifecycle, so updates stop once the
        // activity is destroyed.
        if(uploadWorkRequest != null){
            WorkManager.getInstance(this)
                    .getWorkInfoByIdLiveData(uploadWorkRequest.getId())
                    .observe(this, workInfo -> {
                        if(workInfo != null) {
                            // getProgress returns the Data the worker last published. Missing int
                            // keys read as 0, and missing string keys read as null.
                            Data progress = workInfo.getProgress();
                            int percent = progress.getInt("progress",0);
                            String message = progress.getString("message");
                            String megabyte = progress.getString("megabyte");
                            int progress_max = progress.getInt("progress_max",0);
                            int install_check = progress.getInt("install",0);
                            int install_check_launcher = progress.getInt("install_launcher",0);
                            int next_finish_repair = progress.getInt("next_finish_repair",0);
                            message_text.setText(message);
                            Log.i("redcat", progress + " | "+ progress_max);

                            // When progress_max is set, percent is a raw count that is scaled to a
                            // percentage: 30 of 120 gives 30*100/120 = 25, shown as "25%". The
                            // division truncates, and percent*100 is computed in int arithmetic.
                            // Otherwise percent is shown as it is, together with the worker's
                            // megabyte text.
                            if(progress_max != 0){
                                new ProgressBar().setProgress(this, players_progress, percent * 100 / progress_max);
                                percent_text.setText(((percent * 100 / progress_max) + "%"));
                                megabyte_text.setText("");
                            }else{
                                new ProgressBar().setProgress(this, players_progress, percent);
                                percent_text.setText((percent + "%"));
                                megabyte_text.setText(megabyte);
                            }

                            // Установка главого клиента
                            if(install_check == 1){
                                Log.i("redcat", "GGG");
                                // The three flag checks are separate ifs. Each one resets the
                                // shared state (download total, EndWork, IsWorker and LoadType 0)
                                // so that the next screen does not see a run in progress.
                                TotalBytesToDownload = 0L;

                                EndWork = true;
                                IsWorker = false;
                                LoadType = 0;

                                NotificationManager notifManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                // Clears every notification this app has posted.
                                notifManager.cancelAll();

                                // Removes the downloaded samp-cache.7z archive from the app's
                                // external cache directory once the game is installed.
                                delete(new File(getExternalCacheDir().getAbsolutePath() + "/samp-cache.7z"));

                                Toasty.success(this, "Игра установлена!", Toast.LENGTH_LONG).show();

                                startActivity(new Intent(this, SplashActivity.class));
                                // finish() takes this loading screen off the back stack, so back
                                // does not return to it.
                                finish();
                            }

                            // Установка лаунчера
                            if(install_check_launcher == 1){
                                TotalBytesToDownload = 0L;

                                EndWork = true;
                                IsWorker = false;
                                LoadType = 0;

                                NotificationManager notifManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                notifManager.cancelAll();

                                // A finished launcher download opens InstallLauncherActivity
                                // instead of the splash screen.
                                startActivity(new Intent(this, InstallLauncherActivity.class));
                                finish();
                            }

                            // Проверка файлов игры(репак)
                            if(next_finish_repair == 1){
                                TotalBytesToDownload = 0L;

                                EndWork = true;
                                IsWorker = false;
                                LoadType = 0;

                                NotificationManager notifManager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                notifManager.cancelAll();

                                Intent intent_start = new Intent(this, MainActivity.class);
                                // The "start" extra set to 1 is passed to MainActivity after the
                                // repair check.
                                intent_start.putExtra("start", 1);
                                startActivity(intent_start);
                                finish();
                            }

                        }
                    });
        }else{
            // Shown when LoadType matched no worker. The config thread below still starts, but
            // InitLoad enqueues nothing for such a type.
            Toasty.warning(this, "Произошла ошибка на этапе загрузки лаунчера. Перезапустите приложение.", Toast.LENGTH_LONG).show();
        }

        // call.execute() is blocking, and Android forbids network calls on the main thread, so the
        // config fetch runs on a plain Thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Call<GameConfigModel> call_config = networkApiClient.getGameConfigApiService().getGameConfig();
                    // execute() gives a null body for a non-success response; that case is handled
                    // just below.
                    GameConfigModel config_api = call_config.execute().body();
                    // A null config starts the whole method again on the main thread, since it
                    // registers another observer there and starts another thread.
                    if(config_api == null){
                        runOnUiThread(() -> GetGameCacheConfig());
                        return;
                    }
                    if (renderer.contains("adreno") || renderer.contains("tegra")) {
                        Log.i("redcat", "Detect Adreno");
                        // The chosen URL goes into the shared static url_cache_game.
                        url_cache_game = config_api.getUrlAdrenoCache();
                    }else if (renderer.contains("mali")) {
                        Log.i("redcat", "Detect Mali");
                        url_cache_game = config_api.getUrlMaliCache();
                    }else if (renderer.contains("powervr")) {
                        Log.i("redcat", "Detect PowerVr");
                        url_cache_game = config_api.getUrlPowervrCache();
                    }else{
                        // An unrecognised renderer stops here. The observer stays registered, but
                        // no work is ever enqueued.
                        runOnUiThread(() -> Toasty.error(getApplicationContext(), "Ошибка считывания видеочипа устройства(Данное ПО или устройство не поддерживается игрой)", Toast.LENGTH_LONG).show());
                        return;
                    }

                    // Type 4 reaches InitLoad only through InitNetworkData and CheckFolderProcess.
                    if(LoadType == 1){
                        // For these types InitLoad runs on this background thread, before any file
                        // check.
                        InitLoad();
                    } else if(LoadType == 2){
                        InitLoad();
                    } else if(LoadType == 3){
                        InitLoad();
                    } else if(LoadType == 4){
                        InitNetworkData();
                    } else if(LoadType == 5){
                        InitLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("redcat", "FFFFFF" + e.toString());
                    runOnUiThread(() -> Toasty.error(getApplicationContext(), "Ошибка получения данных, при запуске(LoadConfig)(Exception): " + e.toString(), Toast.LENGTH_LONG).show());
                }
            }
        }.start();
    }

    /**
     * Fetches a per-GPU list of files with their expected sizes and compares each one against
     * external storage under /Android. Files that are missing or have the wrong size are queued
     * for repair, empty files are created directly, and then InitLoad starts the worker.
     */
    public void CheckFolderProcess() {
        Log.i("redcat", "LoadUnzipArchive start 1");

        Call<List<UnzipArchiveModel>> call_unzipArchive = null;
        // As in InitNetworkData, "tegra" shares the Adreno list.
        if (renderer.contains("adreno") || renderer.contains("tegra")) {
            Log.i("redcat", "Detect Adreno");
            call_unzipArchive = networkApiClient.getUnzipArchiveApiService().getUnzipArchive("/launcher/brilliant_new/game/cache_unzip/data_adreno.json");
        }else if (renderer.contains("mali")) {
            Log.i("redcat", "Detect Mali");
            call_unzipArchive = networkApiClient.getUnzipArchiveApiService().getUnzipArchive("/launcher/brilliant_new/game/cache_unzip/data_mali.json");
        }else if (renderer.contains("powervr")) {
            Log.i("redcat", "Detect PowerVr");
            call_unzipArchive = networkApiClient.getUnzipArchiveApiService().getUnzipArchive("/launcher/brilliant_new/game/cache_unzip/data_powervr.json");
        }else{
            runOnUiThread(() -> Toasty.error(getApplicationContext(), "Ошибка считывания видеочипа устройства(Данное ПО или устройство не поддерживается игрой)", Toast.LENGTH_LONG).show());
            return;
        }
        call_unzipArchive.enqueue(new Callback<List<UnzipArchiveModel>>() {
            @Override
            public void onResponse(Call<List<UnzipArchiveModel>> call, Response<List<UnzipArchiveModel>> response) {
                try {
                    if(response.body() == null){
                        CheckFolderProcess();
                        return;
                    }
                    nameUnzipArchive = new String[response.body().size()];
                    sizeUnzipArchive = new Integer[response.body().size()];
                    pathUnzipArchive = new String[response.body().size()];
                    urlUnzipArchive = new String[response.body().size()];
                    // countUnzipArchive holds the number of entries in the list.
                    countUnzipArchive = response.body().size();
                    for (int i = 0; i < response.body().size(); i++) {
                        nameUnzipArchive[i] = response.body().get(i).getName();
                        sizeUnzipArchive[i] = response.body().get(i).getSize();
                        pathUnzipArchive[i] = response.body().get(i).getPath();
                        urlUnzipArchive[i] = response.body().get(i).getUrl();
                    }
                    // The repair arrays match the list's length. Entries that need no repair stay
                    // null, so index i still lines up with list entry i.
                    urlRepairArray = new String[nameUnzipArchive.length];
                    nameRepairArray = new String[nameUnzipArchive.length];
                    File gameBaseDir = new File(Environment.getExternalStorageDirectory() + "/Android");
                    for (int i = 0; i < nameUnzipArchive.length; i ++){
                        File checkFile = new File(Environment.getExternalStorageDirectory() + "/Android/" + pathUnzipArchive[i]);
                        // The canonical path must stay under /Android. For example, a path of
                        // "../DCIM/x" resolves outside it, so the entry is skipped: it is neither
                        // created nor queued.
                        if(!isInsideDir(gameBaseDir, checkFile)){
                            Log.d("Error 3", "path outside of game folder: " + pathUnzipArchive[i]);
                            continue;
                        }
                        // Entries named "new 1.txt" are never checked or queued.
                        if(!nameUnzipArchive[i].equals("new 1.txt")){
                            if(checkFile.exists()){
                                // A size mismatch deletes the file. An expected size of 0 then
                                // recreates it empty; any other size queues it for download. So a
                                // 500-byte file expected at 1024 is deleted and queued.
                                if(checkFile.length() != sizeUnzipArchive[i]){
                                    delete(checkFile);
                                    if(sizeUnzipArchive[i] == 0){
                                        Log.i("debug", "file exist " + urlUnzipArchive[i] + " | " + nameUnzipArchive[i]);
                                        checkFile.createNewFile();
                                    }else{
                                        urlRepairArray[i] = urlUnzipArchive[i];
                                        nameRepairArray[i] = nameUnzipArchive[i];
                                    }
                                }
                            }else{
                                if(sizeUnzipArchive[i] == 0){
                                    Log.i("debug", "file not exist " + urlUnzipArchive[i] + " | " + nameUnzipArchive[i]);
                                    // createNewFile throws IOException if the parent directory is
                                    // missing, so the parent directories are created first. In the
                                    // exists branch above the parent is already there.
                                    checkFile.getParentFile().mkdirs();
                                    checkFile.createNewFile();
                                }else{
                                    urlRepairArray[i] = urlUnzipArchive[i];
                                    nameRepairArray[i] = nameUnzipArchive[i];
                                }
                            }
                        }
                    }
                    // Here InitLoad runs on the main thread, after all repair entries are set.
                    InitLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Error 3", e.toString());
                }
            }

            @Override
            public void onFailure(Call<List<UnzipArchiveModel>> call, Throwable t) {
                Log.d("Error 3", t.toString());
                Toasty.error(getApplicationContext(), "Ошибка получения данных(CheckFolderProcess)(Failure): " + t, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Marks the shared flags as a run in progress and enqueues the request built by
     * GetGameCacheConfig. All five branches enqueue the same request; only type 5 uses the
     * application context. Any other LoadType enqueues nothing.
     */
    public void InitLoad() {
        Log.i("redcat", "Начинаю загрузку, даю доступ воркеру");
        IsWorker = true;
        EndWork = false;
        if(LoadType == 1){
            WorkManager.getInstance(this).enqueue(uploadWorkRequest);
        } else if(LoadType == 2){
            WorkManager.getInstance(this).enqueue(uploadWorkRequest);
        } else if(LoadType == 3){
            WorkManager.getInstance(this).enqueue(uploadWorkRequest);
        } else if(LoadType == 4){
            WorkManager.getInstance(this).enqueue(uploadWorkRequest);
        } else if(LoadType == 5){
            WorkManager.getInstance(getApplicationContext()).enqueue(uploadWorkRequest);
        }
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The added separator stops a sibling such as "/AndroidX" from counting as inside. The
        // directory itself also returns false.
        String base = dir.getCanonicalPath() + File.separator;
        // Canonical paths resolve ".." and symlinks, and they can throw IOException, which callers
        // pass on.
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Deletes a file or a whole directory tree, children first, because File.delete does not
     * remove a directory that still has contents. A missing path returns at once.
     */
    public void delete(File file){
        if(!file.exists())
            return;
        if(file.isDirectory()){
            for(File f : file.listFiles())
                delete(f);
            file.delete();
        }else{
            file.delete();
        }
    }
}
