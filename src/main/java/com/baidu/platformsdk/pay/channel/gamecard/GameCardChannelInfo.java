/*
 * Holds one game card channel's settings: its name, selectable face values, allowed card number
 * and password lengths, and discount. The lists start empty, but the setters store the given list
 * reference itself, so a caller's later changes show through and null is accepted.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import java.util.ArrayList;
import java.util.List;

public class GameCardChannelInfo {
	private String channelName;
	//## 面值列表 ##
	private List<Long> moneyList = new ArrayList<Long>();

	//## 要求的卡号长度 ##
	private List<Integer> cardNumberLengths = new ArrayList<Integer>(1);

	//## 卡密长度 ##
	private List<Integer> cardPwdLengths = new ArrayList<Integer>(1);

	/**
	 * Stored as given; nothing here checks its range.
	 */
	private double discount;

	public String getChannelName() {
		return channelName;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setCardNumberLengths(List<Integer> cardNumberLengths) {
		this.cardNumberLengths = cardNumberLengths;
	}

	public double getDiscount() {
		return discount;
	}

	public void setCardPwdLengths(List<Integer> cardPwdLengths) {
		this.cardPwdLengths = cardPwdLengths;
	}

	public List<Integer> getCardNumberLengths() {
		return cardNumberLengths;
	}

	public void setMoneyList(List<Long> moneyList) {
		this.moneyList = moneyList;
	}

	public List<Integer> getCardPwdLengths() {
		return cardPwdLengths;
	}

	public List<Long> getMoneyList() {
		return moneyList;
	}
}
