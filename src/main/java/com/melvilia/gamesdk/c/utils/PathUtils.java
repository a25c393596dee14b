/*
 * Returns the Downloads folder in app-specific external storage. When external storage is
 * unavailable, it falls back to a Downloads folder under internal files. The directory is created
 * before the path is returned.
 */
package com.melvilia.gamesdk.c.utils;

import android.content.Context;
import android.os.Environment;

import com.melvilia.gamesdk.m.OpenApiManager;

import java.io.File;

public class PathUtils {

    /**
     * 应用自己可写的下载目录
     */
    public static String getDownloadFilePath() {
        Context context = OpenApiManager.getInstance().getApplication();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
