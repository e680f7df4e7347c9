/*
 * Builds the cashier's voucher-picking list: it inflates a layout holding a ListView and an
 * empty-state panel, fills the list from the VoucherBalance source, and draws each row through an
 * inner adapter that reuses views with a holder. Tapping a row toggles the choice. A row whose
 * notice is "1" is ignored, tapping the voucher the source already holds clears the choice, and
 * any other row becomes the choice; each change redraws the list and reaches the listener's
 * onVoucherChosen. setSelectedVoucher keeps the local selectedVoucher and the source's selection
 * in step. ensureSelectedVoucher fills an empty choice with a default worked out from the source's
 * balances, and refreshSelection scrolls back to the chosen row.
 */
package com.baidu.platformsdk.pay.flow.balance;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.host.BaseController;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.pay.cashier.CashierPage;
import com.baidu.platformsdk.pay.order.VoucherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券选择界面视图。
 *
 */
public class VoucherListView implements View.OnClickListener {

  /**
   * 代金券列表项数据持有。
   */
  private class VoucherViewHolder {
    /**
     * Each view here is looked up once, when a row is first inflated, and then reused for recycled
     * rows, so getView never has to search a recycled view again.
     */
    TextView expireEndText;
    CheckBox checkBox;
    TextView nameText;
    TextView diffConditionText;
    TextView expireText;
    RelativeLayout background;
    TextView titleText;
    TextView yuanText;
    TextView zheText;
    TextView desText;
    TextView platformFlag;
  }

  /**
   * 代金券适配器，使用 ViewHolder 复用列表项视图。
   */
  private class VoucherAdapter extends BaseAdapter {

    /**
     * Reads the outer vouchers field, so the adapter follows whatever list that field points at;
     * an index outside 0..size-1 throws from List.get.
     */
    public VoucherInfo getVoucherAt(int index) {
      return vouchers.get(index);
    }

    @Override
    public int getCount() {
      return vouchers.size();
    }

    @Override
    public Object getItem(int position) {
      return getVoucherAt(position);
    }

    @Override
    public long getItemId(int position) {
      // Positions double as row ids, so ids are not stable when the list changes.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      VoucherViewHolder holder;

      // A null convertView means the ListView has no recycled row to offer, so a new row is
      // inflated and its holder is built and stored as the view's tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(
            ResourceUtil.getLayoutId(context, "bdp_paycenter_view_voucher_item_new"), null);

        holder = new VoucherViewHolder();
        holder.nameText = (TextView) convertView.findViewById(
            ResourceUtil.getViewId(context, "bdp_pay_voucher_name"));
        holder.expireText = (TextView) convertView.findViewById(
            ResourceUtil.getViewId(context, "bdp_pay_voucher_expire"));
        holder.checkBox = (CheckBox) convertView.findViewById(
            ResourceUtil.getViewId(context, "bdp_voucher_check"));
        holder.background = (RelativeLayout) convertView.findViewById(
            ResourceUtil.getViewId(context, "rl_voucher_bg"));
        holder.titleText = (TextView) convertView.findViewById(
            ResourceUtil.getViewId(context, "bdp_pay_voucher_title"));
        holder.yuanText = (TextView) convertView.findViewById(
            ResourceUtil.getViewId(context, "bdp_pay_voucher_yuan"));
        holder.zheText = (TextView) convertView.findViewById(
            ResourceUtil.getViewId(context, "bdp_pay_voucher_zhe"));
        holder.desText = (TextView) convertView.findViewById(
            ResourceUtil.getViewId(context, "bdp_pay_voucher_des"));
        holder.expireEndText = (TextView) convertView.findViewById(
            ResourceUtil.getViewId(context, "bdp_pay_voucher_expire_end"));
        holder.diffConditionText = (TextView) convertView.findViewById(
            ResourceUtil.getViewId(context, "bdp_pay_voucher_diffConditionMoney"));
        holder.platformFlag = (TextView) convertView.findViewById(
            ResourceUtil.getViewId(context, "is_platform"));

        convertView.setTag(holder);
      } else {
        // A recycled row already carries the holder set in the branch above, so only the data
        // binding below runs again.
        holder = (VoucherViewHolder) convertView.getTag();
      }

      VoucherInfo item = vouchers.get(position);

