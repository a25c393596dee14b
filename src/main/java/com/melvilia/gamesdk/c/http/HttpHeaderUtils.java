/*
 * Builds the common request parameters, reading them fresh on every call from the SDK's
 * application and OpenApiManager. The device id comes from the shared-preference key "oaid" and is
 * empty when unset. A null value is kept in the HashMap, and Request later skips it when encoding.
 */
package com.melvilia.gamesdk.c.http;

import android.app.Application;

import com.melvilia.gamesdk.c.utils.ChannelUtil;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.SPManager;
import com.melvilia.gamesdk.m.OpenApiManager;

import java.util.HashMap;
import java.util.Map;

public class HttpHeaderUtils {

    /**
     * 公共参数：应用 id、游戏 id、设备 id（oaid）、SDK 版本、渠道
     */
    public static Map<String, String> getCommonHeader() {
        Application application = OpenApiManager.getInstance().getApplication();
        Map<String, String> map = new HashMap<>();
        map.put("app_id", CommonUtils.getAppId());
        map.put("game_id", OpenApiManager.getInstance().getGameId());
        map.put("device_id", SPManager.getValue(application, "oaid", ""));
        map.put("sdk_version", OpenApiManager.getInstance().getSdkVersion());
        map.put("channel", ChannelUtil.getMelviLiaSdkChannel(application));
        return map;
    }
}
