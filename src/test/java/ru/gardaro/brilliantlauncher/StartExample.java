/*
 * Runs the launcher from SplashActivity to MainActivity against the test HTTP server with the GPU
 * shadow, printing what each screen shows. It prints the visible texts of both screens, the values
 * Splash stored in UnzipConfig, each news card's button URL, and each server card's fields and
 * badge visibility. Nothing is asserted, so a run fails only when a call throws.
 */
package ru.gardaro.brilliantlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmeza.cr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.gardaro.brilliantlauncher.activity.MainActivity;
import ru.gardaro.brilliantlauncher.activity.SplashActivity;
import ru.gardaro.brilliantlauncher.config.UnzipConfig;

/**
 * The start command (README): the launcher from SplashActivity to Home against the file server
 * stand-in, printing what each screen shows. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowGpu.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("File server stand-in: " + Host.startServer());
        Application app = RuntimeEnvironment.getApplication();
        // Printed twice: once right after setup, and again once Splash has started its next
        // activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(splash);
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        print(splash);
        System.out.println("GPU: " + UnzipConfig.renderer + ", launcher version on server: " + UnzipConfig.version_launcher
                + ", game installed: " + UnzipConfig.IsGame);

        Intent next = shadowOf(app).getNextStartedActivity();
        // Main is built from the intent Splash sent, so any extras it carried reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits until server cards are laid out before their children are read.
        Host.waitFor(() -> ((RecyclerView) main.findViewById(R.id.rvServers)).getChildCount() > 0);
        print(main);
        RecyclerView news = main.findViewById(R.id.rvNews);
        for (int i = 0; i < news.getChildCount(); i++) {
            // The card at index i is paired with url_news_button[i].
            System.out.println("  news card " + i + " -> " + UnzipConfig.url_news_button[i]);
        }
        RecyclerView servers = main.findViewById(R.id.rvServers);
        for (int i = 0; i < servers.getChildCount(); i++) {
            View card = servers.getChildAt(i);
            System.out.println("  server card: " + text(card, R.id.textView7) + " " + text(card, R.id.textView9)
                    + text(card, R.id.textView5) + " badges x2/update/shipping: " + shown(card, R.id.imageView10)
                    + "/" + shown(card, R.id.imageView6) + "/" + shown(card, R.id.imageView9));
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk that prints every shown, non-empty TextView; it does not enter a
     * RecyclerView, because the cards are printed separately.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static String shown(View card, int id) {
        // Only VISIBLE prints on; INVISIBLE and GONE both print off.
        return card.findViewById(id).getVisibility() == View.VISIBLE ? "on" : "off";
    }
}
