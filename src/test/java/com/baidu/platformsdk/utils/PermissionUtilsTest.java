/*
 * Checks that getApkInstallPermission returns false when the app may not install packages. It then
 * shows a dialog whose btnB button opens the system's unknown-sources settings page for this
 * package and dismisses the dialog.
 */
package com.baidu.platformsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void withoutInstallPermissionThePromptLeadsToItsSettingsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(PermissionUtils.getApkInstallPermission(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The settings button is found by the id name btnB.
        TextView settings = dialog.findViewById(ResourceUtil.getViewId(activity, "btnB"));
        assertEquals("去设置", settings.getText().toString());
        settings.performClick();
        Intent next = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
        // The data is a package: URI for this app, so the settings page opens on this app's own
        // entry.
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
        assertFalse(dialog.isShowing());
    }
}
