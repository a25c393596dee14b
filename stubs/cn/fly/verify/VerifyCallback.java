/*
 * Stand-in for the carrier one-click sign-in SDK's cn.fly.verify.VerifyCallback (not served by
 * any registry here): the callbacks FlyVerify.verify delivers.
 */
package cn.fly.verify;

import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

public interface VerifyCallback {

    void onComplete(VerifyResult data);

    void onOtherLogin();

    void onUserCanceled();

    void onFailure(VerifyException e);
}
