/*
 * Loads consumption orders for the current month page by page and shows each one as a row that can
 * expand. The paging base class asks for a page through onNextPageRequested, and the reply goes
 * back through onReceiveSuccess or onReceiveFail. parse and hasMorePage then turn each
 * ConsumeOrderPage into row data and a flag that says whether to keep paging. bindOrder fills the
 * summary and detail views of a row. selectedPosition holds the single expanded row and is toggled
 * by onItemClick, and onEmptyView passes empty-state changes to the listener set by the hosting
 * screen.
 */
package com.baidu.platformsdk.pay.beandetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.listener.EmptyStateListener;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.pay.order.ConsumeOrderItem;
import com.baidu.platformsdk.pay.order.ConsumeOrderPage;
import com.baidu.platformsdk.utils.DateUtils;
import com.baidu.platform.resource.ToastUtils;
import com.baidu.platformsdk.widget.NdListItemHolder;
import com.baidu.platformsdk.widget.PaginationAdapter;

import java.util.Date;
import java.util.List;

/**
 * 订单列表的Adapter
 */
public class OrderListAdapter extends PaginationAdapter {

    /**
     * Stays null until setEmptyListener is called; onEmptyView does nothing while it is null.
     */
    private EmptyStateListener emptyListener;

    /**
     * -1 matches no row position, so every row starts collapsed.
     */
    private int selectedPosition = -1; // 默认不展开，初始化为-1

