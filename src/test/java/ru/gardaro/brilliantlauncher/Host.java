package ru.gardaro.brilliantlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Looper;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.jalmeza.cr.R;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import launcherserver.FileServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import ru.gardaro.brilliantlauncher.activity.MainActivity;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;

/**
 * The host's part under Robolectric, as the device and the system would do it: the file server
 * stand-in, the GPU's answer, WorkManager's start-up, FileDownloader's service, and time passing
 * on the paused main looper.
 */
public class Host {
    /** Files here are served before stubs/server/files, for a test's own variant of one. */
    public static final File OVERLAY = new File(System.getProperty("java.io.tmpdir"), "launcher-overlay");
    private static FileServer server;

    /** The device stand-in: answers the GPU's renderer name. */
    @Implements(GLES20.class)
    public static class ShadowGpu extends ShadowGLES20 {
        public static String renderer = "Adreno (TM) 640";

        @Implementation
        protected static String glGetString(int name) {
            return renderer;
        }
    }

    /**
     * Starts the server stand-in once and points UnzipConfig.FileHashSamp at it. The JVM names
     * itself Dalvik, as a device does, so that Retrofit answers enqueued calls on the main thread.
     */
    public static String startServer() throws IOException {
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            server = new FileServer(OVERLAY, new File("stubs/server/files"));
            server.start();
        }
        UnzipConfig.FileHashSamp = server.baseUrl();
        return server.baseUrl();
    }

    /** What the manifest's InitializationProvider and the bound download service give on a device. */
    public static void startWorkManagerAndDownloader() throws Exception {
        clear(WorkManagerImpl.class, null, "sDelegatedInstance");
        clear(WorkManagerImpl.class, null, "sDefaultInstance");
        clear(AppInitializer.class, null, "sInstance");
        Robolectric.setupContentProvider(InitializationProvider.class, "com.jalmeza.cr.androidx-startup");

        // the download service of an earlier test's application goes, as with a new process
        if (FileDownloadHelper.getAppContext() != null && FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().pauseAll();
            FileDownloader.getImpl().unBindService();
        }
        clear(CustomComponentHolder.class, CustomComponentHolder.getImpl(), "database");
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(bind));
        // one JVM is both processes: the service's messages go straight to the app's tasks
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // this JVM's ArrayList.clear() empties the size before the slots, so the station's unlocked
        // clear could null a messenger that a download thread adds meanwhile; clear under its lock
        FileDownloadMessageStation station = FileDownloadMessageStation.getImpl();
        Object lock = field(FileDownloadMessageStation.class, "queueLock").get(station);
        field(FileDownloadMessageStation.class, "disposingList").set(station, new LockedList(lock));
    }

    /** A list whose clear() takes the lock that guards its filling. */
    private static class LockedList extends ArrayList<Object> {
        private final Object lock;

        LockedList(Object lock) {
            this.lock = lock;
        }

        @Override
        public void clear() {
            synchronized (lock) {
                super.clear();
            }
        }
    }

    private static void clear(Class<?> type, Object owner, String name) throws Exception {
        field(type, name).set(owner, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The game's files/ folder in external storage. */
    public static File gameFiles() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.jalmeza.cr/files");
    }

    /** Writes SAMP/settings.ini with the given nickname and fps. */
    public static File writeSettings(String name, int fps) throws IOException {
        File ini = new File(gameFiles(), "SAMP/settings.ini");
        ini.getParentFile().mkdirs();
        Files.writeString(ini.toPath(), "[client]\nname=" + name + "\n\n[gui]\nfps=" + fps + "\n");
        return ini;
    }

    /** Waits until MainActivity's side menu is open; its slide runs frame by frame, as drawing would move it. */
    public static void waitForSideMenu(MainActivity main) throws InterruptedException {
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(main.findViewById(R.id.left_menu));
        });
    }

    /** Lets time pass on the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
