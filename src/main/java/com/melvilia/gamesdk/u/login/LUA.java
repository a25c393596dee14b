/*
 * Shows the account and password login dialog, prefilled with the last saved account from
 * AccountDbHelper. Login and quick register both validate input, show a loading indicator and pass
 * the reply to a LoginCallbackImpl that is given this dialog. The links to password recovery,
 * account lookup and phone login each open the next screen first and then dismiss this dialog.
 * Whether the close icon shows comes from the static flag set by the two-argument show.
 */
package com.melvilia.gamesdk.u.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.AccountInfo;

/**
 * 账号密码登录弹窗，可快速注册，并进入忘记密码、找回账号、手机号登录
 */
public class LUA extends BaseDialog {
    /**
     * 最近一次 login 传入的 isShowClose，从其他弹窗返回时沿用
     */
    private static boolean isShowClose;

    private EditText usernameEt;
    private EditText passwordEt;
    private ImageView eyeIv;
    private ImageView closeIv;
    private TextView loginTv;
    private TextView registerTv;
    private TextView forgetPwdTv;
    private TextView findAccountTv;
    private TextView phoneLoginTv;

    public LUA(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayout() {
        return "dy_login_account_layout";
    }

    @Override
    public void initView() {
        usernameEt = findViewById("username_et");
        passwordEt = findViewById("password_et");
        eyeIv = findViewById("eye_iv");
        closeIv = findViewById("close_iv");
        loginTv = findViewById("login_tv");
        registerTv = findViewById("register_tv");
        forgetPwdTv = findViewById("forget_pwd_tv");
        findAccountTv = findViewById("find_account_tv");
        phoneLoginTv = findViewById("phone_login_tv");
    }

    @Override
    public void initData() {
        // Back key and outside taps do not dismiss the dialog.
        setCancelable(false);
        // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
        closeIv.setVisibility(isShowClose ? View.VISIBLE : View.GONE);
        // Fills both fields only when a saved account exists; otherwise the inputs stay empty.
        AccountInfo lastAccount = AccountDbHelper.newInstance(getContext()).getLastAccount();
        if (lastAccount != null) {
            usernameEt.setText(lastAccount.accountName);
            passwordEt.setText(lastAccount.password);
        }
    }

    @Override
    public void initListener() {
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    LoadingUtil.showLoading(getContext());
                    // Login and register both use LoginCallbackImpl, given the activity and this
                    // dialog.
                    new DyApi().reqLoginWithAccount(getUsername(), getPassword(), new LoginCallbackImpl(getActivity(), LUA.this));
                }
            }
        });
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    LoadingUtil.showLoading(getContext());
                    // Register reuses the login checks, so an empty account or password is
                    // rejected before any request.
                    new DyApi().reqQuickRegister(getUsername(), getPassword(), new LoginCallbackImpl(getActivity(), LUA.this));
                }
            }
        });
        forgetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FPA receives null as its second argument; this dialog is dismissed only after
                // the next screen has been asked to show.
                FPA.launch(getActivity(), null);
                dismiss();
            }
        });
        findAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindAccountDialog.show(getActivity());
                dismiss();
            }
        });
        phoneLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LWM.show(getActivity());
                dismiss();
            }
        });
        eyeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the open and closed eye drawables by name; CommonUtils switches the
                // password field between the two states.
                CommonUtils.showOrHidePwd(passwordEt, eyeIv, RUtils.getDrableId(getActivity(), "dy_sdk_register_eye_open_icon"),
                        RUtils.getDrableId(getActivity(), "dy_sdk_register_eye_close_icon"));
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private String getUsername() {
        // Trimmed, so "  bob " is sent as "bob".
        return usernameEt.getText().toString().trim();
    }

    private String getPassword() {
        // Not trimmed: spaces count as part of the password, and a password of only spaces passes
        // checkInput.
        return passwordEt.getText().toString();
    }

    private boolean checkInput() {
        // Checks the account before the password, so with both empty only the account prompt
        // appears.
        if (TextUtils.isEmpty(getUsername())) {
            ToastUtils.showShort("请输入账号！");
            return false;
        }
        if (TextUtils.isEmpty(getPassword())) {
            ToastUtils.showShort("请输入密码！");
            return false;
        }
        return true;
    }

    public static void show(Activity activity) {
        // Uses the static isShowClose left by the last two-argument call; false if that was never
        // called.
        DialogUtils.showDialogSafely(activity, new LUA(activity));
    }

    public static void show(Activity activity, boolean isShowClose) {
        LUA.isShowClose = isShowClose;
        show(activity);
    }
}