    public OrderListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View inflateView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(ResourceUtil.getLayoutId(getContext(), "bdp_adapter_pay_order_detail"),
                null);
    }

    @Override
    protected NdListItemHolder initHolder(View view) {
        OrderItemHolder holder = new OrderItemHolder();
        holder.initView(view);
        holder.applyClick(view, this);
        return holder;
    }

    @Override
    protected void unbindData(NdListItemHolder holder) {
    }

    @Override
    protected void bindData(int position, Object data, NdListItemHolder holder) {
        // The cast relies on parse having produced a list of ConsumeOrderItem.
        ConsumeOrderItem item = (ConsumeOrderItem) data;

        bindOrder(position, item, holder);
    }

    @Override
    protected boolean hasMorePage(Object model) {
        return checkHasMore((ConsumeOrderPage) model);
    }

    @Override
    protected List parse(Object model) {
        return extractOrders((ConsumeOrderPage) model);
    }

    @Override
    protected void onNextPageRequested(int pageNo) {
        // Taken from the current date each time a page is requested, as a four-digit year followed
        // by a two-digit month, so every page asks for the month the request runs in.
        String yearMonth = DateUtils.format(new Date(), "yyyyMM");
        // Asks for 20 orders per page at the page number given by the base class. The call returns
        // false when the request could not be sent at all.
        boolean queried = PayRequests.queryPayChannelDetail(getContext(), "7", yearMonth, 20, pageNo,
                new ICallback<ConsumeOrderPage>() {
                    @Override
                    public void onCallback(int code, String msg, ConsumeOrderPage orderPage) {
                        handleResult(code, msg, orderPage);
                    }

                    public void handleResult(int code, String msg, ConsumeOrderPage orderPage) {
                        // Code 0 hands the page to the base class. Any other code shows the server
                        // message and reports a failure.
                        if (code == 0) {
                            onReceiveSuccess(orderPage);
                        } else {
                            ToastUtils.showShort(getContext(), msg);
                            onReceiveFail();
                        }
                    }
                });
        // A request that was never sent shows the invalid-token text and is reported as a failure,
        // the same way a failed reply is.
        if (!queried) {
            ToastUtils.showShort(
                    getContext(),
                    ResourceUtil.getString(getContext(),
                            "bdp_error_token_invalid"));
            onReceiveFail();

        }
    }

    @Override
    protected void onEmptyView(boolean visible) {
        if (emptyListener != null) {
            emptyListener.onEmptyStateChanged(visible);
        }
    }

    protected List<ConsumeOrderItem> extractOrders(ConsumeOrderPage orderPage) {
        // May return null when the page has no list; checkHasMore treats that as the end of
        // paging.
        return orderPage.getOrderList();
    }

    protected void bindOrder(int position, ConsumeOrderItem item, NdListItemHolder holder) {
        // A null item returns early, so the recycled row keeps whatever the previous binding put
        // there.
        if (item == null) {
            return;
        }
        OrderItemHolder itemHolder = (OrderItemHolder) holder;

        itemHolder.nameText.setText(item.getName());// 充值title名字
        itemHolder.moneyText.setText(item.getMoney()); // 充值信息显示

        // 事项详情界面时间显示
        Date date = DateUtils.parse(item.getTime(), "yyyyMMdd HH:mm:ss");
        // When parsing gives no date, the time text is not touched, so a recycled row can keep an
        // earlier order's time.
        if (date != null) {
            itemHolder.timeText.setText(DateUtils.format(date, "yyyy.M.d HH:mm"));
        }

        // Status "0", "1" and "2" pick the init, success and fail icons. Any other status hides
        // the icon but keeps its space.
        if ("0".equals(item.getStatus())) {
            itemHolder.statusIcon.setImageResource(ResourceUtil.getDrawableId(getContext(),
                    "bdp_icon_pay_order_list_init"));
        } else if ("1".equals(item.getStatus())) {
            itemHolder.statusIcon.setImageResource(ResourceUtil.getDrawableId(getContext(),
                    "bdp_icon_pay_order_list_success"));
        } else if ("2".equals(item.getStatus())) {
            itemHolder.statusIcon.setImageResource(ResourceUtil.getDrawableId(getContext(),
                    "bdp_icon_pay_order_list_fail"));
        } else {
            itemHolder.statusIcon.setVisibility(View.INVISIBLE);
        }

        // 订单详情 bindOrder 充值名称
        itemHolder.itemNameText.setText(item.getItemName());
        // 订单详情 bindOrder 支付方式名称
        itemHolder.payNameText.setText(item.getPayName());
        // 订单详情 bindOrder 订单编号
        itemHolder.orderNoText.setText(item.getOrderNo());
        // The tag carries the order so the complain button's listener can get it back from the
        // view.
        itemHolder.complainButton.setTag(item);

        // Only the row that equals selectedPosition shows its detail block and triangle. Every
        // other row hides the details and shows the more icon instead.
        if (position == selectedPosition) {
            itemHolder.detailLayout.setVisibility(View.VISIBLE);
            itemHolder.moreIcon.setVisibility(View.INVISIBLE);
            itemHolder.triangleIcon.setVisibility(View.VISIBLE);
        } else {
            itemHolder.detailLayout.setVisibility(View.GONE);
            itemHolder.moreIcon.setVisibility(View.VISIBLE);
            itemHolder.triangleIcon.setVisibility(View.INVISIBLE);
        }
    }

    protected boolean checkHasMore(ConsumeOrderPage orderPage) {
        // Paging goes on only while a page returns a non-empty list. A null page, a null list or
        // an empty list all end it.
        boolean hasMore = orderPage != null && orderPage.getOrderList() != null
                && orderPage.getOrderList().size() > 0;
        // The no-more-pages toast appears only once more than 20 rows are loaded. For example, 20
        // rows followed by an empty page gives 20, which is not more than 20, so no toast; 35 rows
        // followed by an empty page shows it.
        if (!hasMore && getCount() > 20) {
            ToastUtils.showShort(
                    getContext(),
                    ResourceUtil.getString(getContext(),
                            "bdp_amazing_loading_no_more_page"));
        }
        return hasMore;
    }

    public void setEmptyListener(EmptyStateListener lis) {
        this.emptyListener = lis;
    }

    // 条目点击事件
    @Override
    public void onItemClick(int position) {

        // Tapping the expanded row collapses it, and tapping any other row moves the expansion
        // there, so at most one row is open.
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }

        // Every row is redrawn so the row that was open before collapses, since bindOrder compares
        // each position with selectedPosition.
        notifyDataSetChanged();
        super.onItemClick(position);
    }

    /**
     * Caches the views of one row. They are looked up once in initView and then reused by
     * bindOrder for each order shown in the row.
     */
    private class OrderItemHolder extends NdListItemHolder {
        private TextView nameText;
        private TextView moneyText;
        private TextView timeText;
        private ImageView statusIcon;

        private LinearLayout detailLayout;
        private TextView itemNameText;
        private TextView payNameText;
        private TextView orderNoText;
        private Button complainButton;

        private ImageView triangleIcon;
        private ImageView moreIcon;

        @Override
        public void initView(View view) {
            nameText = (TextView) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "txt_name"));
            moneyText = (TextView) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "txt_money"));
            timeText = (TextView) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "txt_time"));
            statusIcon = (ImageView) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "img_status"));

            detailLayout = (LinearLayout) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "lin_detail"));
            itemNameText = (TextView) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "txt_item_name"));
            payNameText = (TextView) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "txt_pay_name"));
            orderNoText = (TextView) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "txt_order_no"));
            complainButton = (Button) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "btn_complain"));

            triangleIcon = (ImageView) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "img_triangle"));
            moreIcon = (ImageView) view.findViewById(
                    ResourceUtil.getViewId(OrderListAdapter.this.getContext(), "img_have_more"));

            complainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConsumeOrderItem item = (ConsumeOrderItem) complainButton.getTag();
                }
            });
        }
    }

}
