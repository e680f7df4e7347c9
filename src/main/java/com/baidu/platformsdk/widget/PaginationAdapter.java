/*
 * Keeps all loaded items in one list, with a page counter guarded by two flags: loading blocks a
 * second request while one is out, and hasMore stops requests after the last or a failed page.
 * startLoad resets everything and calls loadNextPage, which bumps the page and hands it to the
 * subclass. The subclass answers with onReceiveSuccess or onReceiveFail; each clears loading,
 * reports whether the list is empty and refreshes it. getView recycles rows and keeps each
 * holder's position in step with the item it shows.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that loads its items page by page (pages count from 1). The subclass sends the
 * request for a page in onNextPageRequested and answers with onReceiveSuccess(pageData) or
 * onReceiveFail(); an empty page (hasMorePage false) ends the paging. One page is loaded at a
 * time; an AmazingListView asks for the next one when its end comes into view.
 */
public abstract class PaginationAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<Object>();
    /**
     * Number of the last page requested; 0 before the first request.
     */
    private int page;
    private boolean loading;
    private boolean hasMore = true;

    public PaginationAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected abstract boolean hasMorePage(Object pageData);

    protected abstract List parse(Object pageData);

    protected abstract void onNextPageRequested(int page);

    /** Told after each load whether the list is empty. */
    protected abstract void onEmptyView(boolean isEmpty);

    protected abstract View inflateView();

    protected abstract NdListItemHolder initHolder(View contentView);

    protected abstract void bindData(int position, Object data, NdListItemHolder holder);

    protected abstract void unbindData(NdListItemHolder holder);

    /** Clears the list and loads the first page. */
    public void startLoad() {
        items.clear();
        page = 0;
        loading = false;
        hasMore = true;
        notifyDataSetChanged();
        loadNextPage();
    }

    /** Requests the next page unless one is loading or the last one has come. */
    public void loadNextPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // Incremented before the request: from 0 the first call asks for page 1, and the next call
        // after a success asks for page 2.
        page++;
        onNextPageRequested(page);
    }

    protected void onReceiveSuccess(Object pageData) {
        loading = false;
        // When the page says there is no more, its items are not parsed and the list stays as it
        // was; a null parse result also adds nothing.
        hasMore = hasMorePage(pageData);
        if (hasMore) {
            List pageItems = parse(pageData);
            if (pageItems != null) {
                items.addAll(pageItems);
            }
        }
        onEmptyView(items.isEmpty());
        notifyDataSetChanged();
    }

    /**
     * A failed page stops the paging, so the list does not ask again and again for it; startLoad
     * begins anew.
     */
    protected void onReceiveFail() {
        loading = false;
        // Undoes the page++ of loadNextPage, so after page 2 fails the counter is back to 1.
        page--;
        hasMore = false;
        onEmptyView(items.isEmpty());
        notifyDataSetChanged();
    }

    /** A tap on the row at position (see NdListItemHolder.applyClick). */
    public void onItemClick(int position) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NdListItemHolder holder;
        if (convertView == null) {
            convertView = inflateView();
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NdListItemHolder) convertView.getTag();
            // A recycled row is unbound before the new item is bound to it.
            unbindData(holder);
        }
        // Set before bindData, so a tap on the row already reports the new position.
        holder.position = position;
        bindData(position, getItem(position), holder);
        return convertView;
    }
}
