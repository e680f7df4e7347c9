/*
 * Drives game card payment. It keeps only cards and face amounts whose discounted value covers the
 * amount due, and answers the landscape or portrait GameCardPayPanel's questions about them.
 * setPayAmount has to come before bindData, because bindData filters the products once, using
 * payAmount. When the panel calls selectOption, card mode first shows a confirmation dialog
 * comparing converted coins with the amount due; otherwise the listener is notified directly.
 * Entering with animation, or cancelling, ends the payment when data is bound, and otherwise shows
 * a channel error and goes back.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.host.ControllerStack;
import com.baidu.platformsdk.host.PageController;
import com.baidu.platformsdk.pay.channel.ChannelInfo;
import com.baidu.platformsdk.pay.channel.ChannelProduct;
import com.baidu.platformsdk.pay.model.MoneyUtils;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTips;
import com.baidu.platformsdk.pay.ui.PayCenterController;
import com.baidu.platformsdk.pay.ui.PayCenterExtendDialog;
import com.baidu.platform.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏点卡支付
 */
public class GameCardPayMode extends PayCenterController {

    /**
     * Kept parallel with cardAmounts: index i in both lists refers to the same card.
     */
    private List<ChannelProduct<?>> cardItems;//点卡列表
    private List<List<Long>> cardAmounts;//每个点卡對應的游戏币金额
    /**
     * The unfiltered product list from bindData; loadItems builds the two lists above from it.
     */
    private List<ChannelProduct<?>> sourceItems;
    private PayOrder exchange;//兑换比率等信息
    private long payAmount;// 需要支付金额
    private GameCardSelectListener listener;//点卡选择侦听器
    /**
     * Switches selectOption, findBestIndex, getBalanceText and getSelectTips between their
     * card-mode and normal behaviour.
     */
    private boolean cardMode;

    public GameCardPayMode(ControllerStack host) {
        super(host);
    }

    /**
     * 过滤覆盖价格的配置并返回
     */
    private List<Long> filterAmounts(ChannelProduct<?> item) {
        List<Long> amounts = new ArrayList<>();
        GameCardChannelInfo gameCardInfo = (GameCardChannelInfo) item.getPayload();
        List<Long> sourceAmounts = gameCardInfo.getMoneyList();
        for (int index = 0; index < sourceAmounts.size(); index++) {
            // A face amount is kept only if, after the discount, it still covers payAmount. For
            // example, amounts 1000 and 5000 with discount 0.9 and payAmount 4000 give 900, which
            // is dropped, and 4500, which is kept.
            if (sourceAmounts.get(index) * gameCardInfo.getDiscount() >= payAmount) {//过滤覆盖价格的配置
                amounts.add(sourceAmounts.get(index));
            }
        }
        return amounts;
    }

    /**
     * 将集合转换为long数组
     */
    private long[] toLongArray(List<Long> src) {
        // A null list yields an empty array, so findBestIndex then returns -1.
        if (src == null) return new long[0];
        long[] dst = new long[src.size()];
        for (int i = 0; i < src.size(); i++) {
            dst[i] = src.get(i);
        }
        return dst;
    }

    /**
     * 读取指定索引的标准金额
     */
    private long getAmountAt(int cardIndex, int index) {
        List<Long> amounts = cardAmounts.get(cardIndex);
        // A missing list or an index past its end yields 0, which isEnough accepts only when
        // payAmount is zero or less.
        if (amounts == null || index >= amounts.size()) return 0;
        return amounts.get(index);
    }

