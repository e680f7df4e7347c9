/*
 * Reduces an ImageView's scale type to the two cases the decoder needs for sizing.
 */
package com.baidu.platformsdk.image;

import android.widget.ImageView;

/**
 * How the view fits the image: FIT_INSIDE shows all of it, CROP fills the view and cuts the rest.
 */
public enum ViewScaleType {
    FIT_INSIDE, CROP;

    public static ViewScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            // CENTER, CENTER_CROP, MATRIX and any other type not listed above count as CROP.
            default:
                return CROP;
        }
    }
}
