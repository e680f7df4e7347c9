/*
 * Holds process-wide session state: the app context, session ID, the game's invalid-session
 * callback and a watcher over two SDK modules. initialize must run first with the Application,
 * because the watcher's modules are built from the stored context. startWatching, called once SDK
 * init succeeds, enables both modules. When either reports an invalid session, the watcher closes
 * the other, broadcasts a close action, marks login false and forwards to the game's handler, at
 * most once every 3 seconds. stopWatching disables the handler and both modules.
 */
package com.baidu.gamesdk.flow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.utils.DeviceIdStore;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private Context context;
    private String sessionId;

    private SessionInvalidHandler invalidHandler;
    private SessionWatcher watcher;

    private SessionManager() {
    }

    public static void initialize(Application application) {
        SessionManager.getInstance().setContext(application.getApplicationContext());
        GameSdkManager.init(application);
        AccountManager.getInstance().init(application);
    }

    public static SessionManager getInstance() {
        return SessionManager.InstanceHolder.instance;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setContext(Context cxt) {
        this.context = cxt;
    }

    /**
     * Replaces any earlier handler. The watcher reads the current handler each time it runs, so
     * the old one receives no further events.
     */
    public void setInvalidCallback(IResponse<Void> cb) {
        this.invalidHandler = new SessionManager.SessionInvalidHandler(cb);
    }

    public void setSessionId(String id) {
        this.sessionId = id;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Each call builds a new watcher with fresh modules and enables them.
     */
    public void startWatching() {
        this.watcher = new SessionManager.SessionWatcher(this);
        this.watcher.setAllEnabled(true);
    }

    SessionListener getInvalidHandler() {
        return this.invalidHandler;
    }

    /**
     * A close task already queued reads the handler when it runs, so after this it finds null.
     * disable() also silences anyone still holding the old handler.
     */
    public void stopWatching() {
        if (this.invalidHandler != null) {
            this.invalidHandler.disable();
        }

        this.invalidHandler = null;
        if (this.watcher != null) {
            this.watcher.setAllEnabled(false);
        }

        this.watcher = null;
    }

    private static class SessionInvalidHandler implements SessionListener {
        private boolean enabled = true;
        private IResponse<Void> callback;

        SessionInvalidHandler(IResponse<Void> cb) {
            this.callback = cb;
        }

        public void disable() {
            this.enabled = false;
        }

        /**
         * Marks the session invalid in DeviceIdStore and reports code 0 with the localized text
         * plus the module name, e.g. "<text>:OPlatform". Nothing happens once disabled or when
         * there is no callback.
         */
        public void onSessionInvalid(Context context, PlatformModule module) {
            if (this.enabled) {
                if (this.callback != null) {
                    String name = module.getName();
                    String message = ResourceStrings
                            .getLocalizedString(context, "bd_game_session_invalid")
                            + ":" + (name == null ? "" : name);
                    DeviceIdStore.markSessionInvalid(context, true);
                    this.callback.onResponse(0, message, null);
                }

            }
        }
    }

    private static class SessionWatcher implements SessionListener {
        private Handler handler;
        private SessionManager manager;
        private long lastCheckTime;
        private List<PlatformModule> modules;

        SessionWatcher(SessionManager context) {
            this.modules = new ArrayList(2);
            this.handler = new Handler(Looper.getMainLooper());
            this.manager = context;
            // Both modules take the watcher as their listener, so every invalid-session report
            // passes through onSessionInvalid here.
            this.modules.add(new NativeSdkApi.SessionStateModule(context.getContext(), this));
            this.modules.add(new GameSdkManager.OPlatformCallback(context.getContext(), this));
            // Starting 3000 ms in the past lets the very first report act immediately.
            this.lastCheckTime = SystemClock.elapsedRealtime() - 3000L;
        }

        /**
         * Posts to the main thread, so closing and broadcasting run there whichever thread
         * reported.
         */
        public void onSessionInvalid(Context context, PlatformModule module) {
            this.handler.post(new SessionManager.SessionWatcher.ModuleCloseTask(module));
        }

        void setAllEnabled(boolean enabled) {
            for (int i = 0; i < this.modules.size(); ++i) {
                this.modules.get(i).setEnabled(enabled);
            }

        }

        private class ModuleCloseTask implements Runnable {
            private PlatformModule module;

            ModuleCloseTask(PlatformModule module) {
                this.module = module;
            }

            public void run() {
                long current = SystemClock.elapsedRealtime();
                // Reports within 3000 ms of the last handled one are dropped, so two modules
                // failing together trigger one shutdown. E.g. reports at 10.0 s and 11.5 s handle
                // only the first.
                if (current - SessionWatcher.this.lastCheckTime >= 3000L) {
                    SessionWatcher.this.lastCheckTime = current;

                    for (int i = 0; i < SessionWatcher.this.modules.size(); ++i) {
                        PlatformModule other =
                                SessionWatcher.this.modules.get(i);
                        // Only the other modules are closed, not the one that reported.
                        if (other != this.module) {
                            other.close();
                        }
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.baidu.platform.close");
                    SessionWatcher.this.manager.getContext().sendBroadcast(intent);
                    NativeSdkApi.setLoginState(SessionWatcher.this.manager.getContext(), false);
                    SessionListener invalidHandler = SessionWatcher.this.manager.getInvalidHandler();
                    if (invalidHandler != null) {
                        invalidHandler
                                .onSessionInvalid(SessionWatcher.this.manager.getContext(), this.module);
                    }

                }
            }
        }
    }

    /**
     * The singleton is created on the first getInstance call, and JVM class initialization makes
     * that creation thread-safe.
     */
    private static class InstanceHolder {
        static SessionManager instance = new SessionManager();

        private InstanceHolder() {
        }
    }
}
