/*
 * Lazily starts one shared GameServer and, on each get(), points the SDK's hosts and three
 * UrlConfig endpoints at its base URL before handing it out. synchronized keeps parallel first
 * calls from starting two servers.
 */
package h5.sgs.stub;

import com.baidu.platformsdk.protocol.UrlConfig;

/**
 * The one way tests start the stand-in game server: TestServer.get() starts a GameServer on 127.0.0.1
 * (port 0) once per class loader, installs the StubHosts hook for the hosts written as literals, and points
 * UrlConfig's URLs at the server (again on every call, as a test or an init answer may have moved them).
 */
public final class TestServer {

    private static GameServer server;

    private TestServer() {
    }

    public static synchronized GameServer get() {
        try {
            if (server == null) {
                server = GameServer.start(0);
            }
        } catch (Exception e) {
            // A failed start leaves server null, so the next get() tries again; callers see an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        String base = server.baseUrl();
        StubHosts.install(base);
        UrlConfig.gameCallUrl = base + "/member-union/game/call";
        UrlConfig.cashCallUrl = base + "/member-cash/game/call";
        UrlConfig.USER_ACTION_URL = base + "/member-union/useraction/call";
        return server;
    }
}
