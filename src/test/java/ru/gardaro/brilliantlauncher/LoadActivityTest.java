/*
 * Drives LoadActivity under Robolectric for each UnzipConfig.LoadType value against a local HTTP
 * server that each test starts. It checks which screen opens next, which files land on external
 * storage, which toasts and dialogs appear, and how the progress views render. Each test sets
 * static UnzipConfig fields, grants storage through load(), then polls with Host.waitFor until a
 * next activity, a toast or a message appears. UnzipConfig is static and shared, so setUp resets
 * renderer and IsStorage, and tearDown sets EndWork and deletes every overlay file the test wrote.
 */
package ru.gardaro.brilliantlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.WorkProgressUpdater;

import com.jalmeza.cr.R;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.gardaro.brilliantlauncher.activity.InstallLauncherActivity;
import ru.gardaro.brilliantlauncher.activity.LoadActivity;
import ru.gardaro.brilliantlauncher.activity.MainActivity;
import ru.gardaro.brilliantlauncher.activity.SplashActivity;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;
import ru.gardaro.brilliantlauncher.work.LoadWork;
import ru.gardaro.brilliantlauncher.work.LoadWorkCache;
import ru.gardaro.brilliantlauncher.work.LoadWorkClient;
import ru.gardaro.brilliantlauncher.work.LoadWorkGraphics;
import ru.gardaro.brilliantlauncher.work.LoadWorkNew;

