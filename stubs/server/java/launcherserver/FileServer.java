package launcherserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the launcher's HTTP file server (UnzipConfig.FileHashSamp, a game's server that is
 * not part of this project): serves the files under its folders (stubs/server/files; the first
 * folder holding a path wins) on localhost with OkHttp's MockWebServer. In JSON files "{server}" stands for this server's own base URL, since
 * its port is chosen when it starts.
 */
public class FileServer {
    private final MockWebServer server = new MockWebServer();
    private final File[] roots;

    public FileServer(File... roots) {
        this.roots = roots;
    }

    /** Starts on a free localhost port and returns the base URL, such as http://127.0.0.1:40123. */
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return serve(request.getRequestUrl().encodedPath());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return baseUrl();
    }

    public String baseUrl() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private MockResponse serve(String path) {
        File file = null;
        for (File root : roots) {
            if (file == null && new File(root, path).isFile()) {
                file = new File(root, path);
            }
        }
        if (file == null) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            byte[] body = Files.readAllBytes(file.toPath());
            if (path.endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("{server}", baseUrl())
                        .getBytes(StandardCharsets.UTF_8);
            }
            return new MockResponse().setBody(new Buffer().write(body));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }
}
