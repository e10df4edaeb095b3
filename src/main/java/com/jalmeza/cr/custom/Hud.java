/*
 * Finds the game HUD views in an Activity and offers setters that push game values into them:
 * money with a counting animation, health and armour capped at 100, level with its progress ring,
 * two ammo counters, wanted stars, clock and date, and the current weapon icon. The constructor
 * looks up every view once and then hides the layout, so a caller must call Show to make it
 * visible. Tapping the weapon panel asks NvEventQueueActivity to switch weapon, and a static flag
 * imposes a half-second cooldown on that request.
 */
package com.jalmeza.cr.custom;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalmeza.cr.R;
import com.daasuu.cat.CountAnimationTextView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nvidia.devtech.NvEventQueueActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Hud
{
    /**
     * Views are looked up by id in the given Activity, so its content view must already hold these
     * layouts when this runs; otherwise the fields stay null and later setters throw.
     */
    public Hud(Activity pActivity)
    {
        mInputLayout = pActivity.findViewById(R.id.bhud_main);
        mTime = pActivity.findViewById(R.id.bhud_time_text);
        mDate = pActivity.findViewById(R.id.bhud_date_text);
        mMoney = pActivity.findViewById(R.id.bhud_money_text);
        mHp = pActivity.findViewById(R.id.bhud_hp_text);
        mArmour = pActivity.findViewById(R.id.bhud_armour_text);
        mLvl = pActivity.findViewById(R.id.bhud_lvl_text);
        mAmmo1 = pActivity.findViewById(R.id.bhud_ammo_1);
        mAmmo2 = pActivity.findViewById(R.id.bhud_ammo_2);

        mLvlProgress = pActivity.findViewById(R.id.bhud_lvl_progress);
        mHpProgress =  pActivity.findViewById(R.id.bhud_hp_progress);
        mArmourProgress =  pActivity.findViewById(R.id.bhud_armour_progress);

        mWanted = new ArrayList<ImageView>();
        mWanted.add(pActivity.findViewById(R.id.bhud_star_1));
        mWanted.add(pActivity.findViewById(R.id.bhud_star_2));
        mWanted.add(pActivity.findViewById(R.id.bhud_star_3));
        mWanted.add(pActivity.findViewById(R.id.bhud_star_4));
        mWanted.add(pActivity.findViewById(R.id.bhud_star_5));

        mWeapon = pActivity.findViewById(R.id.bhud_current_weapon_img);

        ConstraintLayout mSwitchWeapon = pActivity.findViewById(R.id.bhud_weapon);
        mSwitchWeapon.setOnClickListener(v -> {
            // The click animation plays on every tap, even during the cooldown, so it does not
            // show whether a switch was actually sent.
            mSwitchWeapon.startAnimation(AnimationUtils.loadAnimation(pActivity, R.anim.btn_click));

            if(mIsBtnEnabled)
            {
                NvEventQueueActivity.getInstance().switchWeapon();

                // The flag is cleared before the timer starts, so every tap within the next 500 ms
                // is ignored until onFinish restores it.
                mIsBtnEnabled = false;

                // Re-enable the button after a short cooldown
                new CountDownTimer(500, 500)
                {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        mIsBtnEnabled = true;
                    }
                }.start();
            }
        });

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

    public void SetMoney(int pValue)
    {
        // The old value is read back from the text shown on screen, so that text must always parse
        // as a plain integer, or parseInt throws NumberFormatException.
        int cOldValue = Integer.parseInt(mMoney.getText().toString());

        if(cOldValue < 0)
            cOldValue *= -1;

        if(pValue < 0)
            pValue *= -1;

        // Both sides are compared as absolute values, so a change only in sign is treated as no
        // change and starts no animation.
        if(cOldValue == pValue) return;

        int cAnimValue;

        // Bigger targets count for longer. For example, 2,000,000 is above 1,000,000 but not above
        // 10,000,000, so it animates for 5000 ms. Anything up to 100,000 takes 1000 ms.
        if(pValue > 10000000)
            cAnimValue = 10000;
        else if(pValue > 1000000)
            cAnimValue = 5000;
        else if(pValue > 100000)
            cAnimValue = 2000;
        else
            cAnimValue = 1000;

        mMoney.setInterpolator(new AccelerateInterpolator())
                .setAnimationDuration(cAnimValue)
                .countAnimation(cOldValue, pValue);
    }
    public void SetLevel(int pLevel)
    {
        mLvl.setText(String.valueOf(pLevel));
    }
    public void SetLevelProgress(int pValue)
    {
        mLvlProgress.setProgress(pValue);
    }
    public void SetLevelProgressMax(int pValue)
    {
        mLvlProgress.setProgressMax(pValue);
    }
    public void SetAmmo1(int pValue)
    {
        mAmmo1.setText(String.valueOf(pValue));
    }
    public void SetAmmo2(int pValue)
    {
        mAmmo2.setText(String.valueOf(pValue));
    }
    public void SetHP(int pValue)
    {
        // Only the upper bound is clamped, so a value of 150 shows "100", while a negative value
        // passes through to the text and the bar unchanged.
        if(pValue > 100) pValue = 100;

        mHp.setText(String.valueOf(pValue));
        mHpProgress.setProgress(pValue);
    }
    public void SetArmour(int pValue)
    {
        if(pValue > 100) pValue = 100;

        mArmour.setText(String.valueOf(pValue));
        mArmourProgress.setProgress(pValue);
    }
    public void UpdateTime()
    {
        mTime.setText(new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
        mDate.setText(new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime()));
    }
    public void SetWantedLevel(int pLevel)
    {
        // Every star is reset to the plain icon first, so lowering the level clears stars left
        // over from a higher one.
        for(int cCounter = 0; cCounter < mWanted.size(); cCounter++)
        {
            mWanted.get(cCounter).setBackgroundResource(R.drawable.ico_hud_star);
        }

        // With the cap at five, the loop cannot index past the five stars. For example, a level of
        // 3 colours stars 0 to 2, and zero or a negative level leaves them all plain.
        if(pLevel > 5) pLevel = 5;

        for(int cCounter = 0; cCounter < pLevel; cCounter++)
        {
            mWanted.get(cCounter).setBackgroundResource(R.drawable.ico_hud_star_y);
        }
    }

    public void UpdateHudIcon(int pWeaponID)
    {
        // Only the listed IDs have their own drawable. Any other value, including 0, falls to the
        // default and shows the fist icon.
        switch (pWeaponID)
        {
            case 1: mWeapon.setBackgroundResource(R.drawable.knuckles_1); break;
            case 3: mWeapon.setBackgroundResource(R.drawable.nightstick_3); break;
            case 5: mWeapon.setBackgroundResource(R.drawable.bat_5); break;

            case 22: mWeapon.setBackgroundResource(R.drawable.usp_22); break;
            case 24: mWeapon.setBackgroundResource(R.drawable.desert_eagle_24); break;

            case 28: mWeapon.setBackgroundResource(R.drawable.uzi_28); break;
            case 29: mWeapon.setBackgroundResource(R.drawable.mp5_29); break;
            case 30: mWeapon.setBackgroundResource(R.drawable.ak47); break;
            case 31: mWeapon.setBackgroundResource(R.drawable.m4_31); break;
            case 32: mWeapon.setBackgroundResource(R.drawable.tec9_32); break;

            default: mWeapon.setBackgroundResource(R.drawable.fist); break;
        }
    }

    private ConstraintLayout mInputLayout;

    private final TextView mTime;
    private final TextView mDate;

    private final CountAnimationTextView mMoney;
    private final TextView mHp;
    private final TextView mArmour;
    private final TextView mLvl;
    private final TextView mAmmo1;
    private final TextView mAmmo2;

    private CircularProgressBar mLvlProgress = null;
    private ProgressBar mHpProgress = null;
    private ProgressBar mArmourProgress = null;

    private ArrayList<ImageView> mWanted;

    private ImageView mWeapon = null;

    /**
     * Because this flag is static, the cooldown is shared by every Hud instance, not just the one
     * that was tapped.
     */
    static boolean mIsBtnEnabled = true;
}
