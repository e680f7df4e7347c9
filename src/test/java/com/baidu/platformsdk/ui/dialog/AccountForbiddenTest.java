/*
 * Shows the account-forbidden notice through AccountForbiddenHelper.show and reads the resulting
 * dialog's views by their id names. The argument is split on '#' into phone number, title and
 * description. The description is shown with the number after it. The button dismisses the dialog
 * and calls the listener exactly once. A bare number falls back to the title string resource.
 */
package com.baidu.platformsdk.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountForbiddenTest {

    /**
     * Looks the view up by id name in the app's resources, so the test needs no generated R class.
     */
    private static String text(Activity a, Dialog d, String id) {
        return ((TextView) d.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())))
                .getText().toString();
    }

    @Test
    public void noticeTakesTheServerFieldsOrFallsBackAndItsButtonReportsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] calls = {0};
        AccountForbiddenHelper.show(activity, "123456#Locked#Call us", new CallbackDialogListener() {
            @Override
            public void onCallback() {
                calls[0]++;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Locked", text(activity, dialog, "txtTitle"));
        assertEquals("Call us 123456", text(activity, dialog, "txtContent"));
        dialog.findViewById(activity.getResources().getIdentifier("btnA", "id", activity.getPackageName())).performClick();
        assertEquals(1, calls[0]);
        assertFalse(dialog.isShowing());

        // Only a phone number: title and description come from the resources.
        AccountForbiddenHelper.show(activity, "123456", null);
        // A null listener is accepted; only the fallback title is checked.
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(activity.getResources().getIdentifier("bdp_dialog_accountforbidden_title",
                "string", activity.getPackageName())), text(activity, dialog, "txtTitle"));
    }
}
