/*
 * Gives the SDK one shared IDyApi instance, created on first request, and forwards every call with
 * its arguments unchanged to OpenApiManager.getInstance(), returning that manager's result where
 * there is one. The class holds no state except the instance reference itself, so lifecycle,
 * login, payment, role and configuration state all live in OpenApiManager.
 */
package com.melvilia.gamesdk.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.melvilia.gamesdk.m.OpenApiManager;

public final class DyApiImpl implements IDyApi{
    /**
     * Cached instance returned by getDyApi; null until the first call creates it.
     */
    private static IDyApi dyApi = null;

    /**
     * Private, so getDyApi is the only way code outside this class obtains an instance.
     */
    private DyApiImpl(){

    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static IDyApi getDyApi(){
        if(dyApi == null){
            dyApi = new DyApiImpl();
        }
        return dyApi;
    }


    @Override
    public void init(Application application) {
        OpenApiManager.getInstance().init(application);
    }

    @Override
    public void onCreate(Activity activity) {
        OpenApiManager.getInstance().onCreate(activity);
    }

    @Override
    public void onResume(Activity activity) {
        OpenApiManager.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        OpenApiManager.getInstance().onPause(activity);
    }

    @Override
    public void onFinish(Activity activity) {
        OpenApiManager.getInstance().onFinish(activity);
    }

    @Override
    public void login(Activity activity, boolean isShowClose) {
        OpenApiManager.getInstance().login(activity, isShowClose);
    }

    @Override
    public void pay(Activity activity, DyPayInfo payInfo, OnPayCallback payCallback) {
        OpenApiManager.getInstance().pay(activity, payInfo, payCallback);
    }

    @Override
    public void uploadRoleInfo(Context context, DyRoleInfo dyRoleInfo) {
        OpenApiManager.getInstance().uploadRoleInfo(context, dyRoleInfo);
    }

    /**
     * Forwards to the same manager method as setOnLoginCallback, so either method registers the
     * login callback.
     */
    @Override
    public void setLoginCallback(OnLoginCallback callback) {
        OpenApiManager.getInstance().setOnLoginCallback(callback);
    }

    @Override
    public String getSdkVersion() {
        return OpenApiManager.getInstance().getSdkVersion();
    }

    /**
     * Both the activity and the exit callback reach the manager unchanged; any result comes back
     * through exitCallback.
     */
    @Override
    public void exist(final Activity contextActivity, final OnExitCallback exitCallback) {
        OpenApiManager.getInstance().exist(contextActivity, exitCallback);
    }

    @Override
    public void loginOut() {
        OpenApiManager.getInstance().loginOut();
    }

    @Override
    public void onDestroy(Activity activity) {
        OpenApiManager.getInstance().onDestroy(activity);
    }

    @Override
    public void setScreenOrientation(@MyScreenOrientation int screenOrientation) {
        OpenApiManager.getInstance().setScreenOrientation(screenOrientation);
    }

    @MyScreenOrientation
    @Override
    public int getScreenOrientation() {
        return OpenApiManager.getInstance().getScreenOrientation();
    }

    @Override
    public void setOnLoginCallback(OnLoginCallback onLoginCallback) {
        OpenApiManager.getInstance().setOnLoginCallback(onLoginCallback);
    }

    @Override
    public void setGameId(String gameId) {
        OpenApiManager.getInstance().setGameId(gameId);
    }

    @Override
    public void changeHost(String url) {
        OpenApiManager.getInstance().changeHost(url);
    }

    @Override
    public void setOAID(String oaid) {
        OpenApiManager.getInstance().setOAID(oaid);
    }

    @Override
    public void setMobConfig(String mobAppKey, String mobAppSecret) {
        OpenApiManager.getInstance().setMobConfig(mobAppKey, mobAppSecret);
    }
}
