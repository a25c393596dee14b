/*
 * Wraps FlyVerify one-tap login. init registers the app key and secret read from manifest
 * meta-data. The verify flow turns the SDK tokens into a phone number through DyMobApi and then
 * logs in through DyApi. useVerifyForceMobOrLocal chooses between the stored-number dialog and a
 * fresh verification. The static isShow flag is shared across callbacks so that each attempt
 * reports only one failure.
 */
package com.melvilia.gamesdk.u.mob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.fly.verify.FlyVerify;
import cn.fly.verify.VerifyCallback;
import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.VerifyResult;

import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.gamesdk.u.login.LWM;
import com.melvilia.gamesdk.u.login.LoginCallbackImpl;
import com.melvilia.mobhelper.openapi.DyMobApi;
import com.melvilia.mobhelper.openapi.DyMobVerifyResult;
import com.melvilia.mobhelper.openapi.OnPhoneCallback;

public class MobHelper {

    /**
     * Set when the first failure of an attempt is handled, and cleared at the start of each
     * verifyForceUseMob.
     */
    static boolean isShow = false;

    public static void init(Context context) {
        try {
            // Setup is skipped when the key meta-data is missing or empty. The policy grant is
            // submitted before DyMobApi.init, and any exception is only logged.
            if (!TextUtils.isEmpty(getMobAppKey(context))) {
                FlyVerify.submitPolicyGrantResult(true);
                DyMobApi.init(context, getMobAppKey(context), getMobAppSecret(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void submitPolicyGrantResult() {
        FlyVerify.submitPolicyGrantResult(true);
    }

    public static void useVerifyForceMobOrLocal(Activity activity) {
        // When numbers are stored, the local dialog lets the user reuse one; otherwise a new
        // verification starts.
        if (DyMobApi.hasMobHistory(activity)) {
            MobLocalDialog.show(activity, true);
        } else {
            verifyForceUseMob(activity);
        }
    }

    public static void verifyForceUseMob(final Activity activity) {
        // The adapter class and options must be set before verify so that they apply to this call.
        FlyVerify.setAdapterClass(LoginMobAdapter.class);
        FlyVerify.otherLoginAutoFinishOAuthPage(true);
        FlyVerify.closeOrientationDetector(true);
        FlyVerify.setDebugMode(false);
        isShow = false;
        Log.i("mob", "loginMob");
        // LoginMobAdapter.onCreate hides this indicator once the page appears. onComplete shows it
        // again while the number is fetched.
        LoadingUtil.showLoading(activity, "正在获取");
        FlyVerify.verify(new VerifyCallback() {
            @Override
            public void onComplete(VerifyResult data) {
                LoadingUtil.showLoading(activity);
                // Only operator, opToken and token are carried over from the SDK result for the
                // number lookup.
                DyMobVerifyResult dyMobVerifyResult = new DyMobVerifyResult();
                dyMobVerifyResult.setOperator(data.getOperator());
                dyMobVerifyResult.setOpToken(data.getOpToken());
                dyMobVerifyResult.setToken(data.getToken());
                DyMobApi.getPhoneNum(activity, dyMobVerifyResult, new OnPhoneCallback() {
                    @Override
                    public void onSuccess(String phoneNum) {
                        // 获取到手机号后，调用服务端登录接口完成登录
                        new DyApi().reqMobPhoneLogin(phoneNum, new LoginCallbackImpl(activity, null));
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // On lookup failure the code and message are shown in a toast and the
                        // loading indicator is closed.
                        ToastUtils.showShort(errCode, errMsg);
                        LoadingUtil.hideLoading();
                    }
                });
            }

            @Override
            public void onOtherLogin() {

            }

            @Override
            public void onUserCanceled() {
                // Cancelling the page sends the user back to account login.
                LUA.show(activity);
            }

            @Override
            public void onFailure(VerifyException e) {
                Log.i("mob", "mob ==== e" + e.getMessage() + e.getExtraDesc());
                // 只处理一次失败回调
                if (isShow) {
                    return;
                }
                isShow = true;
                LoadingUtil.hideLoading();
                // The cause's message is appended only when a cause exists, so a null cause is
                // never dereferenced. LWM is opened afterwards as the fallback.
                if (e.getCause() != null) {
                    ToastUtils.showLong(e.getCode() + e.getMessage() + e.getCause().getMessage());
                } else {
                    ToastUtils.showLong(e.getCode() + e.getMessage());
                }
                LWM.show(activity);
            }
        });
    }

    public static String getMobAppKey(Context context) {
        return CommonUtils.getAppMetaData(context, "custom-AppKey");
    }

    public static String getMobAppSecret(Context context) {
        return CommonUtils.getAppMetaData(context, "custom-AppSecret");
    }

    /**
     * 检测是否支持秒验
     */
    public static boolean isVerifySupport() {
        try {
            // Any exception from the support check is logged, and the method then returns false.
            return FlyVerify.isVerifySupport();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
