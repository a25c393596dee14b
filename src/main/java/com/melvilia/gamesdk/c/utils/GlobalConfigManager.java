/*
 * Builds the user and privacy agreement page address by appending "/agreement" to whatever host
 * OpenApiManager currently reports, through one eagerly created shared instance.
 */
package com.melvilia.gamesdk.c.utils;

import com.melvilia.gamesdk.m.OpenApiManager;

public class GlobalConfigManager {
    private static final GlobalConfigManager instance = new GlobalConfigManager();

    public static GlobalConfigManager getInstance() {
        return instance;
    }

    /**
     * 用户协议及隐私协议页面，在 SDK 的服务器上
     */
    public String getUserPrivateProtocol() {
        return OpenApiManager.getInstance().getHost() + "/agreement";
    }
}
