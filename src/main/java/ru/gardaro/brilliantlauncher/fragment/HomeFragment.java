/*
 * Shows the launcher's home screen: it fills horizontal news and server lists from shared
 * UnzipConfig arrays and, when play is pressed, checks installed game data before starting the
 * game. The check fetches a list of expected folder sizes chosen by GPU renderer, measures the
 * game's data directory on external storage, and either hands off to LoadActivity with a LoadType
 * or goes on to StartGameIntent. StartGameIntent reads the nickname from the game's settings.ini
 * and opens GTASA only when it is set, otherwise it swaps in SettingsFragment. Each hand-off to
 * another activity finishes the current one.
 */
package ru.gardaro.brilliantlauncher.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalmeza.cr.BuildConfig;
import com.jalmeza.cr.GTASA;
import com.jalmeza.cr.R;
import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ini4j.Wini;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.gardaro.brilliantlauncher.activity.LoadActivity;
import ru.gardaro.brilliantlauncher.activity.MainActivity;
import ru.gardaro.brilliantlauncher.adapter.NewsAdapter;
import ru.gardaro.brilliantlauncher.adapter.ServersAdapter;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;
import ru.gardaro.brilliantlauncher.network.NetworkApiClient;
import ru.gardaro.brilliantlauncher.network.models.FolderSizeModel;
import ru.gardaro.brilliantlauncher.other.CheckSpaceStorage;

public class HomeFragment extends Fragment {
    private NetworkApiClient networkApiClient;

    private RecyclerView recyclerView, recyclerViewNews;
    ServersAdapter adapter;
    NewsAdapter news_adapter;

    /**
     * Per-server lists rebuilt on each LoadDataResource call and handed to ServersAdapter, which
     * reads them by position.
     */
    ArrayList<Integer> numberText = null;
    ArrayList<String> nameText = null;
    ArrayList<Integer> onlineText = null;
    ArrayList<Integer> onlineMaxText = null;
    ArrayList<Integer> DoubleExp = null;
    ArrayList<Integer> Update = null;
    ArrayList<Integer> shippingOn = null;
    ArrayList<Bitmap> image = null;

    ArrayList<Bitmap> image_news;
    ArrayList<String> url_image_click;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // The client must be set here before the play button can reach StartCallBackGame, which
        // uses it.
        networkApiClient = NetworkApiClient.getInstance(getContext());


        TextView ver_launch = v.findViewById(R.id.textView17);

        recyclerViewNews = v.findViewById(R.id.rvNews);
        recyclerView = v.findViewById(R.id.rvServers);

        Button settings = v.findViewById(R.id.imageButton2);
        Button menu_click = v.findViewById(R.id.imageButton);
        Button play_bt = v.findViewById(R.id.button);

        // The host activity is cast to MainActivity, so this fragment works only inside it.
        menu_click.setOnClickListener(v1 -> {
            MainActivity ma = (MainActivity) getActivity();
            ma.LeftSwipeMain();
        });

