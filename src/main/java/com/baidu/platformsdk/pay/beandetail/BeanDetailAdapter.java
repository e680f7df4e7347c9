/*
 * Feeds a paginated list with the account's bean records for the current month and draws each row.
 * The base PaginationAdapter asks for pages through onNextPageRequested, which calls
 * PayRequests.queryRecharge and reports back through onReceiveSuccess or onReceiveFail. The
 * OrderPage objects delivered there are what hasMorePage and parse unpack. Rows are bound by
 * bindData into a BeanDetailHolder. The selectedPosition field is shared between bindOrderItem and
 * onItemClick and keeps at most one row expanded.
 */
package com.baidu.platformsdk.pay.beandetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.listener.EmptyStateListener;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.pay.order.BeanOrder;
import com.baidu.platformsdk.pay.order.OrderPage;
import com.baidu.platformsdk.utils.DateUtils;
import com.baidu.platform.resource.ToastUtils;
import com.baidu.platformsdk.widget.NdListItemHolder;
import com.baidu.platformsdk.widget.PaginationAdapter;

import java.util.Date;
import java.util.List;

public class BeanDetailAdapter extends PaginationAdapter{

	/**
	 * Index of the one expanded row, or -1 when every row is collapsed; onItemClick changes it and
	 * bindOrderItem reads it on every bind.
	 */
	private int selectedPosition = -1;
	/**
	 * Receives empty-state changes from onEmptyView; until setListener is called those changes are
	 * dropped.
	 */
	private EmptyStateListener listener;

	public BeanDetailAdapter(Context context) {
		super(context);
	}

	@Override
	protected boolean hasMorePage(Object pageData) {
		return hasOrders((OrderPage)pageData);
	}

	@Override
	protected List parse(Object pageData) {
		OrderPage orderPage = (OrderPage)pageData;
		return extractOrders(orderPage);
	}

	@Override
	protected void onNextPageRequested(int page) {
		// The month comes from the device clock each time a page is requested, formatted as
		// yyyyMM, so each page asks for the month that is current at its own request time.
		Date now = new Date();
        String currentMonth = DateUtils.format(now, "yyyyMM");
        // The callback carries the server result, while the boolean return is checked separately
        // below, so a refused call still ends the pending page load with onReceiveFail.
        boolean accessible = PayRequests.queryRecharge(getContext(), "15", currentMonth, 20, page, new ICallback<OrderPage>() {
			
			public void onPageResult(int statusCode, String errorMessage,
					OrderPage orderPage) {
				// Status 0 is the only success code; any other status shows the server's message
				// as a toast and ends the load as failed.
				if (statusCode == 0) {
					onReceiveSuccess(orderPage);
				} else {
					ToastUtils.showShort(getContext(), errorMessage);
					onReceiveFail();
				}
			}

			@Override
			public void onCallback(int statusCode, String errorMessage,
					OrderPage orderPage) {
				onPageResult(statusCode, errorMessage, orderPage);
			}
		});
		if (!accessible){
			ToastUtils.showShort(getContext(), ResourceUtil.getStringId(getContext(), "bdp_error_token_invalid"));
			onReceiveFail();
		}
	}

	/**
	 * Returns false when the page is null, has no list, or has an empty list, which ends paging.
	 * The no-more-pages toast appears only when more than 20 rows are already loaded, so a short
	 * or empty first load ends without it.
	 */
	protected boolean hasOrders(OrderPage orderPage) {
		boolean result = true;
		if (orderPage == null || orderPage.getOrderList() == null
				|| orderPage.getOrderList().size() <= 0) {
			result = false;
		}
		if (!result && getCount() > 20) {
			ToastUtils.showShort(getContext(), ResourceUtil.getStringId(getContext(), "bdp_amazing_loading_no_more_page"));
		}
		return result;
	}

	@Override
	protected void onEmptyView(boolean isEmpty) {
		if (listener != null) {
			listener.onEmptyStateChanged(isEmpty);
		}
	}
	
	/**
	 * Expects a non-null page and returns its list as is, which may itself be null.
	 */
	protected List<BeanOrder> extractOrders(OrderPage orderPage) {
        return orderPage.getOrderList();
    }

