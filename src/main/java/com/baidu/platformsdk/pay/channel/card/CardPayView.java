/*
 * Builds the game-card payment page, where the user picks an amount and enters a card number and
 * password. It highlights the card type whose id matches channelIndex, draws one button per amount
 * string from CardRechargeChannel, and fills in hints and titles. On pay it checks the lengths of
 * the entered number and password before calling controller.select. selectedAmountIndex starts
 * from the controller's default and then follows the tapped button, whose view id is its index.
 * Resetting the hints also clears both inputs, so rebuilding the content discards typed values.
 */
package com.baidu.platformsdk.pay.channel.card;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platformsdk.pay.ui.PayCenterContentPage;
import com.baidu.platformsdk.pay.widget.AmountPanel;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.InputUtils;
import com.baidu.platformsdk.utils.OrientationUtils;

import java.util.List;

/**
 * 游戏卡支付页面：选择金额，输入卡号和密码.
 */
public class CardPayView extends PayCenterContentPage {

	private Button payButton;
	private TextView surplusInfoView;

	private LinearLayout surplusInfoLayout;
	private TextView selectTitleView;
	private TextView selectContentView;
	private TextView sweetInfoView;
	private EditText cardNumberInput;
	private EditText cardPwdInput;
	private ViewGroup amountItemsGroup;
	private AmountPanel amountPanel;

	private CardRechargeChannel controller;
	/**
	 * Index of the card channel whose amounts, hints and lengths are shown; it is never reassigned
	 * in this class, so it stays 0.
	 */
	private int channelIndex = 0;
	private String[] amounts;
	/**
	 * Index into amounts; it equals the view id of the selected amount button.
	 */
	private int selectedAmountIndex = 0;

	public CardPayView(ControllerStack controllerStack, CardRechargeChannel context) {
		super(controllerStack, context);
		controller = context;
	}

	@Override
	protected void onContentInflated(ViewGroup contentView) {
		amountPanel = (AmountPanel) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_layout_line_feed_panel"));
		amountItemsGroup = (ViewGroup) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_layout_card_types"));
		selectTitleView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_tv_tip_select_title"));
		selectContentView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_tv_tip_select_content"));
		surplusInfoLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_layout_tip_pay_surplus_info"));
		surplusInfoView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_tv_tip_pay_surplus_info"));
		sweetInfoView = (TextView) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_tv_tip_sweet_info"));

		cardNumberInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_et_card_number"));
		cardPwdInput = (EditText) contentView.findViewById(ResourceUtil.getViewId(activity,
				"bdp_paycenter_et_card_password"));
		payButton = (Button) contentView.findViewById(ResourceUtil.getViewId(activity, "bdp_paycenter_btn_game_card_pay"));

	}

	@Override
	protected void bindContent(ViewGroup contentView) {

	}

	@Override
	protected void prepareContent() {
		// Default selection for the current channel; buildAmountButtons highlights the button
		// whose index equals it.
		selectedAmountIndex = controller.getDefaultAmountIndex(channelIndex);
	}

