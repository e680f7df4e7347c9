/*
 * Loads the payment channels for one pay flow and prepares the lists the cashier shows.
 * loadChannels asks ChannelManager for a ChannelGroup asynchronously. On success, applyChannelData
 * filters the channels, builds displayChannels with the secondary channel first and hands that
 * list to VoucherHelper. On failure the host opens its result page with a message. The
 * PayFlowCenter host supplies the context, the order total and whether all channels are allowed.
 * reset clears the state for reuse.
 */
package com.baidu.platformsdk.pay.channellist;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.cashier.PayFlowCenter;
import com.baidu.platformsdk.pay.notice.VoucherHelper;
import com.baidu.platformsdk.pay.channel.ChannelGroup;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.channel.ChannelManager;
import com.baidu.platformsdk.pay.model.StatusCodes;
import com.baidu.platform.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelSelector {

	private PayFlowCenter host;
	private ChannelInfo primaryChannel;
	private ChannelInfo secondaryChannel;
	private List<ChannelInfo> channels;
	private List<ChannelInfo> displayChannels;

	public ChannelSelector(PayFlowCenter host) {
		this.host = host;
	}

	/**
	 * The group's secondary channel is stored unfiltered as primaryChannel, while the group's
	 * primary channel passes filterChannel and becomes secondaryChannel. Unless all channels are
	 * allowed and the voucher feature is on, a surviving secondaryChannel is moved to the front of
	 * the ordinary list and cleared. For example, if all channels are allowed but vouchers are
	 * disabled, it is shown as the first normal row.
	 */
	private void applyChannelData(ChannelGroup data) {
		setPrimaryChannel(data.getSecondaryChannel());
		setSecondaryChannel(filterChannel(data.getPrimaryChannel()));
		setChannels(filterChannels(data.getChannels()));
		if (!(host.allowsAllChannels() && this.isFeatureEnabled())
				&& this.getSecondaryChannel() != null) {
			this.getChannels().add(0, this.getSecondaryChannel());
			this.setSecondaryChannel(null);
		}

		// Must run before submitChannels, because submitChannels reads displayChannels.
		rebuildDisplayList();
		submitChannels();
	}

	private List<ChannelInfo> filterChannels(List<ChannelInfo> input) {
		if (input == null) {
			return null;
		}

		List<ChannelInfo> results = new ArrayList<ChannelInfo>();

		ChannelInfo info;
		for (int i = 0; i < input.size(); i++) {
			info = input.get(i);
			// A channel is dropped when the host restricts channels and it is a game-card channel.
			// It is also dropped when ChannelManager reports no product at least as large as the
			// order total in cents. Surviving channels keep their input order in a new list.
			if (!(!host.allowsAllChannels()
					&& ChannelManager.isGameCardChannel(host.getContext(), info))) {
				if (ChannelManager.hasProductAtLeast(host.getContext(), info,
						host.getGuard().getTotalPriceCent())) {
					results.add(info);
				}
			}
		}

		return results;
	}

	/**
	 * Applies the same rule as filterChannels to a single channel, returning null when the channel
	 * is excluded or was already null.
	 */
	private ChannelInfo filterChannel(ChannelInfo input) {
		if (input == null) {
			return null;
		}
		if (!host.allowsAllChannels()
				&& ChannelManager.isGameCardChannel(host.getContext(), input)) {
			return null;
		}
		else if (ChannelManager.hasProductAtLeast(host.getContext(), input,
				host.getGuard().getTotalPriceCent())) {
			return input;
		}

		return null;
	}

	private void rebuildDisplayList() {
		// The list is rebuilt as a new object on every call, so it is never null afterwards even
		// when both sources are empty.
		displayChannels = new ArrayList<ChannelInfo>();
		if (this.getSecondaryChannel() != null) {
			this.displayChannels.add(this.getSecondaryChannel());
		}

		if (this.getChannels() != null && !this.getChannels().isEmpty()) {
			this.displayChannels.addAll(this.getChannels());
		}
	}
	
	private void closeHost() {
		host.cancelPay();
	}
	
	private void submitChannels() {
		VoucherHelper voucherHelper = new VoucherHelper();
		voucherHelper.checkVouchers(host, this.getDisplayChannels(),
				new ICallback() {

					@Override
					public void onCallback(int resultCode, String resultDesc,
							Object extraData) {
						// The result code and description are ignored: any report from the voucher
						// check ends the pay flow through host.cancelPay().
						closeHost();
					}
				});
	}

	public void loadChannels() {
		ChannelManager.loadChannels(host.getContext(), new ICallback<ChannelGroup>() {

			@Override
			public void onCallback(int resultCode, String resultDesc,
					ChannelGroup data) {
				// 0 means the channel list was fetched. Any other code is treated as failure.
				if (resultCode == 0) {
					applyChannelData(data);
				} else {
					// Cancel codes open the page with an empty message. Every other failure code
					// shows the localized "channel fetch failed" tip.
					host.openSuccessPage(StatusCodes
							.isCancelCode(resultCode) ? ""
									: ResourceUtil
											.getString(host
													.getContext(),
													"bdp_paycenter_tips_paychannel_get_fail"));
					
				}
			}
		});
	}

	public void setChannels(List<ChannelInfo> channels) {
		this.channels = channels;
	}

	public void setPrimaryChannel(ChannelInfo channel) {
		primaryChannel = channel;
	}

	public void setSecondaryChannel(ChannelInfo channel) {
		secondaryChannel = channel;
	}

	/**
	 * True only if all channels are allowed, a secondary channel exists and vouchers are enabled.
	 * After applyChannelData, a non-null secondary already implies the other two held at that
	 * time.
	 */
	public boolean hasUsableSecondary() {
		if (!host.allowsAllChannels()
				|| this.getSecondaryChannel() == null) {
			return false;
		}

		return isFeatureEnabled();
	}

	public boolean isFeatureEnabled() {
		return VoucherHelper.isVoucherEnabled(host.getContext());
	}

	public ChannelInfo getPrimaryChannel() {
		return primaryChannel;
	}

	public ChannelInfo getSecondaryChannel() {
		return secondaryChannel;
	}

	public List<ChannelInfo> getChannels() {
		return channels;
	}

	public List<ChannelInfo> getDisplayChannels() {
		return displayChannels;
	}

	/**
	 * The lists are cleared before their references are dropped, so any holder of the same list
	 * object, such as ChannelListView, sees it empty.
	 */
	public void reset() {
		primaryChannel = null;
		secondaryChannel = null;
		if (channels != null) {
			channels.clear();
			channels = null;
		}
		if (displayChannels != null) {
			displayChannels.clear();
			displayChannels = null;
		}
	}
}
