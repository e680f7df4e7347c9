/*
 * Collects the notice entries shown on the pay pages from two asynchronous requests started by
 * loadNotices. Announcement results are added at the end of the list. Activity results are used
 * only on result code 0: they are put at the front, and their activity info is merged into the pay
 * context's PayActionList. The list is created in the constructor and never reassigned, so
 * getNotices always returns the same instance.
 */
package com.baidu.platformsdk.pay.notice;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.PayRequests;
import com.baidu.platformsdk.message.Tag;
import com.baidu.platformsdk.message.TagManager;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.model.PayActionList;
import com.baidu.platformsdk.pay.order.ActivityItem;
import com.baidu.platformsdk.pay.order.ActivityListResult;
import com.baidu.platformsdk.pay.order.OrderSerialPair;

import java.util.ArrayList;
import java.util.List;

public class NoticeLoader {

  private PayFlowCenter payContext;
  /**
   * Emptied by clearNotices and kept, so a request answered after it and the live marquee adapter
   * still find a list.
   */
  private List<OrderSerialPair> notices = null;

  public NoticeLoader(PayFlowCenter payContext) {
    this.payContext = payContext;
    this.notices = new ArrayList<>();
  }

  /**
   * Creates a PayActionList in the pay context when there is none, so merge always has a target;
   * null options change nothing.
   */
  private void dispatchEvent(PayActionList options) {
    if (options == null) {
      return;
    }

    if (payContext.getPayInfo() == null) {
      payContext.setPayInfo(new PayActionList());
    }

    payContext.getPayInfo().merge(options);
  }

  private void addNotices(List<OrderSerialPair> serials) {
    if (serials != null && !serials.isEmpty()) {
      // The announcement callback passes its result through without checking the result code; a
      // null or empty batch adds nothing.
      notices.addAll(serials);
      // Each non-empty batch tells the pay pages (page index 9999) to refresh their notices.
      payContext.finishWithCode(9999);
    }
  }

  private void addNoticesFirst(List<ActivityItem> serials) {
    if (serials != null && !serials.isEmpty()) {
      // Inserting at index 0 places this load's activities ahead of every entry already in the
      // list, whichever request answers first. A non-empty batch also reports tag 40 at once.
      notices.addAll(0, serials);
      payContext.finishWithCode(9999);
      TagManager.reportNow(payContext.getContext(), Tag.obtain(40));
    }
  }

  public List<OrderSerialPair> getNotices() {
    return notices;
  }

  public boolean hasNotices() {
    return notices != null && !notices.isEmpty();
  }

  public void loadNotices() {
    PayRequests.queryAnnouncements(payContext.getContext(), new ICallback() {
      @Override
      public void onCallback(int resultCode, String resultMsg, Object result) {
        addNotices((List<OrderSerialPair>) result);
      }
    });

    // This request runs independently of the first one, so the two callbacks can arrive in either
    // order.
    PayRequests.queryActivities(payContext.getContext(), new ICallback() {
      @Override
      public void onCallback(int resultCode, String resultMsg, Object result) {
        ActivityListResult obj = (ActivityListResult) result;
        if (resultCode == 0 && obj != null) {
          addNoticesFirst(obj.getActivities());
          dispatchEvent(obj.getActivityInfo());
        }
      }
    });
  }

  public void clearNotices() {
    // Clears the list in place instead of replacing it, so holders of the instance see it empty.
    if (this.notices != null) {
      this.notices.clear();
    }
  }
}
