package ru.gardaro.brilliantlauncher.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmeza.cr.R;

import java.io.File;

import ru.gardaro.brilliantlauncher.activity.LoadActivity;
import ru.gardaro.brilliantlauncher.activity.MainActivity;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;

public class IsCheckCache {

    public void LoadFragment(boolean key, Activity activity) {

        FrameLayout load_fragment = activity.findViewById(R.id.load_fragment);
        if(key){
            load_fragment.setVisibility(View.VISIBLE);
        }else {
            load_fragment.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The game counts as installed when its files/ folder exists and holds files. From the splash
     * (SplashLoad) it shows the check done and opens MainActivity; from Settings it opens
     * LoadActivity to repair the files (LoadType 4) or to download them all (LoadType 5).
     */
    public void IsGameCheck(Activity activity, boolean SplashLoad, View object_view, TextView progress_int_view) {
        File[] files = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + UnzipConfig.game_app_name + "/files/").listFiles();
        UnzipConfig.IsGame = files != null && files.length > 0;
        if(SplashLoad){
            new ProgressBar().setProgress(activity, object_view, 100);
            progress_int_view.setText("100%");
            activity.startActivity(new Intent(activity, MainActivity.class));
        }else {
            LoadFragment(true, activity);
            UnzipConfig.LoadType = UnzipConfig.IsGame ? 4 : 5;
            activity.startActivity(new Intent(activity, LoadActivity.class));
        }
        activity.finish();
    }

}
