/*
 * Keeps at most one loading dialog, in a static field. Each show first hides the previous dialog,
 * and hide clears the field.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.melvilia.gamesdk.u.other.LoadingProgressDialog;

public class LoadingUtil {
    /**
     * Static, so the next show or hide dismisses this dialog whichever activity it was opened on.
     */
    private static LoadingProgressDialog loadingDialog;

    public static void showLoading(Context context) {
        showLoading(context, null);
    }

    /**
     * context 可以是 Activity 或包着它的 Context（如弹窗的 getContext()）
     */
    public static void showLoading(Context context, String msg) {
        hideLoading();
        // Unwraps ContextWrapper layers until an Activity is reached. If none is found, nothing is
        // shown, and the previous dialog has already been hidden.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return;
        }
        loadingDialog = new LoadingProgressDialog((Activity) context);
        DialogUtils.showDialogSafely((Activity) context, loadingDialog);
        loadingDialog.setMessage(msg);
    }

    public static void hideLoading() {
        if (loadingDialog != null) {
            DialogUtils.dismissDialogSafely(loadingDialog.getContext(), loadingDialog);
            loadingDialog = null;
        }
    }
}
