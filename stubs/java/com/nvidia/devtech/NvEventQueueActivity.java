package com.nvidia.devtech;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the game engine's activity (native, not part of this project). getInstance()
 * returns the running one; switchWeapon() stands in for the engine's native call and only counts
 * and logs it.
 */
public class NvEventQueueActivity extends Activity {
    private static NvEventQueueActivity instance;
    private int weaponSwitches = 0;

    public static NvEventQueueActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public void switchWeapon() {
        weaponSwitches++;
        Log.i("engine", "switchWeapon " + weaponSwitches);
    }

    public int getWeaponSwitches() {
        return weaponSwitches;
    }
}
