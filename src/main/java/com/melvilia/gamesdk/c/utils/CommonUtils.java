/*
 * Helpers for reading app meta-data, opening other apps, toggling password visibility, masking
 * phone numbers, parsing HTML and installing APKs. The app id and key come from the meta-data of
 * the application held by OpenApiManager. The same getAppMetaData lookup also supplies the
 * customer-service chat number.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvilia.gamesdk.m.OpenApiManager;

import java.io.File;

public class CommonUtils {

    public static String getAppId() {
        return getAppMetaData(OpenApiManager.getInstance().getApplication(), "dy-app-id");
    }

    public static String getAppKey() {
        return getAppMetaData(OpenApiManager.getInstance().getApplication(), "dy-app-key");
    }

    /**
     * 读取 application 的 meta-data，没有时返回 ""
     */
    public static String getAppMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // Any stored type is returned through toString, so integer meta-data 1001 comes back
            // as "1001".
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 打开 QQ 客服，没有安装 QQ 时提示
     */
    public static void startQQKeFuCRM(Activity activity) {
        String uin = getAppMetaData(activity, "dy-kefu-qq");
        // If no app handles the mqqwpa scheme, startActivity throws, and that exception becomes a
        // short toast.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=" + uin + "&version=1")));
        } catch (Exception e) {
            ToastUtils.showShort("请先安装QQ");
        }
    }

    public static void showOrHidePwd(EditText editText, ImageView imageView, int openIcon, int closeIcon) {
        // The toggle depends on the current transformation: masked text becomes plain with the
        // open icon, and anything else becomes masked with the close icon.
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setImageResource(openIcon);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setImageResource(closeIcon);
        }
        // Places the cursor at the end of the text after the toggle.
        editText.setSelection(editText.getText().length());
    }

    /**
     * 手机号中间位用 * 代替：13812345678 -> 138****5678
     */
    public static String getPhoneNumWithStar(String phone) {
        // Null, and any number shorter than 8 characters, is returned unchanged.
        if (phone == null || phone.length() < 8) {
            return phone;
        }
        StringBuilder sb = new StringBuilder(phone);
        // Keeps the first 3 and last 4 characters and stars everything between. A 12-character
        // input therefore gets 5 stars.
        for (int i = 3; i < phone.length() - 4; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    /**
     * 固定四个 *：前三位 + **** + 后四位
     */
    public static String getPhoneNumWith4Star(String phone) {
        if (phone == null || phone.length() < 8) {
            return phone;
        }
        // Always exactly four stars, whatever the length. For example, 123456789 gives
        // 123****6789.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static Spanned fromHtml(String html) {
        // A null html is treated as empty text.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * 文件存在且是可解析的 Apk
     */
    public static boolean isApkOk(Context context, String path) {
        // The file check runs first, so a missing path is never handed to the package parser.
        return new File(path).isFile() && context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer. The read-grant flag passes
        // access to the file URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
