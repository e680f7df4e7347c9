/*
 * Hosts the game page in a WebView and forwards the Activity's lifecycle callbacks, new intents,
 * activity and permission results and configuration changes to AnysdkDispatch's static handlers.
 * On the way up the SDK hears each event after the framework's own handling. On the way down
 * (pause, stop, destroy) it hears each event before it.
 */
package h5.sgs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import h5.sgs.platform.AnysdkDispatch;
import h5.sgs.plugin.PluginWrapper;

/**
 * The game Activity: the game's page in a WebView with the plugin bridge, the channel SDK started
 * through AnysdkDispatch, and the Activity's lifecycle, results and changes handed on to it.
 */
public class MainActivity extends Activity {
    /** The stand-in of the game's page (the real one is on the game's server). */
    static final String GAME_PAGE = "file:///android_asset/game.html";
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        // The bridge must be bound before AnysdkDispatch is created, because init empties the
        // plugin table and would drop the registration.
        PluginWrapper.init(this, mWebView);
        // registers itself with the bridge under its class name
        new AnysdkDispatch();
        AnysdkDispatch.intStaticSdk();
        // Loaded last, so the page's first bridge calls find the plugin registered and the SDK
        // started.
        mWebView.loadUrl(GAME_PAGE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnysdkDispatch.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AnysdkDispatch.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnysdkDispatch.onResume();
    }

    @Override
    protected void onPause() {
        AnysdkDispatch.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        AnysdkDispatch.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AnysdkDispatch.onDestroy();
        // The WebView is released only after the SDK's teardown and before the Activity's own.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AnysdkDispatch.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnysdkDispatch.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AnysdkDispatch.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AnysdkDispatch.onConfigurationChanged(newConfig);
    }
}
