/*
 * Holds a row's views and its current position, which PaginationAdapter, in the same package,
 * writes on each bind.
 */
package com.baidu.platformsdk.widget;

import android.view.View;

/**
 * Holds the views of one row of a PaginationAdapter; the adapter keeps the row's current position
 * here, so a tap reports the item the row shows now.
 */
public abstract class NdListItemHolder {

    /**
     * -1 until the adapter binds the row; the click listener reads it at tap time, not when
     * applyClick ran.
     */
    int position = -1;

    public abstract void initView(View contentView);

    /**
     * Makes a tap on the row report its position to the adapter's onItemClick.
     */
    public void applyClick(View contentView, final PaginationAdapter adapter) {
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onItemClick(position);
            }
        });
    }
}
