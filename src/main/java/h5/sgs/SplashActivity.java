/*
 * Chooses the launch path. When PlatformSdk reports a channel splash, callFlash takes over and
 * this Activity is left open. Otherwise it starts MainActivity and finishes, so back does not
 * return here.
 */
package h5.sgs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnelor.platform.PlatformSdk;

/**
 * The launcher: shows the channel's splash where the channel has one, which then starts the game
 * Activity named by the meta-data MANI_ACTIVITY; otherwise starts the game Activity itself.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformSdk platformSdk = PlatformSdk.getInstance();
        if (platformSdk.isUserPlatformFlash()) {
            platformSdk.callFlash(this);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