	@Override
	protected void onContentReady() {
		inflateContent();
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableClickBriefly(v);
				bindViews();
			}
		});
		buildContent();
	}

	@Override
	protected int getAlternateLayoutId() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body_game_card_landscape");
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(activity, "bdp_paycenter_pay_body");
	}

	protected void buildContent() {
		// Each card type shown in amountItemsGroup has its index as id.
		for (int i = 0; i < amountItemsGroup.getChildCount(); i++) {
			TextView itemViewTextView = (TextView) amountItemsGroup.getChildAt(i);
			// Padding is read before the background changes and restored afterwards, because
			// setting a background resource can replace a view's padding with the drawable's.
			int bottom = itemViewTextView.getPaddingBottom();
			int top = itemViewTextView.getPaddingTop();
			int right = itemViewTextView.getPaddingRight();
			int left = itemViewTextView.getPaddingLeft();
			// An item is highlighted when its view id equals channelIndex; with channelIndex 0,
			// the child with id 0 gets white text and the selector background, and every other
			// child gets black text on a transparent background.
			if (itemViewTextView.getId() == channelIndex) {
				itemViewTextView.setTextColor(Color.WHITE);
				itemViewTextView.setBackgroundResource(ResourceUtil.getDrawableId(activity,
						"bdp_paycenter_selector_info"));
			} else {
				itemViewTextView.setTextColor(Color.BLACK);
				itemViewTextView.setBackgroundColor(Color.TRANSPARENT);
			}
			itemViewTextView.setGravity(Gravity.CENTER);
			itemViewTextView.setPadding(left, top, right, bottom);
		}

		buildAmountButtons();
		showSweetInfo(channelIndex);
		resetInputHints();
		updateTitle();
		configureInputs();
	}

	private void buildAmountButtons() {
		amounts = controller.getAmountStrings(channelIndex);
		// Old buttons are removed first, so repeated builds do not add duplicates.
		amountPanel.removeAllViews();
		// draw amounts
		for (int i = 0; i < amounts.length; i++) {
			TextView itemViewTextView = (TextView) inflater.inflate(
					ResourceUtil.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
			// The id is the amount's position, which onAmountSelected reads back as
			// selectedAmountIndex.
			itemViewTextView.setId(i);
			itemViewTextView.setText(String.format(ResourceUtil.getString(activity,
					"bdp_paycenter_pay_money_unit"), amounts[i]));
			itemViewTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					onAmountSelected(view);
				}
			});
			amountPanel.addView(itemViewTextView);
			// Preselects the default button; if selectedAmountIndex lies outside the array, no
			// button gets highlighted.
			if (i == selectedAmountIndex) {
				onAmountSelected(itemViewTextView);
			}
		}
	}

	private void configureInputs() {
		int ori = OrientationUtils.getOrientation(activity);

		// Inputs are configured only when the orientation value is 1; any other value leaves them
		// unchanged.
		if (ori == 1) {
			InputUtils.configure(cardNumberInput, activity);
			InputUtils.configure(cardPwdInput, activity);
		}
	}

	private void updateTitle() {
		selectTitleView.setText(controller.getConsumeTip(channelIndex));
		selectContentView.setText(controller.getExchangeHint(channelIndex));
	}

	private void inflateContent() {
		// The surplus info row is visible only in single mode.
		surplusInfoLayout.setVisibility(controller.isSingleMode() ? View.VISIBLE : View.GONE);
	}

	private void bindViews() {

		String cardNumber = cardNumberInput.getText().toString().trim();
		String cardPwd = cardPwdInput.getText().toString().trim();
		// The number is checked first, and && stops at the first failure, so at most one error
		// toast appears per tap.
		if (validateCardNumber(cardNumber) && validateCardPwd(cardPwd)) {
			controller.select(channelIndex, selectedAmountIndex, cardNumber, cardPwd);
		}

	}

	private boolean validateCardPwd(String cardPwd) {
		List<Integer> length = controller.getCardIds(channelIndex);
		// A password passes when it is non-empty and its length passes StatusCodes.matchesCode
		// against the list from getCardIds for this channel.
		if (TextUtils.isEmpty(cardPwd) || !StatusCodes.matchesCode(cardPwd.length(), length)) {
			Toast.makeText(activity, ResourceUtil.getStringId(activity, "bdp_paycenter_pay_card_pwd_error"),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void showSweetInfo(int channel) {
		String sweetTitle = ResourceUtil.getString(activity, "bdp_paycenter_tip_card_info_title");
		// The title comes first in the text, so the highlight span from 0 to the title's length
		// colors only the title.
		String info = sweetTitle + controller.getChannelDesc(channel);

		PayTips.highlightText(sweetInfoView, info,
				ResourceUtil.getColor(activity, "bdp_color_ff3300"), 0, sweetTitle.length());
	}

	private boolean validateCardNumber(String cardNumber) {
		List<Integer> length = controller.getCardTypes(channelIndex);
		// A number passes when it is non-empty and its length passes StatusCodes.matchesCode
		// against the list from getCardTypes for this channel.
		if (TextUtils.isEmpty(cardNumber) || !StatusCodes.matchesCode(cardNumber.length(), length)) {
			Toast.makeText(activity, ResourceUtil.getStringId(activity, "bdp_paycenter_pay_card_number_error"),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void onAmountSelected(View view) {
		selectedAmountIndex = view.getId();
		amountPanel.setViewClickBg(view);
		// isAffordable for this channel and amount decides which of the two tip strings is shown.
		String output = controller.isAffordable(channelIndex, view.getId()) ? ResourceUtil
				.getString(activity, "bdp_paycenter_tip_pay_info_inaccount") : ResourceUtil.getString(activity,
				"bdp_paycenter_tip_unpay_info_inaccount");

		// The highlight span starts at 1 and ends at length - 1; for a 10-character message these
		// are 1 and 9.
		PayTips.highlightTextAlt(surplusInfoView, output,
				ResourceUtil.getColor(activity, "bdp_color_666666"), 1, output.length() - 1);

	}

	private void updateCardPwdHint() {
		// Clears the typed password, since Android shows a hint only while the field is empty.
		cardPwdInput.setText("");
		List<Integer> length = controller.getCardIds(channelIndex);
		StringBuffer pwdHintBuffer = new StringBuffer(ResourceUtil.getString(activity,
				"bdp_paycenter_pay_card_pwd_limit"));
		// The exact-length note is added only when exactly one length is allowed; a list of [6]
		// appends the note formatted with 6, while several lengths or null keep the hint generic.
		if (hasFixedLength(length)) {
			pwdHintBuffer.append("(" + String.format(
					ResourceUtil.getString(activity, "bdp_paycenter_tip_card_pass"), length.get(0))
					+ ")");
		}
		cardPwdInput.setHint(pwdHintBuffer);
		cardPwdInput.setHintTextColor(ResourceUtil.getColor(activity, "bdp_color_text_hint"));
	}

	private boolean hasFixedLength(List<Integer> length) {
		// A null list or one with more than one entry does not count as a fixed length.
		return length != null && length.size() == 1;
	}

	private void updateCardNumberHint() {
		cardNumberInput.setText("");
		List<Integer> length = controller.getCardTypes(channelIndex);
		StringBuffer cardNumberHintBuffer = new StringBuffer(ResourceUtil.getString(activity,
				"bdp_paycenter_pay_card_number_limit"));
		if (hasFixedLength(length)) {
			cardNumberHintBuffer.append("("
					+ String.format(ResourceUtil.getString(activity, "bdp_paycenter_tip_card_number"),
							length.get(0)) + ")");
		}
		cardNumberInput.setHint(cardNumberHintBuffer);
		cardNumberInput.setHintTextColor(ResourceUtil.getColor(activity, "bdp_color_text_hint"));
	}

	private void resetInputHints() {
		updateCardNumberHint();
		updateCardPwdHint();
	}
}
