/*
 * Builds a content URI for launcher.apk in the app's external cache folder and hands it to the
 * system package installer, then closes at once so no screen of its own stays behind.
 */
package ru.gardaro.brilliantlauncher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.jalmeza.cr.BuildConfig;

import java.io.File;

/**
 * Hands the launcher.apk that LoadWorkLauncher downloaded to the system's package installer.
 */
public class InstallLauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File apk = new File(getExternalCacheDir(), "launcher.apk");
        // The authority must match the FileProvider declared for this application ID, and
        // getUriForFile throws IllegalArgumentException if the file lies outside that provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK runs it apart from this
        // activity.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
        finish();
    }
}
