/*
 * Turns the raw response of a login or register request into SDK state: the shared DyUserInfo
 * singleton gets id, token, real-name flag and age, and the account database gets name, password
 * and phone. The setters must be called before the request completes, because onSuccess reads
 * those fields to fill in what the response leaves out. After storing, it closes the dialog,
 * reports the login to OpenApiManager and then starts exactly one follow-up: a tip or a
 * recommendation request.
 */
package com.melvilia.gamesdk.u.login;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.AccountInfo;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.indulge.IndulgeTipsDialog;
import com.melvilia.gamesdk.u.other.RecommendDialog;

import org.json.JSONObject;

/**
 * 登录接口的回调：成功时保存用户和账号、关闭弹窗、通知游戏，再提示防沉迷或弹出推荐；失败时提示，弹窗保留。
 */
public class LoginCallbackImpl implements RequestCallback<String> {
    private final Activity activity;
    private final Dialog dialog;
    /**
     * Fallback account name, used only when the response data has no "account" key.
     */
    private String username;
    /**
     * Saved to the account database exactly as set; the response is not read for a password.
     */
    private String password;
    /**
     * When set and non-empty, this number is saved instead of the response's "mobile" value.
     */
    private String phoneNum;

    public LoginCallbackImpl(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    @Override
    public void onSuccess(String response) {
        // Hidden before any branching, so the loading indicator goes away for refused answers too.
        LoadingUtil.hideLoading();
        // A response that arrives but is not OK (for example a wrong password) only shows the
        // server message and returns, so the dialog stays open and the game is not told;
        // AccountLoginTest checks both.
        if (!JSONUtils.isResponseOK(response)) {
            ToastUtils.showShort(JSONUtils.getMessageWithCode(response));
            return;
        }
        JSONObject data = JSONUtils.formatJSONObjectWithData(response);
        // The same singleton is read elsewhere, for example PayDialog.pay checks its access token
        // before paying.
        DyUserInfo userInfo = DyUserInfo.getUserInfo();
        userInfo.setUserId(data.optString("user_id"));
        userInfo.setAccessToken(data.optString("access_token"));
        // optInt gives 0 when "real" is missing, which the check below treats as not verified.
        userInfo.setIsReal(data.optInt("real"));
        userInfo.setAge(data.optInt("age"));

        AccountInfo accountInfo = new AccountInfo();
        // If the data lacks "account", the name the caller set is stored instead.
        accountInfo.accountName = data.optString("account", username);
        accountInfo.password = password;
        // Phone registration sets phoneNum, so that number wins; otherwise "mobile" from the data
        // is used, or "" when absent.
        accountInfo.phone = TextUtils.isEmpty(phoneNum) ? data.optString("mobile") : phoneNum;
        // This saved record is what the login dialog later prefills; PhoneLoginTest sees the new
        // password there after a reset.
        AccountDbHelper.newInstance(activity).saveAccount(accountInfo);

        // Only reached on an OK response, so a refused login never closes the dialog.
        DialogUtils.dismissDialogSafely(activity, dialog);
        OpenApiManager.getInstance().onLoginSuccess(userInfo.getUserId(), userInfo.getAccessToken());

        String indulgeMsg = data.optString("indulge_msg");
        // One follow-up is chosen: real 0 gets the verify-now tip, a verified user with a
        // non-empty indulge_msg gets the exit-game tip, and anyone else gets the poster request.
        // Example: real 1 with an empty message leads to the recommendation request.
        if (userInfo.getIsReal() == 0) {
            IndulgeTipsDialog.show(activity, IndulgeTipsDialog.BUTTON_TYPE_VERIFY_NOW, indulgeMsg);
        } else if (!TextUtils.isEmpty(indulgeMsg)) {
            IndulgeTipsDialog.show(activity, IndulgeTipsDialog.BUTTON_TYPE_EXIT_GAME, indulgeMsg);
        } else {
            new DyApi().reqPopupRecommend(new RequestCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    JSONObject recommend = JSONUtils.formatJSONObjectWithData(result);
                    // The poster dialog opens only when poster_url is non-empty; page_url is
                    // passed along as the page to open from it.
                    if (!TextUtils.isEmpty(recommend.optString("poster_url"))) {
                        DialogUtils.showDialogSafely(activity, new RecommendDialog(activity,
                                recommend.optString("poster_url"), recommend.optString("page_url")));
                    }
                }

                // Errors of the recommendation request are ignored; the login has already been
                // reported to the game.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }
            });
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // A network failure hides loading and shows the error with its code; the dialog and the
        // game are left untouched.
        LoadingUtil.hideLoading();
        ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
    }
}
