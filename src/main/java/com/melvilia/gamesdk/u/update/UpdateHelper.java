/*
 * Asks the server whether an update exists, parses the reply into an UpdateInfo and either opens
 * UpdateDialog or reports false to the caller. A non-OK response, a request error and an
 * update_status of 0 all report false. A nonzero status opens the dialog, which then reports the
 * user's choice. getUpdatePath builds the APK file name that both the dialog's download and
 * deleteOldVersionApp use.
 */
package com.melvilia.gamesdk.u.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.PathUtils;
import com.melvilia.gamesdk.u.api.DyApi;

import java.io.File;

import org.json.JSONObject;

public class UpdateHelper {
    private static UpdateHelper instance;

    /**
     * Created lazily on first call; the private constructor keeps this the only way to get an
     * instance.
     */
    public static UpdateHelper getInstance() {
        if (instance == null)
            instance = new UpdateHelper();
        return instance;
    }

    private UpdateHelper() {
    }

    /**
     * 更新回调
     * isUpdate true 立即更新
     * isUpdate false 不更新
     */
    public interface OnUpdateCallback {
        void onUpdateCallback(boolean isUpdate);
    }

    public void checkUpdate(final Activity activity, final OnUpdateCallback onUpdateCallback) {
        DyApi.checkUpdate(activity, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // optInt and optString return 0 and "" for missing keys, so data without
                // update_status counts as no update.
                if (JSONUtils.isResponseOK(response)) {
                    JSONObject data = JSONUtils.formatJSONObjectWithData(response);
                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.setUpdate_status(data.optInt("update_status"));
                    updateInfo.setUpdate_content(data.optString("update_content"));
                    updateInfo.setFile_url(data.optString("file_url"));
                    updateInfo.setVersion_name(data.optString("version_name"));
                    if (updateInfo.getUpdate_status() == 0) {
                        if (onUpdateCallback != null)
                            onUpdateCallback.onUpdateCallback(false);
                    } else {
                        //显示dialog
                        UpdateDialog.showDialog(activity, updateInfo, onUpdateCallback);
                    }
                } else if (onUpdateCallback != null) {
                    onUpdateCallback.onUpdateCallback(false);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                if (onUpdateCallback != null)
                    onUpdateCallback.onUpdateCallback(false);
            }
        });
    }

    /**
     * 获取Apk存储路径
     */
    public String getUpdatePath(Context context, String versionName) {
        // Example: package "com.example.app" and version "2.1" give "com.example.app2.1.apk" in
        // the download directory.
        String fileName = context.getApplicationInfo().packageName + versionName + ".apk";
        String path = PathUtils.getDownloadFilePath();
        return path + "/" + fileName;
    }

    /**
     * 删除之前版本的Apk
     */
    public void deleteOldVersionApp(Context context) {
        // Targets the file a download for the meta-data version would have created; if that file
        // is absent nothing happens.
        String updatePath = getUpdatePath(context, getDyUpdateVersion(context));
        File file = new File(updatePath);
        if (file.exists())
            file.delete();
    }

    /**
     * 获取快速更新版本
     */
    public static String getDyUpdateVersion(Context context) {
        // An empty value or the unreplaced placeholder "dy-update-version-value" falls back to
        // "1.0.0".
        String version = CommonUtils.getAppMetaData(context, "dy-update-version");
        if (TextUtils.isEmpty(version) || version.equals("dy-update-version-value"))
            version = "1.0.0";
        return version;
    }
}
