/*
 * Static money helpers that work in cents. They convert float or double amounts to rounded cents,
 * derive cents from a PriceDetail, check amounts against the 10000000 cap, and format cents as
 * decimal strings. Every formatter drops the sign, so -250 and 250 both print as "2.50". The
 * BigDecimal helpers go through each Double's toString form.
 */
package com.baidu.platformsdk.pay.model;

import java.math.BigDecimal;
import java.util.List;

public class MoneyUtils {

    // 金额最大为10000000
    public static long clampAmount(long amount) {
        // Caps only from above, so 12000000 becomes 10000000 while -5 stays -5.
        return amount >= 10000000 ? 10000000 : amount;
    }

    public static boolean exceedsLimit(float amount) {
        // The float is first rounded to cents, and the comparison is strict. So exactly 10000000
        // cents still counts as within the limit.
        return floatToCents(amount) > 10000000;
    }

    public static long remainingCents(PriceDetail price, long existingCent) {
        return priceToCents(price) - existingCent;
    }

    public static boolean isCovered(PriceDetail price, long diffCent) {
        return remainingCents(price, diffCent) >= 0;
    }

    public static long priceToCents(PriceDetail price) {
        // Computes totalCent * ratio * 100 / quantity in float arithmetic and truncates toward
        // zero. For example, 500, ratio 1 and quantity 10 give 5000. A zero quantity makes the
        // quotient infinite or NaN, which the cast turns into Long.MAX_VALUE, Long.MIN_VALUE or 0.
        return (long) (price.getTotalCent() * price.getRatio() * 100 / price.getQuantity());
    }

    public static String formatPriceCents(PriceDetail price) {
        return formatAmount(priceToCents(price));
    }

    public static String formatAmount(long amount) {
        return formatCents(amount);
    }

    public static String formatCents(long cent) {
        cent = Math.abs(cent);
        return String.format("%.2f", cent / 100f);
    }

    // 将cent转换为每个位置元，小数点后可最多两位，最少0位
    public static String formatCentsSmart(long cent) {
        cent = Math.abs(cent);
        // Worked cases: 1200 prints "12", 1250 prints "12.5" and 1255 prints "12.55".
        if (cent % 100 == 0) {
            // 元而已
            return String.format("%d", ((int) (cent / 100)));

        } else {
            if (cent % 10 == 0) {
                // 小数点后有1位
                return String.format("%.1f", cent / 100f);
            } else {
                // 小数点后有两位
                return String.format("%.2f", cent / 100f);
            }
        }
    }

    public static String[] formatCentsList(List<Long> cents) {
        // A null list yields an empty array rather than null.
        if (cents == null) {
            return new String[0];
        }
        String[] strings = new String[cents.size()];
        for (int i = 0; i < cents.size(); i++) {
            strings[i] = formatCents(cents.get(i));
        }
        return strings;
    }

    public static long floatToCents(float amount) {
        // Rounds to the nearest cent, as doubleToCents does, so 2.10f gives 210.
        return Math.round(amount * 100.0d);
    }

    public static long doubleToCents(double amount) {
        // Math.round rounds halves up, so 0.125 gives 12.5 and then 13.
        return Math.round(amount * 100.0d);
    }

    // 使用BigDecimal进行加减乘除，减少float，double的计算误差
    public static Double subtractAmounts(Double left, Double right) {
        // Both arguments must be non-null because toString is called on each. Parsing that
        // shortest decimal form makes 0.3 minus 0.1 return 0.2 instead of the binary-error result.
        BigDecimal rightPrice = new BigDecimal(left.toString());
        BigDecimal leftPrice = new BigDecimal(right.toString());
        return rightPrice.subtract(leftPrice).doubleValue();
    }

    public static Double multiplyAmounts(Double left, Double right) {
        BigDecimal rightPrice = new BigDecimal(left.toString());
        BigDecimal leftPrice = new BigDecimal(right.toString());
        // For example, 1.1 times 3.0 returns 3.3, whereas the plain double product is
        // 3.3000000000000003.
        return rightPrice.multiply(leftPrice).doubleValue();
    }
}
