/*
 * Drives the shared dialogs and the paging widgets through their public calls and simulated
 * clicks, reading views by id name. ConfirmDialog and TipsDialog are checked for which listener
 * each button reaches. LoadingDialog is checked for show and hide. A PaginationAdapter subclass
 * records every page request, empty-state change and item click, so the tests can assert the exact
 * order in which the adapter asks for pages and when it stops.
 */
package com.baidu.platformsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.platformsdk.dialog.TipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedWidgetsTest {

    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    @Test
    public void confirmDialogButtonsReachTheirListenersAndAnUnsetButtonIsHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        // setButtonB returns the dialog, so setContent chains on it. The listener dismisses the
        // dialog itself.
        dialog.setButtonB("ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("B");
                dialog.dismiss();
            }
        }).setContent("question");
        dialog.show();

        TextView content = dialog.findViewById(id(activity, "txtContent"));
        assertEquals("question", content.getText().toString());
        // btnA was never set, so it is hidden instead of shown empty.
        assertEquals(View.GONE, dialog.findViewById(id(activity, "btnA")).getVisibility());
        dialog.findViewById(id(activity, "btnB")).performClick();
        assertEquals(Arrays.asList("B"), clicks);
        assertFalse(dialog.isShowing());

        // setButtonA also takes a ButtonType; with notSuggestion its click still reaches the
        // listener.
        ConfirmDialog two = new ConfirmDialog(activity);
        two.setButtonA("cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("A");
            }
        }, ConfirmDialog.ButtonType.notSuggestion);
        // A null listener for B is allowed here, because only A is clicked.
        two.setButtonB("ok", null);
        two.show();
        two.findViewById(id(activity, "btnA")).performClick();
        // The list is shared, so A is appended after the B from the first dialog.
        assertEquals(Arrays.asList("B", "A"), clicks);
    }

    @Test
    public void tipsDialogTellsOkFromCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        TipsDialog dialog = new TipsDialog(activity);
        dialog.setContentText("tip");
        dialog.setListener(new TipsDialog.OnButtonClickListener() {
            @Override
            public void onCancelClick() {
                clicks.add("cancel");
            }

            @Override
            public void onOkClick() {
                clicks.add("ok");
            }
        });
        dialog.show();
        // Clicking ok and then cancel shows that each button calls its own method, in the order
        // clicked.
        dialog.findViewById(id(activity, "bdpOk")).performClick();
        dialog.findViewById(id(activity, "btnCancel")).performClick();
        assertEquals(Arrays.asList("ok", "cancel"), clicks);
    }

    @Test
    public void loadingDialogShowsTheGivenTextAndHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        // loadStatusShow both sets the text and shows the dialog.
        dialog.loadStatusShow("wait");
        assertTrue(dialog.isShowing());
        assertEquals("wait", ((TextView) dialog.findViewById(id(activity, "txtLoading"))).getText().toString());
        dialog.loadStatusHide();
        assertFalse(dialog.isShowing());
    }

    /** Pages of two items until page 3, which is empty. */
    private static class PagedAdapter extends PaginationAdapter {
        /**
         * Page numbers passed to onNextPageRequested, in order.
         */
        final List<Integer> requested = new ArrayList<>();
        /**
         * Every value the adapter passed to onEmptyView.
         */
        final List<Boolean> emptyStates = new ArrayList<>();
        /**
         * Positions reported by onItemClick.
         */
        final List<Integer> clicked = new ArrayList<>();

        PagedAdapter(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean hasMorePage(Object pageData) {
            // A non-empty page allows another request, and an empty one ends the paging.
            return !((List) pageData).isEmpty();
        }

        @Override
        protected List parse(Object pageData) {
            return (List) pageData;
        }

        @Override
        protected void onNextPageRequested(int page) {
            requested.add(page);
        }

        @Override
        protected void onEmptyView(boolean isEmpty) {
            emptyStates.add(isEmpty);
        }

        @Override
        protected View inflateView() {
            // Each row is a bare TextView and bindData draws nothing, so only positions matter.
            return new TextView(getContext());
        }

        @Override
        protected NdListItemHolder initHolder(View contentView) {
            NdListItemHolder holder = new NdListItemHolder() {
                @Override
                public void initView(View contentView) {
                }
            };
            // applyClick routes the row's click back to this adapter's onItemClick, so a recycled
            // row reports the position it was last bound to.
            holder.applyClick(contentView, this);
            return holder;
        }

        @Override
        protected void bindData(int position, Object data, NdListItemHolder holder) {
        }

        @Override
        protected void unbindData(NdListItemHolder holder) {
        }

        @Override
        public void onItemClick(int position) {
            clicked.add(position);
        }
    }

    @Test
    public void paginationLoadsOnePageAtATimeUntilAnEmptyPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PagedAdapter adapter = new PagedAdapter(activity);
        // startLoad requests page 1.
        adapter.startLoad();
        adapter.loadNextPage(); // ignored: page 1 is still loading
        assertEquals(Arrays.asList(1), adapter.requested);

        // The reply adds two items and ends the loading state, so the next loadNextPage can ask
        // for page 2.
        adapter.onReceiveSuccess(Arrays.asList("a", "b"));
        assertEquals(2, adapter.getCount());
        adapter.loadNextPage();
        adapter.onReceiveSuccess(Arrays.asList("c", "d"));
        adapter.loadNextPage();
        adapter.onReceiveSuccess(new ArrayList<>());
        adapter.loadNextPage(); // the empty page ended the paging
        assertEquals(Arrays.asList(1, 2, 3), adapter.requested);
        // Four items, two each from pages 1 and 2; the empty page added none.
        assertEquals(4, adapter.getCount());
        assertEquals("c", adapter.getItem(2));
        // One value per reply. The empty third page still reports false because the list already
        // holds items.
        assertEquals(Arrays.asList(false, false, false), adapter.emptyStates);

        // A row reports the position it shows now, also after being recycled.
        View row = adapter.getView(0, null, null);
        // The row made for position 0 is passed back as the convertView for position 3, and its
        // click must report 3.
        adapter.getView(3, row, null).performClick();
        assertEquals(Arrays.asList(3), adapter.clicked);

        // A failed first page shows the empty state and asks no more.
        adapter.startLoad();
        // startLoad starts over at page 1. The failed reply leaves the list empty, so onEmptyView
        // gets true.
        adapter.onReceiveFail();
        adapter.loadNextPage();
        // The loadNextPage after the failure asked for nothing, so page 1 stays the last request.
        assertEquals(Arrays.asList(1, 2, 3, 1), adapter.requested);
        assertEquals(Boolean.TRUE, adapter.emptyStates.get(adapter.emptyStates.size() - 1));
    }

    @Test
    public void amazingListViewAsksForTheNextPageWhenItsEndIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed 480x800 size fits both rows of the first page, so the end of the list is on
        // screen once laid out.
        AmazingListView list = new AmazingListView(activity);
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 800));
        PagedAdapter adapter = new PagedAdapter(activity);
        list.setAdapter(adapter);
        adapter.startLoad();
        adapter.onReceiveSuccess(Arrays.asList("a", "b"));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Lets work queued during measure and layout run before the requests are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(1, 2), adapter.requested);
    }
}
