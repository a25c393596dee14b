/*
 * Stand-in for the one-click login helper library's DyMobVerifyResult (not served by any registry
 * here): what the sign-in service's verify answered.
 */
package com.melvilia.mobhelper.openapi;

public class DyMobVerifyResult {
    private String operator;
    private String opToken;
    private String token;

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOpToken(String opToken) {
        this.opToken = opToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
