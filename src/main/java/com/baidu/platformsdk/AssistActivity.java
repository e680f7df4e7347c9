/*
 * A static slot carries the invoker from background code to this activity: setInvoker fills it and
 * onCreate empties it, so each start uses at most one invoker. The invoker's activity is started
 * for a result, and onActivityResult hands that result code back and ends this activity. A start
 * with no invoker waiting closes at once.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A see-through activity that a background request starts (FLAG_ACTIVITY_NEW_TASK) to reach the
 * screen: it opens the invoker's activity with the same extras and hands that activity's result code
 * to the invoker, then closes.
 */
public class AssistActivity extends Activity {

    /**
     * Shared by all instances and read or written only under the class lock, in setInvoker and
     * takeInvoker.
     */
    private static ErrorDialogCallback invoker;

    private ErrorDialogCallback current;

    public static synchronized void setInvoker(ErrorDialogCallback callback) {
        invoker = callback;
    }

    private static synchronized ErrorDialogCallback takeInvoker() {
        ErrorDialogCallback callback = invoker;
        invoker = null;
        return callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = takeInvoker();
        if (current == null) {
            finish();
            return;
        }
        Intent intent = new Intent(this, current.getActivityClass());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // Any request code would work, since onActivityResult does not check it.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ErrorDialogCallback callback = current;
        // Cleared before the callback runs, so this instance delivers its result to the invoker
        // only once.
        current = null;
        finish();
        if (callback != null) {
            callback.onResult(resultCode);
        }
    }
}
