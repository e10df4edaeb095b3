/*
 * Starts SplashActivity against the test HTTP server with the GPU shadow and checks where it
 * leads. A normal start opens MainActivity with UnzipConfig filled from config, news and servers;
 * without game files the game counts as not installed. A newer launcher version opens LoadActivity
 * with LoadType 2, and a malformed answer gives an error toast and no next screen. start() returns
 * the next started intent, or null when only a toast appeared; serve() replaces one served file
 * for a test and tearDown removes it.
 */
package ru.gardaro.brilliantlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.gardaro.brilliantlauncher.activity.LoadActivity;
import ru.gardaro.brilliantlauncher.activity.MainActivity;
import ru.gardaro.brilliantlauncher.activity.SplashActivity;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowGpu.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String server;
    private File overlay;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // LoadType is static and may hold another test's value; newerLauncherOpensTheUpdate
        // expects it to become 2.
        UnzipConfig.LoadType = 0;
    }

    @After
    public void tearDown() {
        // overlay stays null when the test never called serve.
        if (overlay != null) overlay.delete();
    }

    private Intent start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Stops on either outcome, a next screen or a toast, so a failing flow ends the wait too.
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void serve(String path, String body) throws Exception {
        overlay = new File(Host.OVERLAY, path);
        overlay.getParentFile().mkdirs();
        Files.writeString(overlay.toPath(), body);
    }

    @Test
    public void startLoadsConfigNewsAndServersThenOpensHome() throws Exception {
        // Creates gta_sa.set under the game files before the start, after which IsGame must be
        // true; withoutGameFilesTheGameCountsAsNotInstalled leaves it out.
        Host.gameFiles().mkdirs();
        Files.writeString(new File(Host.gameFiles(), "gta_sa.set").toPath(), "x");
        Intent next = start();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("adreno (tm) 640", UnzipConfig.renderer);
        assertTrue(UnzipConfig.IsGame);
        assertEquals(server + "/site/lk", UnzipConfig.url_lk);
        assertEquals(1024, UnzipConfig.SpaceAvailable);
        assertEquals(server + "/site/news/2", UnzipConfig.url_news_button[1]);
        // The first news image must be decoded into a Bitmap 48 pixels wide.
        assertEquals(48, UnzipConfig.bitmap_news_image[0].getWidth());
        assertEquals("Brilliant 02", UnzipConfig.nameServer_config[1]);
        assertEquals(Integer.valueOf(500), UnzipConfig.onlineMaxServer_config[1]);
        assertNotNull(UnzipConfig.bitmapServer_config[1]);
    }

    @Test
    public void withoutGameFilesTheGameCountsAsNotInstalled() throws Exception {
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UnzipConfig.IsGame);
    }

    @Test
    public void newerLauncherOpensTheUpdate() throws Exception {
        // version_launcher 22 must count as newer than the installed launcher, so Splash opens
        // LoadActivity instead of Main.
        serve("launcher/brilliant_new/config_launcher.json", "{\"url_launcher\": \"" + server
                + "/launcher/brilliant_new/launcher/launcher.apk\", \"space_available\": 1, \"version_launcher\": 22, \"version_client\": 1}");
        Intent next = start();
        assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, UnzipConfig.LoadType);
    }

    @Test
    public void aBadAnswerShowsAnErrorAndStaysOnTheSplash() throws Exception {
        // An object where a list is expected fails to parse, so Splash shows the error and start()
        // returns null.
        serve("launcher/brilliant_new/news/news_config.json", "{\"not\": \"a list\"}");
        assertEquals(null, start());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка получения данных"));
    }
}
