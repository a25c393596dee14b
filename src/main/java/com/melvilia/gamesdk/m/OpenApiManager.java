/*
 * Holds the SDK's process-wide state in one eagerly created instance and carries out the
 * game-facing calls: lifecycle hooks, login, pay, role upload, logout and exit. init must run
 * first, because setOAID and setMobConfig read the stored Application. Pay results come in two
 * steps: setPendingOrder stores an order with its callback, and the next onResume consumes them
 * and queries the server. Login and logout reach the game only through the callback given to
 * setOnLoginCallback.
 */
package com.melvilia.gamesdk.m;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.openapi.MyScreenOrientation;
import com.melvilia.gamesdk.openapi.OnExitCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.gamesdk.u.mob.MobHelper;
import com.melvilia.gamesdk.u.pay.PayDialog;
import com.melvilia.gamesdk.u.update.UpdateHelper;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.HashMap;
import java.util.Map;

public class OpenApiManager {
    private static final String SDK_VERSION = "1.0.0";
    private static final OpenApiManager instance = new OpenApiManager();

    private Application application;
    /**
     * Latest activity passed to onCreate; onDestroy clears it only for that same activity, and
     * forceExit finishes it.
     */
    private Activity activity;
    /**
     * Starts empty and is sent as game_id by uploadRoleInfo until setGameId is called.
     */
    private String gameId = "";
    private String host = "";
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    /**
     * Set only by setMobConfig; login also asks MobHelper for a key, so null here does not by
     * itself rule out one-tap login.
     */
    private String mobAppKey;
    private OnLoginCallback onLoginCallback;
    /**
     * Saved together by setPendingOrder and cleared together when onResume consumes them.
     */
    private String payOrderId;
    private OnPayCallback payCallback;

    public static OpenApiManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        MobHelper.init(application);
        UpdateHelper.getInstance().deleteOldVersionApp(application);
    }

    public Application getApplication() {
        return application;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
        // Runs an update check on each onCreate; the result is only logged.
        UpdateHelper.getInstance().checkUpdate(activity, new UpdateHelper.OnUpdateCallback() {
            @Override
            public void onUpdateCallback(boolean isUpdate) {
                Log.i("dysdk", "update =" + isUpdate);
            }
        });
    }

    /**
     * 从支付页面回到游戏时查询待支付订单
     */
    public void onResume(Activity activity) {
        if (payOrderId == null) {
            return;
        }
        // Both fields are copied and cleared before the request, so a second onResume during the
        // query does not query again, and a setPendingOrder made meanwhile is kept for the next
        // resume.
        final String orderId = payOrderId;
        final OnPayCallback callback = payCallback;
        payOrderId = null;
        payCallback = null;
        new DyApi().reqCheckOrder(orderId, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Success needs an OK response and data.status equal to 1; any other status, e.g.
                // 0, reports the server message as a failure.
                if (JSONUtils.isResponseOK(response)
                        && JSONUtils.formatJSONObjectWithData(response).optInt("status") == 1) {
                    callback.onPaySuccess(orderId);
                } else {
                    callback.onPayFailed(JSONUtils.getMessageWithCode(response));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onPayFailed(HttpExceptionUtils.getExMessageWithCode(ex));
            }
        });
    }

    public void onPause(Activity activity) {
    }

    public void onFinish(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Compares identity, so destroying an older activity after a newer onCreate keeps the
        // newer one.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 配置了秒验且本机支持时一键登录，否则账号登录
     */
    public void login(Activity activity, boolean isShowClose) {
        // A key from setMobConfig or one MobHelper finds for the activity counts as configured;
        // the device must also pass isVerifySupport, otherwise the account dialog opens with the
        // close flag.
        boolean isMobConfigured = !TextUtils.isEmpty(mobAppKey) || !TextUtils.isEmpty(MobHelper.getMobAppKey(activity));
        if (isMobConfigured && MobHelper.isVerifySupport()) {
            MobHelper.useVerifyForceMobOrLocal(activity);
        } else {
            LUA.show(activity, isShowClose);
        }
    }

    public void pay(Activity activity, DyPayInfo payInfo, OnPayCallback payCallback) {
        // Only forwards to PayDialog, passing the callback along unchanged.
        PayDialog.pay(activity, payInfo, payCallback);
    }

    /**
     * 支付页面打开后记下订单，onResume 时查询
     */
    public void setPendingOrder(String orderId, OnPayCallback payCallback) {
        this.payOrderId = orderId;
        this.payCallback = payCallback;
    }

    public void uploadRoleInfo(Context context, DyRoleInfo dyRoleInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", DyUserInfo.getUserInfo().getUserId());
        map.put("game_id", gameId);
        map.put("zone_id", dyRoleInfo.getZoneId());
        map.put("zone_name", dyRoleInfo.getZoneName());
        map.put("role_id", dyRoleInfo.getRoleId());
        map.put("role_name", dyRoleInfo.getRoleName());
        // The level becomes text, e.g. 12 turns into "12", since the map holds only strings;
        // user_id is read from DyUserInfo and is null after a logout.
        map.put("role_level", dyRoleInfo.getRoleLevel() + "");
        new DyApi().reqUpdateRoleInfo(map);
    }

    public void setOnLoginCallback(OnLoginCallback onLoginCallback) {
        this.onLoginCallback = onLoginCallback;
    }

    public void onLoginSuccess(String userId, String token) {
        if (onLoginCallback != null) {
            onLoginCallback.onLoginSuccess(userId, token);
        }
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public void exist(Activity activity, final OnExitCallback exitCallback) {
        // Cancel passes no listener; exitCallback runs only from the exit button and may be null.
        DialogUtils.showTwoButtonDialog(activity, "确定要退出游戏吗？", "退出", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitCallback != null) {
                    exitCallback.onExit();
                }
            }
        }, null);
    }

    public void loginOut() {
        // Passing null means no toast, only the user clear and onLogout.
        onLogOutCallback(null);
    }

    /**
     * 清除用户并通知游戏退出登录，msg 不为空时提示
     */
    public void onLogOutCallback(String msg) {
        // User data is cleared before the game hears onLogout, so reading DyUserInfo inside that
        // callback finds no user.
        DyUserInfo.getUserInfo().clear();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
        if (onLoginCallback != null) {
            onLoginCallback.onLogout();
        }
    }

    /**
     * 关闭游戏并结束进程
     */
    public void forceExit() {
        if (activity != null) {
            activity.finish();
        }
        // Killing the process right after finish means the activity's later lifecycle callbacks
        // may not run.
        Process.killProcess(Process.myPid());
    }

    public void setScreenOrientation(@MyScreenOrientation int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    @MyScreenOrientation
    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public void changeHost(String url) {
        this.host = url;
    }

    public String getHost() {
        return host;
    }

    public void setOAID(String oaid) {
        // Uses the Application from init; called before init, it hands null to SPManager.
        SPManager.setValue(application, "oaid", oaid);
    }

    /**
     * 秒验的 key 和 secret，优先于 manifest 中的配置
     */
    public void setMobConfig(String mobAppKey, String mobAppSecret) {
        this.mobAppKey = mobAppKey;
        // An empty key is only stored; otherwise the policy grant is submitted before the mob API
        // is initialised with the Application from init.
        if (!TextUtils.isEmpty(mobAppKey)) {
            MobHelper.submitPolicyGrantResult();
            DyMobApi.init(application, mobAppKey, mobAppSecret);
        }
    }
}
