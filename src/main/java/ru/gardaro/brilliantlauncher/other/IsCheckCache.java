package ru.gardaro.brilliantlauncher.other;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmeza.cr.R;

public class IsCheckCache {

    public void LoadFragment(boolean key, Activity activity) {

        FrameLayout load_fragment = activity.findViewById(R.id.load_fragment);
        if(key){
            load_fragment.setVisibility(View.VISIBLE);
        }else {
            load_fragment.setVisibility(View.INVISIBLE);
        }

    }

    public void IsGameCheck(Activity activity, boolean SplashLoad, View object_view, TextView progress_int_view) {
    }

}
