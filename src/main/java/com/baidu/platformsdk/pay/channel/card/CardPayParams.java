/*
 * Holds one card channel's settings: its name, the allowed amounts, and the allowed lengths of the
 * card number and password, each kept as a list.
 */
package com.baidu.platformsdk.pay.channel.card;

import java.util.ArrayList;
import java.util.List;

public class CardPayParams {

	private String channelName;
	/**
	 * The lists start empty rather than null; each setter replaces its list with the given one,
	 * including null.
	 */
	private List<Long> amounts = new ArrayList<Long>();
	private List<Integer> cardNumberLengths = new ArrayList<Integer>(1);
	private List<Integer> cardPwdLengths = new ArrayList<Integer>(1);

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setAmounts(List<Long> amounts) {
		this.amounts = amounts;
	}

	public List<Long> getAmounts() {
		return amounts;
	}

	public void setCardNumberLengths(List<Integer> cardNumberLengths) {
		this.cardNumberLengths = cardNumberLengths;
	}

	public List<Integer> getCardNumberLengths() {
		return cardNumberLengths;
	}

	public void setCardPwdLengths(List<Integer> cardPwdLengths) {
		this.cardPwdLengths = cardPwdLengths;
	}

	public List<Integer> getCardPwdLengths() {
		return cardPwdLengths;
	}

}
