/*
 * Runs start-up. On the main thread it starts the loading GIF and stores the GPU's renderer name,
 * lowercased, in UnzipConfig.renderer. A background thread then fetches the config, the news list
 * and the server list in turn, filling UnzipConfig's static fields and downloading every image
 * synchronously. Back on the main thread, a newer launcher version sets LoadType 2 and opens
 * LoadActivity; otherwise IsCheckCache.IsGameCheck receives this activity and two of its views.
 * Any exception stops the chain with an error toast and leaves the splash screen up.
 */
package ru.gardaro.brilliantlauncher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jalmeza.cr.BuildConfig;
import com.jalmeza.cr.R;

import es.dmoral.toasty.Toasty;

import java.util.List;

import ru.gardaro.brilliantlauncher.network.NetworkApiClient;
import ru.gardaro.brilliantlauncher.network.models.ConfigModel;
import ru.gardaro.brilliantlauncher.network.models.NewsModel;
import ru.gardaro.brilliantlauncher.network.models.OnlineModel;
import ru.gardaro.brilliantlauncher.other.IsCheckCache;

import static ru.gardaro.brilliantlauncher.config.UnzipConfig.*;

/**
 * Start screen: reads the GPU's name, loads the launcher config, the news and the servers into
 * UnzipConfig, then opens the launcher update (LoadType 2) or checks the game and opens
 * MainActivity.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Set in onCreate before the loading thread starts, so LoadConfig always finds it assigned.
     */
    private NetworkApiClient networkApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        networkApiClient = NetworkApiClient.getInstance(this);

        final ImageView img = findViewById(R.id.gif_bg);
        Glide.with(this).load(R.drawable.gif_load).into(img);

        // Lowercasing gives later checks a single case to compare, e.g. "Adreno (TM) 640" becomes
        // "adreno (tm) 640".
        renderer = getRenderer().toLowerCase();
        Log.i("redcat", "Renderer: " + renderer);

        // execute() blocks on the network, so the loading runs on its own thread.
        new Thread() {
            @Override
            public void run() {
                // A non-2xx response makes Retrofit's body() return null, so the first getter then
                // throws a NullPointerException, which also lands here.
                try {
                    LoadConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Toasts need a looper thread, hence the hop to the UI thread.
                    runOnUiThread(() -> Toasty.error(getApplicationContext(), "Ошибка получения данных, при запуске(SplashActivity)(Exception): " + e.toString(), Toast.LENGTH_LONG).show());
                }
            }
        }.start();
    }

    /**
     * glGetString needs a current context, so a 1x1 offscreen one is made for the call.
     */
    private String getRenderer() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version goes to index 0 and the minor to index 1; neither is read afterwards.
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        // Requests at most one config that can render OpenGL ES 2.0; the attribute list must end
        // with EGL_NONE.
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // A 1x1 pbuffer gives a surface without needing a window.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        String name = GLES20.glGetString(GLES20.GL_RENDERER);
        // Unbinds the context before destroying the surface and context, so nothing stays current
        // on this thread after termination.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
        // glGetString returns null when no context is current, e.g. if choosing a config failed;
        // returning "" keeps toLowerCase in onCreate from throwing.
        return name == null ? "" : name;
    }

    public void LoadConfig() throws Exception {
        ConfigModel config = networkApiClient.getConfigApiService().getConfig().execute().body();
        url_case = config.getUrlCase();
        url_vip = config.getUrlVip();
        url_lk = config.getUrlLk();
        url_client = config.getUrlClient();
        url_launcher = config.getUrlLauncher();
        SpaceAvailable = config.getSpaceAvailable();
        version_launcher = config.getVersionLauncher();
        version_client = config.getVersionClient();

        // The three news arrays share one index, so entry i of each belongs to the same card; an
        // empty list yields zero-length arrays.
        List<NewsModel> news = networkApiClient.getNewsApiService().getNews().execute().body();
        url_news_image = new String[news.size()];
        url_news_button = new String[news.size()];
        bitmap_news_image = new Bitmap[news.size()];
        for (int i = 0; i < news.size(); i++) {
            url_news_image[i] = news.get(i).getUrlImage();
            url_news_button[i] = news.get(i).getUrlButton();
            bitmap_news_image[i] = getBitmapFromURL(url_news_image[i]);
        }

        // The eleven server arrays are parallel by index and sized to the list, so readers can use
        // any one array's length for all of them.
        List<OnlineModel> servers = networkApiClient.getOnlineApiService().getOnline().execute().body();
        int count = servers.size();
        numberServer_config = new Integer[count];
        nameServer_config = new String[count];
        onlineServer_config = new Integer[count];
        onlineMaxServer_config = new Integer[count];
        doubleExpServer_config = new Integer[count];
        UpdateOnServer_config = new Integer[count];
        shippingOnServer_config = new Integer[count];
        ipServer_config = new String[count];
        portServer_config = new Integer[count];
        imageServer_config = new String[count];
        bitmapServer_config = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            OnlineModel server = servers.get(i);
            numberServer_config[i] = server.getNumber();
            nameServer_config[i] = server.getName();
            onlineServer_config[i] = server.getOnline();
            onlineMaxServer_config[i] = server.getOnlineMax();
            doubleExpServer_config[i] = server.getDoubleExp();
            UpdateOnServer_config[i] = server.getUpdateOn();
            shippingOnServer_config[i] = server.getShippingOn();
            ipServer_config[i] = server.getIp();
            portServer_config[i] = server.getPort();
            imageServer_config[i] = server.getImage();
            // Each image load blocks this thread in turn, so start-up time grows with the number
            // of servers.
            bitmapServer_config[i] = getBitmapFromURL(imageServer_config[i]);
        }

        runOnUiThread(() -> {
            // E.g. a server version_launcher of 22 against a VERSION_CODE of 21 selects the update
            // path; equal values go on to the game check.
            if (version_launcher > BuildConfig.VERSION_CODE) {
                LoadType = 2;
                startActivity(new Intent(this, LoadActivity.class));
                // Finishing removes the splash from the back stack.
                finish();
            } else {
                new IsCheckCache().IsGameCheck(this, true, findViewById(R.id.imageView8), findViewById(R.id.textView15));
            }
        });
    }

    /**
     * Blocks until the image loads, so it runs off the main thread, as HomeFragment's does.
     */
    public Bitmap getBitmapFromURL(String imageUrl) throws Exception {
        // get() rethrows a failed load as an ExecutionException, which aborts the rest of
        // LoadConfig.
        return Glide.with(getApplicationContext()).asBitmap().load(imageUrl).submit().get();
    }
}
