/*
 * Asks the user to agree to the user agreement, privacy policy and children's information
 * statement before logging in; each title links to its full-screen web page. Each of the two
 * buttons dismisses the dialog first and then reports the choice to the listener given at
 * construction, which may be null. OneKeyLoginDialog shows it when its privacy checkbox is
 * unchecked and goes on with login only from onAgree.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.gamesdk.lib.R;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.ui.dialog.LinkSpanHelper;
import com.baidu.platformsdk.ui.dialog.OnClickCallback;
import com.baidu.platform.resource.ResourceUtil;

public class PrivacyConfirmDialog extends BaseDialog {

    private TextView tvPrivacyContent;
    private Button btnAgree;
    private Button btnDisAgree;
    private String sign;
    BaseController vc;
    /**
     * Final and set once in the constructor; with a null listener both buttons only close the
     * dialog.
     */
    private final OnClickPrivacyDialogListener listener;

    public PrivacyConfirmDialog(Context context, BaseController vc, OnClickPrivacyDialogListener listener) {
        super(context);
        this.listener = listener;
        this.vc = vc;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_view_account_privacy_confirm"), null);
        tvPrivacyContent = (TextView) view.findViewById(ResourceUtil.getViewId(context, "tv_privacy_content"));
        btnAgree = (Button) view.findViewById(ResourceUtil.getViewId(context, "btn_privacy_agree"));
        btnDisAgree = (Button) view.findViewById(ResourceUtil.getViewId(context, "btn_privacy_disagree"));
        // On API 28 and above the window may draw into the display cutout along the short edges;
        // this is skipped when there is no window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, so the listener runs after this dialog has
                // been told to close.
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        btnDisAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onDisAgree();
                }
            }
        });
        initPrivacyView();

        return view;
    }

    /**
     * Builds the same three links as the one-tap login dialog's consent line, with a longer
     * opening sentence.
     */
    public void initPrivacyView() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("为了更好地使用服务登录前请先阅读并同意 ");
        LinkSpanHelper.appendLink(ssb, "示例用户协议", Color.parseColor("#3388FF"), new OnClickCallback() {
            @Override
            public void onclick(View view) {
                FullWebViewActivity.show(getContext(), "https://agreements.example/static/agreementUser.html", true);
            }
        });
        ssb.append(" 和 ");
        LinkSpanHelper.appendLink(ssb, "隐私政策", Color.parseColor("#3388FF"), new OnClickCallback() {
            @Override
            public void onclick(View view) {
                FullWebViewActivity.show(getContext(), "https://agreements.example/static/agreementPrivacy.html", true);
            }
        });
        ssb.append(" 及 ");
        LinkSpanHelper.appendLink(ssb, "儿童个人信息保护声明", Color.parseColor("#3388FF"), new OnClickCallback() {
            @Override
            public void onclick(View view) {
                FullWebViewActivity.show(getContext(), "https://agreements.example/static/agreementChildren.html", true);
            }
        });
        tvPrivacyContent.setText(ssb);
        // Without LinkMovementMethod the spans would get no taps; the transparent highlight hides
        // the background drawn on tap.
        tvPrivacyContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyContent.setHighlightColor(getContext().getResources().getColor(R.color.bdp_transparent));
    }

    /**
     * Exactly one of these fires for each button tap, after the dialog is dismissed.
     */
    public interface OnClickPrivacyDialogListener{
        void onAgree();
        void onDisAgree();
    }

}
