/*
 * Adds the no-extract and no-fullscreen IME flags to an edit box. They are ORed onto its existing
 * options, so an action such as Done that is already set stays. The activity argument is not read.
 */
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Keeps a card-number or password box usable in landscape: the keyboard opens beside the page
 * instead of covering it with its own full-screen text box.
 */
public class InputUtils {

    public static void configure(EditText editText, Activity activity) {
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN);
    }
}
