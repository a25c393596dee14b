/*
 * Carries one purchase request for PayDialog and inherits zone and role fields from DyRoleInfo, so
 * pay and role data travel in one object.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 游戏的支付信息，金额单位为分
 */
public class DyPayInfo extends DyRoleInfo {
    private String gameOrderId;
    /**
     * Whole fen as an int, e.g. 600 means 6.00 yuan; 0 when never set.
     */
    private int amount;
    private String productInro;
    private String productId;
    /**
     * Free text the game attaches; nothing here reads or checks it.
     */
    private String extra;

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductInro() {
        return productInro;
    }

    public void setProductInro(String productInro) {
        this.productInro = productInro;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
