/*
 * Shows a non-cancelable payment result dialog whose icon, colors and texts depend on the
 * PayResultType, and on success also fetches banner entries in the background. onInflateView binds
 * the views and calls updateView; in the success case updateView calls loadBannerInfo, which sends
 * the request on a background thread, fills the shared banners list, then posts a message to
 * ResultHandler. The handler holds the dialog weakly and calls refreshBanner when items arrived
 * with a success status, and hideBanner otherwise. The back button runs the caller's listener,
 * while the system back key does nothing.
 */
package com.baidu.platformsdk.pay.result;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.banner.BannerAdapter;
import com.baidu.platformsdk.banner.BannerItem;
import com.baidu.platformsdk.banner.ScrollBanner;
import com.baidu.platformsdk.image.ImageLoader;
import com.baidu.platformsdk.message.ActionData;
import com.baidu.platformsdk.message.ActionReporter;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.HttpUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.OrientationUtils;
import com.baidu.platform.resource.ThreadUtil;
import com.baidu.platformsdk.widget.BaseDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果通知弹窗
 */
public class PayResultDialog extends BaseDialog {

    /**
     * Chooses the branch in updateView; it must not be null, since switching on a null enum throws
     * NullPointerException.
     */
    private PayResultType resultType;
    /**
     * Shown in the tip text for a success without an activity message and for the fail, cancel and
     * notSupport results; the submit case ignores it.
     */
    private Spannable message;

    private TextView typeText;
    private TextView tipText;
    private TextView activityText;
    private Button backButton;
    private ImageView resultIcon;

    private Context mContext;
    /**
     * When non-empty in the success and submit cases, the activity text replaces the tip text and
     * a tag event is reported.
     */
    private String activityMessage;
    private View.OnClickListener backListener;

    /**
     * Custom heading used only for success; when empty, the success string resource is shown
     * instead.
     */
    private String title;

    private ScrollBanner banner;
    /**
     * Written by the background task in loadBannerInfo and read by the adapter and click listener;
     * the handler message is sent only after all additions, so the main side sees the complete
     * list.
     */
    private List<BannerItem> banners = new ArrayList<BannerItem>();

    /**
     * Created just before the background request; because it uses the no-argument Handler
     * constructor, messages go to the looper of the thread that called updateView.
     */
    private ResultHandler handler;

    /**
     * Leaves title null, so a success result shows the default heading.
     */
    public PayResultDialog(Context context, PayResultType type, Spannable message, String activityMessage, View.OnClickListener backListener) {
        super(context, ResourceUtil.getStyleId(context, "bdp_pay_result_dialog_style"));
        this.mContext = context;
        this.resultType = type;
        this.message = message;
        this.activityMessage = activityMessage;
        this.backListener = backListener;
        setCancelable(false);
    }

    /**
     * Same as the other constructor, plus a title that overrides the success heading when
     * non-empty.
     */
    public PayResultDialog(Context context, PayResultType type, String title, Spannable message, String activityMessage, View.OnClickListener backListener) {
        super(context, ResourceUtil.getStyleId(context, "bdp_pay_result_dialog_style"));
        this.mContext = context;
        this.resultType = type;
        this.message = message;
        this.title = title;
        this.activityMessage = activityMessage;
        this.backListener = backListener;
        setCancelable(false);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        // Views are found by resource name, so the layout must contain txt_type, txt_tip,
        // txt_activity, btn_back, ic_pay_result and bdp_banner, or the calls below work on null.
        final View root = inflater.inflate(ResourceUtil.getLayoutId(context, "bdp_dialog_pay_result_notify"), null);

        typeText = (TextView) root.findViewById(ResourceUtil.getViewId(context, "txt_type"));
        tipText = (TextView) root.findViewById(ResourceUtil.getViewId(context, "txt_tip"));
        activityText = (TextView) root.findViewById(ResourceUtil.getViewId(context, "txt_activity"));
        backButton = (Button) root.findViewById(ResourceUtil.getViewId(context, "btn_back"));
        resultIcon = (ImageView) root.findViewById(ResourceUtil.getViewId(context, "ic_pay_result"));
        banner = (ScrollBanner) root.findViewById(ResourceUtil.getViewId(context, "bdp_banner"));

        // Runs before the root is returned, so for a success result the banner request starts
        // while the dialog is still being built.
        updateView();

        backButton.setOnClickListener(backListener);
        // Initialised synchronously here, while refreshBanner only runs later from a handler
        // message, so ImageLoader.getInstance() in bindImage finds it ready.
        ImageLoader.init(getContext());


        return root;
    }

