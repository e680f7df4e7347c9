package h5.sgs.stub;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * STAND-IN hook for the outside hosts the code writes as literals (gamecenter.example, mg.gamesdk.example,
 * stats.example, platform.example, api.gameservice.example, api.example ... and mg.baidu.com: OperateRequest,
 * UploadDataRequest, PreviousTagRequest, FloatWindow, GameSdkManager, PayResultDialog, ActionReporter,
 * UrlConfig's defaults). During a run, every http/https URL to such a host is opened as plain http to the
 * stand-in GameServer with the same path and query; other URLs are opened as usual. It sets
 * java.net.URL's stream-handler factory, which a JVM allows once; the target base URL is kept in a system
 * property so that every class loader (Robolectric sandbox) reaches the server started last.
 */
public final class StubHosts {

    private static final String BASE = "h5.sgs.stub.base";
    private static final String INSTALLED = "h5.sgs.stub.installed";

    private StubHosts() {
    }

    /** Sends the literal hosts to baseUrl ("http://127.0.0.1:port") from now on. */
    public static synchronized void install(String baseUrl) {
        System.setProperty(BASE, baseUrl);
        synchronized (URL.class) {
            if (System.getProperty(INSTALLED) != null) {
                return;
            }
            try {
                // made before the factory is set, so they keep the JDK's own handlers
                final URL http = new URL("http://127.0.0.1/");
                final URL https = new URL("https://127.0.0.1/");
                URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new Redirect(http, http, 80)
                        : "https".equals(protocol) ? new Redirect(https, http, 443) : null);
                System.setProperty(INSTALLED, "true");
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static boolean isStubbed(String host) {
        return host != null && (host.endsWith(".example") || host.equals("mg.baidu.com"));
    }

    private static final class Redirect extends URLStreamHandler {
        private final URL same;
        private final URL http;
        private final int port;

        Redirect(URL same, URL http, int port) {
            this.same = same;
            this.http = http;
            this.port = port;
        }

        private URL target(URL u) throws MalformedURLException {
            String base = System.getProperty(BASE);
            if (base != null && isStubbed(u.getHost())) {
                return new URL(http, base + u.getFile());
            }
            return new URL(same, u.toExternalForm());
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            return target(u).openConnection();
        }

        @Override
        protected URLConnection openConnection(URL u, Proxy p) throws IOException {
            return target(u).openConnection(p);
        }

        @Override
        protected int getDefaultPort() {
            return port;
        }
    }
}
