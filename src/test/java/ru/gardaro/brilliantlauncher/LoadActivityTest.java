package ru.gardaro.brilliantlauncher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.gardaro.brilliantlauncher.activity.LoadActivity;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    @Test
    public void refusedStorageShowsTheBlockingDialog() throws Exception {
        Host.startServer();
        UnzipConfig.IsStorage = false;
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
