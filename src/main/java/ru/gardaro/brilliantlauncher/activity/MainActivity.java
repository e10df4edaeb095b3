/*
 * Sets up the main screen. Each of the three side-menu entries opens a URL held in UnzipConfig. On
 * a fresh start, HomeFragment is placed in the fragment slot. LeftSwipeMain opens the drawer for
 * callers outside this class.
 */
package ru.gardaro.brilliantlauncher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalmeza.cr.R;

import ru.gardaro.brilliantlauncher.config.UnzipConfig;
import ru.gardaro.brilliantlauncher.fragment.HomeFragment;

/**
 * Hosts HomeFragment and SettingsFragment in R.id.fragment_place, with the side menu that their
 * menu buttons open.
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer);

        // Each lambda reads the static URL at tap time rather than at listener creation, so values
        // that SplashActivity writes into UnzipConfig later still take effect.
        findViewById(R.id.menu_lk).setOnClickListener(v -> openLink(UnzipConfig.url_lk));
        findViewById(R.id.menu_vip).setOnClickListener(v -> openLink(UnzipConfig.url_vip));
        findViewById(R.id.menu_case).setOnClickListener(v -> openLink(UnzipConfig.url_case));

        // After a recreation the fragment manager restores whatever fragment was showing;
        // replacing it here would throw away, for example, an open SettingsFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_place, new HomeFragment()).commit();
        }
    }

    public void LeftSwipeMain() {
        drawer.openDrawer(GravityCompat.START);
    }

    private void openLink(String url) {
        // If no installed app handles the link, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