    @Override
    public void onScreenOrientationChanged() {
        // Fixes the width at 278 dp converted to pixels and lets the height wrap the content.
        getWindow().setLayout(OrientationUtils.dpToPx(context, 278.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void refreshBanner() {
        // Shows the banner again in case hideBanner had set it to GONE.
        if (banner != null && banner.getVisibility() != View.VISIBLE) {
            banner.setVisibility(View.VISIBLE);
        }
        // Pages come from the shared banners list; each image is loaded from the item's URL, and
        // captions are always blank.
        BannerAdapter bannerAdapter = new BannerAdapter<BannerItem>(banners) {
            @Override
            public void bindImage(ImageView imageView, BannerItem item) {
                ImageLoader.getInstance().displayImage(item.getUrl(), imageView);
            }

            @Override
            protected void bindText(TextView textView, BannerItem item) {
                textView.setText("");
            }
        };
        if (banner != null) {
            banner.setBannerAdapter(bannerAdapter);
            // Reports a banner-shown action each time an adapter is attached, that is once per
            // successful load.
            ActionReporter.getInstance(context).report(new ActionData().applyAction("24", "showPayBanner"));
            banner.setOnBannerItemClickListener(new ScrollBanner.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The bounds check keeps an out-of-range position from making banners.get
                    // throw.
                    if (position >= 0 && position < banners.size()) {
                        BannerItem item = banners.get(position);
                        // Items without a click URL ignore taps; otherwise the page opens full
                        // screen and both a tag event and an action are reported.
                        if (item != null && !TextUtils.isEmpty(item.getClickUrl())) {
                            openUrl(item.getClickUrl());
                            TagManager.reportNow(mContext, Tag.obtain(77).setPayBannerEvent(true, 0));
                            ActionReporter.getInstance(mContext).report(new ActionData().applyAction("17", "clickPayBanner"));
                        }
                    }
                }
            });
            banner.refresh();
        }
    }

    private void openUrl(String url) {
        FullWebViewActivity.show(mContext, url, true);
    }

    /**
     * Empty override: the back key neither dismisses the dialog nor runs backListener.
     */
    @Override
    public void onBackPressed() {

    }

    private void hideBanner() {
        // GONE rather than INVISIBLE, so a failed or empty load leaves no blank space in the
        // layout.
        if (banner != null && banner.getVisibility() != View.GONE) {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * 根据不同的支付状态更新 通知View
     */
    private void updateView() {
        // Success uses the green heading and starts the banner load; submit and the failure group
        // use the red failed icon; any other value only hides the banner.
        switch (resultType) {
            case success:
                // Kept visible while loading; the handler later refreshes or hides it depending on
                // the reply.
                banner.setVisibility(View.VISIBLE);
                loadBannerInfo();
                typeText.setTextColor(Color.parseColor("#FF51B23A"));
                resultIcon.setImageDrawable(ResourceUtil.getDrawable(context, ResourceUtil.getDrawableId(context, "bdp_paycenter_ic_pay_result_success")));
                if (TextUtils.isEmpty(title)) {
                    typeText.setText(ResourceUtil.getStringId(context, "bdp_paycenter_pay_result_notify_success"));
                } else {
                    typeText.setText(title);
                }
                // The activity message swaps which of the two text views is visible.
                if (TextUtils.isEmpty(activityMessage)) {
                    tipText.setVisibility(View.VISIBLE);
                    activityText.setVisibility(View.GONE);
                    tipText.setText(message);
                } else {
                    TagManager.reportNow(getContext(), Tag.obtain(42));
                    tipText.setVisibility(View.GONE);
                    activityText.setVisibility(View.VISIBLE);
                    activityText.setText(activityMessage);
                }
                break;
            case submit:
                banner.setVisibility(View.GONE);
                resultIcon.setImageDrawable(ResourceUtil.getDrawable(context, ResourceUtil.getDrawableId(context, "bdp_paycenter_ic_pay_result_failed")));
                typeText.setTextColor(Color.parseColor("#ffFA4747"));
                // The message field is unused here; heading and tip come from string resources,
                // and an activity message selects a separate heading.
                if (TextUtils.isEmpty(activityMessage)) {
                    typeText.setText(ResourceUtil.getStringId(context, "bdp_paycenter_pay_result_notify_submit"));
                    tipText.setVisibility(View.VISIBLE);
                    activityText.setVisibility(View.GONE);
                    tipText.setText(ResourceUtil.getStringId(context, "bdp_paycenter_pay_result_notify_submit_tip"));
                } else {
                    TagManager.reportNow(getContext(), Tag.obtain(42));
                    typeText.setText(ResourceUtil.getStringId(context, "bdp_paycenter_pay_result_notify_submit_activity"));
                    tipText.setVisibility(View.GONE);
                    activityText.setVisibility(View.VISIBLE);
                    activityText.setText(activityMessage);
                }
                break;
            case fail:
            case cancel:
            case notSupport:
                // fail, cancel and notSupport share one presentation; activityMessage is ignored
                // and the tip view keeps its inflated visibility.
                banner.setVisibility(View.GONE);
                resultIcon.setImageDrawable(ResourceUtil.getDrawable(context, ResourceUtil.getDrawableId(context, "bdp_paycenter_ic_pay_result_failed")));
                typeText.setTextColor(Color.parseColor("#ffFA4747"));
                typeText.setText(ResourceUtil.getStringId(context, "bdp_paycenter_pay_result_notify_fail"));
                tipText.setText(message);
                break;
            default:
                banner.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Network and parsing run off the calling thread; views are only touched later, from the
     * handler.
     */
    private void loadBannerInfo() {
        handler = new ResultHandler(this);
        ThreadUtil.runInBackground(() -> {
            HttpURLConnection httpURLConnection = null;
            // Starts from failure values, so an exception or a non-200 reply ends in the -1
            // message.
            int status = -1;// 状态 0:成功 -1：失败
            String statusInfo = "fail";
            try {
                URL url = new URL("https://api.example/operation/banner/getBannerInfo");
                httpURLConnection = HttpUtils.openConnection(mContext, url);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // Form body carrying the current access token and banner placement type 4.
                String params = "accessToken=" + AccountManager.getInstance().getAccessToken(mContext) + "&bannerPlaceType=4";

                // The token value is masked with asterisks before the body is logged.
                Logger.debug(this.getClass(), "Post: >>>>>>" + "上行 : BannerInfo = " + params.replaceFirst("accessToken=[^&]*", "accessToken=***"));

                OutputStream os;

                os = httpURLConnection.getOutputStream();
                os.write(params.getBytes());
                os.flush();

                int responseCode = httpURLConnection.getResponseCode();
                // Any other response code leaves the failure defaults untouched.
                if (responseCode == 200) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    inputStream.close();
                    baos.close();
                    // new String(byte[]) decodes the body with the platform default charset.
                    JSONObject result = new JSONObject(new String(baos.toByteArray()));

                    Logger.debug(this.getClass(), "Post: <<<<<<" + "下行 : BannerInfo = " + result);

                    // getInt, getString and getJSONArray throw JSONException on a missing key,
                    // which skips the rest and keeps statusInfo at "fail".
                    status = result.getInt("status");
                    String info = result.getString("statusInfo");
                    JSONArray jsonArray = result.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Logger.debug("PayResult banners:", jsonArray.toString());
                        // Each element must carry resourceUrl and resourceClickUrl strings; for
                        // example a data array of three objects adds three items.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BannerItem bannerItem = new BannerItem();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            bannerItem.setUrl(jsonObject.getString("resourceUrl"));
                            bannerItem.setClickUrl(jsonObject.getString("resourceClickUrl"));
                            banners.add(bannerItem);
                        }
                    }
                    // 数据全部解析完成后才记录状态信息
                    statusInfo = info;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (handler != null) {
                Message message;
                // All conditions must hold: for example status 0 with statusInfo "success" but an
                // empty data array still sends -1 and hides the banner.
                if (status == 0 && "success".equals(statusInfo) && banners != null && banners.size() > 0) {
                    message = Message.obtain();
                    message.what = 1;
                } else {
                    message = Message.obtain();
                    message.what = -1;
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * The weak reference keeps a pending reply from holding a dismissed dialog in memory; once the
     * dialog is collected, messages are dropped.
     */
    public static class ResultHandler extends Handler {
        private WeakReference<PayResultDialog> dialogRef;

        ResultHandler(PayResultDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            PayResultDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            // 1 refreshes the banner, -1 hides it, and any other code is ignored.
            switch (msg.what) {
                case 1:
                    dialog.refreshBanner();
                    break;
                case -1:
                    dialog.hideBanner();
                    break;
                default:
            }
        }
    }
}
