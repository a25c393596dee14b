/*
 * Stand-in for the carrier one-click sign-in SDK's VerifyResult (not served by any registry here).
 */
package cn.fly.verify.datatype;

public class VerifyResult {
    private final String operator;
    private final String opToken;
    private final String token;

    public VerifyResult(String operator, String opToken, String token) {
        this.operator = operator;
        this.opToken = opToken;
        this.token = token;
    }

    public String getOperator() {
        return operator;
    }

    public String getOpToken() {
        return opToken;
    }

    public String getToken() {
        return token;
    }
}
