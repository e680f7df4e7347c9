/*
 * Builds the pay-center screen that lists consumption orders, with a title bar and a text shown
 * when the list is empty. createView inflates the page layout, finds the title frame, the list and
 * the empty label, and fills the title bar. onViewCreated then attaches an OrderListAdapter, links
 * its empty-state callback to switching between the label and the list, and starts loading. The
 * title bar is rebuilt on each configuration change so it can switch layouts, and the back and
 * close buttons both finish this controller.
 */
package com.baidu.platformsdk.pay.beandetail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.platformsdk.listener.EmptyStateListener;
import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.OrientationUtils;
import com.baidu.platformsdk.widget.AmazingListView;

/**
 * 支付中心中事项详情的fragment
 */
public class OrderDetailFragment extends BaseController implements View.OnClickListener {

    /* 标题部分 */
    private FrameLayout titleFrame;
    /**
     * Replaced with new views each time initTitle runs, so they always point into the title bar
     * currently shown.
     */
    private TextView titleView;
    private View backButton;
    private View closeButton;

    /* 是否有values */
    private TextView emptyView;

    /* 主题的内容部分 */
    private AmazingListView orderList;
    private OrderListAdapter adapter;

    /**
     * Built from the app context in createView. initTitle uses it, so it must be set before
     * initTitle is first called.
     */
    protected LayoutInflater inflater;


    public OrderDetailFragment(ControllerStack controllerStack) {
        super(controllerStack);
    }

    private void initTitle() {
        int titleLayoutResId = -1;
        // An orientation value of 1 picks the layout whose name ends in _land; any other value
        // picks the plain title layout.
        if (OrientationUtils.getOrientation(getAppContext()) == 1) {
            titleLayoutResId = ResourceUtil.getLayoutId(getAppContext(),
                    "bdp_paycenter_title_land");
        } else {
            titleLayoutResId = ResourceUtil.getLayoutId(getAppContext(),
                    "bdp_paycenter_title");
        }

        // Clearing the frame first keeps a single title bar when onConfigurationChanged calls this
        // again; otherwise bars would pile up and findViewById would return views from the oldest
        // one.
        titleFrame.removeAllViews();
        titleFrame.addView(inflater.inflate(titleLayoutResId, null),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
        titleView = (TextView) titleFrame.findViewById(ResourceUtil.getViewId(
                getAppContext(), "bdp_paycenter_tv_title"));
        backButton = titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(),
                "bdp_paycenter_btn_back"));
        closeButton = titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(),
                "bdp_paycenter_iv_close"));
        titleView.setText(ResourceUtil.getString(getAppContext(),
                "bdp_paycenter_order_list_title_consume"));
        // Listeners are attached again on each call because the buttons are new view objects every
        // time.
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected View createView(Activity activity) {
        LayoutInflater activityInflater = LayoutInflater.from(activity);
        View contentView = activityInflater.inflate(ResourceUtil.getLayoutId(getAppContext(),
                "bdp_view_controller_pay_order_detail"), null);

        inflater = LayoutInflater.from(getAppContext());

        titleFrame = (FrameLayout) contentView.findViewById(ResourceUtil.getViewId(
                getAppContext(), "bdp_paycenter_title_frame"));
        orderList = (AmazingListView) contentView.findViewById(ResourceUtil.getViewId(
                getAppContext(), "alsv_order"));
        emptyView = (TextView) contentView.findViewById(ResourceUtil.getViewId(
                getAppContext(), "txt_empty"));

        // initTitle needs both titleFrame and inflater, so it must run after both are assigned
        // above.
        initTitle();

        return contentView;
    }

    @Override
    protected void onViewCreated(Activity activity, View view) {
        adapter = new OrderListAdapter(getAppContext());
        orderList.setAdapter(adapter);
        // The callback shows exactly one of the empty label and the list: empty true shows the
        // label and removes the list from layout, false does the reverse.
        adapter.setEmptyListener(new EmptyStateListener() {
            @Override
            public void onEmptyStateChanged(boolean empty) {
                if (empty) {
                    emptyView.setVisibility(View.VISIBLE);
                    orderList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    orderList.setVisibility(View.VISIBLE);
                }
            }

        });
        // Loading starts only after the empty listener is set, so an empty first result still
        // reaches it.
        adapter.startLoad();
        super.onViewCreated(activity, view);
    }

    @Override
    protected void onConfigurationChanged() {
        // Rebuilding the title lets the bar switch between the landscape and normal layouts when
        // the orientation changes.
        initTitle();
        super.onConfigurationChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == backButton || view == closeButton) {
            finish();
        }
    }

}
