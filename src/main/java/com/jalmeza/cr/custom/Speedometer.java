/*
 * Finds the vehicle speedometer views in an Activity and updates them: the speed as text and on a
 * circular progress ring, plus on and off icons for lights, doors and engine. The constructor
 * hides the layout, so a caller must call Show to make it visible. Each state setter treats only
 * the value 1 as on.
 */
package com.jalmeza.cr.custom;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalmeza.cr.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class Speedometer
{
    public Speedometer(Activity pActivity)
    {
        mInputLayout = pActivity.findViewById(R.id.bspeed_main);

        mSpeedText = pActivity.findViewById(R.id.bspeed_text);

        mLightIco = pActivity.findViewById(R.id.bspeed_light_ico);
        mDoorIco = pActivity.findViewById(R.id.bspeed_door_ico);
        mEngineIco = pActivity.findViewById(R.id.bspeed_engine_ico);

        mSpeedProgress = pActivity.findViewById(R.id.bspeed_progress);

        Hide();
    }

    public void Show()
    {
        mInputLayout.setVisibility(View.VISIBLE);
    }
    public void Hide()
    {
        mInputLayout.setVisibility(View.GONE);
    }

    public void SetSpeed(int pValue)
    {
        // The text shows the raw speed before clamping, so a speed of 350 reads "350" while the
        // ring stops at 304.
        mSpeedText.setText(String.valueOf(pValue));

        if(pValue > 304) pValue = 304;

        mSpeedProgress.setProgress(pValue);
    }
    public void SetFuel(int pValue)
    {

    }
    public void SetEngineState(int pValue)
    {
        // Any value other than 1, such as 0 or 2, shows the off icon.
        mEngineIco.setBackgroundResource(pValue == 1 ? R.drawable.ico_speed_engine_on : R.drawable.ico_speed_engine_off);
    }
    public void SetLightsState(int pValue)
    {
        mLightIco.setBackgroundResource((pValue == 1) ?  R.drawable.ico_speed_light_on : R.drawable.ico_speed_light_off);
    }
    public void SetDoorState(int pValue)
    {
        mDoorIco.setBackgroundResource(pValue == 1 ? R.drawable.ico_speed_door_on : R.drawable.ico_speed_door_off);
    }

    private ConstraintLayout mInputLayout = null;
    private TextView mSpeedText = null;

    private ImageView mLightIco = null;
    private ImageView mDoorIco = null;
    private ImageView mEngineIco = null;

    private CircularProgressBar mSpeedProgress = null;
}
