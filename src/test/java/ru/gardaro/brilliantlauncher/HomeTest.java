/*
 * Robolectric tests of MainActivity and the play flow behind R.id.button. setUp starts Host's file
 * server and fills UnzipConfig as SplashActivity would, with two servers and one news item. Each
 * test then arranges the game files, settings.ini or a served JSON override before checking which
 * activity, dialog or toast follows. play() clicks, lets the main looper run until one of these
 * appears, and returns the started intent, or null if none started.
 */
package ru.gardaro.brilliantlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmeza.cr.GTASA;
import com.jalmeza.cr.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.gardaro.brilliantlauncher.activity.LoadActivity;
import ru.gardaro.brilliantlauncher.activity.MainActivity;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;
import ru.gardaro.brilliantlauncher.fragment.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Also points UnzipConfig.FileHashSamp at the stub server, which starts only once across
        // all tests.
        Host.startServer();
        // Lowercase, as SplashActivity stores it, which leads to the adreno folder-size list that
        // installGame's sizes are matched against.
        UnzipConfig.renderer = "adreno (tm) 640";
        // UnzipConfig is static and survives between tests, and the repair and download tests set
        // LoadType to 4 and 5, so it is reset here.
        UnzipConfig.LoadType = 0;
        // 1024 lets the full-download test proceed, whereas the last test's Integer.MAX_VALUE
        // brings up the space dialog instead.
        UnzipConfig.SpaceAvailable = 1024;
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        UnzipConfig.url_news_image = new String[]{"news.png"};
        UnzipConfig.url_news_button = new String[]{"https://news.example/1"};
        UnzipConfig.bitmap_news_image = new Bitmap[]{image};
        // The server arrays are parallel: index 0 is "One" with 37 of 120 online and flags 1, 0,
        // 1; index 1 is "Two".
        UnzipConfig.numberServer_config = new Integer[]{1, 2};
        UnzipConfig.nameServer_config = new String[]{"One", "Two"};
        UnzipConfig.onlineServer_config = new Integer[]{37, 5};
        UnzipConfig.onlineMaxServer_config = new Integer[]{120, 500};
        UnzipConfig.doubleExpServer_config = new Integer[]{1, 0};
        UnzipConfig.UpdateOnServer_config = new Integer[]{0, 1};
        UnzipConfig.shippingOnServer_config = new Integer[]{1, 0};
        UnzipConfig.bitmapServer_config = new Bitmap[]{image, image};
        UnzipConfig.url_lk = "https://lk.example/";
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent play(MainActivity main) throws Exception {
        main.findViewById(R.id.button).performClick();
        // Any of the three outcomes ends the wait; if only a dialog or toast appeared,
        // getNextStartedActivity then returns null.
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null
                || ShadowToast.getLatestToast() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** files/texdb holding the 10 bytes that folder_size_adreno.json expects, or another size. */
    private void installGame(int texdbBytes) throws Exception {
        File texdb = new File(Host.gameFiles(), "texdb/a.bin");
        texdb.getParentFile().mkdirs();
        // Writes that many zero bytes, so 10 matches the expected total and 11 does not.
        Files.write(texdb.toPath(), new byte[texdbBytes]);
    }

    @Test
    public void homeShowsServerCardsAndNewsOpensItsLink() throws Exception {
        MainActivity main = home();
        RecyclerView servers = main.findViewById(R.id.rvServers);
        View first = servers.getChildAt(0);
        View second = servers.getChildAt(1);
        assertEquals("One", ((TextView) first.findViewById(R.id.textView7)).getText().toString());
        assertEquals("37", ((TextView) first.findViewById(R.id.textView9)).getText().toString());
        assertEquals("/120", ((TextView) first.findViewById(R.id.textView5)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageView10).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.imageView6).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.imageView9).getVisibility());
        assertEquals("v0.11 (OLD)-brilliant-0.11 (OLD)(21)", ((TextView) main.findViewById(R.id.textView17)).getText().toString());

        ((RecyclerView) main.findViewById(R.id.rvNews)).getChildAt(0).performClick();
        // Tapping the news card opens its url_news_button as an ACTION_VIEW intent.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://news.example/1", link.getDataString());
    }

    @Test
    public void menuOpensTheSideMenuWhoseEntriesOpenTheirLinks() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.imageButton).performClick();
        // The drawer opens by sliding over several frames, so the entry is tapped only once it is
        // fully open.
        Host.waitForSideMenu(main);
        main.findViewById(R.id.menu_lk).performClick();
        assertEquals("https://lk.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void playWithAllFoldersMatchingStartsTheGame() throws Exception {
        installGame(10);
        // A matching folder size plus a non-empty nickname lets play start GTASA.
        Host.writeSettings("Player", 60);
        assertEquals(GTASA.class.getName(), play(home()).getComponent().getClassName());
    }

    @Test
    public void startExtraAfterARepairGoesStraightToTheGame() throws Exception {
        Host.writeSettings("Player", 60);
        // With the "start" extra set to 1, GTASA launches during creation, with no click needed.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("start", 1)).setup();
        assertEquals(GTASA.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playWithoutNicknameOpensSettings() throws Exception {
        installGame(10);
        // An empty nickname blocks the start even though the files match.
        Host.writeSettings("", 60);
        MainActivity main = home();
        assertEquals(null, play(main));
        // Running the looper again executes the toast and fragment switch posted after the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("У вас не установлен никнейм, укажите его в настройках"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof SettingsFragment);
    }

    @Test
    public void playTellsAServerErrorOrFailureAndStartsNothing() throws Exception {
        // A file in Host.OVERLAY is served in place of the stub at the same path, so this test can
        // change the folder-size list.
        File list = new File(Host.OVERLAY, "launcher/brilliant_new/game/folder_size/folder_size_adreno.json");
        list.getParentFile().mkdirs();
        try {
            MainActivity main = home();
            // The JSON literal null gives a null body with status 200, reported as a Response
            // error; "[" cannot be parsed and is reported as a Failure.
            Files.writeString(list.toPath(), "null");
            assertEquals(null, play(main));
            assertEquals("Ошибка получения данных(StartCallBackGame)(Response): 200", ShadowToast.getTextOfLatestToast());

            // Clearing the toasts makes the next assertion read only the new toast.
            ShadowToast.reset();
            Files.writeString(list.toPath(), "[");
            assertEquals(null, play(main));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка получения данных(StartCallBackGame)(Failure): "));
        } finally {
            // Deleting the override lets later tests receive the stub list again.
            list.delete();
        }
    }

    @Test
    public void playWithAFolderOfAnotherSizeRepairs() throws Exception {
        // 11 bytes against the expected 10 leads to a repair, which opens LoadActivity with
        // LoadType 4.
        installGame(11);
        assertEquals(LoadActivity.class.getName(), play(home()).getComponent().getClassName());
        assertEquals(4, UnzipConfig.LoadType);
    }

    @Test
    public void playWithEmptyFilesDownloadsEverything() throws Exception {
        // An existing but empty files folder leads to a full download, with LoadType 5.
        Host.gameFiles().mkdirs();
        assertEquals(LoadActivity.class.getName(), play(home()).getComponent().getClassName());
        assertEquals(5, UnzipConfig.LoadType);
    }

    @Test
    public void playWithoutFilesAndTooLittleSpaceShowsTheSpaceDialog() throws Exception {
        // With no game folder and an unreachable space figure, a dialog showing that number
        // appears and nothing starts.
        UnzipConfig.SpaceAvailable = Integer.MAX_VALUE;
        assertEquals(null, play(home()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(com.afollestad.materialdialogs.R.id.md_content)).getText().toString()
                .contains(String.valueOf(Integer.MAX_VALUE)));
    }
}
