package com.jalmeza.cr;

import android.os.Bundle;
import android.view.ViewGroup;

import com.jalmeza.cr.custom.Hud;
import com.jalmeza.cr.custom.Speedometer;
import com.nvidia.devtech.NvEventQueueActivity;

/**
 * Stand-in for the game (the engine is not part of this project): shows the HUD and speedometer
 * layouts and creates their controllers, as the engine does; the engine's calls go to hud and
 * speedometer.
 */
public class GTASA extends NvEventQueueActivity {
    public Hud hud;
    public Speedometer speedometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hud);
        addContentView(getLayoutInflater().inflate(R.layout.speedometer, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hud = new Hud(this);
        speedometer = new Speedometer(this);
    }
}
