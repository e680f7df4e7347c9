/*
 * Appends text to a SpannableStringBuilder as a link. A click span forwards taps to an
 * OnClickCallback, and a second span colours the same range without underlining it.
 */
package com.baidu.platformsdk.ui.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

public class LinkSpanHelper {

    public static  void appendLink(SpannableStringBuilder spannableStringBuilder, String text, final int color, final OnClickCallback callback) {
        if (spannableStringBuilder == null) {
            spannableStringBuilder = new SpannableStringBuilder();
        }
        // Empty or null text appends nothing and sets no spans.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(text);
        int end = start + text.length();

        // The range covers exactly the appended characters, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text later inserted at either edge outside the link.
        spannableStringBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                callback.onclick(widget);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // UnderlineSpan is subclassed only to override updateDrawState, which applies the colour
        // and turns the underline off.
        spannableStringBuilder.setSpan(new UnderlineSpan() {

            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(color);
                tp.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

}