    /**
     * Fills one row from an order; a null order leaves the holder unchanged. Types 1 and 8 get a +
     * sign and the formatted recharge money. Types 2 and 4 get a - sign and the consume content.
     * Any other type gets no sign and leaves the money label and value as they were.
     */
    protected void bindOrderItem(int position, BeanOrder order, NdListItemHolder holder){
        if (order != null){
            BeanDetailHolder dataHolder = (BeanDetailHolder) holder;
        	String symbol = "";
        	dataHolder.nameView.setText(order.getName());
            // Time text in yyyyMMdd HH:mm:ss is shown as yyyy.M.d HH:mm, dropping seconds and
            // leading zeros on month and day; if parsing returns null the time view keeps its
            // earlier text.
            Date time = DateUtils.parse(order.getTime(), "yyyyMMdd HH:mm:ss");
            if (time != null) {
            	dataHolder.timeView.setText(DateUtils.format(time, "yyyy.M.d HH:mm"));
            }
			dataHolder.orderNoView.setText(order.getOrderNo());
        	if (order.getType() == 1 || order.getType() == 8){ // 充值收入
        		symbol = "+";
        		dataHolder.moneyLabelView.setText(ResourceUtil.getStringId(getContext(), "bdp_paycenter_order_list_recharge_money_label"));
        		dataHolder.moneyView.setText(getContext().getString(ResourceUtil.getStringId(getContext(), "bdp_paycenter_order_list_recharge_money"),
						order.getMoney()));
        	} else if (order.getType() == 2  || order.getType() == 4){ // 消费支出
        		symbol = "-";
        		dataHolder.moneyLabelView.setText(ResourceUtil.getStringId(getContext(), "bdp_paycenter_order_list_consume_content"));
        		dataHolder.moneyView.setText(order.getConsumeContent());
        	}
        	// The sign comes from the type branch above; for an unlisted type the bean amount is
        	// shown bare.
        	dataHolder.beanView.setText(symbol + order.getBeanAmount());
        	// Both branches set all three views, so a holder never keeps another position's
        	// expanded state. The selected row shows its detail and triangle and hides the more
        	// arrow.
        	if (position == selectedPosition){
        		dataHolder.detailLayout.setVisibility(View.VISIBLE);
        		dataHolder.haveMoreView.setVisibility(View.INVISIBLE);
        		dataHolder.triangleView.setVisibility(View.VISIBLE);
        	} else {
        		dataHolder.detailLayout.setVisibility(View.GONE);
        		dataHolder.haveMoreView.setVisibility(View.VISIBLE);
        		dataHolder.triangleView.setVisibility(View.INVISIBLE);
        	}
        }
    }
    
	@Override
	protected void bindData(int position, Object data, NdListItemHolder holder) {
		bindOrderItem(position, (BeanOrder)data, holder);
	}
	
	@Override
	protected void unbindData(NdListItemHolder holder) {
		
	}
	
	@Override
	protected View inflateView() {
		return LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(getContext(), "bdp_adapter_pay_baidu_bean_detail"), null);
	}

	@Override
	protected NdListItemHolder initHolder(View contentView) {
		// One holder is built per inflated row view and caches its child views for later binds.
		BeanDetailHolder holder = new BeanDetailHolder();
		holder.initView(contentView);
		holder.applyClick(contentView, this);
		return holder;
	}
	
	/**
	 * Tapping the expanded row collapses it; tapping any other row expands that one and collapses
	 * the previous, because only one index is stored. notifyDataSetChanged rebinds the rows so the
	 * old row closes too, before the base click handling runs.
	 */
	@Override
	public void onItemClick(int position) {
		if (selectedPosition == position){
			selectedPosition = -1;
		} else {
			selectedPosition = position;
		}
		notifyDataSetChanged();
		super.onItemClick(position);
	}
	
	public void setListener(EmptyStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Caches the child views of one row, each found by resource name through ResourceUtil.
	 */
	private class BeanDetailHolder extends NdListItemHolder {
		private TextView nameView;
		private TextView beanView;
		private TextView timeView;
		private LinearLayout detailLayout;
		private TextView moneyLabelView;
		private TextView moneyView;
		private TextView orderNoView;
		private ImageView triangleView;
		private ImageView haveMoreView;
		
		@Override
		public void initView(View contentView) {
			nameView = (TextView) contentView.findViewById(ResourceUtil.getViewId(BeanDetailAdapter.this.getContext(), "txt_name"));
			beanView = (TextView) contentView.findViewById(ResourceUtil.getViewId(BeanDetailAdapter.this.getContext(), "txt_bean"));
			timeView = (TextView) contentView.findViewById(ResourceUtil.getViewId(BeanDetailAdapter.this.getContext(), "txt_time"));
			detailLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(BeanDetailAdapter.this.getContext(), "lin_detail"));
			moneyLabelView = (TextView) contentView.findViewById(ResourceUtil.getViewId(BeanDetailAdapter.this.getContext(), "txt_money_label"));
			moneyView = (TextView) contentView.findViewById(ResourceUtil.getViewId(BeanDetailAdapter.this.getContext(), "txt_money"));
			orderNoView = (TextView) contentView.findViewById(ResourceUtil.getViewId(BeanDetailAdapter.this.getContext(), "txt_order_no"));
			triangleView = (ImageView) contentView.findViewById(ResourceUtil.getViewId(BeanDetailAdapter.this.getContext(), "img_triangle"));
			haveMoreView = (ImageView) contentView.findViewById(ResourceUtil.getViewId(BeanDetailAdapter.this.getContext(), "img_have_more"));
		}
		
	}
}
