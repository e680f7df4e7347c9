/*
 * Hosts one of two page controllers, portrait or landscape, inside a FrameLayout that serves as
 * this controller's own view on the stack. When that view is created, it reads the activity
 * orientation and builds the matching page through a subclass factory, placing the page's view in
 * the frame. Enter, pause and back events are forwarded to the current page, and page events and
 * selection changes fan out to the pages it holds. The pages are not on the ControllerStack, so
 * destroy is passed to each held page here.
 */
package com.baidu.platformsdk.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platformsdk.utils.OrientationUtils;

/**
 * 对于需要提供横竖屏两套界面的Controller，继承此类自行提供实现。
 */
public class DualPageController extends BaseController {

    static class PageHolder {
        public View view;
        public PageController controller;
    };

    /**
     * Created in createView, so it exists before onViewCreated places a page in it.
     */
    private FrameLayout container;

    private PageHolder portraitPage;
    private PageHolder landscapePage;
    private PageHolder currentPage;

    /**
     * 子类需重写。创建横屏界面Controller，内部通过调用createView创建横屏界面。其它接口回调会同步传递到此界面Controller。
     */
    protected PageController createLandscapePage(ControllerStack manager) {
        return null;
    }

    private void showLandscape(ControllerStack manager) {
        PageController controller = createLandscapePage(manager);
        // The factory must return a non-null page; the page's view is built here before it is
        // placed in the frame.
        View pageView = controller.createView(getActivity());

        landscapePage = new PageHolder();
        landscapePage.controller = controller;
        landscapePage.view = pageView;

        // Clears any previous page view so the frame holds only the current one.
        container.removeAllViews();
        container.addView(pageView);
        currentPage = landscapePage;

        // The page's onViewCreated runs only after its view is attached.
        controller.onViewCreated(getActivity(), pageView);
    }

    /**
     * 子类需重写。创建竖屏界面Controller，内部通过调用createView创建竖屏界面。其它接口回调会同步传递到此界面Controller。
     */
    protected PageController createPortraitPage(ControllerStack manager) {
        return null;
    }

    private void showPortrait(ControllerStack manager) {
        PageController controller = createPortraitPage(manager);
        View pageView = controller.createView(getActivity());

        portraitPage = new PageHolder();
        portraitPage.controller = controller;
        portraitPage.view = pageView;

        container.removeAllViews();
        container.addView(pageView);
        currentPage = portraitPage;

        controller.onViewCreated(getActivity(), pageView);
    }

    public DualPageController(ControllerStack manager) {
        super(manager);
    }

    @Override
    protected View createView(Activity activity) {
        container = new FrameLayout(activity);
        return container;
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        // An orientation value of 0 selects the portrait page; any other value selects landscape.
        if (OrientationUtils.getOrientation(activity) == 0) {
            showPortrait(getManager());
        } else {
            showLandscape(getManager());
        }
    }

    @Override
    protected void onConfigurationChanged() {

    }

    @Override
    protected void onActivityResult(int requestCode, Intent data) {

    }

    @Override
    protected void onEnter(boolean created, Bundle result) {
        // The page is entered with a null bundle, so the result passed to this controller does not
        // reach it.
        currentPage.controller.onEnter(created, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each held page is destroyed at most once, because its holder is cleared right after.
        if (portraitPage != null) {
            portraitPage.controller.onDestroy();
            portraitPage = null;
        }
        if (landscapePage != null) {
            landscapePage.controller.onDestroy();
            landscapePage = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (currentPage != null) {
            return currentPage.controller.onBackPressed();
        }
        return super.onBackPressed();
    }

    protected final <T> void notifyPageEvent(T newsEvent) {
        // The page that is not current, if one has been built, receives the event before the
        // current page. When only the current page exists, only it receives the event.
        if (currentPage != portraitPage && portraitPage != null) {
            portraitPage.controller.onPageEvent(newsEvent);
        } else if (currentPage != landscapePage && landscapePage != null) {
            landscapePage.controller.onPageEvent(newsEvent);
        }
        currentPage.controller.onPageEvent(newsEvent);
    }

    protected final void notifyPageSelected(int index) {
        if (currentPage != portraitPage && portraitPage != null) {
            portraitPage.controller.onPageDeselected(index);
        } else if (currentPage != landscapePage && landscapePage != null) {
            landscapePage.controller.onPageDeselected(index);
        }
        // The current page is selected after the other page, if any, has been deselected.
        currentPage.controller.onPageSelected(index);
    }

    @Override
    protected void onPause() {
        if (currentPage != null) {
            currentPage.controller.onPause();
        }
    }
}
