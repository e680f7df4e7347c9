/*
 * Base for views shown inside dialogs. The constructor runs the subclass's initView to build
 * container, then stores the context and creates a cancel listener that sets cancelled. Subclasses
 * supply data through bindData and setData, and the lifecycle hooks do nothing unless overridden.
 */
package com.baidu.platform.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.container.EventType;
import com.baidu.platform.container.ViewType;
import com.baidu.platform.resource.ResourceUtil;

public abstract class BaseDialogView implements View.OnClickListener {

    protected DialogInterface.OnCancelListener cancelListener;
    protected ViewGroup container;
    protected ViewType model;
    protected boolean cancelled = false;
    protected Context context;

    public BaseDialogView(Context context) {
        // initView runs before context is assigned, so subclass initView must not use this.context
        // or getString.
        initView();
        this.context = context;
        initCancelListener();
    }

    protected View findView(int id) {
        // Needs container to have been set by initView; while it is null, this call throws.
        return container.findViewById(id);
    }
    public String getString(String key) {
        return context.getString(ResourceUtil.getStringId(context, key));
    }

    public abstract void bindData(EventType eventType, Object imp);

    public abstract void setData(Object data);

    protected abstract void initView();

    public void onShow() {
    }

    public void onHide() {
    }

    public final void initCancelListener() {
        // cancelled becomes true only when a dialog this listener is registered with is cancelled,
        // and nothing here resets it to false.
        cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                BaseDialogView.this.cancelled = true;
            }
        };
    }

    public ViewType getModel() {
        return model;
    }

    public int getViewId() {
        // The id follows hashCode, so two views get different ids only as far as their hash codes
        // differ.
        return hashCode();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onRefresh() {
    }

    public View getContainer() {
        return container;
    }

    @Override
    public void onClick(View view) {
    }

}