        settings.setOnClickListener(v1 -> {
            settings.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.button_click));
            // Replaces whatever fills fragment_place with a fresh SettingsFragment, without adding
            // to the back stack.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_place, new SettingsFragment()).commit();
        });

        play_bt.setOnClickListener(v1 -> StartCallBackGame());

        // For example versionName 1.4 and versionCode 12 show as "v1.4(12)".
        ver_launch.setText("v" + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")");

        // Runs after both RecyclerViews are found, since it attaches adapters to them.
        LoadDataResource();
        return v;
    }

    public void LoadDataResource(){
        //news
        image_news = new ArrayList<>();
        url_image_click = new ArrayList<>();

        // News loads only when the image URL array exists; its length bounds the loop, so
        // bitmap_news_image and url_news_button must hold at least as many entries or the copy
        // throws.
        if(UnzipConfig.url_news_image != null) {
            for(int i=0; i<UnzipConfig.url_news_image.length; i++){
                image_news.add(UnzipConfig.bitmap_news_image[i]);
                url_image_click.add(UnzipConfig.url_news_button[i]);
            }

            LinearLayoutManager llm_News = new LinearLayoutManager(getContext());
            llm_News.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewNews.setLayoutManager(llm_News);

            news_adapter = new NewsAdapter(getContext(), image_news, url_image_click);
            recyclerViewNews.setAdapter(news_adapter);
        }
        //servers
        numberText = new ArrayList<>();
        nameText = new ArrayList<>();
        onlineText = new ArrayList<>();
        onlineMaxText = new ArrayList<>();
        DoubleExp = new ArrayList<>();
        Update = new ArrayList<>();
        shippingOn = new ArrayList<>();
        image = new ArrayList<>();

        // Same pattern for servers: numberServer_config's length drives the copy, and every other
        // server array is read at the same index.
        if(UnzipConfig.numberServer_config != null) {
            for(int i=0; i<UnzipConfig.numberServer_config.length; i++){
                numberText.add(UnzipConfig.numberServer_config[i]);
                nameText.add(UnzipConfig.nameServer_config[i]);
                onlineText.add(UnzipConfig.onlineServer_config[i]);
                onlineMaxText.add(UnzipConfig.onlineMaxServer_config[i]);
                DoubleExp.add(UnzipConfig.doubleExpServer_config[i]);
                Update.add(UnzipConfig.UpdateOnServer_config[i]);
                shippingOn.add(UnzipConfig.shippingOnServer_config[i]);
                image.add(UnzipConfig.bitmapServer_config[i]);
            }

            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(llm);

            adapter = new ServersAdapter(getContext(), numberText, nameText, onlineText, onlineMaxText, DoubleExp, Update, shippingOn, image);
            recyclerView.setAdapter(adapter);
        }

        // An intent extra start of 1 launches the game straight away, skipping the folder-size
        // check that the play button runs; a missing extra reads as 0.
        if(getActivity().getIntent().getIntExtra("start",0) == 1) {
            StartGameIntent();
        }
    }

    /**
     * Runs from the play button: picks a folder-size JSON path by renderer, fetches it
     * asynchronously, and lets the result choose between repair, full download or launch.
     */
    public void StartCallBackGame(){
        Log.i("redcat", "LoadArchive start");
        Call<List<FolderSizeModel>> call_FolderSize = null;
        // String.contains is case-sensitive and adreno and tegra share one list; any other
        // renderer returns here with no request and no message.
        if (UnzipConfig.renderer.contains("adreno") || UnzipConfig.renderer.contains("tegra")) {
            Log.i("redcat", "Detect Adreno");
            call_FolderSize = networkApiClient.getFolderSizeApiService().getFolderSize("/launcher/brilliant_new/game/folder_size/folder_size_adreno.json");
        } else if (UnzipConfig.renderer.contains("mali")) {
            Log.i("redcat", "Detect Mali");
            call_FolderSize = networkApiClient.getFolderSizeApiService().getFolderSize("/launcher/brilliant_new/game/folder_size/folder_size_mali.json");
        } else if (UnzipConfig.renderer.contains("powervr")) {
            Log.i("redcat", "Detect PowerVr");
            call_FolderSize = networkApiClient.getFolderSizeApiService().getFolderSize("/launcher/brilliant_new/game/folder_size/folder_size_powervr.json");
        } else {
            return;
        }
        // enqueue returns at once; Retrofit on Android delivers onResponse and onFailure on the
        // main thread, so they can show toasts and start activities.
        call_FolderSize.enqueue(new Callback<List<FolderSizeModel>>() {
            @Override
            public void onResponse(Call<List<FolderSizeModel>> call, Response<List<FolderSizeModel>> response) {
                try {
                    // A null body (an HTTP error) is told to the user, who may press play again.
                    if (response.body() == null) {
                        if (getContext() != null)
                            Toasty.error(getContext(), "Ошибка получения данных(StartCallBackGame)(Response): " + response.code(), Toast.LENGTH_LONG).show();
                    } else {
                        // Three parallel arrays replace any earlier ones, index i of each taken
                        // from response item i.
                        UnzipConfig.nameFolderSize = new String[response.body().size()];
                        UnzipConfig.sizeFolderSize = new Integer[response.body().size()];
                        UnzipConfig.pathFolderSize = new String[response.body().size()];
                        for (int i = 0; i < response.body().size(); i++) {
                            UnzipConfig.nameFolderSize[i] = response.body().get(i).getName();
                            UnzipConfig.sizeFolderSize[i] = response.body().get(i).getSize();
                            UnzipConfig.pathFolderSize[i] = response.body().get(i).getPath();
                        }
                        // Entries are checked in order and the first that needs action ends the
                        // method, since every branch below except continue returns.
                        for (int i = 0; i < UnzipConfig.sizeFolderSize.length; i++) {
                            File staticFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + UnzipConfig.game_app_name + "/" + UnzipConfig.pathFolderSize[i]);
                            // CheckFile is the game's files directory and does not depend on i, so
                            // its branch gives the same answer on every pass.
                            File CheckFile = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + UnzipConfig.game_app_name + "/files/");
                            if (CheckFile.exists()) {
                                // A files directory that exists but holds zero bytes of file
                                // content is treated as no install and gets a full download.
                                if (getFolderSize(CheckFile) != 0) {
                                    if (staticFile.exists()) {
                                        Log.i("redcat", "FolderSizeStatisFile: " + getFolderSize(staticFile) + " | UnzipSize: " + UnzipConfig.sizeFolderSize[i] + " | " + staticFile);
                                        // The long size and the unboxed Integer compare
                                        // numerically; for example 1048000 measured against
                                        // 1048576 expected differs, so LoadType becomes 4 for
                                        // repair. Equal sizes reach continue and the next entry.
                                        if (getFolderSize(staticFile) != UnzipConfig.sizeFolderSize[i]) {
                                            UnzipConfig.LoadType = 4;
                                            startActivity(new Intent(getContext(), LoadActivity.class));
                                            getActivity().finish();
                                            return;
                                        }
                                        continue;
                                    }

                                    // The listed folder is missing while other game files exist,
                                    // which also leads to a repair run.
                                    Log.i("redcat", "create hehehe");
                                    UnzipConfig.LoadType = 4;
                                    startActivity(new Intent(getContext(), LoadActivity.class));
                                    if (getActivity() != null)
                                        getActivity().finish();
                                    return;
                                } else {
                                    UnzipConfig.LoadType = 5;
                                    startActivity(new Intent(getContext(), LoadActivity.class));
                                    if (getActivity() != null)
                                        getActivity().finish();
                                    return;
                                }
                            } else {
                                // No files directory at all: a full download needs SpaceAvailable
                                // megabytes free first.
                                float SpaceStorage = new CheckSpaceStorage().megabytesAvailable();
                                if (SpaceStorage < UnzipConfig.SpaceAvailable) {
                                    // The dialog fills %n% with the requirement and %a% with free
                                    // space cut to whole megabytes, e.g. 2000 and 1500.7 give 2000
                                    // and 1500; the user stays on this screen.
                                    new MaterialDialog.Builder(getContext())
                                            .title(R.string.space_title)
                                            .content(getString(R.string.space_body).replace("%n%", String.valueOf(UnzipConfig.SpaceAvailable)).replace("%a%", String.valueOf((int) SpaceStorage)))
                                            .cancelable(false)
                                            .positiveText(R.string.ok)
                                            .onPositive((materialDialog, dialogAction) -> {
                                                materialDialog.dismiss();
                                            }).show();
                                    return;
                                } else {
                                    UnzipConfig.LoadType = 5;
                                    startActivity(new Intent(getContext(), LoadActivity.class));
                                    if (getActivity() != null)
                                        getActivity().finish();
                                    return;
                                }
                            }
                        }
                        // Reached only after every entry matched, or when the response list is
                        // empty and the loop never ran.
                        StartGameIntent();
                    }
                } catch (Exception e) {
                    // Any exception during the check, including file access errors, is reported by
                    // toast and leaves the user on this screen.
                    e.printStackTrace();
                    Log.d("Error 1", e.toString());
                    if (getContext() != null)
                        Toasty.error(getContext(), "Ошибка проверки файлов игры(StartCallBackGame)(Exception): " + e, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<List<FolderSizeModel>> call, Throwable t) {
                // Network or parsing failure changes no state, so pressing play again retries the
                // request.
                Log.d("Error 1", t.toString());
                if (getContext() != null)
                    Toasty.error(getContext(), "Ошибка получения данных(StartCallBackGame)(Failure): " + t, Toast.LENGTH_LONG).show();
           }
        });
    }

    /**
     * Launches the game only if the client name in the game's SAMP settings.ini is non-empty; an
     * empty name sends the user to SettingsFragment instead.
     */
    public void StartGameIntent(){
        Log.i("redcat", "Start client");
        try{
            Wini w = new Wini(new File(Environment.getExternalStorageDirectory()+"/Android/data/" + UnzipConfig.game_app_name + "/files/SAMP/settings.ini"));
            // The read value is dereferenced with equals, so any failure reading the file or key
            // ends in the catch below, which shows the same nickname prompt.
            if(w.get("client", "name", String.class).equals("")){
                if(getContext() != null)
                    Toasty.error(getContext(), "У вас не установлен никнейм, укажите его в настройках", Toast.LENGTH_LONG).show();
                if(getActivity() != null)
                    getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_place, new SettingsFragment()).commit();
            }
            else {
                startActivity(new Intent(getActivity(), GTASA.class));
                if(getActivity() != null)
                    getActivity().finish();
            }
        }catch (Exception e){
                e.printStackTrace();
                if(getContext() != null )
                    Toasty.error(getContext(), "У вас не установлен никнейм, укажите его в настройках(Exception)", Toast.LENGTH_LONG).show();
                if(getActivity() != null)
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_place, new SettingsFragment()).commit();
        }
    }

    /**
     * Sums the byte lengths of all files under f, descending into subdirectories; directories
     * themselves add nothing. For example files of 10 and 20 bytes plus a subfolder with a 5-byte
     * file give 35. f must be a listable directory, since listFiles returns null otherwise.
     */
    private long getFolderSize(File f) {
        long size = 0;
        File[] files = f.listFiles();
        int count = files.length;

        for (int i = 0; i < count; ++i) {
            File file = files[i];
            if (file.isFile()) {
                size += file.length();
            } else {
                size += getFolderSize(file);
            }
        }

        return size;
    }

    /**
     * Loads the image through Glide and waits for it with get(), blocking the calling thread; any
     * failure yields null.
     */
    public Bitmap getBitmapFromURL(String imageUrl) {
        try {
            return Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .submit()
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up the package name passed as uri: true if the package manager knows it, false on
     * NameNotFoundException.
     */
    public boolean isAppInstalled(String uri) {
        try {
            getActivity().getPackageManager().getApplicationInfo(uri, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Deletes depth-first because a non-empty directory cannot be removed, so children go before
     * their directory; a missing path returns at once and delete results are ignored.
     */
    public void delete(File file) {
        if (!file.exists()){return;}
        if (file.isDirectory()) {
            for (File f : file.listFiles())
                delete(f);
            file.delete();
        } else {
            file.delete();
        }
    }

}
