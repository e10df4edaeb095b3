/*
 * Shows a percentage by setting one of 33 progress drawables as a view's background. Values are
 * mapped in bands of three, so the drawable index is the value divided by three, capped at 32 for
 * 99 and 100. IsCheckCache calls it with 100 when the splash check finishes.
 */
package ru.gardaro.brilliantlauncher.other;

import android.app.Activity;
import android.view.View;

import com.jalmeza.cr.R;

/**
 * Holds no state. Each call only swaps the background of the view passed in, and uses the activity
 * to look up the resource.
 */
public class ProgressBar {

    /**
     * progress_bar is expected to be in 0 to 100. A value outside that range matches no case, so
     * the view keeps whatever background it already had and no error is raised.
     */
    public void setProgress(Activity activity,View object_view, int progress_bar){
        // Each group of three cases falls through to one drawable, so the whole switch equals
        // progress_(progress_bar / 3) with integer division, except that 99 and 100 reuse
        // progress_32.
        switch (progress_bar){
            // 0, 1 and 2 all show the first drawable, so the bar looks unchanged until the value
            // reaches 3.
            case 0:
            case 1:
            case 2:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_0));
                break;
            case 3:
            case 4:
            case 5:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_1));
                break;
            case 6:
            case 7:
            case 8:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_2));
                break;
            case 9:
            case 10:
            case 11:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_3));
                break;
            // Example: 13 / 3 = 4 with integer division, which matches this band and selects
            // progress_4.
            case 12:
            case 13:
            case 14:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_4));
                break;
            case 15:
            case 16:
            case 17:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_5));
                break;
            case 18:
            case 19:
            case 20:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_6));
                break;
            case 21:
            case 22:
            case 23:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_7));
                break;
            case 24:
            case 25:
            case 26:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_8));
                break;
            case 27:
            case 28:
            case 29:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_9));
                break;
            case 30:
            case 31:
            case 32:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_10));
                break;
            case 33:
            case 34:
            case 35:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_11));
                break;
            case 36:
            case 37:
            case 38:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_12));
                break;
            case 39:
            case 40:
            case 41:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_13));
                break;
            case 42:
            case 43:
            case 44:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_14));
                break;
            case 45:
            case 46:
            case 47:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_15));
                break;
            // Example: 50 falls in the 48 to 50 band, and 50 / 3 = 16, so the halfway mark shows
            // progress_16.
            case 48:
            case 49:
            case 50:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_16));
                break;
            case 51:
            case 52:
            case 53:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_17));
                break;
            case 54:
            case 55:
            case 56:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_18));
                break;
            case 57:
            case 58:
            case 59:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_19));
                break;
            case 60:
            case 61:
            case 62:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_20));
                break;
            case 63:
            case 64:
            case 65:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_21));
                break;
            case 66:
            case 67:
            case 68:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_22));
                break;
            case 69:
            case 70:
            case 71:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_23));
                break;
            case 72:
            case 73:
            case 74:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_24));
                break;
            case 75:
            case 76:
            case 77:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_25));
                break;
            // Example: 80 / 3 = 26, so a value of 80 lands here on progress_26.
            case 78:
            case 79:
            case 80:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_26));
                break;
            case 81:
            case 82:
            case 83:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_27));
                break;
            case 84:
            case 85:
            case 86:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_28));
                break;
            case 87:
            case 88:
            case 89:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_29));
                break;
            case 90:
            case 91:
            case 92:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_30));
                break;
            case 93:
            case 94:
            case 95:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_31));
                break;
            // 96 is the lowest value that shows the last drawable, progress_32.
            case 96:
            case 97:
            case 98:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_32));
                break;
            // 99 / 3 and 100 / 3 would both give 33, one past the last drawable, so these two
            // values share progress_32 with the 96 to 98 band. The full bar therefore appears from
            // 96 upward.
            case 99:
            case 100:
                object_view.setBackground(activity.getResources().getDrawable(R.drawable.progress_32));
                break;
        }
    }

}
