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
        messageTv = (TextView) findViewById("message_tv");
    }


    /**
     * This is ignored until initView has bound messageTv, and it also ignores null or empty text.
     * In both cases any earlier message stays.
     */
    public void setMessage(String msg) {
        if (messageTv != null && !TextUtils.isEmpty(msg)) {
            messageStr = msg;
            messageTv.setText(msg);
        }
    }
}
