/*
 * Initializes BDGameSDK's process-wide part once, when the Application is created ahead of any
 * Activity or service of the app.
 */
package h5.sgs;

import android.app.Application;

import com.baidu.gamesdk.BDGameSDK;

/** The game's Application: the channel SDK's process-wide part starts here, before any Activity. */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BDGameSDK.initApplication(this);
    }
}
