/*
 * Keeps the tallest height the layout has ever had and compares each later height against it to
 * get one flag. Both registered listeners get that same flag in the same call, in a fixed order:
 * input mode first, then size. Either listener may be null, and a null one is skipped.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Main frame of the pay center. It watches its own height: when it shrinks a lot the soft input
 * has opened (and the frame is at its smallest), when it grows back the input has closed.
 */
public class ScreenSizeObRelativeLayout extends RelativeLayout {

    public interface InputModeListener {
        void onInputModeChanged(boolean open);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(boolean sizeIsMin);
    }

    private InputModeListener inputModeListener;
    private OnSizeChangedListener sizeChangedListener;
    /**
     * Tallest height seen so far. It only grows, so a later shrink is always measured against the
     * full height.
     */
    private int maxHeight;

    public ScreenSizeObRelativeLayout(Context context) {
        super(context);
    }

    public ScreenSizeObRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInputSoftModeListener(InputModeListener listener) {
        inputModeListener = listener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > maxHeight) {
            maxHeight = h;
        }
        // oldh is 0 on the first layout pass, when there is nothing to compare yet, so the
        // listeners are not told.
        if (oldh == 0) {
            return;
        }
        // A drop of more than a quarter of the tallest height is taken as the soft input opening.
        boolean open = h < maxHeight * 3 / 4;
        // With maxHeight 1600 the cut-off is 1600*3/4 = 1200, so a new height of 1000 sends true
        // and 1500 sends false.
        if (inputModeListener != null) {
            inputModeListener.onInputModeChanged(open);
        }
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(open);
        }
    }
}
