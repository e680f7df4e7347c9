/*
 * Shows preset amounts for the Mo9 credit channel. prepareContent copies the formatted amounts
 * from Mo9CreditController, and onContentInflated draws one button per amount under the
 * exchange-ratio text, then selects the first. The pay button passes the raw amount for the
 * selected index back through controller.notifyPayMoney. bindContent picks which tip view to use
 * depending on the alternate layout, and onContentReady fills that view with the display amount.
 */
package com.baidu.platformsdk.pay.channel.mo9;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.ui.PayCenterContentPage;
import com.baidu.platformsdk.pay.widget.AmountPanel;
import com.baidu.platform.resource.ResourceUtil;

public class AmountPayView extends PayCenterContentPage {

	private Button payButton;

	private TextView tipView;
	private AmountPanel amountPanel;

	private Mo9CreditController controller;
	/**
	 * Display strings in the same order as the controller's raw amount list, so a panel index also
	 * indexes getAmountAt.
	 */
	private String[] amounts;

	public AmountPayView(ControllerStack controllerStack, Mo9CreditController context) {
		super(controllerStack, context);
		controller = context;
	}

	@Override
	protected void onContentInflated(ViewGroup contentView) {
		payButton = (Button) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_btn_pay"));
		amountPanel = (AmountPanel) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_layout_line_feed_panel"));

		// 隐藏输入金额布局，显示预设金额布局
		contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_othermoney")).setVisibility(
				View.GONE);
		contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_layout_out_money")).setVisibility(View.VISIBLE);

		// draw the information of exchanging money
		TextView rate = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_tv_tip_select_content"));
		// getExchangeRatioText reads the controller's PayOrder, so setExchangeRate must already have been
		// called.
		rate.setText(controller.getExchangeRatioText());

		// draw amounts
		for (int i = 0; i < amounts.length; i++) {
			TextView itemViewTextView = (TextView) inflater.inflate(
					ResourceUtil.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);

			itemViewTextView.setText(String.format(ResourceUtil.getString(activity, "bdp_paycenter_pay_money_unit"),
					amounts[i]));
			itemViewTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A click only moves the highlight; the chosen index is read from the panel
					// when pay is pressed.
					amountPanel.setViewClickBg(view);
				}
			});
			amountPanel.addView(itemViewTextView);
		}
		// select the first one, default
		amountPanel.setViewClickBg(0);

	}

	@Override
	protected void bindContent(ViewGroup contentView) {
		// With the alternate layout the tip goes to the paymode view and the other tip view is
		// hidden; otherwise that other view holds the tip.
		if (isUseAlternateLayout()) {
			tipView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_paymode_tv_out_money_tip"));
			TextView tableTipView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity,
					"bdp_paycenter_tv_out_money_tip"));
			tableTipView.setVisibility(View.GONE);
		} else {
			tipView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_tv_out_money_tip"));
		}
	}

	@Override
	protected void prepareContent() {
		amounts = controller.getAmounts();

	}

	@Override
	protected void onContentReady() {

		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableClickBriefly(v);
				// The panel index is mapped to the raw amount by getAmountAt, which returns 0 when
				// the controller has no list.
				controller.notifyPayMoney(controller.getAmountAt(amountPanel.getSelectIndex()));
			}
		});
		tipView.setText(String.format(ResourceUtil.getString(activity, "bdp_paycenter_pay_big_tips"),
				controller.formatDisplayAmount()));

	}

	@Override
	protected int getAlternateLayoutId() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
	}

}
