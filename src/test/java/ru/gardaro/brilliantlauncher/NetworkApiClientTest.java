/*
 * Calls each Retrofit service of NetworkApiClient synchronously against the test HTTP server and
 * checks one or two parsed fields of each response. These include the list responses and the two
 * services that take a path, for folder sizes and unzip lists. The second test overrides
 * config_launcher.json with a file under Host.OVERLAY that holds only url_case, and tearDown
 * deletes that file after each test.
 */
package ru.gardaro.brilliantlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.gardaro.brilliantlauncher.network.NetworkApiClient;
import ru.gardaro.brilliantlauncher.network.models.ConfigModel;
import ru.gardaro.brilliantlauncher.network.models.FolderSizeModel;
import ru.gardaro.brilliantlauncher.network.models.GameConfigModel;
import ru.gardaro.brilliantlauncher.network.models.GraphicsModel;
import ru.gardaro.brilliantlauncher.network.models.NewsModel;
import ru.gardaro.brilliantlauncher.network.models.OnlineModel;
import ru.gardaro.brilliantlauncher.network.models.UnzipArchiveModel;

@RunWith(RobolectricTestRunner.class)
public class NetworkApiClientTest {
    private String server;
    private NetworkApiClient client;
    /**
     * Written only by missingKeyGivesNull; deleting it when it was never created just returns
     * false.
     */
    private final File overlayConfig = new File(Host.OVERLAY, "launcher/brilliant_new/config_launcher.json");

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Context context = RuntimeEnvironment.getApplication();
        client = NetworkApiClient.getInstance(context);
    }

    @After
    public void tearDown() {
        overlayConfig.delete();
    }

    @Test
    public void eachServiceAnswersFromTheServer() throws Exception {
        // execute() runs each call on the test thread, so body() is ready with no waiting.
        ConfigModel config = client.getConfigApiService().getConfig().execute().body();
        assertEquals(server + "/launcher/brilliant_new/launcher/launcher.apk", config.getUrlLauncher());
        assertEquals(Integer.valueOf(1024), config.getSpaceAvailable());

        GameConfigModel game = client.getGameConfigApiService().getGameConfig().execute().body();
        assertEquals(server + "/launcher/brilliant_new/game/cache/samp-cache.7z", game.getUrlMaliCache());

        GraphicsModel graphics = client.getGraphicsConfigApiService().getGraphicsConfig().execute().body();
        assertEquals(server + "/launcher/brilliant/graphics/mid/gta_sa.set", graphics.getMidGraphics());

        List<NewsModel> news = client.getNewsApiService().getNews().execute().body();
        assertEquals(server + "/site/news/2", news.get(1).getUrlButton());

        List<OnlineModel> online = client.getOnlineApiService().getOnline().execute().body();
        assertEquals("Brilliant 01", online.get(0).getName());
        assertEquals(Integer.valueOf(120), online.get(0).getOnlineMax());

        // The caller passes the path, so one service reads any chip's folder_size file.
        List<FolderSizeModel> folders = client.getFolderSizeApiService()
                .getFolderSize("/launcher/brilliant_new/game/folder_size/folder_size_mali.json").execute().body();
        assertEquals("files/texdb", folders.get(0).getPath());
        assertEquals(Integer.valueOf(10), folders.get(0).getSize());

        List<UnzipArchiveModel> files = client.getUnzipArchiveApiService()
                .getUnzipArchive("/launcher/brilliant_new/game/cache_unzip/data_powervr.json").execute().body();
        // The powervr unzip list has 4 entries; the second entry's URL is checked.
        assertEquals(4, files.size());
        assertEquals(server + "/launcher/brilliant_new/game/files/texdb/b.bin", files.get(1).getUrl());
    }

    @Test
    public void missingKeyGivesNull() throws Exception {
        overlayConfig.getParentFile().mkdirs();
        // Only url_case is present; the other fields parse to null rather than failing, as
        // version_launcher shows.
        Files.writeString(overlayConfig.toPath(), "{\"url_case\": \"x\"}");
        ConfigModel config = client.getConfigApiService().getConfig().execute().body();
        assertEquals("x", config.getUrlCase());
        assertNull(config.getVersionLauncher());
    }
}
