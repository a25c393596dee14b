/*
 * Keeps the logged-in user's id, token and real-name status in one static instance shared across
 * the SDK; clear resets all four for logout.
 */
package com.melvilia.gamesdk.u.entity;

import com.melvilia.gamesdk.m.OpenApiManager;

/**
 * 当前登录用户，全局一份
 */
public class DyUserInfo {
    private static final DyUserInfo userInfo = new DyUserInfo();
    private String userId;
    private String accessToken;
    /**
     * Both are 0 when unknown, the same values clear restores.
     */
    private int isReal;
    private int age;

    public static DyUserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 忘掉当前用户，游戏 id 保留在 OpenApiManager
     */
    public void clear() {
        userId = null;
        accessToken = null;
        isReal = 0;
        age = 0;
    }

    /**
     * Reads through to OpenApiManager on each call, so the value follows setGameId and is
     * untouched by clear.
     */
    public String getGameId() {
        return OpenApiManager.getInstance().getGameId();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getIsReal() {
        return isReal;
    }

    public void setIsReal(int isReal) {
        this.isReal = isReal;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
