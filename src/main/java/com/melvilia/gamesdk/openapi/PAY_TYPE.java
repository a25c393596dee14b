/*
 * Four payment channel kinds, ordered as declared for ordinal and values().
 */
package com.melvilia.gamesdk.openapi;

public enum PAY_TYPE {
    ALIPAY, WEIXIN, PLATFORM, SPECIAL
}
