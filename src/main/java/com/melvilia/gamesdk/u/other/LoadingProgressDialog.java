package com.melvilia.gamesdk.u.other;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;

/**
 * 加载进度弹窗
 */
public class LoadingProgressDialog extends BaseDialog {
    /**
     * 加载提示
     */
    private TextView messageTv;
    /**
     * This keeps the last accepted message so initData can apply it again when the view is set up.
     */
    private String messageStr;

    public LoadingProgressDialog(Activity context) {
        super(context);
    }


    @Override
    public String getLayout() {
        return "dy_loaing_progress_bar_layout";
    }

    @Override
    public void initData() {
        // Both checks are needed. Before initView, messageTv is still null, and no message may
        // have been set yet.
        if (messageStr != null && messageTv != null) {
            messageTv.setText(messageStr);
        }

    }


    @Override
    public void initView() {
        messageTv = findViewById("message_tv");
    }


    /**
     * Null or empty text is ignored and any earlier message stays. Before initView has bound
     * messageTv, the message is only kept for initData.
     */
    public void setMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            messageStr = msg;
            if (messageTv != null) {
                messageTv.setText(msg);
            }
        }
    }
}
