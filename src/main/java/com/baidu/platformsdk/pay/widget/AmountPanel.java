/*
 * A flow layout: children are placed left to right, and a new row starts when the next child would
 * pass the width, each row being as tall as its tallest child. onMeasure and onLayout apply the
 * same wrapping rule, so the measured size matches where children are placed, and GONE children
 * are skipped in both. The selection is a single index in selectIndex, mirrored into every child's
 * selected state.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the amount buttons out in rows that wrap at the panel's width, and keeps one of them
 * selected.
 */
public class AmountPanel extends ViewGroup {

    /**
     * -1 means nothing is selected; removeAllViews resets it so that it never points past the
     * children.
     */
    private int selectIndex = -1;

    public AmountPanel(Context context) {
        super(context);
    }

    public AmountPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selects the given child; a view that is not a child clears the selection.
     */
    public void setViewClickBg(View view) {
        setViewClickBg(indexOfChild(view));
    }

    /**
     * Selects the child at index; -1 (or any index out of range) clears the selection.
     */
    public void setViewClickBg(int index) {
        // Out-of-range indexes become -1 before the loop, so every child is deselected; for
        // example, index 5 with three children clears the selection.
        selectIndex = index >= 0 && index < getChildCount() ? index : -1;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selectIndex);
        }
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        selectIndex = -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit to wrap at, so all children are measured on
        // one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 check puts a child wider than the panel on its own row instead of first
            // pushing an empty row. Example: at width 300 with children 120 wide, the first two
            // end at 120 and 240; the third would reach 360, so it wraps to x 0 on the next row.
            if (bounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += w;
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // EXACTLY takes the given width. AT_MOST and UNSPECIFIED take the widest row, which can
        // exceed an AT_MOST limit when a single child is wider than that limit.
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth : widest;
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps at the final width r - l, so it matches onMeasure when the width was EXACTLY;
            // layout always wraps, even where measuring was unbounded.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
