/*
 * valueOf(fen, 2) gives the number a scale of 2, so 600 becomes "6.00" and -5 becomes "-0.05".
 */
package com.melvilia.gamesdk.c.utils;

import java.math.BigDecimal;

public class AmountUtil {

    /**
     * 分转元，保留两位小数：1 -> "0.01"，1000 -> "10.00"
     */
    public static String changeF2Y(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }
}