/** The loading screen's flows, each from LoadActivity with its LoadType to the next screen. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    /**
     * Permission array passed back to onRequestPermissionsResult, always together with request
     * code 200.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Files written by overlay() during one test; tearDown deletes them so later tests do not see
     * them.
     */
    private final List<File> overlays = new ArrayList<>();
    /**
     * Base address returned by Host.startServer; tests prefix it to the paths they put into
     * UnzipConfig URLs.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.startWorkManagerAndDownloader();
        // The default renderer contains adreno, which is why aFailedFolderSizeRequestIsShown and
        // the data_adreno overlay take effect without setting it; some tests override it for other
        // chips.
        UnzipConfig.renderer = "adreno (tm) 640";
        UnzipConfig.IsStorage = false;
    }

    @After
    public void tearDown() {
        // Set after every test, whatever it ran; graphicsPresetWorkerWritesTheMidPreset clears it
        // to false before enqueueing its worker.
        UnzipConfig.EndWork = true;
        overlays.forEach(File::delete);
    }

    /** Serves the test's own content at path, until the test ends. */
    private File overlay(String path, String content) throws Exception {
        // The path is relative to Host.OVERLAY and is the same path that appears after the server
        // address, for example launcher/brilliant_new/game/game_config.json.
        File file = new File(Host.OVERLAY, path);
        // Creates nested folders on first use; the result is ignored because mkdirs returns false
        // when the folders already exist.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), content);
        // Recorded before any assertion runs, so tearDown removes the file even when the test
        // fails midway.
        overlays.add(file);
        return file;
    }

    /** Waits for the loading screen's message to begin so; no next screen has opened. */
    private void waitForMessage(LoadActivity activity, String start) throws Exception {
        TextView message = activity.findViewById(R.id.textView14);
        // Polls until the text starts with the expected prefix; the following assertNull checks
        // that the error did not also hand off to another screen.
        Host.waitFor(() -> message.getText().toString().startsWith(start));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Creates LoadActivity for the given load type and answers its storage request with a grant.
     * The first started activity must be the permission request, and getNextStartedActivity
     * consumes it so next() later sees only the screen that follows.
     */
    private LoadActivity load(int loadType) {
        // Set before setup(), which runs the activity's lifecycle from onCreate to onResume in one
        // call.
        UnzipConfig.LoadType = loadType;
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Same code 200 and storage permission that the denial test uses; here the grant lets the
        // LoadType flow proceed.
        activity.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    private Intent next() throws Exception {
        // peek leaves the intent queued, so the get that follows returns that same intent and
        // removes it.
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Resolves a path under the Android folder of the emulated external storage, where the game
     * data is checked, for example data/.../files/texdb/a.bin.
     */
    private File android(String path) {
        return new File(Environment.getExternalStorageDirectory(), "Android/" + path);
    }

    @Test
    public void refusedStorageShowsTheBlockingDialog() {
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Denied instead of granted: the dialog must be showing and must not be cancelable, so it
        // cannot be dismissed to go on without storage.
        activity.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void fullDownloadUnpacksTheCacheAndReturnsToTheSplash() throws Exception {
        // Load type 5 downloads the cache archive and unpacks it; the checks cover an unpacked
        // file's size, settings.ini, the archive's removal from the cache folder, the success
        // toast and zero notifications left.
        LoadActivity activity = load(5);
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(10, android("data/com.jalmeza.cr/files/texdb/a.bin").length());
        assertTrue(android("data/com.jalmeza.cr/files/SAMP/settings.ini").isFile());
        assertFalse(new File(activity.getExternalCacheDir(), "samp-cache.7z").exists());
        assertTrue(ShadowToast.showedToast("Игра установлена!"));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aNullGameConfigIsAskedForAgainUntilItComes() throws Exception {
        // A literal null body gives no config, which the flow must ask for again rather than fail
        // on; deleting the overlay after about 300 ms lets the next request get the served file.
        File config = overlay("launcher/brilliant_new/game/game_config.json", "null");
        load(5);
        // Measured on the wall clock through waitFor, giving the flow time to request against the
        // null body before it is removed.
        long until = System.currentTimeMillis() + 300;
        Host.waitFor(() -> System.currentTimeMillis() > until);
        config.delete();
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aCacheThatFailsToUnpackShowsTheErrorNotTheInstall() throws Exception {
        // Replacing the served archive with plain text makes the unpack fail; the message must
        // carry the archive name and the code 2, and no install screen opens.
        overlay("launcher/brilliant_new/game/cache/samp-cache.7z", "not a 7z archive");
        waitForMessage(load(5), "Ошибка распаковки samp-cache.7z: 2");
    }

    @Test
    public void repairDownloadsWrongAndMissingFilesThenStartsTheGame() throws Exception {
        // Creates a.bin with 3 bytes where 10 are expected, so repair must replace it; b.bin and
        // logs/empty.log start out missing.
        File wrong = android("data/com.jalmeza.cr/files/texdb/a.bin");
        wrong.getParentFile().mkdirs();
        Files.write(wrong.toPath(), new byte[3]);
        // nvidia tegra makes repair use another chip's lists than the default adreno ones.
        UnzipConfig.renderer = "nvidia tegra";
        load(4);
        Intent next = next();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Repair hands over to MainActivity with int extra start equal to 1, not the default 0
        // read when the extra is absent.
        assertEquals(1, next.getIntExtra("start", 0));
        assertEquals(10, wrong.length());
        assertEquals(20, android("data/com.jalmeza.cr/files/texdb/b.bin").length());
        assertTrue(android("data/com.jalmeza.cr/files/logs/empty.log").isFile());
        // Android2 starts with the same letters as Android; nothing may be written into that
        // sibling folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android2/outside.bin").exists());
    }

    @Test
    public void aFailedFolderSizeRequestIsShown() throws Exception {
        // An unterminated JSON array makes the folder-size request fail, which must surface as a
        // toast with the InitNetworkData failure prefix.
        overlay("launcher/brilliant_new/game/folder_size/folder_size_adreno.json", "[");
        load(4);
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка получения данных(InitNetworkData)(Failure): "));
    }

    @Test
    public void aRepairFileThatKeepsFailingToDownloadShowsTheError() throws Exception {
        // One entry whose url lies under /missing/, which this test expects never to download, so
        // the repair ends in the download error.
        overlay("launcher/brilliant_new/game/cache_unzip/data_adreno.json",
                "[{\"name\": \"a.bin\", \"size\": 10, \"path\": \"data/com.jalmeza.cr/files/texdb/a.bin\", \"url\": \"{server}/missing/a.bin\"}]");
        waitForMessage(load(4), "Ошибка загрузки: ");
    }

    @Test
    public void launcherUpdateHandsTheApkToTheInstaller() throws Exception {
        // Load type 2 downloads the launcher APK from url_launcher into the external cache folder
        // and opens InstallLauncherActivity.
        UnzipConfig.url_launcher = server + "/launcher/brilliant_new/launcher/launcher.apk";
        LoadActivity activity = load(2);
        Intent next = next();
        assertEquals(InstallLauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(activity.getExternalCacheDir(), "launcher.apk").isFile());

        // Built with the intent handed over, the installer must at once start an ACTION_VIEW for
        // the APK through a content URI with a read grant, then finish itself.
        InstallLauncherActivity installer = Robolectric.buildActivity(InstallLauncherActivity.class, next).setup().get();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.jalmeza.cr.fileprovider/cache/launcher.apk", install.getDataString());
        // Without the read grant flag the package installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(installer.isFinishing());
    }

    @Test
    public void clientDownloadReturnsToTheSplash() throws Exception {
        // Load type 3 downloads the client APK into the external cache folder, then returns to the
        // splash.
        UnzipConfig.url_client = server + "/launcher/brilliant_new/client/client.apk";
        LoadActivity activity = load(3);
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(new File(activity.getExternalCacheDir(), "client.apk").isFile());
    }

    @Test
    public void archivesFlaggedTrueAreDownloadedUnpackedAndDeleted() throws Exception {
        // Two archives, with only the first flagged true; the second must be neither downloaded
        // nor left in Downloads.
        UnzipConfig.nameArchive = new String[]{"samp-cache.7z", "skipped.7z"};
        UnzipConfig.urlArchive = new String[]{server + "/launcher/brilliant_new/game/cache/samp-cache.7z", server + "/skipped.7z"};
        UnzipConfig.booleanArchive = new boolean[]{true, false};
        // countArchive equals the length of the three arrays, 2.
        UnzipConfig.countArchive = 2;
        UnzipConfig.AllBytesArchiveSize = 367 + 12;
        UnzipConfig.url_client = server + "/launcher/brilliant_new/client/client.apk";
        // Load type 1 puts the flagged archives and the client APK into the app's external
        // Downloads folder, and must delete each archive after it is unpacked.
        LoadActivity activity = load(1);
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(10, android("data/com.jalmeza.cr/files/texdb/a.bin").length());
        assertTrue(new File(downloads, "client.apk").isFile());
        assertFalse(new File(downloads, "samp-cache.7z").exists());
        assertFalse(new File(downloads, "skipped.7z").exists());
    }

    @Test
    public void anArchiveThatFailsToUnpackIsKeptAndShown() throws Exception {
        // The served bad.7z is plain text, so the unpack fails; unlike a successful unpack, the
        // file stays in Downloads.
        overlay("bad.7z", "not a 7z archive");
        UnzipConfig.nameArchive = new String[]{"bad.7z"};
        UnzipConfig.urlArchive = new String[]{server + "/bad.7z"};
        UnzipConfig.booleanArchive = new boolean[]{true};
        UnzipConfig.countArchive = 1;
        UnzipConfig.AllBytesArchiveSize = 16;
        LoadActivity activity = load(1);
        waitForMessage(activity, "Ошибка распаковки bad.7z: 2");
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "bad.7z").isFile());
    }

    @Test
    public void graphicsPresetWorkerWritesTheMidPreset() throws Exception {
        // Runs the worker without LoadActivity, so FileDownloader is set up here and the worker's
        // UnzipConfig inputs are set by hand.
        FileDownloader.setup(app);
        UnzipConfig.url_graphics_mid = server + "/launcher/brilliant/graphics/mid/gta_sa.set";
        // GraphicLoadType 2 goes with url_graphics_mid; the written gta_sa.set must hold the mid
        // preset's content.
        UnzipConfig.GraphicLoadType = 2;
        UnzipConfig.IsWorker = true;
        UnzipConfig.EndWork = false;
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LoadWorkGraphics.class).build();
        WorkManager.getInstance(app).enqueue(request);
        // Progress key status reaching 1 ends the wait; 0 is the fallback while no status has been
        // posted.
        Host.waitFor(() -> progress(request.getId()).getInt("status", 0) == 1);
        assertEquals("graphics=mid\n", Files.readString(android("data/com.jalmeza.cr/files/gta_sa.set").toPath()));
    }

    /**
     * Reads the current progress Data of a work request by blocking on the future. It returns
     * Data.EMPTY when WorkManager knows no such id, and any failure of the future surfaces as an
     * AssertionError.
     */
    private Data progress(UUID id) {
        try {
            WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(id).get();
            return info == null ? Data.EMPTY : info.getProgress();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void progressShowsThePercentOfTheMaximumOrAsGiven() throws Exception {
        // A client URL under /missing/ keeps the download failing, which keeps the worker running
        // so progress can be posted under its id.
        UnzipConfig.url_client = server + "/missing/client.apk";
        LoadActivity activity = load(3);
        String tag = LoadWorkClient.class.getName();
        Host.waitFor(() -> {
            try {
                // Any failure, including get(0) on an empty list before the work is enqueued,
                // counts as not yet running and keeps the polling going.
                return WorkManager.getInstance(app).getWorkInfosByTag(tag).get().get(0).getState() == WorkInfo.State.RUNNING;
            } catch (Exception e) {
                return false;
            }
        });
        // a download that fails again and again ends in its error, and the worker waits
        waitForMessage(activity, "Ошибка загрузки: ");
        UUID id = WorkManager.getInstance(app).getWorkInfosByTag(tag).get().get(0).getId();
        WorkManagerImpl work = WorkManagerImpl.getInstance(app);
        // Posts progress straight into WorkManager's database for that id, as the worker itself
        // would, so the activity's observer redraws from the given values.
        WorkProgressUpdater updater = new WorkProgressUpdater(work.getWorkDatabase(), work.getWorkTaskExecutor());
        TextView percent = activity.findViewById(R.id.textView15);

        // With progress 30 and progress_max 120 the percent is 30 * 100 / 120 = 25, shown as 25%,
        // with the message text and the progress_8 bar image.
        updater.updateProgress(app, id, new Data.Builder().putInt("progress", 30).putInt("progress_max", 120).putString("message", "m").build()).get();
        Host.waitFor(() -> percent.getText().toString().equals("25%"));
        assertEquals("m", ((TextView) activity.findViewById(R.id.textView14)).getText().toString());
        assertEquals(R.drawable.progress_8, shadowOf(activity.findViewById(R.id.imageView8).getBackground()).getCreatedFromResId());

        // Without progress_max, progress 40 is shown as given, 40%, and the megabyte text goes to
        // textView16.
        updater.updateProgress(app, id, new Data.Builder().putInt("progress", 40).putString("megabyte", "4 MB из 10 MB").build()).get();
        Host.waitFor(() -> percent.getText().toString().equals("40%"));
        assertEquals("4 MB из 10 MB", ((TextView) activity.findViewById(R.id.textView16)).getText().toString());
        assertEquals(R.drawable.progress_13, shadowOf(activity.findViewById(R.id.imageView8).getBackground()).getCreatedFromResId());
    }

    @Test
    public void unsupportedGpuShowsTheErrorAndStartsNothing() throws Exception {
        // A renderer that matches no known chip must stop before any cache work is enqueued or any
        // screen opens.
        UnzipConfig.renderer = "unknown gpu";
        load(5);
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка считывания видеочипа"));
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(LoadWorkCache.class.getName()).get().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unknownLoadTypeShowsTheWarning() {
        load(7);
        // Runs the posted main-thread work, so the toast for the unknown type 7 is shown before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Произошла ошибка на этапе загрузки лаунчера. Перезапустите приложение."));
    }

    @Test
    public void bytesIntoHumanReadableUsesTheLargestUnit() {
        // 1536 / 1024 = 1.5 gives 1.5 KB; 1048576 = 1024 * 1024 gives 1 MB with no decimals; 512
        // stays in bytes; 0 throws. The same helper is checked on three work classes.
        assertEquals("1.5 KB", LoadWorkNew.bytesIntoHumanReadable(1536));
        assertEquals("1 MB", LoadWork.bytesIntoHumanReadable(1048576));
        assertEquals("512 B", LoadWorkCache.bytesIntoHumanReadable(512));
        assertThrows(IllegalArgumentException.class, () -> LoadWorkNew.bytesIntoHumanReadable(0));
    }
}
