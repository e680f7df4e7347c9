/*
 * Builds the payment-channel list shown on the cashier page from a ChannelSelector's channels. The
 * constructor binds the selector, inflates a layout holding a ListView and fills it through an
 * inner adapter that reads the selector's list. Tapping a row stores that channel as the selection
 * and redraws the rows so only it appears checked and highlighted. It then reports the choice to
 * the SelectionListener. The list's height is set to the summed height of all its rows, so every
 * channel is laid out at full size.
 */
package com.baidu.platformsdk.pay.channellist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.platformsdk.host.BaseController;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platform.resource.ResourceUtil;

import java.util.List;

/**
 * Provides customized channel layout.
 */
public class ChannelListView {
    private View rootView;
    private ListView listView;
    private List<ChannelInfo> channels;
    private ChannelSelector selector;
    private boolean recommendEnabled;
    private int displayMode = 2;
    private boolean initialized = false;
    private BaseController host;
    private ChannelInfo selected;
    private ChannelAdapter adapter;
    private Context context;

    /**
     * Receives (null, channel) on each tap. It may be null, in which case taps only change the
     * selection.
     */
    private CashierPage.SelectionListener callback;

    /**
     * The Context comes from the host's activity. bind must run before initView, because initView
     * reads the channel list from the selector it stores.
     */
    public ChannelListView(BaseController host, ChannelSelector selector,
            CashierPage.SelectionListener callback) {
        this.host = host;
        this.callback = callback;
        context = host.getActivity();
        this.bind(selector, 2);
        this.initView();
    }

    private void bind(ChannelSelector selector, int mode) {
        this.selector = selector;
        displayMode = mode;
        // This is a snapshot taken once at construction. Later changes to the selector's secondary
        // channel or to the voucher setting are not picked up here.
        recommendEnabled = selector.hasUsableSecondary();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context,
                        "bdp_paycenter_layout_channel_new"), null);
        listView = (ListView) rootView.findViewById(ResourceUtil.getViewId(context,
                "bdp_lv_paychannel"));
        // This is the same list object the selector holds, not a copy, so a later reset() that
        // clears it in the selector also empties it here. It can be null if the selector has not
        // applied channel data yet.
        channels = selector.getChannels();

        adapter = new ChannelAdapter();
        listView.setAdapter(adapter);
        // Must follow setAdapter, because measureListHeight reads the adapter from the ListView
        // and returns without changes when there is none.
        measureListHeight(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (channels == null || channels.isEmpty()) {
                    return;
                }
                
                // Positions index channels directly, because each adapter row maps one-to-one onto
                // a list entry (getItemId returns the position).
                selected = channels.get(position);
                setSelected(selected);
                adapter.notifyDataSetChanged();

                if (callback != null) {
                    // The first argument is always null here: this view reports only the chosen
                    // channel.
                    callback.onVoucherChosen(null, selected);
                }
            }
        });
    }

    /**
     * The constructor already built rootView, so this normally returns the same view. initView
     * runs again only if rootView is null.
     */
    public View getView() {
        if (rootView == null) {
            this.initView();
        }
        
        return rootView;
    }

    /**
     * Each row is created with no recycled view and measured with spec 0 (unspecified, size 0), so
     * it reports its natural height. The height is the sum of the rows plus one divider between
     * each pair. For example, three 60px rows with a 1px divider give 180 + 1 × 2 = 182px. This
     * relies on the ListView already having layout params from its parent layout.
     */
    public void measureListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int count = listAdapter.getCount();

        View listViewItem;
        for (int i = 0; i < count; i++) {
            listViewItem = listAdapter.getView(i, null, listView);
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Binds the selector's channel list to rows. The title is the channel code, the icon is looked
     * up by channel name through ChannelIcons, and the corner mark is chosen by channel type.
     */
    private class ChannelAdapter extends BaseAdapter {
        public ChannelInfo getChannel(int position) {
            return channels.get(position);
        }

        public String getIconName(int position) {
            ChannelInfo info = channels.get(position);
            return ChannelIcons.getIconName(info.getName());
        }

        public String getTitle(int position) {
            ChannelInfo info = channels.get(position);
            return info.getCode();
        }

        public String getDescription(int position) {
            ChannelInfo info = channels.get(position);
            return info.getDescription();
        }

        public int getMarkResource(int position) {
            ChannelInfo info = channels.get(position);
            return ChannelIcons.getMarkResource(context, info);
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return getChannel(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Follows the holder pattern: a fresh row is inflated and its child views are looked up
         * once. A recycled row gets its holder back from the view tag, and then all fields are
         * rebound for the current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        ResourceUtil.getLayoutId(context,
                                "bdp_paycenter_paymode_item"), null);
                holder = new ViewHolder();
                holder.markView = (ImageView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "bdp_paycenter_iv_payment_ic_mark"));
                holder.iconView = (ImageView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "bdp_paycenter_iv_payment_icon"));
                holder.titleView = (TextView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "bdp_paycenter_tv_payment_text"));
                holder.descView = (TextView) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "bdp_paycenter_tv_specialofferdesc_text"));
                holder.checkBox = (CheckBox) convertView
                        .findViewById(ResourceUtil.getViewId(context,
                                "bdp_checkbox_paychannel"));

                // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChannelInfo info = channels.get(position);
            holder.iconView.setImageResource(ResourceUtil
                    .getDrawableId(context,
                            this.getIconName(position)));

            holder.titleView.setText(this.getTitle(position));

            String desc = this.getDescription(position);
            // The description view is filled and made visible only when there is non-empty text.
            // The mark below follows the same rule, with 0 meaning no mark.
            if (!TextUtils.isEmpty(desc)) {
                holder.descView.setText(desc);
                holder.descView.setVisibility(View.VISIBLE);
            }

            int markRes = this.getMarkResource(position);
            if (markRes != 0) {
                holder.markView.setImageResource(markRes);
                holder.markView.setVisibility(View.VISIBLE);
            }

            // This is an identity comparison: a row counts as selected only if it holds the very
            // ChannelInfo object passed to setSelected. An equal but different instance is not
            // highlighted.
            if (info == ChannelListView.this
                    .getSelected()) {
                holder.checkBox.setChecked(true);
                convertView.setBackgroundColor(Color
                        .parseColor("#dbf1ff"));
            } else {
                convertView.setBackgroundColor(Color
                        .parseColor("#ffffff"));
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }
    }

    private class ViewHolder {
        private TextView titleView;
        private TextView descView;
        private ImageView markView;
        private ImageView iconView;
        private CheckBox checkBox;
    }

    /**
     * Also usable from outside to preselect a channel. It needs the adapter that initView creates,
     * which the constructor guarantees. Passing null clears the highlight on every row.
     */
    public void setSelected(ChannelInfo info) {
        selected = info;
        adapter.notifyDataSetChanged();
    }
    
    public ChannelInfo getSelected() {
        return selected;
    }
}
