/*
 * Tests get an activity from `host` or `hiddenHost` and call `setUp` on it before pushing
 * controllers onto its stack. `view` and `string` resolve resource names at run time through
 * `getIdentifier`, so the tests need no generated R ids.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.BaseActivity;
import com.baidu.platformsdk.account.AuthCallback;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.robolectric.Robolectric;

import h5.sgs.stub.GameServer;
import h5.sgs.stub.TestServer;

/**
 * What the login tests share: the stand-in server, the SDK set up as the game's init leaves it, a
 * screen host.
 */
final class LoginTestSupport {

    /** A plain screen host, as the SDK's own activities are. */
    public static class Host extends BaseActivity {
        /**
         * Null until `onCreate` runs; the SDK's controllers reach the stack through
         * `getViewControllerManager`.
         */
        ControllerStack stack;

        @Override
        public ControllerStack getViewControllerManager() {
            return stack;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each host owns a new stack, and tests push controllers onto it directly.
            stack = createViewControllerManager();
        }
    }

    private LoginTestSupport() {
    }

    /** Starts the server, initialises the protocol (no user) and the passport. */
    static GameServer setUp(Activity activity) {
        GameServer server = TestServer.get();
        // Initialises the protocol with the application context. Calling `setUp` again in the same
        // test resets it to no signed-in user, which the auto-login tests rely on.
        ProtocolContext.getInstance().init(activity.getApplicationContext(), 1001L, "test-app-key",
                LoginManager.getInstance());
        // Registers the passport's global callback on the same context.
        AuthCallback.setupGlobalCallback(activity.getApplicationContext());
        return server;
    }

    static Host host() {
        // `setup()` runs create, start, resume and visible, so layouts exist and views can be
        // found at once.
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /** A host that is created but never laid out (for screens that relayout on every layout). */
    static Host hiddenHost() {
        // Stops after start: without resume and visible, the activity is never laid out.
        return Robolectric.buildActivity(Host.class).create().start().get();
    }

    static <T extends View> T view(Activity a, String id) {
        View root = a.getWindow().getDecorView();
        // Searches only the activity window's decor view, so views inside dialogs are not found
        // here. It returns null when no view has that id.
        return root.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static String string(Activity a, String name, Object... args) {
        // `getString` fills in the format arguments, for example a phone number into
        // `bd_phone_code_send_to`.
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()), args);
    }
}
