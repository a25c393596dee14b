/*
 * Declares the game-facing SDK surface: Application and Activity lifecycle hooks, login, pay, role
 * upload, exit and logout, plus setters for game id, host, orientation, OAID and mob keys.
 * OpenApiManager has public methods with matching names and parameters for most of these.
 */
package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * SDK 对外接口，游戏通过 DyApiImpl.getDyApi() 获取
 */
public interface IDyApi {

    void init(Application application);

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onFinish(Activity activity);

    void login(Activity activity, boolean isShowClose);

    void pay(Activity activity, DyPayInfo payInfo, OnPayCallback payCallback);

    void uploadRoleInfo(Context context, DyRoleInfo dyRoleInfo);

    void setLoginCallback(OnLoginCallback callback);

    String getSdkVersion();

    void exist(Activity contextActivity, OnExitCallback exitCallback);

    void loginOut();

    void onDestroy(Activity activity);

    /**
     * Lint accepts only the two values listed in MyScreenOrientation.
     */
    void setScreenOrientation(@MyScreenOrientation int screenOrientation);

    @MyScreenOrientation
    int getScreenOrientation();

    void setOnLoginCallback(OnLoginCallback onLoginCallback);

    void setGameId(String gameId);

    void changeHost(String url);

    void setOAID(String oaid);

    void setMobConfig(String mobAppKey, String mobAppSecret);
}
