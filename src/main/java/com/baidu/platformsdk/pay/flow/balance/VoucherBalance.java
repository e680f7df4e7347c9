/*
 * Holds the voucher and balance amounts for one payment, all in cents, and works out what is left
 * to pay. configure stores the limit, balance, lists and flags. setSelectedVoucher or
 * calcRemaining sets usedAmount, and setAutoDeduct derives deduction from balance, usedAmount and
 * limit. Because deduction is stored, refreshAutoDeduct must be called after usedAmount changes,
 * or getPayableAmount uses a stale deduction.
 */
package com.baidu.platformsdk.pay.flow.balance;

import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.order.VoucherInfo;
import com.baidu.platformsdk.pay.order.PayRequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户账户余额信息。
 */
public class VoucherBalance {

	/**
	 * configure sets this to 100 when the account is not available and the limit is positive.
	 */
	public int percent = 0;
	/**
	 * usedAmount is the chosen voucher's amount in cents. getPayableAmount subtracts it from
	 * balance.
	 */
	public long balance,usedAmount;
	private long limit;

	private VoucherInfo selectedVoucher;

	private List<PayRequestParams> vouchers;
	// 是否自动选择代金券
	private boolean autoDeduct = false;
	// 实际代金券抵扣余额部分
	private long deduction = 0;

	private boolean locked, available, selected = false, itemsLoaded = false;

	/**
	 * configure replaces this list and calls isEmpty on it, so a null list must not be passed in.
	 */
	private List<VoucherInfo> voucherItems = new ArrayList<VoucherInfo>();


	private boolean hasLimit() {
		return limit > 0;
	}


	private boolean hasUsableVoucher() {
		return canDeduct() || hasVoucherItems() || hasVouchers();
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	/**
	 * 配置余额信息。
	 */
	public void configure(final long limit, final long balance,
			final List<VoucherInfo> voucherItems, final boolean locked,
			final boolean available, List<PayRequestParams> vouchers) {
		this.limit = limit;
		this.balance = balance;
		this.voucherItems = voucherItems;
		this.vouchers = vouchers;
		this.locked = locked;
		this.available = available;

		// For example, with available false and limit 500, percent becomes 100. The same case
		// makes isBalanceOnly true.
		if (!available && limit > 0) {
			setPercent(100);
		}

		// itemsLoaded is only ever set to true, so it stays true if configure is later called
		// again with an empty list.
		if (!this.voucherItems.isEmpty()) {
			itemsLoaded = true;
		}
	}


	public void setSelectedVoucher(VoucherInfo selectedVoucher) {
		this.selectedVoucher = selectedVoucher;
        // deduction is not recomputed here, so callers need refreshAutoDeduct afterwards.
        if (selectedVoucher != null) {
			usedAmount = MoneyUtils.doubleToCents(selectedVoucher.getAmount());
		} else {
			usedAmount = 0;
		}
	}

	public void setAutoDeduct(boolean selected) {
		autoDeduct = selected;
		if (!autoDeduct)
			this.deduction = 0;
		else {
			// For example, balance 1000, usedAmount 300 and limit 500 give min(700, 500) = 500.
			// With balance 300 and usedAmount 300 the deduction is 0.
			this.deduction = balance > usedAmount ? Math.min(balance
					- usedAmount, limit) : 0;
		}
	}

	public boolean hasItems() {
		return itemsLoaded;
	}

	public long calcRemaining(final VoucherInfo voucher) {
		// This overwrites usedAmount without changing selectedVoucher or deduction. The result can
		// be negative: balance 500 with a voucher of 800 returns -300.
		usedAmount = MoneyUtils.doubleToCents(voucher.getAmount());

		// 没有余额或代金券支付
		if (usedAmount == 0 || balance == 0)
			return 0;

		return balance - usedAmount;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public VoucherInfo getSelectedVoucher() {
		return this.selectedVoucher;
	}

	public long getRemainingBalance() {
		// This is negative whenever the limit is larger than the balance.
		return balance - limit;
	}

	public boolean canDeduct() {
		return available && hasLimit() && !locked;
	}

	public boolean hasVoucherItems() {
		if (!available)
			return false;
		if (locked)
			return false;
		return voucherItems != null && !voucherItems.isEmpty();
	}


	public boolean hasVouchers() {
		if (!available)
			return false;
		if (locked)
			return false;
		return vouchers != null && !vouchers.isEmpty();
	}



	public List<VoucherInfo> getVoucherItems() {
		return voucherItems;
	}

	public boolean canUseVoucher() {
		// Works out to: available, not locked, and either a positive limit or a non-empty list.
		return available && hasUsableVoucher();
	}

	public boolean isBalanceOnly() {
		return hasLimit() && !available;
	}

	public boolean isAutoDeduct() {
		return autoDeduct;
	}

	public void refreshAutoDeduct() {
		setAutoDeduct(isAutoDeduct());
	}

	public long getDeduction() {
		return deduction;
	}


	public long getPayableAmount() {
		// For example, balance 1000, used 300 and deduction 500 leave 200. With used 800 the
		// result would be -300, which is returned as 0.
		long left = balance - usedAmount - getDeduction();
		return left > 0 ? left : 0;
	}

	public long getLimit() {
		return limit;
	}
}
