/*
 * Stand-in for the carrier one-click sign-in SDK's entry class cn.fly.verify.FlyVerify (a sign-in
 * service: not served by any registry here, not rebuilt). What it knows of the device is the SIM's
 * number from TelephonyManager; verify opens FlyVerifyActivity, the stand-in's auth page.
 */
package cn.fly.verify;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.ui.component.LoginAdapter;

public class FlyVerify {
    static Class<? extends LoginAdapter> adapterClass = LoginAdapter.class;
    static VerifyCallback callback;
    static FlyVerifyActivity page;

    public static void submitPolicyGrantResult(boolean granted) {
    }

    public static void setAdapterClass(Class<? extends LoginAdapter> clazz) {
        adapterClass = clazz;
    }

    public static void otherLoginAutoFinishOAuthPage(boolean autoFinish) {
    }

    public static void closeOrientationDetector(boolean close) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static boolean isVerifySupport() {
        return getPhoneNumber() != null;
    }

    public static void verify(VerifyCallback verifyCallback) {
        callback = verifyCallback;
        if (getPhoneNumber() == null) {
            verifyCallback.onFailure(new VerifyException(6119140, "no SIM card", "the device reports no SIM number"));
            return;
        }
        Application application = ActivityThread.currentApplication();
        application.startActivity(new Intent(application, FlyVerifyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void finishOAuthPage() {
        if (page != null) {
            page.finish();
        }
    }

    /**
     * The SIM's number when the SIM is ready, else null
     */
    static String getPhoneNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) ActivityThread.currentApplication().getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getSimState() == TelephonyManager.SIM_STATE_READY ? tm.getLine1Number() : null;
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
