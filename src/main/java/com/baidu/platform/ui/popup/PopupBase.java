/*
 * Base for popups. It holds an ImageView and image state shared statically by all instances, plus
 * a per-instance Handler and a task that applies imageResId to the shared ImageView unless
 * imageHidden is set.
 */
package com.baidu.platform.ui.popup;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

public class PopupBase {

    protected static boolean imageHidden = false;
    protected static int imageResId = -1;
    protected static ImageView imageView = null;

    protected Handler handler = null;
    protected long longDelay = 4000;
    protected long shortDelay = 1500;
    protected Runnable updateImageTask = new Runnable() {
        public void run() {
            if ((!imageHidden) && (imageView != null)) {
                imageView.setImageResource(imageResId);
            }
        }
    };

    public PopupBase(Context context) {
        if (imageView == null) {
            imageView = new ImageView(context);
        }
        if (handler == null) {
            // Built on the constructing thread, so tasks posted to it run on that thread's Looper.
            handler = new Handler();
        }
    }
}