    /**
     * 显示游戏币兑换提示对话框
     */
    private void showOption(final int cardIndex, final int index, final String coinLabel, final String money) {
        final long cardAmount = getAmountAt(cardIndex, index);//获取点卡金额
        //按钮监听器
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissExtendDialog();
                dispatchSelection(cardIndex, index, coinLabel, money);
            }
        };
        //按钮监听器
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissExtendDialog();
            }
        };
        double exchange = cardAmount;
        // The cast truncates toward zero. For example, a face amount of 5000 at ratio 0.9 gives
        // 4500, which covers a payAmount of 4000 and leaves 500 as the shown remainder.
        long optionAmount = (long) (exchange * getRatio(cardIndex)); //实际消耗的游戏币
        if (optionAmount >= payAmount) {//点卡充值金额足够
            double tmp = cardAmount * getRatio(cardIndex);
            String balanceValue = MoneyUtils.formatAmount(((long) tmp) - payAmount);//余额为点卡充值的游戏币-实际支付金额
            String balanceText = MoneyUtils.formatAmount(cardAmount);
            String subValue = MoneyUtils.formatAmount(payAmount);
            String subText = formatExchangeTips(cardIndex);
            showExtendDialog(PayCenterExtendDialog.CardType.GameCard, balanceText, subValue,
                    balanceValue, subText, confirmListener, cancelListener);
        } else {
            double amount = cardAmount * getRatio(cardIndex);
            String balanceValue = MoneyUtils.formatAmount((long) amount);//余额为点卡充值的游戏币
            String balanceText = MoneyUtils.formatAmount(cardAmount);
            String subValue = MoneyUtils.formatAmount(payAmount);
            String subText = formatExchangeTips(cardIndex);
            showFailDialog(PayCenterExtendDialog.CardType.GameCard, balanceText, subValue,
                    balanceValue, subText, confirmListener, cancelListener);
        }
    }

    /**
     * 把选择通知到侦听器
     */
    private void dispatchSelection(int cardIndex, int index, String coinLabel, String money) {
        if (listener != null) {
            long cardAmount = getAmountAt(cardIndex, index);//点卡可充值的游戏币
            listener.onCardSelected(getItem(cardIndex), cardAmount, coinLabel, money);
        }
    }

    //返回兑换比例的提示文本
    private String formatExchangeTips(int cardIndex) {
        double ratio = getRatio(cardIndex);
        // The first percentage is 1 minus the ratio and the second is the ratio itself, each
        // multiplied by 100 and truncated by intValue; when the helpers compute exactly, a ratio
        // of 0.9 fills in 10% and 90%.
        Double x = MoneyUtils.subtractAmounts(1.0, ratio).doubleValue();
        int value1 = MoneyUtils.multiplyAmounts(x, 100d).intValue();
        int value2 = MoneyUtils.multiplyAmounts(ratio, 100d).intValue();
        return String.format(ResourceUtil.getString(getContext(),
                        "bdp_paycenter_tip_pay_dialog_exchange_tips"),
                value1 + "%", value2 + "%");
    }

    /**
     * 返回点卡的折扣比率
     */
    private double getRatio(int cardIndex) {
        GameCardChannelInfo info = getItem(cardIndex).getPayload();
        return info.getDiscount();
    }

    private ChannelProduct<GameCardChannelInfo> getItem(int cardIndex) {
        // The index must be within cardItems, which holds only the cards that passed filtering,
        // not sourceItems.
        return (ChannelProduct<GameCardChannelInfo>) cardItems.get(cardIndex);
    }

    /**
     * 准备点卡项数据，并过滤无效的点卡面额
     */
    private void loadItems() {
        // cardItems is reset even without source data, so getCount returns 0; cardAmounts is left
        // as it was in that case.
        cardItems = new ArrayList<>();
        if (sourceItems == null) return;
        cardAmounts = new ArrayList<>();
        for (ChannelProduct<?> item : sourceItems) {
            GameCardChannelInfo gameCardInfo = (GameCardChannelInfo) item.getPayload();
            double discount = gameCardInfo.getDiscount();
            // A card is dropped from both lists when its discounted maximum price cannot cover
            // payAmount, which keeps the lists aligned.
            if (item.getMaxPrice() * discount >= payAmount) {//点卡充值金额大于游戏币金额
                cardItems.add(item);
                cardAmounts.add(filterAmounts(item));//对应一种点卡的标准金额列表
            }
        }
    }

    private boolean isReady() {
        // True only after bindData has run with a non-null exchange; loadItems always leaves
        // cardItems non-null.
        return cardItems != null && exchange != null;
    }

    /**
     * 创建横屏控制器
     */
    @Override
    protected PageController createLandscapePage(ControllerStack host) {
        GameCardPayPanel panel = new GameCardPayPanel(host, this);
        panel.setUseAlternateLayout(true);
        panel.setFooterLayout(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_game_card_land"));
        panel.setContentLayout(ResourceUtil.getLayoutId(context,
                "bdp_paycenter_paycontent_card_game"));
        return panel;
    }

    /**
     * 选择点卡项
     */
    public void selectOption(int cardIndex, int index, String coinLabel, String money) {
        // In card mode the user confirms through a dialog first, and its confirm button makes the
        // same dispatchSelection call.
        if (isCardMode()) {
            showOption(cardIndex, index, coinLabel, money);
        } else {
            dispatchSelection(cardIndex, index, coinLabel, money);
        }
    }

    /**
     * 判断点卡对应游戏币金额是否足够
     */
    public boolean isEnough(int cardIndex, int index) {
        // This compares the face amount itself with payAmount, without applying the discount used
        // during filtering.
        return getAmountAt(cardIndex, index) >= payAmount;
    }

    /**
     * 创建竖屏模式控制器
     */
    @Override
    protected PageController createPortraitPage(ControllerStack host) {
        GameCardPayPanel panel = new GameCardPayPanel(host, this);
        panel.setUseAlternateLayout(false);
        panel.setFooterLayout(ResourceUtil.getLayoutId(context, "bdp_paycenter_layout_paymode_game_card"));
        panel.setContentLayout(ResourceUtil.getLayoutId(context, "bdp_paycenter_paycontent_card_game"));
        return panel;
    }

    /**
     * 设置需要支付的金额
     */
    public void setPayAmount(long amount) {
        payAmount = amount;
    }

    /**
     * 绑定供显示的数据
     */
    public void bindData(ChannelInfo info, PayOrder exchange) {
        // The filtering runs once, here, using the current payAmount; calling setPayAmount later
        // does not filter again.
        this.exchange = exchange;
        sourceItems = info.getProducts();
        loadItems();
    }

    /**
     * 设置点卡选择侦听器
     */
    public void setListener(GameCardSelectListener l) {
        listener = l;
    }

    @Override
    protected void onEnter(boolean animated, Bundle args) {
        super.onEnter(animated, args);
        // An animated entry goes straight to onPayCancelled, which finishes the payment or backs
        // out.
        if (animated) {
            onPayCancelled();
        }
    }

    /**
     * 获取点卡名称
     */
    public String getCardName(int index) {
        return getItem(index).getName();
    }

    public void setCardMode(boolean cardMode) {
        this.cardMode = cardMode;
    }

    /**
     * 返回格式化后的标准金额列表
     */
    public String[] getAmountLabels(int cardIndex) {
        return MoneyUtils.formatCentsList(cardAmounts.get(cardIndex));
    }

    /**
     * 返回点卡的描述文本
     */
    public String getSubtitle(int index) {
        return getItem(index).getDescription();
    }

    public boolean isCardMode() {
        return cardMode;
    }

    /**
     * 获取点卡卡号长度
     */
    public List<Integer> getCardNumberLengths(int index) {
        return getItem(index).getPayload().getCardNumberLengths();
    }

    /**
     * 获取卡密长度
     */
    public List<Integer> getCardPwdLengths(int index) {
        return getItem(index).getPayload().getCardPwdLengths();
    }

    /**
     * 查找应该默认选中的标准金额
     */
    public int findBestIndex(int cardIndex) {//选择最接近5000的点卡标准金额
        // Picks the amount nearest 5000. For example, with [1000, 3000, 10000] the first amount
        // above 5000 is at index 2, 10000 - 5000 = 5000 exceeds 5000 - 3000 = 2000, so index 1 is
        // returned. On a tie the larger amount wins, and if all amounts are below 5000 the last
        // index is returned.
        long[] amounts = toLongArray(cardAmounts.get(cardIndex));//返回一种点卡对应的标准金额
        for (int i = 0; i < amounts.length; i++) {
            // Card mode returns 0 on the first pass, but only for a non-empty list; an empty list
            // still falls through to -1.
            if (isCardMode()) return 0;
            if (amounts[i] == 5000) {
                return i;
            }
            if (amounts[i] > 5000) {
                long temp = amounts[i] - 5000;
                if (i > 0) {
                    int prev = i - 1;
                    return temp > 5000 - amounts[prev] ? prev : i;
                }
                return 0;
            }
        }
        return amounts.length - 1;
    }

    /**
     * 获取返回兑换余额文本
     */
    public String getBalanceText(int cardIndex) {
        String moneyUnitText = String.format(
                ResourceUtil.getString(getContext(), "bdp_paycenter_pay_money_unit"),
                MoneyUtils.formatAmount(payAmount));//实际消耗多少元
        String gameCoinLabel = exchange.getProductName();//游戏币的称呼
        String ratioText = String.format(
                ResourceUtil.getString(getContext(), "bdp_paycenter_exchange_ratio"),
                exchange.getRatio(), gameCoinLabel);//当前兑换比率
        // Both texts are built first; card mode returns the amount to pay, and otherwise the
        // exchange ratio text is returned.
        if (isCardMode()) return moneyUnitText;
        return ratioText;
    }

    /**
     * 返回选择标准金额的提示文本
     */
    public String getSelectTips(int cardIndex) {
        String selectLabel = ResourceUtil.getString(getContext(),
                "bdp_paycenter_current_consume_pay");
        String numberText = String.format(
                ResourceUtil.getString(getContext(),
                        "bdp_paycenter_pay_select_card_amount_tips"),
                getCardName(cardIndex));
        // Card mode shows the fixed consume label; otherwise the tip names the selected card.
        if (isCardMode()) return selectLabel;
        return numberText;
    }

    /**
     * 列表中点卡项的个数
     */
    public int getCount() {
        return cardItems.size();
    }

    @Override
    protected void onPayCancelled() {
        // Ready means bindData has run with an exchange, so the payment is finished with a null
        // result. Otherwise a channel error tip is shown and the manager handles back.
        if (isReady()) {
            onPayFinished(null);
        } else {
            PayTips.showChannelErrorTip(getActivity());
            getManager().onBackPressed();
        }
    }

}