      // The main text shows the amount for Balance_Voucher and for every type not listed; only
      // DisCount_Voucher shows getCode instead.
      if (item.getType() == VoucherInfo.VoucherType.Balance_Voucher) {
        holder.nameText.setText(String.valueOf(item.getAmount()));
      } else if (item.getType() == VoucherInfo.VoucherType.DisCount_Voucher) {
        holder.nameText.setText("" + item.getCode());
      } else {
        holder.nameText.setText(String.valueOf(item.getAmount()));
      }

      VoucherInfo.VoucherType type = item.getType();
      String title = item.getCondition();

      // The coin voucher type always gets a fixed title. Otherwise a non-empty condition becomes
      // the title, and the kudian string is put in front when getExpiry is exactly "15".
      if (type == VoucherInfo.VoucherType.Baidu_coin_Voucher) {
        holder.titleText.setText(ResourceUtil.getString(context, "bdp_paycenter_baidu_balance_card"));
      } else if (!TextUtils.isEmpty(title)) {
        if ("15".equals(item.getExpiry())) {
          holder.titleText.setText(
              ResourceUtil.getString(context, "bdp_paycenter_str_kudian") + title);
        } else {
          holder.titleText.setText(title);
        }
      }

      // The description line is removed from the layout (GONE) when it is empty and for the coin
      // voucher type.
      if (TextUtils.isEmpty(item.getDescription())
          || type == VoucherInfo.VoucherType.Baidu_coin_Voucher) {
        holder.desText.setVisibility(View.GONE);
      } else {
        holder.desText.setVisibility(View.VISIBLE);
        holder.desText.setText(item.getDescription());
      }

      if (TextUtils.isEmpty(item.getTitle())
          || type == VoucherInfo.VoucherType.Baidu_coin_Voucher) {
        holder.expireText.setVisibility(View.GONE);
      } else {
        holder.expireText.setVisibility(View.VISIBLE);
        // getTitle fills the placeholder of the bdp_paycenter_voucher_expire string resource.
        holder.expireText.setText(context.getString(
            ResourceUtil.getStringId(context, "bdp_paycenter_voucher_expire"), item.getTitle()));
      }

      // A rule of "0" hides the end-of-expiry marker and a rule of "1" shows it.
      if ("0".equals(item.getRule()) || type == VoucherInfo.VoucherType.Baidu_coin_Voucher) {
        holder.expireEndText.setVisibility(View.GONE);
      } else if ("1".equals(item.getRule())) {
        holder.expireEndText.setVisibility(View.VISIBLE);
      }

      String conditionMoney = item.getUsage();

      // A usage amount of null, empty or "0" hides the condition line. For example, a usage of
      // "50" is put into the placeholder of the format resource.
      if (TextUtils.isEmpty(conditionMoney) || conditionMoney.equals("0")
          || type == VoucherInfo.VoucherType.Baidu_coin_Voucher) {
        holder.diffConditionText.setVisibility(View.GONE);
      } else {
        holder.diffConditionText.setVisibility(View.VISIBLE);
        holder.diffConditionText.setText(String.format(ResourceUtil.getString(context,
            "bdp_paycenter_diffconditionmoney"), conditionMoney));
      }

      // This compares by reference, so only the exact instance held in selectedVoucher is ticked,
      // while the click handler compares with equals.
      if (item == getSelectedVoucher()) {
        holder.checkBox.setChecked(true);
      } else {
        holder.checkBox.setChecked(false);
      }

      // Rows with notice "1" get the disabled background and an INVISIBLE checkbox, which keeps
      // the row's layout space. The click handler refuses the same rows. The coin voucher type
      // never gets this treatment.
      if ("1".equals(item.getNotice()) && type != VoucherInfo.VoucherType.Baidu_coin_Voucher) {
        holder.background.setBackgroundResource(
            ResourceUtil.getDrawableId(context, "bd_voucher_disable"));
        holder.checkBox.setVisibility(View.INVISIBLE);
      } else {
        if (item.getType() == VoucherInfo.VoucherType.DisCount_Voucher) {
          holder.background.setBackgroundResource(
              ResourceUtil.getDrawableId(context, "bd_voucher_two"));
        } else {
          holder.background.setBackgroundResource(
              ResourceUtil.getDrawableId(context, "bd_voucher_one"));
        }

        holder.checkBox.setVisibility(View.VISIBLE);
      }

