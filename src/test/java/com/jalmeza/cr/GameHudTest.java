/*
 * Robolectric tests for GTASA's hud and speedometer objects. Each test gets a freshly set-up
 * activity, calls their setters directly, and reads back text, progress and background resource
 * ids. The main looper stays paused between calls, so idle() has to advance the clock for timed
 * count-ups and click debouncing to take effect.
 */
package com.jalmeza.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HUD and speedometer in the game activity, started as HomeFragment starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameHudTest {
    /**
     * Rebuilt before every test, so counters and animations never carry over between tests.
     */
    private GTASA game;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, as launching from
        // HomeFragment would.
        game = Robolectric.buildActivity(GTASA.class, new Intent(RuntimeEnvironment.getApplication(), GTASA.class)).setup().get();
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // getCreatedFromResId yields the drawable's resource id, so assertions compare against
        // R.drawable ids rather than drawable objects.
        return shadowOf(game.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void idle(long millis) {
        // Moves the paused main looper's clock forward and runs everything that falls due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void hudAndSpeedometerStartHiddenUntilShown() {
        // Both panels start GONE, and Show/Hide switch between VISIBLE and GONE, never INVISIBLE.
        assertEquals(View.GONE, game.findViewById(R.id.bhud_main).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.bspeed_main).getVisibility());
        game.hud.Show();
        game.speedometer.Show();
        assertEquals(View.VISIBLE, game.findViewById(R.id.bhud_main).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.bspeed_main).getVisibility());
        game.hud.Hide();
        assertEquals(View.GONE, game.findViewById(R.id.bhud_main).getVisibility());
    }

    @Test
    public void moneyCountsToTheNewSumOverATimeBySize() {
        // Counting up to 2,500,000, the text is still below the target at 4.9 s and equals it by
        // 5.1 s, so this change takes about 5 s.
        game.hud.SetMoney(2500000);
                idle(4900);
        assertTrue(Integer.parseInt(text(R.id.bhud_money_text)) < 2500000);
        idle(200);
        assertEquals("2500000", text(R.id.bhud_money_text));

        // A negative sum is displayed by its absolute value, and this smaller change finishes
        // within 1.1 s.
        game.hud.SetMoney(-500);
        idle(1100);
        assertEquals("500", text(R.id.bhud_money_text));
    }

    @Test
    public void healthAndArmourAreCappedAt100() {
        // 150 is clamped to 100 in both the text and the bar, while 42 passes through unchanged.
        game.hud.SetHP(150);
        game.hud.SetArmour(42);
        assertEquals("100", text(R.id.bhud_hp_text));
        assertEquals(100, ((ProgressBar) game.findViewById(R.id.bhud_hp_progress)).getProgress());
        assertEquals("42", text(R.id.bhud_armour_text));
        assertEquals(42, ((ProgressBar) game.findViewById(R.id.bhud_armour_progress)).getProgress());
    }

    @Test
    public void wantedLevelLightsThatManyStarsAtMostFive() {
        int[] stars = {R.id.bhud_star_1, R.id.bhud_star_2, R.id.bhud_star_3, R.id.bhud_star_4, R.id.bhud_star_5};
        // 9 lights all five stars; a later call with 2 lights the first two and resets the rest to
        // the unlit icon.
        game.hud.SetWantedLevel(9);
        for (int star : stars) assertEquals(R.drawable.ico_hud_star_y, background(star));
        game.hud.SetWantedLevel(2);
        assertEquals(R.drawable.ico_hud_star_y, background(stars[1]));
        assertEquals(R.drawable.ico_hud_star, background(stars[2]));
        assertEquals(R.drawable.ico_hud_star, background(stars[4]));
    }

    @Test
    public void levelAmmoWeaponIconAndTime() {
        game.hud.SetLevel(7);
        game.hud.SetLevelProgressMax(40);
        game.hud.SetLevelProgress(10);
        game.hud.SetAmmo1(30);
        assertEquals("7", text(R.id.bhud_lvl_text));
        // The ring's progress is the raw value 10, not a fraction of the maximum of 40.
        assertEquals(10f, ((CircularProgressBar) game.findViewById(R.id.bhud_lvl_progress)).getProgress(), 0f);
        assertEquals("30", text(R.id.bhud_ammo_1));

        // 31 selects R.drawable.m4_31, while 2 falls back to R.drawable.fist.
        game.hud.UpdateHudIcon(31);
        assertEquals(R.drawable.m4_31, background(R.id.bhud_current_weapon_img));
        game.hud.UpdateHudIcon(2);
        assertEquals(R.drawable.fist, background(R.id.bhud_current_weapon_img));

        game.hud.UpdateTime();
        // The time must be two-digit hours and minutes, and the date today's in dd.MM.yyyy form.
        assertTrue(text(R.id.bhud_time_text).matches("\\d\\d:\\d\\d"));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), text(R.id.bhud_date_text));
    }

    @Test
    public void weaponButtonSwitchesAtMostOncePer500Ms() {
        View button = game.findViewById(R.id.bhud_weapon);
        // Reading the counter first makes the assertions relative to whatever setup left behind.
        int before = game.getWeaponSwitches();
        button.performClick();
        // The second click at the same instant is ignored; after 600 ms, beyond the 500 ms window,
        // a click counts again.
        button.performClick();
        assertEquals(before + 1, game.getWeaponSwitches());
        idle(600);
        button.performClick();
        assertEquals(before + 2, game.getWeaponSwitches());
    }

    @Test
    public void speedometerShowsRawSpeedWithTheRingCappedAndIconsOnOnlyFor1() {
        // The text shows the raw 350, while the ring stops at 304.
        game.speedometer.SetSpeed(350);
        assertEquals("350", text(R.id.bspeed_text));
        assertEquals(304f, ((CircularProgressBar) game.findViewById(R.id.bspeed_progress)).getProgress(), 0f);

        game.speedometer.SetEngineState(1);
        // Only state 1 shows an _on icon: 2 gives the lights-off icon, and 1 gives the engine-on
        // and door-on icons.
        game.speedometer.SetLightsState(2);
        game.speedometer.SetDoorState(1);
        assertEquals(R.drawable.ico_speed_engine_on, background(R.id.bspeed_engine_ico));
        assertEquals(R.drawable.ico_speed_light_off, background(R.id.bspeed_light_ico));
        assertEquals(R.drawable.ico_speed_door_on, background(R.id.bspeed_door_ico));
    }
}
