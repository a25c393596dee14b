/*
 * Stand-in for the carrier one-click sign-in SDK's VerifyException (not served by any registry here).
 */
package cn.fly.verify.common.exception;

public class VerifyException extends Exception {
    private final int code;
    private final String extraDesc;

    public VerifyException(int code, String message, String extraDesc) {
        super(message);
        this.code = code;
        this.extraDesc = extraDesc;
    }

    public int getCode() {
        return code;
    }

    public String getExtraDesc() {
        return extraDesc;
    }
}
