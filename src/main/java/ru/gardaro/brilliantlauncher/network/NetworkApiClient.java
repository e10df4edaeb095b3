/*
 * Builds one Retrofit instance backed by OkHttp and hands out lazily created service proxies for
 * the launcher's config, news, online, graphics, folder-size and archive endpoints. Callers first
 * get the singleton through getInstance, then call a getter. Each getter creates its proxy on
 * first use and stores it in a static field, so later calls return that same object. All proxies
 * share one Retrofit, and with it one base URL, Gson converter and HTTP client.
 */
package ru.gardaro.brilliantlauncher.network;

import android.content.Context;

import com.readystatesoftware.chuck.ChuckInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.gardaro.brilliantlauncher.config.UnzipConfig;
import ru.gardaro.brilliantlauncher.network.api.ConfigApiService;
import ru.gardaro.brilliantlauncher.network.api.FolderSizeApiService;
import ru.gardaro.brilliantlauncher.network.api.GameConfigApiService;
import ru.gardaro.brilliantlauncher.network.api.GraphicsApiService;
import ru.gardaro.brilliantlauncher.network.api.NewsApiService;
import ru.gardaro.brilliantlauncher.network.api.OnlineApiService;
import ru.gardaro.brilliantlauncher.network.api.UnzipArchiveApiService;

public class NetworkApiClient {
    /**
     * Only the first getInstance call constructs the client, so the Context passed then is the one
     * the interceptor keeps; Contexts passed on later calls are ignored.
     */
    private static volatile NetworkApiClient INSTANCE = null;
    private static volatile OnlineApiService ONLINE_INSTANCE = null;
    private static volatile FolderSizeApiService FOLDERSIZE_INSTANCE = null;
    private static volatile UnzipArchiveApiService UNZIP_ARCHIVE_INSTANCE = null;
    private static volatile ConfigApiService CONFIG_INSTANCE = null;
    private static volatile GameConfigApiService GAME_CONFIG_INSTANCE = null;
    private static volatile GraphicsApiService GRAPHICS_CONFIG_INSTANCE = null;
    private static volatile NewsApiService NEWS_INSTANCE = null;

    private final Retrofit retrofit;

    /**
     * Every request passes through the Chuck interceptor, which records HTTP traffic without
     * posting a notification. callTimeout caps the whole call, from connecting to reading the
     * body, at 30 seconds, apart from the separate write and read limits. followSslRedirects lets
     * a redirect move between HTTP and HTTPS.
     */
    private OkHttpClient provideNetworkClient(Context ctx) {
        return new OkHttpClient.Builder()
                .addInterceptor(new ChuckInterceptor(ctx).showNotification(false))
                .callTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
    }

    private NetworkApiClient(Context ctx) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.SECONDS)
                .readTimeout(30000, TimeUnit.SECONDS)
                .build();
        // Service paths that begin with "/" resolve against the host root of the base URL, not
        // against its path, and Gson turns each response body into the model class the service
        // declares.
        retrofit = new Retrofit.Builder()
                .baseUrl(UnzipConfig.FileHashSamp)
                .client(client)
                .client(provideNetworkClient(ctx))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The method is synchronized on the client, so two threads cannot both see null and build two
     * proxies. Once set, the static field is returned unchanged on every later call.
     */
    public synchronized UnzipArchiveApiService getUnzipArchiveApiService() {
        if (UNZIP_ARCHIVE_INSTANCE == null) {
            synchronized (UnzipArchiveApiService.class) {
                UNZIP_ARCHIVE_INSTANCE = retrofit.create(UnzipArchiveApiService.class);
            }
        }
        return UNZIP_ARCHIVE_INSTANCE;
    }

    public synchronized GraphicsApiService getGraphicsConfigApiService() {
        if (GRAPHICS_CONFIG_INSTANCE == null) {
            synchronized (GraphicsApiService.class) {
                GRAPHICS_CONFIG_INSTANCE = retrofit.create(GraphicsApiService.class);
            }
        }
        return GRAPHICS_CONFIG_INSTANCE;
    }

    public synchronized ConfigApiService getConfigApiService() {
        if (CONFIG_INSTANCE == null) {
            synchronized (ConfigApiService.class) {
                CONFIG_INSTANCE = retrofit.create(ConfigApiService.class);
            }
        }
        return CONFIG_INSTANCE;
    }

    public synchronized GameConfigApiService getGameConfigApiService() {
        if (GAME_CONFIG_INSTANCE == null) {
            synchronized (GameConfigApiService.class) {
                GAME_CONFIG_INSTANCE = retrofit.create(GameConfigApiService.class);
            }
        }
        return GAME_CONFIG_INSTANCE;
    }

    public synchronized NewsApiService getNewsApiService() {
        if (NEWS_INSTANCE == null) {
            synchronized (NewsApiService.class) {
                NEWS_INSTANCE = retrofit.create(NewsApiService.class);
            }
        }
        return NEWS_INSTANCE;
    }

    public synchronized OnlineApiService getOnlineApiService() {
        if (ONLINE_INSTANCE == null) {
            synchronized (OnlineApiService.class) {
                ONLINE_INSTANCE = retrofit.create(OnlineApiService.class);
            }
        }
        return ONLINE_INSTANCE;
    }

    public synchronized FolderSizeApiService getFolderSizeApiService() {
        if (FOLDERSIZE_INSTANCE == null) {
            synchronized (FolderSizeApiService.class) {
                FOLDERSIZE_INSTANCE = retrofit.create(FolderSizeApiService.class);
            }
        }
        return FOLDERSIZE_INSTANCE;
    }

    /**
     * Returns the existing client if one was built, or else builds it from ctx. The class lock is
     * held across the check, so at most one instance is ever created.
     */
    public static NetworkApiClient getInstance(Context ctx) {
        synchronized (NetworkApiClient.class) {
            if (INSTANCE != null) {
                return INSTANCE;
            }
            synchronized (NetworkApiClient.class) {
                INSTANCE = new NetworkApiClient(ctx);
                return INSTANCE;
            }
        }
    }
}
