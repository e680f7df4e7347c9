/*
 * Static helpers for payment UI: short toasts for fixed tips, debug logging of an order's cent
 * amounts, and styling of a character range in a TextView. Each show*Tip method passes a string
 * resource name to showTip. showTip resolves the name to an id at runtime through ResourceUtil and
 * shows it with Toast.LENGTH_SHORT. The highlight methods set a fresh SpannableString, which
 * replaces any text and spans the view already had.
 */
package com.baidu.platformsdk.pay.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.utils.Logger;

public class PayTips {
    public static void showNetworkErrorTip(Context context) {
        showTip(context, "bdp_paycenter_tip_payment_network_error");
    }

    public static void showRequestFailedTip(Context context) {
        showTip(context, "bdp_paycenter_tips_request_fali");
    }

    public static void showInputErrorTip(Context context) {
        showTip(context, "bdp_paycenter_tip_input_error_amount");
    }

    public static void showOnlyNumberTip(Context context) {
        showTip(context, "bdp_paycenter_pay_money_only_number");
    }

    public static void showChannelErrorTip(Context context) {
        showTip(context, "bdp_paycenter_tips_paychannel_error");
    }

    public static void showUnorderedTip(Context context) {
        showTip(context, "bdp_paycenter_tips_un_order");
    }

    /**
     * Uses the caller's simple class name as the log tag; order must be non-null.
     */
    public static void logOrderRequest(Class<?> clazz, PayOrder order) {
        Logger.debug(clazz.getSimpleName(), "requestOrder .. ");
        Logger.debug(clazz.getSimpleName(), "ChannelPayCent :" + order.getChannelPayCent());
        Logger.debug(clazz.getSimpleName(), "TotalPriceCent :" + order.getTotalPriceCent());
    }

    public static void showTip(Context context, String resName) {
        // The id is looked up by name on each call, so a renamed resource shows up only at
        // runtime.
        int stringId = ResourceUtil.getStringId(context, resName);
        Toast toast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, String str) {
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void highlightText(TextView view, String text, int color, int from, int to) {
        SpannableString str = new SpannableString(text);
        // from is inclusive and to is exclusive, so from 2 and to 5 on "abcdefg" colors "cde".
        // Both must lie within the text with from <= to, or setSpan throws.
        str.setSpan(new ForegroundColorSpan(color), from, to, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setText(str);
    }

    public static void highlightTextBold(TextView view, String text, int color, int from, int to) {
        SpannableString str = new SpannableString(text);
        // Bold, color and 1.2x size cover the same range. The size span uses EXCLUSIVE_EXCLUSIVE,
        // so unlike the other two it does not extend to text inserted at the end edge.
        str.setSpan(new StyleSpan(Typeface.BOLD), from, to, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(new ForegroundColorSpan(color), from, to, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        str.setSpan(new RelativeSizeSpan(1.2f), from, to, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(str);
    }

    public static void highlightTextAlt(TextView view, String text, int color, int from, int to) {
        SpannableString str = new SpannableString(text);
        // Same as highlightText except for INCLUSIVE_EXCLUSIVE, which lets the span grow at its
        // start edge instead of its end.
        str.setSpan(new ForegroundColorSpan(color), from, to, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(str);
    }
}
