/*
 * Receives the clicked View from a link span built by LinkSpanHelper.
 */
package com.baidu.platformsdk.ui.dialog;

import android.view.View;

public interface OnClickCallback {

    void onclick(View view);
}
