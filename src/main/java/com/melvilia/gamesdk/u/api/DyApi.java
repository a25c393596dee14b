/*
 * Builds the parameter map for each SDK server endpoint and sends it with Request.post,
 * Request.get or Request.requestGet, handing responses to the caller's RequestCallback. Login and
 * registration methods first clear the shared DyUserInfo and merge in HttpHeaderUtils common
 * fields. They also store the entered account, password and phone on the LoginCallbackImpl so it
 * has them when the response arrives. Order, coupon, member and verification calls read the access
 * token, user id or game id from DyUserInfo. They therefore send whatever it holds at call time.
 * reqCreateOrder also signs a subset of the order fields with the app key.
 */
package com.melvilia.gamesdk.u.api;

import android.content.Context;
import android.util.Log;

import com.melvilia.gamesdk.c.http.HttpHeaderUtils;
import com.melvilia.gamesdk.c.http.Request;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.http.xutils.common.Callback;
import com.melvilia.gamesdk.c.utils.AmountUtil;
import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.utils.encrypt.EasyAES;
import com.melvilia.gamesdk.c.utils.encrypt.SignUtil;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.login.LoginCallbackImpl;
import com.melvilia.gamesdk.u.update.UpdateHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class DyApi {

    public Callback.Cancelable reqLoginWithAccount(String username, String pswd, RequestCallback<String> dyRequestCallback) {
        // Clearing first means user data from a previously logged-in account is not left in
        // DyUserInfo if this login fails.
        DyUserInfo.getUserInfo().clear();
        Map<String, String> params = new HashMap();
        params.put("account", username);
        params.put("password", pswd);
        // Merged after the account fields, so a common field with the same key would overwrite
        // them.
        params.putAll(HttpHeaderUtils.getCommonHeader());
        // Only a LoginCallbackImpl can be given the credentials; any other callback just receives
        // the response.
        if(dyRequestCallback instanceof LoginCallbackImpl){
            LoginCallbackImpl dyLoginRequestCallback = (LoginCallbackImpl)dyRequestCallback;
            dyLoginRequestCallback.setUsername(username);
            dyLoginRequestCallback.setPassword(pswd);
        }
        // Returns the Cancelable from Request.post so the caller can cancel; the other login
        // methods discard it.
        return Request.post(params, "/auth/account_login", dyRequestCallback);
    }

    public void reqLoginWithPhone(String phoneNum, String smsCode, String scene, LoginCallbackImpl dyLoginRequestCallback) {
        DyUserInfo.getUserInfo().clear();
        Map<String, String> params = new HashMap();
        params.put("mobile", phoneNum);
        params.put("login_captcha", smsCode);
        params.put("scene", scene);
        params.putAll(HttpHeaderUtils.getCommonHeader());
            dyLoginRequestCallback.setUsername(phoneNum);
            // Phone login authenticates with the SMS code, so an empty password is stored on the
            // callback.
            dyLoginRequestCallback.setPassword("");
            dyLoginRequestCallback.setPhoneNum(phoneNum);
        Request.post(params, "/auth/phone_login", dyLoginRequestCallback);
    }


    public void reqQuickRegister(String username, String pswd, LoginCallbackImpl dyLoginRequestCallback) {
        DyUserInfo.getUserInfo().clear();
        Map<String, String> params = new HashMap();
        params.put("account", username);
        params.put("password", pswd);
        params.putAll(HttpHeaderUtils.getCommonHeader());
        dyLoginRequestCallback.setUsername(username);
        dyLoginRequestCallback.setPassword(pswd);
        Request.post(params, "/auth/fast_register", dyLoginRequestCallback);
    }



    /**
     * 手机号注册
     */
    public void reqRegisterPhone(String phoneNumber, String smsCode, String password, String scene, LoginCallbackImpl dyLoginRequestCallback) {
        DyUserInfo.getUserInfo().clear();
        Map<String, String> params = new HashMap();
        params.put("mobile", phoneNumber);
        params.put("password", password);
        // The one password is sent as both fields, so the server's confirmation check always sees
        // matching values.
        params.put("password_again", password);
        params.put("register_captcha", smsCode);
        params.put("scene", scene);
        params.putAll(HttpHeaderUtils.getCommonHeader());
        dyLoginRequestCallback.setUsername(phoneNumber);
        dyLoginRequestCallback.setPassword(password);
        dyLoginRequestCallback.setPhoneNum(phoneNumber);
        Request.post(params, "/auth/sms_registration", dyLoginRequestCallback);
    }

    /**
     * 自动登录
     */

    public void reqMobPhoneLogin(String phone, LoginCallbackImpl dyLoginRequestCallback) {
        DyUserInfo.getUserInfo().clear();
        Map<String, String> map = new HashMap<>();
        // Only the mobile number is encrypted, with the literal arguments shown; the callback
        // still receives the plain number.
        EasyAES easyAES = new EasyAES("YOUR_AES_KEY", 128, "0001000100010001");
        map.put("mobile", easyAES.encrypt(phone));
        dyLoginRequestCallback.setUsername(phone);
        dyLoginRequestCallback.setPassword("");
        dyLoginRequestCallback.setPhoneNum(phone);
        map.putAll(HttpHeaderUtils.getCommonHeader());
        Request.post(map, "/auth/mob_login", dyLoginRequestCallback);
    }

    /**
     * Unlike the login methods, reqPhoneCode and regFindPwd send no common header fields.
     */
    public void reqPhoneCode(String scene, String mobile, RequestCallback dyRequestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("scene", scene);
        map.put("mobile", mobile);
        Request.post(map, "/member/send_verification", dyRequestCallback);
    }

    public void regFindPwd(String mobile, String smsCode, String newPassword, String scene, RequestCallback dyRequestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("password", newPassword);
        map.put("password_again", newPassword);
        // The SMS code goes under "code" here, whereas the phone login and registration methods
        // use their own captcha keys.
        map.put("code", smsCode);
        map.put("scene", scene);
        map.put("mobile", mobile);
        Request.post(map, "/auth/reset_pass", dyRequestCallback);
    }

    /**
     * 上传角色信息
     */
    public void reqUpdateRoleInfo(Map<String, String> hashmap) {
        // A null map sends nothing, and the caller gets no notification.
        if(hashmap == null){
            return;
        }
        // The result is only logged; this method gives the caller no way to learn whether the
        // upload succeeded.
        Request.post(hashmap, "/games/role", new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("dysdk", "upload role =" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors without a throwable are not logged at all.
                if(ex != null){
                    Log.i("dysdk", "upload role =" + ex.getMessage());
                }
            }


        });
    }

    /**
     * 悬浮窗推荐
     */
    public void reqPopupRecommend(RequestCallback dyRequestCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", DyUserInfo.getUserInfo().getGameId());
        Request.requestGet(params, "/games/popup_recommend", dyRequestCallback);
    }


    /**
     * 调用创建订单接口
     */
    public void reqCreateOrder(DyPayInfo payInfo, RequestCallback<String> dyRequestCallback) {
        // Read once and reused for both maps, so the signed app_id and user_id always equal the
        // ones sent.
        String appId = CommonUtils.getAppId();
        String userId = DyUserInfo.getUserInfo().getUserId();
        Map map = new HashMap();
        map.put("app_id", appId);
        map.put("user_id", userId);
        map.put("gather_order_id", payInfo.getGameOrderId());
        // Numeric fields are turned into strings by concatenation; amount 600 becomes "600" in
        // both maps.
        map.put("order_amount", payInfo.getAmount()+"");
        map.put("zone_id", payInfo.getZoneId());
        map.put("zone_name", payInfo.getZoneName());
        map.put("role_id", payInfo.getRoleId());
        map.put("role_name", payInfo.getRoleName());
        map.put("role_level", payInfo.getRoleLevel() +"");
        map.put("product_intro", payInfo.getProductInro());
        map.put("product_id", payInfo.getProductId());
        map.put("extra", payInfo.getExtra());

        // The signature covers only six fields: order_amount, app_id, product_intro,
        // gather_order_id, user_id and extra. If any of these is changed in map without the same
        // change in signMap, the sent values and the signature no longer correspond.
        Map signMap = new HashMap();
        signMap.put("order_amount", payInfo.getAmount() + "");
        signMap.put("app_id", appId);
        signMap.put("product_intro", payInfo.getProductInro());
        signMap.put("gather_order_id", payInfo.getGameOrderId());
        signMap.put("user_id", userId);
        signMap.put("extra", payInfo.getExtra());
        // The signature is computed from signMap with the app key and then sent as the extra
        // "sign" field.
        String sign = SignUtil.generateSignatureMelvilia(signMap, CommonUtils.getAppKey());
        map.put("sign", sign);
        Request.post(map, "/game_order/create", dyRequestCallback);
    }

    public void pay(String orderId, PAY_TYPE payType, String payMode, JSONArray couponIds, RequestCallback<String> dyRequestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        // ALIPAY gives 1, WEIXIN 2, PLATFORM 3 and SPECIAL 4. Any other value, including null,
        // keeps the default 1; for example, PAY_TYPE.WEIXIN is sent as pay_type "2".
        int payTypeNum = 1;
        if (payType == PAY_TYPE.ALIPAY) {
            payTypeNum = 1;
        } else if (payType == PAY_TYPE.WEIXIN) {
            payTypeNum = 2;
        } else if (payType == PAY_TYPE.PLATFORM) {
            payTypeNum = 3;
        } else if (payType == PAY_TYPE.SPECIAL) {
            payTypeNum = 4;
        }

        map.put("pay_type", payTypeNum + "");
        map.put("pay_mode", payMode);
        // When couponIds is null the field is omitted; otherwise it is sent as the array's JSON
        // text, such as ["a","b"].
        if (couponIds != null) {
            map.put("coupon_ids", couponIds.toString());
        }
        Request.post(map, "/game_order/pay", dyRequestCallback);
    }


    /**
     * 验证实名制信息
     */
    public void verifyRealName(String realName, String identityNum, RequestCallback<String> dyRequestCallback) {
        // The token comes from DyUserInfo, so it is whatever the last login stored there.
        String token = DyUserInfo.getUserInfo().getAccessToken();
        Map params = new HashMap<>();
        params.put("real_name", realName);
        params.put("code", identityNum);
        params.put("access_token", token);
        Request.post(params, "/member/verified", dyRequestCallback);
    }

    /**
     * 支付订单的查询
     */
    public void reqCheckOrder(String orderId, RequestCallback<String> dyRequestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", orderId);
        Request.get(map, "/game_order/query", dyRequestCallback);
    }

    public void reqMemberInfo(RequestCallback<String> dyRequestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("app_id", CommonUtils.getAppId());
        map.put("access_token", DyUserInfo.getUserInfo().getAccessToken());
        Request.get(map, "/member/get_member_info", dyRequestCallback);
    }

    public void couponOptimal(int payAmount, RequestCallback<String> dyRequestCallback) {
        Map<String, String> params = new HashMap<>();
        String token = DyUserInfo.getUserInfo().getAccessToken();
        params.put("access_token", token);
        // The amount passes through AmountUtil.changeF2Y before sending, while payRealVerify sends
        // its amount unchanged.
        params.put("order_amount", AmountUtil.changeF2Y(payAmount));
        Request.get(params, "/member/pay_coupon_optimal", dyRequestCallback);
    }

    public void couponList(long payAmount, RequestCallback<String> dyRequestCallback) {
        Map<String, String> params = new HashMap<>();
        String token = DyUserInfo.getUserInfo().getAccessToken();
        // Unlike couponOptimal, this request also carries the game id and takes the amount as a
        // long.
        String gameId = DyUserInfo.getUserInfo().getGameId();
        params.put("access_token", token);
        params.put("game_id", gameId);
        params.put("order_amount", AmountUtil.changeF2Y(payAmount));
        Request.get(params, "/member/pay_coupons", dyRequestCallback);
    }

    public void payRealVerify(int amount, RequestCallback<String> dyRequestCallback) {
        Map<String, String> params = new HashMap<>();
        // The user id is sent under the key "userKey", not "user_id" as in reqCreateOrder.
        params.put("userKey", DyUserInfo.getUserInfo().getUserId());
        params.put("game_id", DyUserInfo.getUserInfo().getGameId());
        params.put("order_amount", amount + "");
        Request.post(params, "/game_order/real_verify", dyRequestCallback);
    }

    /**
     * 检查更新
     */
    public static void checkUpdate(Context context, RequestCallback<String> dyRequestCallback) {
        String gameId = OpenApiManager.getInstance().getGameId();
        String dyUpdateVersion = UpdateHelper.getDyUpdateVersion(context);
        String melviLiaSdkChannel = ChannelUtil.getMelviLiaSdkChannel(context);
        Map<String, String> map = new HashMap<>();
        map.put("game_id", gameId);
        map.put("version", dyUpdateVersion);
        map.put("channel", melviLiaSdkChannel);
        Request.get(map, "/app/upgrade", dyRequestCallback);
    }

    public void getLastLoginAccountList(Context context,RequestCallback<String> dyRequestCallback) {
        Map<String, String> params = new HashMap<>();
        // Uses the value stored under "oaid" as the device id; if none is stored, an empty string
        // is sent.
        String deviceId = SPManager.getValue(context,"oaid","");
        params.put("device_id", deviceId);
        Request.post(params, "/auth/find_account", dyRequestCallback);
    }
}