      // Discount vouchers show the zhe unit label and all other types show yuan, so exactly one of
      // the two is visible.
      if (item.getType() == VoucherInfo.VoucherType.DisCount_Voucher) {
        holder.yuanText.setVisibility(View.GONE);
        holder.zheText.setVisibility(View.VISIBLE);
      } else {
        holder.yuanText.setVisibility(View.VISIBLE);
        holder.zheText.setVisibility(View.GONE);
      }

      applyVoucherStyle(holder, item);

      return convertView;
    }
  }

  /**
   * initViews replaces this with the source's list, and the adapter and the click handler both
   * read the field afterwards.
   */
  private List<VoucherInfo> vouchers = new ArrayList<>();
  /**
   * Local copy of the choice. The adapter's tick marks and ensureSelectedVoucher read it.
   */
  private VoucherInfo selectedVoucher;
  private CashierPage.SelectionListener listener;
  private VoucherBalance voucherSource;
  private VoucherAdapter adapter;
  private ListView listView;
  private View rootView;
  private LinearLayout emptyView;

  private BaseController host;
  private Context context;

  /**
   * The views are built at once, so host must already be able to give an application context.
   */
  public VoucherListView(BaseController host, VoucherBalance voucherSource,
      CashierPage.SelectionListener listener) {
    this.host = host;
    this.voucherSource = voucherSource;
    this.listener = listener;

    initViews();
  }

  private void initViews() {
    context = host.getAppContext();
    rootView = LayoutInflater.from(context).inflate(
        ResourceUtil.getLayoutId(context, "bdp_controller_voucher_list"), null);

    listView = (ListView) rootView.findViewById(ResourceUtil.getViewId(context, "bdp_lv_vocher"));

    // Must run before the adapter is attached, because getCount reads this field.
    vouchers = voucherSource.getVoucherItems();

    adapter = new VoucherAdapter();
    listView.setAdapter(adapter);

    emptyView = (LinearLayout) rootView.findViewById(
        ResourceUtil.getViewId(context, "bdp_vocher_package_nothing"));
    // The empty panel is shown only when the source gives no vouchers.
    emptyView.setVisibility(vouchers.isEmpty() ? View.VISIBLE : View.GONE);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (vouchers == null || vouchers.isEmpty()) {
          return;
        }

        VoucherInfo clickedVoucher = vouchers.get(position);

        if ("1".equals(clickedVoucher.getNotice())) {
          return; // not selectable
        }

        // The toggle test uses the source's selection rather than the local field, and compares
        // with equals.
        VoucherInfo current = voucherSource.getSelectedVoucher();

        // if current is selected, deselect and choose none.
        if (current != null && current.equals(clickedVoucher)) {
          setSelectedVoucher(null);
          // notifyDataSetChanged makes getView run again, so the tick moves to the new choice.
          adapter.notifyDataSetChanged();
          if (listener != null) {
            // The second argument is always null from this handler, for clearing and for choosing
            // alike.
            listener.onVoucherChosen(null, null);
          }
        } else {
          setSelectedVoucher(clickedVoucher);
          adapter.notifyDataSetChanged();
          if (listener != null) {
            listener.onVoucherChosen(getSelectedVoucher(), null);
          }
        }
      }
    });

    onDataChanged();
  }

  // === 数据处理 ===

  private void onDataChanged() {
  }

  /**
   * Returns null for an empty list. With no selection in the source, the first voucher is the
   * default unless its notice is "1". With a selection and items, the second voucher is weighed
   * against the balances, and fallbackVoucher (the first one) is used when it loses.
   */
  private VoucherInfo pickDefaultVoucher() {
    if (vouchers == null || vouchers.isEmpty()) {
      return null;
    }

    if (!voucherSource.isSelected()) {
      VoucherInfo chosen = firstVoucher(vouchers);

      if (chosen == null) {
        return fallbackVoucher();
      } else if (chosen.getNotice().equals("1")) {
        return null;
      } else {
        return chosen;
      }
    } else if (voucherSource.isSelected() && voucherSource.hasItems()) {
      // Index 1 is read here, so this branch needs at least two vouchers in the list.
      VoucherInfo chosen = vouchers.get(1);

      if (chosen == null) {
        return fallbackVoucher();
      } else if (chosen.getNotice().equals("1")) {
        return fallbackVoucher();
      }

      // Two signed remainders drive the choice below: the source's remaining balance and the
      // remainder the source computes for this voucher.
      long balanceRemaining = voucherSource.getRemainingBalance();
      long remaining = voucherSource.calcRemaining(chosen);

      // 按两个余额的正负组合决定是否使用该券
      if (balanceRemaining >= 0 && remaining >= 0) {
        // Both non-negative: a balance remainder of 5 against a voucher remainder of 3 keeps
        // chosen, while 2 against 3 falls back.
        if (balanceRemaining < remaining) {
          return fallbackVoucher();
        } else {
          return chosen;
        }
      } else if (balanceRemaining >= 0 && remaining < 0) {
        // A balance remainder of exactly 0 falls back, and any positive one keeps the voucher even
        // though the voucher's remainder is negative.
        if (balanceRemaining == 0) {
          return fallbackVoucher();
        } else {
          return chosen;
        }
      } else if (balanceRemaining < 0 && remaining >= 0) {
        // Only a voucher remainder of exactly 0 keeps the voucher when the balance remainder is
        // negative.
        if (remaining == 0) {
          return chosen;
        } else {
          return fallbackVoucher();
        }
      } else if (balanceRemaining < 0 && remaining < 0) {
        // Both negative: -5 against -2 keeps chosen, while -2 against -5 falls back, because -2 >
        // -5.
        if (balanceRemaining > remaining) {
          return fallbackVoucher();
        } else {
          return chosen;
        }
      }
    } else if (voucherSource.isSelected()) {
      // Selected but without items: the first voucher is returned.
      return fallbackVoucher();
    }

    return null;
  }

  private VoucherInfo firstVoucher(List<VoucherInfo> list) {
    // The first and fallback helpers both read index 0; they differ only in which list they are
    // given.
    return list.get(0);
  }

  private VoucherInfo fallbackVoucher() {
    return vouchers.get(0);
  }

  private void applyVoucherStyle(VoucherViewHolder holder, VoucherInfo voucher) {
    // The platform flag appears only when getSelected is true. Its shade and ARGB text colour
    // follow the same order used for the background: disabled first, then discount, then the rest.
    if (voucher.getSelected()) {
      holder.platformFlag.setVisibility(View.VISIBLE);

      if ("1".equals(voucher.getNotice())) {
        holder.platformFlag.setBackgroundResource(ResourceUtil.getDrawableId(context,
            "bd_voucher_platform_shade_g"));
        holder.platformFlag.setTextColor(0xfff7f7f7);
      } else if (voucher.getType() == VoucherInfo.VoucherType.DisCount_Voucher) {
        holder.platformFlag.setBackgroundResource(
            ResourceUtil.getDrawableId(context, "bd_voucher_platform_shade_y"));
        holder.platformFlag.setTextColor(0xffef7f3d);
      } else {
        holder.platformFlag.setBackgroundResource(
            ResourceUtil.getDrawableId(context, "bd_voucher_platform_shade"));
        holder.platformFlag.setTextColor(0xffffe8b2);
      }
    } else {
      holder.platformFlag.setVisibility(View.GONE);
    }
  }

  // === 视图管理 ===

  public View getRootView() {
    // Every call runs initViews again, so a new root is inflated and the list is re-read from the
    // source each time.
    initViews();
    return rootView;
  }

  public void setSelectedVoucher(VoucherInfo selectedVoucher) {
    // Also writes the choice to the source, because the click handler reads the source's
    // selection.
    this.selectedVoucher = selectedVoucher;
    voucherSource.setSelectedVoucher(selectedVoucher);
  }

  public VoucherInfo getSelectedVoucher() {
    return selectedVoucher;
  }

  // === 数据管理 ===

  public VoucherInfo ensureSelectedVoucher() {
    // The default is picked only while nothing is chosen. If pickDefaultVoucher returns null, the
    // next call tries again.
    if (selectedVoucher == null) {
      selectedVoucher = pickDefaultVoucher();
      setSelectedVoucher(selectedVoucher);
    }

    return selectedVoucher;
  }

  public void refreshSelection() {
    if (selectedVoucher != null) {
      // indexOf matches with equals and gives -1 when the choice is not in the list. The adapter
      // is set again before the ListView is scrolled to the row.
      int index = vouchers.indexOf(selectedVoucher);
      listView.setAdapter(adapter);
      listView.setSelection(index);
    }
  }

  // === 事件管理 ===

  @Override
  public void onClick(View v) {
  }
}
