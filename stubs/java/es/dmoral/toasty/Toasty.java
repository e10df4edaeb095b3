package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library (not served by Maven Central): each styled toast is a plain
 * Toast with the same text and duration.
 */
public class Toasty {

    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
