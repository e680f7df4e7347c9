/*
 * Keeps a stack of controllers inside one Activity and shows only the top entry's view in a single
 * container. Showing a controller creates its view, adds it to the container and enters it.
 * Covering a controller pauses it and removes its view but keeps the entry. Popping destroys the
 * top and re-adds and re-enters the entry below. Back presses and resume events from the Activity
 * go to the top controller, and activity results are offered down the stack until one controller
 * claims them. finishAll releases the stack-level disposables and receivers, destroys every
 * controller and finishes the activity.
 */
package com.baidu.platformsdk.host;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.platformsdk.Disposable;
import com.baidu.platformsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity映射，管理Controller绘制。接收Activity回调事件，进行分发。
 */
public final class ControllerStack {

    /**
     * Pairs a controller with the view it created, so the same view can be detached and re-added
     * on later transitions.
     */
    static class StackEntry {
        public View view;
        public BaseController controller;
    }

    private Activity activity;
    private List<StackEntry> stack;
    private List<Disposable<?>> disposables;
    private List<BroadcastReceiver> receivers;
    private ViewGroup container;

    private ControllerStack(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        stack = new ArrayList<>();
        disposables = new ArrayList<>();
        receivers = new ArrayList<>();
    }

    public static ControllerStack create(Activity activity, ViewGroup container) {
        return new ControllerStack(activity, container);
    }

    /**
     * Removes num entries from the top, pausing, detaching and destroying each one. If the stack
     * holds fewer than num entries, it changes nothing and returns false. With size 3 and num 1,
     * only index 2 is removed.
     */
    private boolean removeTop(int num) {
        int size = stack.size();
        if (size < num) {
            return false;
        }
        while (num >= 1) {
            StackEntry entry = stack.get(size - 1);
            entry.controller.onPause();
            container.removeView(entry.view);
            entry.controller.onDestroy();
            stack.remove(size - 1);
            num--;
            size--;
        }
        return true;
    }

    /**
     * Re-adds the new top's view, which hideTop detached when the entry was covered, and enters it
     * with replaced false so an orientation change is reported.
     */
    private boolean resumeTop(Bundle result) {
        int size = stack.size();
        if (size <= 0) {
            return false;
        }
        StackEntry entry = stack.get(size - 1);
        container.addView(entry.view);
        entry.controller.dispatchEnter(entry, false, result);
        return true;
    }

    private void showController(BaseController controller, Bundle result) {
        StackEntry entry = new StackEntry();
        // The bundle passed to push or replace becomes the controller's saved state before its
        // view is built.
        controller.restoreState(result);
        entry.controller = controller;

        View view = controller.createView(activity);
        entry.view = view;
        stack.add(entry);
        // Back is enabled only when an entry lies beneath: the first controller gets false, and
        // the second and later get true.
        if (stack.size() >= 2) {
            controller.setBackEnabled(true);
        } else {
            controller.setBackEnabled(false);
        }
        container.addView(view);
        controller.onViewCreated(activity, view);
        controller.dispatchEnter(entry, true, result);
    }

    /**
     * The entry stays on the stack; only its view leaves the container.
     */
    private void hideTop() {
        int size = stack.size();
        if (size <= 0) {
            return;
        }
        StackEntry entry = stack.get(size - 1);
        entry.controller.onPause();
        container.removeView(entry.view);
    }

    private boolean dispatchBackPressed() {
        int size = stack.size();
        if (size <= 0) {
            return false;
        }
        StackEntry entry = stack.get(size - 1);
        return entry.controller.onBackPressed();
    }

    /**
     * Receivers registered here are remembered so that finishAll can unregister them.
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        return getActivity().registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
        getActivity().unregisterReceiver(receiver);
    }

    public void addDisposable(Disposable<?> disposable) {
        disposables.add(disposable);
    }

    public final <T extends Parcelable> void setResult(int code, String message, T result) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", code);
        intent.putExtra("intent_key_callback_result_desc", message);
        intent.putExtra("intent_key_callback_extradata", result);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    public void hideSoftInput() {

        if (getActivity() == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getActivity().getCurrentFocus();

        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void resumeCurrent() {
        int size = stack.size();
        if (size <= 0) {
            return;
        }
        // Entering with replaced false lets the top controller notice an orientation change; the
        // result bundle is null.
        hideSoftInput();
        StackEntry entry = stack.get(size - 1);
        entry.controller.dispatchEnter(entry, false, null);
    }

    /**
     * Pushing pauses and detaches the current top but keeps it in the stack, so back can return to
     * it.
     */
    public void push(BaseController controller, Bundle result) {
        hideSoftInput();
        hideTop();
        showController(controller, result);
    }

    public void replace(BaseController controller, Bundle result) {
        hideSoftInput();
        hideTop();
        showController(controller, result);
    }

    public boolean onBackPressed() {
        // The top controller gets the first chance to handle back; if it declines, the stack pops,
        // and false means no controller was left to show.
        if (dispatchBackPressed()) {
            return true;
        }
        return pop(null);
    }

    public void finishAll() {

        for (int i = 0; i < disposables.size(); i++) {
            Disposable disposable = disposables.get(i);
            if (null != disposable) {
                disposable.dispose();
            }
        }
        disposables.clear();

        for (int i = 0; i < receivers.size(); i++) {
            BroadcastReceiver receiver = receivers.get(i);
            if (null != receiver) {
                getActivity().unregisterReceiver(receiver);
            }
        }
        receivers.clear();

        // Walks from top to bottom. Only the top view is still attached, because lower entries
        // were detached when they were covered, so only the top is paused and removed before each
        // controller is destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            StackEntry entry = stack.get(i);
            if (i == stack.size() - 1) {
                entry.controller.onPause();
                container.removeView(entry.view);
            }
            entry.controller.onDestroy();
        }
        stack.clear();
        getActivity().finish();
    }

    /**
     * Package-private so that BaseController.pop can reach it. Returns false when nothing remains
     * after removing the top; popping the only controller leaves an empty stack and no view in the
     * container.
     */
    boolean pop(Bundle result) {
        removeTop(1);
        if (resumeTop(result)) {
            return true;
        }
        return false;
    }

    private OnActivityResultListener resultListener;

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // The optional listener sees every result before the controllers do.
        if (null != resultListener) {
            resultListener.onActivityResult(requestCode, resultCode, data);
        }
        if (null != stack) {
            // Searched from the top down; the first controller whose pending request code matches
            // consumes the result and stops the search. If none matches, the miss is logged.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.dispatchActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
        }

        Logger.debug(ControllerStack.class.getSimpleName(),
                "Miss Controller onActivityResult, requestCode:" + requestCode +
                        ", resultCode:" + resultCode + ", intent:" +
                        (data != null ? data.toString() : "null"));
    }

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
