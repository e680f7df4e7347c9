/*
 * Base for a page shown inside a DualPageController. It uses the same ControllerStack as its
 * parent and keeps a reference to that parent. Its extra hooks receive page events and selection
 * changes from the parent, and its back permission follows the parent's.
 */
package com.baidu.platformsdk.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class PageController extends BaseController {

    private DualPageController parent;

    public PageController(ControllerStack manager, DualPageController parent) {
        super(manager);
        this.parent = parent;
    }

    @Override
    protected View createView(Activity activity) {
        return super.createView(activity);
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {

    }

    /**
     * Final and empty, so page subclasses cannot handle activity results.
     */
    @Override
    protected final void onActivityResult(int requestCode, Intent data) {
    }

    @Override
    protected void onEnter(boolean created, Bundle result) {
        super.onEnter(created, result);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    protected <T> void onPageEvent(T newsEvent) {

    }

    protected void onPageSelected(int index) {

    }

    protected void onPageDeselected(int index) {

    }

    @Override
    protected boolean canGoBack() {
        // Back permission is taken from the parent, as set by the stack when the parent was shown.
        return parent.canGoBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
