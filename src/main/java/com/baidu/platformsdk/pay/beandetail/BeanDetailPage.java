/*
 * Hosts the bean detail screen as a controller. createView inflates the layout and title bar, and
 * onViewCreated attaches a BeanDetailAdapter and starts loading. The adapter's empty-state
 * callback swaps between the list and an empty message. The title bar is rebuilt on configuration
 * changes to match orientation, and both of its buttons finish the controller.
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

public class BeanDetailPage extends BaseController implements View.OnClickListener{
	
	private FrameLayout titleFrame;
	private AmazingListView listView;
	private View backButton;
	private View closeButton;
	private TextView titleView;
	private TextView emptyView;
	private BeanDetailAdapter adapter;
    /**
     * Built from the app context in createView; setupTitleBar inflates every title layout through
     * it.
     */
    protected LayoutInflater inflater;
	
	public BeanDetailPage(ControllerStack controllerStack) {
		super(controllerStack);
	}
	
	@Override
	protected View createView(Activity activity) {
		View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(getAppContext(), "bdp_view_controller_pay_baidu_bean_detail"), null);
		inflater = LayoutInflater.from(getAppContext());
		titleFrame = (FrameLayout) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_title_frame"));
		listView = (AmazingListView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "alsv_baidu_bean"));
		emptyView = (TextView) contentView.findViewById(ResourceUtil.getViewId(getAppContext(), "txt_empty"));
		// Runs only after inflater is assigned, since it inflates through that field.
		setupTitleBar();
		return contentView;
	}

	@Override
	protected void onViewCreated(Activity activity, View root) {
		adapter = new BeanDetailAdapter(getAppContext());
        listView.setAdapter(adapter);
		// The listener is installed before startLoad so the first empty-state report is not
		// missed; it keeps exactly one of emptyView and listView visible.
		adapter.setListener(new EmptyStateListener() {
			
			@Override
			public void onEmptyStateChanged(boolean isEmptyView) {
				if (isEmptyView) {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		});
        adapter.startLoad();
		super.onViewCreated(activity, root);
	}
	
	@Override
	protected void onConfigurationChanged() {
        // Rebuilds the title bar so the landscape or portrait title layout matches the new
        // orientation.
        setupTitleBar();
        super.onConfigurationChanged();
    }
	
	@Override
	public void onClick(View v) {
		// Back and close behave the same: both end this controller.
		if (v == backButton || v == closeButton){
			finish();
		}
	}

    /**
     * Replaces the frame's content with a fresh title view, using the _land layout when
     * getOrientation returns 1. Since the views are new, titleView, backButton and closeButton are
     * looked up again and their click listeners reattached. removeAllViews runs first so the frame
     * never holds two title bars.
     */
    private void setupTitleBar() {
		int titleLayout;
		if (OrientationUtils.getOrientation(getAppContext()) == 1) {
			titleLayout = ResourceUtil.getLayoutId(getAppContext(), "bdp_paycenter_title_land");
		} else {
			titleLayout = ResourceUtil.getLayoutId(getAppContext(), "bdp_paycenter_title");
		}
		titleFrame.removeAllViews();
		titleFrame.addView(inflater.inflate(titleLayout, null), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		titleView = (TextView) titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(),
				"bdp_paycenter_tv_title"));
		backButton = titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_btn_back"));
		closeButton = titleFrame.findViewById(ResourceUtil.getViewId(getAppContext(), "bdp_paycenter_iv_close"));

		titleView.setText(ResourceUtil.getStringId(getAppContext(), "bdp_paycenter_order_list_title_baidu_bean"));
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
   }
}
