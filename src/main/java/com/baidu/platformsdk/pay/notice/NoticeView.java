/*
 * Shows the pay-page notice strip. It inflates a layout, places a MarqueeTextView in the content
 * container and feeds it from the NoticeLoader stored in the static dataLoader field. The
 * marquee's adapter reads titles and links from the loader's live list on every call. Tapping an
 * entry that has a link opens it in WebActivity, with a toast if that throws. updateVisibility
 * rebuilds the marquee when the loader has notices and hides the view otherwise, and detaching
 * from the window stops the scrolling.
 */
package com.baidu.platformsdk.pay.notice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.pay.order.OrderSerialPair;
import com.baidu.platform.resource.ToastUtils;

import java.util.List;

/**
 * 公告通知视图。
 *
 */
public class NoticeView extends LinearLayout {

  private LinearLayout container;

  /**
   * Static, so each new NoticeView replaces it and every instance reads the loader passed most
   * recently.
   */
  public static NoticeLoader dataLoader;
  private MarqueeTextView noticeList = null;

  public NoticeView(Context context, NoticeLoader dataSrc) {
    super(context);

    dataLoader = dataSrc;
    initLayout();
  }

  private void initLayout() {
    LayoutInflater mInflater = LayoutInflater.from(getContext());
    View view = mInflater.inflate(
        ResourceUtil.getLayoutId(getContext(), "bdp_paycenter_layout_activity_notices"), null);

    addView(view, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));

    bindContainer();
    // This hides the inflated child, not this layout itself, when the loader is empty at
    // construction time.
    view.setVisibility(dataLoader.hasNotices() ? VISIBLE : GONE);
  }

  private void bindContainer() {
    container = (LinearLayout) findViewById(
        ResourceUtil.getViewId(getContext(), "bdp_paycenter_layout_notice_content"));
    refreshNotices();
  }

  /**
   * An empty or null list returns early and leaves any current marquee untouched.
   */
  private void refreshNotices() {
    List<OrderSerialPair> data = dataLoader.getNotices();
    if (data == null || data.isEmpty()) {
      return;
    }

    // 刷新时若已存在列表，先停止并清除
    if (noticeList != null) {
      // The old marquee is stopped before it is dropped, so it does not go on scrolling once it is
      // removed.
      noticeList.stopScroll();
      noticeList = null;
    }

    setupList();

    // Clearing the container first leaves only the new marquee in it.
    container.removeAllViews();
    container.addView(noticeList, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));

    // Scrolling starts only after the marquee has been added to the container.
    noticeList.scroll();
  }

  private void setupList() {
    noticeList = new MarqueeTextView(getContext());

    noticeList.setOnClickTextCallback(new MarqueeTextView.OnTextClickListener() {

      @Override
      public void onTextClick(int position, String link) {
        // Entries without a link do nothing when tapped.
        if (TextUtils.isEmpty(link)) {
          return;
        }

        // Any exception while opening the page becomes a short toast instead of reaching the
        // caller.
        try {
          WebActivity.show(
              getContext(),
              ResourceUtil.getString(getContext(), "bdp_paycenter_payment_notice"),
              link);
        } catch (Exception e) {
          ToastUtils.showShort(getContext(), ResourceUtil.getString(getContext(),
              "bdp_paycenter_tips_cannot_open_webapp"));
        }
      }
    });

    noticeList.setAdapter(new NoticeAdapter() {
      @Override
      public int getCount() {
        // The adapter reads the live list from the loader.
        return dataLoader.getNotices().size();
      }

      @Override
      public String getLink(int index) {
        // In each OrderSerialPair, the value is used as the link and the key as the title.
        return dataLoader.getNotices().get(index).getValue();
      }

      @Override
      public String getTitle(int index) {
        return dataLoader.getNotices().get(index).getKey();
      }

      @Override
      public boolean hasLink(int index) {
        String url = getLink(index);
        return !TextUtils.isEmpty(url);
      }
    });
  }

  public void updateVisibility() {
    // Checks the loader each time, so notices that arrive later make the strip visible and rebuild
    // the marquee.
    if (dataLoader.hasNotices()) {
      setVisibility(VISIBLE);
      refreshNotices();
    } else {
      setVisibility(GONE);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (noticeList != null) {
      noticeList.stopScroll();
    }
  }

  /**
   * A boolean overload of setVisibility: true shows the view and false removes it from the layout.
   */
  public void setVisibility(boolean visible) {
    setVisibility(visible ? VISIBLE : GONE);
  }

}
