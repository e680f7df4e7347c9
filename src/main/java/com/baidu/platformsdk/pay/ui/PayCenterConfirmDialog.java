/*
 * Fixed-width yes/no dialog. The controller builds it through the Builder with an ensure listener
 * and a cancel listener. The listeners are kept in fields, so they reach the buttons whether they
 * are set before or after the content view exists.
 */
package com.baidu.platformsdk.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platform.resource.ResourceUtil;

public class PayCenterConfirmDialog extends PayCenterBaseDialog {
	
	private TextView tipView;
	private View ensureButton;
	private View cancelButton;
	
	private String tipText;
	private View.OnClickListener ensureListener;
	private View.OnClickListener cancelListener;
    private TextView giveUpView;
    private String giveUpText;

	public PayCenterConfirmDialog(Context context) {
		super(context);
	}
	
	/**
	 * Runs from createContentView during the first show and applies any text and listeners stored
	 * before the views existed.
	 */
	private void bindViews(View view) {
        tipView = (TextView)view.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_tv_dialog_tip_tip"));
        giveUpView = (TextView)view.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_tv_dialog_is_give_up_pay"));
        ensureButton = view.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_ensure"));
        cancelButton = view.findViewById(ResourceUtil.getViewId(context, "bdp_paycenter_btn_dialog_cancel"));
        
        // Text is overwritten only when it was set; otherwise the layout's own text stays.
        if (tipText != null) {
            tipView.setText(tipText);
        }
        
        if (giveUpText != null) {
            giveUpView.setText(giveUpText);
        }
        
        if (ensureListener != null) {
            ensureButton.setOnClickListener(ensureListener);
        }
        
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

	@Override
	protected View createContentView(LayoutInflater inflater) {
        // Called through setupWindow in onCreate, so inflation happens on the first show, not at
        // construction.
        int layoutId = ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_dialog_close");

        View view = inflater.inflate(layoutId, null);
        bindViews(view);
        return view;
    }

    public void setEnsureListener(View.OnClickListener listener) {
        this.ensureListener = listener;
        // Before the first show the button is null, and the listener waits in the field for
        // bindViews.
        if (ensureButton != null) {
            ensureButton.setOnClickListener(listener);
        }
    }
    
    @Override
    protected boolean isFullWidth() {
        // True selects the fixed 278dp width in adjustSize.
        return true;
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(listener);
        }
    }
    
    /**
     * Creates the dialog at once and configures it in place; build returns that same instance each
     * time it is called.
     */
    public static class Builder {
        
        private PayCenterConfirmDialog dialog;

        public Builder(Context context) {
            dialog = new PayCenterConfirmDialog(context);
        }

        public Builder setEnsureListener(View.OnClickListener listener) {
            dialog.setEnsureListener(listener);
            
            return this;
        }
        
        public PayCenterConfirmDialog build() {
            return dialog;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            dialog.setCancelListener(listener);
            return this;
        }
    }

}
