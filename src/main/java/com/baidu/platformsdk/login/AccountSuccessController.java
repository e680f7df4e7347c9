/*
 * Builds a screen that shows a success notice. createView inflates the layout and caches its
 * title, account, tip and remark text views, the close image and the OK button. onViewCreated
 * wires both close controls to finish(), and onEnter fills the four texts from the entry Bundle.
 * createView has to run before the other two, because they use the cached views without null
 * checks.
 */
package com.baidu.platformsdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platform.resource.ResourceUtil;

public class AccountSuccessController extends BaseController {

    private TextView titleView;
    private ImageView closeView;
    private TextView accountView;
    private TextView tipView;
    private TextView remarkView;
    private Button okButton;

    public AccountSuccessController(ControllerStack controllerStack) {
        super(controllerStack);
    }

    @Override
    protected View createView(Activity activity) {
        // Every layout and view id is looked up by name through ResourceUtil against the app
        // context, so these strings must match the resource names exactly.
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayoutId(getAppContext(),
                "bdp_view_controller_account_success_tip"), null);
        titleView = (TextView)view.findViewById(
                ResourceUtil.getViewId(getAppContext(), "txtTitle"));
        closeView = (ImageView)view.findViewById(
                ResourceUtil.getViewId(getAppContext(), "imgClose"));
        accountView = (TextView)view.findViewById(
                ResourceUtil.getViewId(getAppContext(), "txtAccount"));
        tipView = (TextView)view.findViewById(
                ResourceUtil.getViewId(getAppContext(), "txtTip"));
        remarkView = (TextView)view.findViewById(
                ResourceUtil.getViewId(getAppContext(), "txtRemark"));
        okButton = (Button)view.findViewById(
                ResourceUtil.getViewId(getAppContext(), "btnOk"));
        return view;
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        // The close image and the OK button behave the same way: each click just finishes this
        // controller.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The listeners are attached before the call is handed to the base class.
        super.onViewCreated(activity, view);
    }

    @Override
    protected void onEnter(boolean resume, Bundle arguments) {
        // Texts are filled only when resume is true and a Bundle was passed; otherwise the views
        // keep their current text. A key missing from the Bundle makes getString return null,
        // which is then passed to setText.
        if( resume ) {
            if( arguments != null ) {
                titleView.setText(arguments.getString("bundle_key_title"));
                accountView.setText(arguments.getString("bundle_key_account"));
                tipView.setText(arguments.getString("bundle_key_tip"));
                remarkView.setText(arguments.getString("bundle_key_remark"));
            }
        }
        super.onEnter(resume, arguments);
    }
}
