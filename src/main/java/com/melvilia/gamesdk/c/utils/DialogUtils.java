/*
 * Shows and dismisses dialogs behind guards, and builds a two-button confirmation dialog. The
 * first showTwoButtonDialog puts title 提示 and the given texts into a DialogInfo and passes it to
 * the second. The second creates an anonymous BaseDialog on the dy_two_button_dialog layout.
 * BaseDialog's onCreate then calls initData to set the texts, and its first onStart calls
 * initListener to wire the buttons.
 */
package com.melvilia.gamesdk.c.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.u.entity.DialogInfo;

public class DialogUtils {

    /**
     * 只在 Activity 还活着时显示
     */
    public static void showDialogSafely(Activity activity, Dialog dialog) {
        // Showing a dialog for a finishing or destroyed activity would fail, so in that case the
        // dialog is simply not shown.
        if (activity != null && dialog != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
    }

    public static void dismissDialogSafely(Context context, Dialog dialog) {
        // Only a dialog that is showing gets dismissed, so a second call does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showTwoButtonDialog(Activity activity, String msg, String okStr, String cancelStr,
                                           View.OnClickListener okListener, View.OnClickListener cancelListener) {
        showTwoButtonDialog(activity, new DialogInfo().setTitle("提示").setMessage(msg).setOkStr(okStr)
                .setCancelStr(cancelStr).setOnOkClickListener(okListener).setOnCancelClickListener(cancelListener));
    }

    public static void showTwoButtonDialog(Activity activity, final DialogInfo dialogInfo) {
        showDialogSafely(activity, new BaseDialog(activity) {
            @Override
            public String getLayout() {
                return "dy_two_button_dialog";
            }

            @Override
            public void initData() {
                // Not cancelable, so the back key cannot close it and one of the two buttons has
                // to be pressed.
                setCancelable(false);
                ((TextView) findViewById("title_tv")).setText(dialogInfo.getTitle());
                ((TextView) findViewById("message_tv")).setText(CommonUtils.fromHtml(dialogInfo.getMessage()));
                ((TextView) findViewById("ok_tv")).setText(dialogInfo.getOkStr());
                ((TextView) findViewById("cancel_tv")).setText(dialogInfo.getCancelStr());
            }

            @Override
            public void initListener() {
                findViewById("ok_tv").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button dismisses the dialog first and then calls its listener, if
                        // one was set.
                        dismiss();
                        if (dialogInfo.getOnOkClickListener() != null) {
                            dialogInfo.getOnOkClickListener().onClick(v);
                        }
                    }
                });
                findViewById("cancel_tv").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (dialogInfo.getOnCancelClickListener() != null) {
                            dialogInfo.getOnCancelClickListener().onClick(v);
                        }
                    }
                });
            }
        });
    }
}
