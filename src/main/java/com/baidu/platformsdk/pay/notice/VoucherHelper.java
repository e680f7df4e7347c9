/*
 * Queries activity configuration through ActivityConfigLoader and applies it to the cashier's
 * channel list. Activity id "1" turns on the stored show-voucher flag. Activity id "2", when its
 * dates pass the validity check, sets type 99 on each supported channel whose name appears in its
 * channel id list. checkVouchers forwards to queryAndMark, which reports Integer.MIN_VALUE when
 * there are no channels or the query fails, and 0 once marking is done. isVoucherEnabled reads the
 * flag back from DeviceIdStore.
 */
package com.baidu.platformsdk.pay.notice;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.widget.activity.ActivityConfigLoader;
import com.baidu.platformsdk.pay.widget.activity.ActivityInfo;
import com.baidu.platformsdk.pay.widget.activity.ActivityList;
import com.baidu.platformsdk.pay.widget.activity.ChannelIdList;
import com.baidu.platformsdk.protocol.ServerClock;
import com.baidu.platformsdk.utils.DateUtils;
import com.baidu.platformsdk.utils.DeviceIdStore;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动配置辅助类。查询活动配置，并标记活动涉及的支付渠道。
 *
 */
public class VoucherHelper {

  /**
   * One loader per helper, used for every query this instance makes.
   */
  private ActivityConfigLoader voucherApi = new ActivityConfigLoader();

  private void setShowVoucher(Context context, boolean show) {
    DeviceIdStore.setShowVoucher(context, show);
  }

  /**
   * 检查活动有效期，并将活动列出的渠道类型设为 99。
   */
  private void markUsedVouchers(PayFlowCenter payContext, ActivityInfo info,
      List<ChannelInfo> supportedChannels) {
    if (info == null) {
      return;
    }

    // Expired or out-of-range activities leave the channels untouched.
    if (!isWithinValidity(info)) {
      return;
    }

    String channelInfo = info.getInfo();

    if (channelInfo == null || JSONObject.NULL.equals(channelInfo)) {
      return;
    }

    // The channel ids come from parsing the activity's info string.
    ChannelIdList list = new ChannelIdList(channelInfo);

    if (list.getChannelIds() == null || list.getChannelIds().isEmpty()) {
      return;
    }

    // Every listed id is compared with every channel name, so each matching channel is set to 99;
    // a repeated id sets the same value again.
    for (String id : list.getChannelIds()) {
      for (ChannelInfo channel : supportedChannels) {
        if (id.equals(channel.getName())) {
          channel.setType(99);
        }
      }
    }
  }

  /**
   * 查询活动配置并标记相关渠道，完成后回调。
   */
  private void queryAndMark(final List<ChannelInfo> supportedChannels,
      final PayFlowCenter payContext, final ICallback<?> callback) {
    // With no channels, the callback gets Integer.MIN_VALUE and no request is made.
    if (supportedChannels == null || supportedChannels.isEmpty()) {
      if (callback != null) {
        CallbackAdapter.wrap(callback).onCallback(Integer.MIN_VALUE, null, null);
      }

      return;
    }

    voucherApi.load(payContext.getContext(), new ICallback() {

      @Override
      public void onCallback(int resultCode, String resultMsg, Object result) {
        ActivityList obj = (ActivityList) result;
        // The flag is reset before the scan, so an answer without activity id "1", or a failed
        // one, leaves vouchers switched off.
        setShowVoucher(payContext.getContext(), false);
        if (resultCode == 0 && obj != null && obj.getActivities() != null) {
          for (ActivityInfo activity : obj.getActivities()) {
            if (activity.getId().equals("1")) {
              setShowVoucher(payContext.getContext(), true);
            } else if (activity.getId().equals("2")) {
              markUsedVouchers(payContext, activity, supportedChannels);
            }
          }

          if (callback != null) {
            // Success is reported only after every activity in the answer has been processed.
            CallbackAdapter.wrap(callback).onCallback(0, null, null);
          }
        } else {
          if (callback != null) {
            CallbackAdapter.wrap(callback).onCallback(Integer.MIN_VALUE, null, null);
          }
        }
      }
    });
  }

  public static boolean isVoucherEnabled(Context context) {
    return DeviceIdStore.isShowVoucher(context);
  }

  private boolean isWithinValidity(ActivityInfo activity) {
    // Dates are checked only when isExpired is true; otherwise the activity counts as valid.
    if (activity.isExpired()) {
      // Patch the time
      if (TextUtils.isEmpty(activity.getBeginTime())) {
        // A missing begin or end time is filled in from ServerClock.currentTime with a fixed
        // offset before and after it, and written back into the activity.
        activity.setBeginTime(DateUtils.format(DateUtils.toDate(ServerClock.currentTime() - 1112096768L),
            "yyyy-MM-dd HH:mm:ss"));
      }

      if (TextUtils.isEmpty(activity.getEndTime())) {
        activity.setEndTime(DateUtils.format(DateUtils.toDate(ServerClock.currentTime() + 1112096768L),
            "yyyy-MM-dd HH:mm:ss"));
      }

      // Do real check validity period
      Date begin = DateUtils.parse(activity.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
      Date end = DateUtils.parse(activity.getEndTime(), "yyyy-MM-dd HH:mm:ss");
      Date now = new Date();

      // Both limits are exclusive, and the comparison uses device time from new Date rather than
      // ServerClock.
      return now.after(begin) && now.before(end);
    } else {
      return true;
    }
  }

  /**
   * 查询活动配置并标记支持的渠道列表中参与活动的渠道。
   */
  public void checkVouchers(PayFlowCenter payContext, List<ChannelInfo> supportedChannels,
      ICallback<?> callback) {
    // The callback receives 0 after marking, or Integer.MIN_VALUE on empty input or a failed
    // query.
    queryAndMark(supportedChannels, payContext, callback);
  }
}
