/*
 * One method with no arguments or result, so a listener learns only that the close happened.
 */
package com.baidu.platformsdk.ui.dialog;

/**
 * Told when the user has closed a notice dialog with its button.
 */
public interface CallbackDialogListener {

    void onCallback();
}
