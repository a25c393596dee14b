/*
 * Shows a non-cancelable tips dialog with one button. The message is rendered as HTML in a
 * scrollable text view, and the button's label and click action both come from buttonType.
 * onCreate inflates the layout, blocks back-key and outside-touch dismissal, and then runs
 * initView and initData. The click handler set in initListener dismisses the dialog and, depending
 * on the type, also opens VRN or reports a logout. The static show() builds and displays the
 * dialog in one call.
 */
package com.melvilia.gamesdk.u.indulge;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.register.VRN;

public class IndulgeTipsDialog extends BaseDialog {

    private TextView messageTv;
    private TextView confirmTv;
    private String message;
    /**
     * Holds one of the BUTTON_TYPE_ constants and is read by both the labelling switch and the
     * click switch, so the two must stay in step.
     */
    private int buttonType;
    /**
     * Passed to VRN.show after this dialog has been dismissed.
     */
    private Activity activity;

    public static final int BUTTON_TYPE_CONFIRM = 0;  // 确认
    public static final int BUTTON_TYPE_VERIFY_NOW = 1; // 立即认证
    public static final int BUTTON_TYPE_EXIT_GAME = 2; // 退出游戏

    public IndulgeTipsDialog(Activity context, int buttonType, String message) {
        super(context);
        this.buttonType = buttonType;
        this.message = message;
        activity = context;
    }

    public static IndulgeTipsDialog show(Activity activity, int buttonType, String message) {
        IndulgeTipsDialog indulgeTipsDialog = new IndulgeTipsDialog(activity, buttonType, message);
        indulgeTipsDialog.show();
        return indulgeTipsDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtils.getLayoutId(getContext(), "dy_verify_real_name_tips_dialog"));
        // With both calls set, the button is the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    @Override
    public void initView() {
        messageTv = findViewById("message_tv");
        confirmTv = findViewById("confirm_tv");
        // Lets the text view scroll its content when the message is longer than the view can show.
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // A null or empty message leaves the layout's default text in place.
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(Html.fromHtml(message));
        }

        // Any value other than the three constants keeps the label from the layout.
        switch (buttonType) {
            case BUTTON_TYPE_CONFIRM:
                confirmTv.setText("确认");
                break;

            case BUTTON_TYPE_VERIFY_NOW:
                confirmTv.setText("立即认证");
                break;

            case BUTTON_TYPE_EXIT_GAME:
                confirmTv.setText("退出游戏");
                break;

        }
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(Html.fromHtml(message));
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every known type dismisses first. An unknown type does nothing, and because the
                // dialog is not cancelable it then stays on screen.
                switch (buttonType) {
                    case BUTTON_TYPE_CONFIRM:
                        dismiss();
                        break;

                    case BUTTON_TYPE_VERIFY_NOW:
                        dismiss();
                        // The from value and null are passed through unchanged to VRN.
                        VRN.show(activity, VRN.FROM_VERIFY_CERTIFICATION_FORCE_EXIT, null);
                        break;

                    case BUTTON_TYPE_EXIT_GAME:
                        dismiss();
                        // Reports a logout with a null argument once the dialog is gone.
                        OpenApiManager.getInstance().onLogOutCallback(null);
                        break;

                }
            }
        });
    }
}
