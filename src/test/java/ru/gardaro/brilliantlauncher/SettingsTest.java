/*
 * Exercises the settings fragment inside MainActivity. It covers the fps buttons and nickname
 * field that write to an ini file, reopening Settings to check which button is highlighted, the
 * not-installed toast, the dialog, the slide animation, the check-cache hand-off to LoadActivity
 * and the side menu. setUp clears the news and server config, marks the game installed, writes the
 * settings ini through Host with nickname Player, and creates MainActivity. settings() idles the
 * main looper around the click so the fragment transaction has run before its view is read.
 */
package ru.gardaro.brilliantlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;

import com.jalmeza.cr.R;

import java.io.File;

import org.ini4j.Wini;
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
import ru.gardaro.brilliantlauncher.fragment.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Fps button text colours: opaque white for the chosen button, opaque blue for the others.
     */
    private static final int SELECTED = 0xFFFFFFFF;
    private static final int UNSELECTED = 0xFF30ACFF;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private File ini;

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        UnzipConfig.url_news_image = null;
        UnzipConfig.numberServer_config = null;
        UnzipConfig.LoadType = 0;
        UnzipConfig.IsGame = true;
        ini = Host.writeSettings("Player", 60);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens Settings from Home's settings button. */
    private View settings() {
        // The first idle finishes Home's pending work so its button exists; the second lets the
        // fragment replacement commit before fragment() is read.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.imageButton2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment().getView();
    }

    private Fragment fragment() {
        // Whatever fragment currently sits in fragment_place, Home or Settings.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    private int color(View root, int id) {
        return ((Button) root.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void fpsButtonsWriteTheIniAndStayHighlightedOnReopening() throws Exception {
        View root = settings();
        // buttons starts out selected for the ini written in setUp.
        assertEquals(SELECTED, color(root, R.id.buttons));

        // buttond writes fps 30 and buttonf writes 90; button4 returns Home and settings()
        // reopens, so the highlight must come back from the saved value, not from the click.
        root.findViewById(R.id.buttond).performClick();
        assertEquals(30, (int) new Wini(ini).get("gui", "fps", int.class));
        root.findViewById(R.id.button4).performClick();
        root = settings();
        assertEquals(SELECTED, color(root, R.id.buttond));
        assertEquals(UNSELECTED, color(root, R.id.buttons));

        root.findViewById(R.id.buttonf).performClick();
        assertEquals(90, (int) new Wini(ini).get("gui", "fps", int.class));
        root.findViewById(R.id.button4).performClick();
        root = settings();
        assertEquals(SELECTED, color(root, R.id.buttonf));
        assertEquals(UNSELECTED, color(root, R.id.buttons));
        assertEquals(UNSELECTED, color(root, R.id.buttond));
    }

    @Test
    public void nicknameIsSavedAsTypedAndSaveReturnsHome() throws Exception {
        View root = settings();
        EditText nickname = root.findViewById(R.id.editTextTextPersonName);
        assertEquals("Player", nickname.getText().toString());
        // Setting the text alone saves it; no button is pressed before the ini is read.
        nickname.setText("Nick_Name");
        assertEquals("Nick_Name", new Wini(ini).get("client", "name"));

        // button4 is the save button, which must bring Home back.
        root.findViewById(R.id.button4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment() instanceof HomeFragment);
    }

    @Test
    public void settingsWarnWhenTheGameIsNotInstalled() {
        // Changed before Settings is opened, because the toast is expected on opening.
        UnzipConfig.IsGame = false;
        settings();
        assertTrue(ShadowToast.showedToast("Игра не установлена, изменение настроек не будет сохранено"));
    }

    @Test
    public void graphicsAndExtraButtonsShowTheInDevelopmentDialog() {
        settings().findViewById(R.id.buttondts).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void slideButtonMovesToThePassState() throws Exception {
        View root = settings();
        MotionLayout motion = root.findViewById(R.id.motionLayout);
        root.findViewById(R.id.button3).performClick();
        // The motion runs asynchronously; the wait ends once it settles in the pass state.
        Host.waitFor(() -> motion.getCurrentState() == R.id.pass);
    }

    @Test
    public void checkCacheRepairsAnInstalledGameOrDownloadsAMissingOne() throws Exception {
        // With the game installed, check cache starts LoadActivity with LoadType 4 and shows
        // load_fragment on Main.
        settings().findViewById(R.id.button3ts).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, UnzipConfig.LoadType);
        assertEquals(View.VISIBLE, main.findViewById(R.id.load_fragment).getVisibility());

        // The file is deleted before its folder because File.delete removes only empty folders;
        // without them a new MainActivity treats the game as missing, and the same button picks
        // LoadType 5.
        new File(Host.gameFiles(), "SAMP/settings.ini").delete();
        new File(Host.gameFiles(), "SAMP").delete();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings().findViewById(R.id.button3ts).performClick();
        assertEquals(5, UnzipConfig.LoadType);
    }

    @Test
    public void menuButtonOpensTheSideMenu() throws Exception {
        settings().findViewById(R.id.imageButtonsq).performClick();
        Host.waitForSideMenu(main);
    }
}
