/*
 * Runs the reset-password-by-phone dialog: the user enters a phone number, requests an SMS code,
 * then submits the code and a new password. A successful code request starts a 90-second
 * TimeCount, which swaps the get-code button for a seconds counter and shows a masked-number
 * notice, restoring both when it finishes; dismiss() cancels that timer. A successful reset writes
 * the new password into the local account store for that phone and returns to the LUA dialog, as
 * the back and account-login controls also do. Focus listeners and text watchers together show
 * each field's clear icon only while that field is focused and not empty.
 */
package com.melvilia.gamesdk.u.login;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.db.AccountDbHelper;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.api.DyApi;

public class FPA extends BaseDialog {

    private EditText telephoneEt;
    private EditText verifyCodeEt;
    private EditText passwordEt;
    private TextView getVerifyCodeTv;
    private TextView timeCountTv;
    private TextView resetPwdTv;
    private ImageView eyeIv;
    private ImageView backIv;
    private ImageView clearPhoneIv;
    private ImageView clearVerifyCodeIv;
    private ImageView clearPwdIv;
    private ImageView accountIconIv;
    private ImageView pwdIconIv;
    private ImageView verifyCodeIv;
    private View accountLineV;
    private View pwdLineV;
    private View verifyCodeLine;
    private TextView accountPwdLoginTv;
    private TextView kefuTv;

    private TextView sendMsgTv;

    /**
     * Created in initData and shared by the code-request success callback, which starts it, and by
     * dismiss(), which cancels it; null until initData runs.
     */
    private TimeCount timeCount;

    /**
     * Optional number passed in by launch(), used only to prefill the phone field.
     */
    private String phoneNum;

    public FPA(Activity activity, String phoneNum) {
        super(activity);
        this.phoneNum = phoneNum;
    }

    @Override
    public void initView() {
        telephoneEt = findViewById("telephone_et");
        verifyCodeEt = findViewById("verify_code_et");
        passwordEt = findViewById("password_et");
        getVerifyCodeTv = findViewById("get_tel_verify_code_tv");
        timeCountTv = findViewById("time_count_tv");
        resetPwdTv = findViewById("register_tv");
        sendMsgTv = findViewById("send_msg_tips_tv");
        eyeIv = findViewById("eye_iv");
        backIv = findViewById("back_iv");
        clearPhoneIv = findViewById("clear_username_iv");
        clearVerifyCodeIv = findViewById("clear_verify_code_iv");
        clearPwdIv = findViewById("clear_password_iv");
        accountIconIv = findViewById("account_iv");
        accountLineV = findViewById("account_bottom_line");
        pwdIconIv = findViewById("pwd_iv");
        pwdLineV = findViewById("pwd_bottom_line");
        verifyCodeIv = findViewById("verify_code_iv");
        verifyCodeLine = findViewById("verify_code_bottom_line");
        accountPwdLoginTv = findViewById("account_login_tv");
        kefuTv = findViewById("quick_register_tv");
    }

    @Override
    public void initData() {
        super.initData();
        // The back key cannot close the dialog, so the only ways out are the back icon and the
        // account-login link, which both reopen LUA.
        setCancelable(false);
        // 90 000 ms in total with one tick every 1 000 ms, so the counter runs down from about 90秒
        // before onFinish restores the button.
        timeCount = new TimeCount(90 * 1000, 1000);
        if (!TextUtils.isEmpty(phoneNum)) {
            telephoneEt.setText(phoneNum);
            // Puts the cursor after the prefilled text, e.g. at index 11 for an 11-digit number.
            telephoneEt.setSelection(phoneNum.length());
        }
    }

    @Override
    public void initListener() {
        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqMobileVerifyCode();
            }
        });

        // 账号密码登录
        accountPwdLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account-password login dialog before closing this one; dismiss() also
                // stops a running countdown.
                LUA.show(getActivity());
                dismiss();
            }
        });

        // 联系QQ客服
        kefuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startQQKeFuCRM(getActivity());
            }
        });

        // 返回
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LUA.show(getActivity());
                dismiss();
            }
        });

        eyeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showOrHidePwd(passwordEt, eyeIv, RUtils.getDrableId(getActivity(), "dy_sdk_register_eye_open_icon"),
                        RUtils.getDrableId(getActivity(), "dy_sdk_register_eye_close_icon"));
            }
        });
        resetPwdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqResetPwd();
            }
        });
        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqMobileVerifyCode();
            }
        });

        clearPhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the phone watcher, which then hides the clear icon
                // because the length becomes 0.
                telephoneEt.setText("");
            }
        });

        clearPwdIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEt.setText("");
            }
        });

        clearVerifyCodeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEt.setText("");
            }
        });

        telephoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the clear icon follows the current text length; on blur it is always
                // hidden, so only a focused field shows its clear icon.
                if (hasFocus) {
                    if (telephoneEt.getText().length() > 0) {
                        clearPhoneIv.setVisibility(View.VISIBLE);
                    } else {
                        clearPhoneIv.setVisibility(View.GONE);
                    }
                    // Focused fields get the selected icon and a theme-blue underline, and
                    // unfocused ones revert to the normal icon and a grey line.
                    accountIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_account_sel"));
                    accountLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    clearPhoneIv.setVisibility(View.GONE);
                    accountIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_account_nor"));
                    accountLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        // Uses the same pattern as the phone field, applied to the code field's icon, underline
        // and clear button.
        verifyCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (verifyCodeEt.getText().length() > 0) {
                        clearVerifyCodeIv.setVisibility(View.VISIBLE);
                    } else {
                        clearVerifyCodeIv.setVisibility(View.GONE);
                    }
                    verifyCodeIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_verify_code_sel"));
                    verifyCodeLine.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    clearVerifyCodeIv.setVisibility(View.GONE);
                    verifyCodeIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_verify_code_nor"));
                    verifyCodeLine.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        // Uses the same pattern again for the password field.
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passwordEt.getText().length() > 0) {
                        clearPwdIv.setVisibility(View.VISIBLE);
                    } else {
                        clearPwdIv.setVisibility(View.GONE);
                    }
                    pwdIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_password_sel"));
                    pwdLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    clearPwdIv.setVisibility(View.GONE);
                    pwdIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_password_nor"));
                    pwdLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });

        telephoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Requiring focus keeps text set in code, such as the prefill in initData, from
                // showing the clear icon on an unfocused field.
                if (s != null && s.length() > 0 && telephoneEt.hasFocus()) {
                    clearPhoneIv.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        verifyCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && verifyCodeEt.hasFocus()) {
                    clearVerifyCodeIv.setVisibility(View.VISIBLE);
                } else {
                    clearVerifyCodeIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && passwordEt.hasFocus()) {
                    clearPwdIv.setVisibility(View.VISIBLE);
                } else {
                    clearPwdIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Countdown shown after a code is sent. While it runs, the get-code button is hidden, so no
     * new code can be requested.
     */
    private class TimeCount extends CountDownTimer {

        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Skips the view updates when the get-code view was never bound.
            if (getVerifyCodeTv != null) {
                // Integer division drops the fraction, so 45 300 ms left shows 45秒.
                String time = (l / 1000) + "秒";
                getVerifyCodeTv.setVisibility(View.GONE);
                timeCountTv.setVisibility(View.VISIBLE);
                timeCountTv.setText(time);
            }
        }

        @Override
        public void onFinish() {
            if (getVerifyCodeTv != null) {
                // Resets the label and hides the sent-code notice so the user can request a new
                // code.
                getVerifyCodeTv.setText("获取验证码");
                getVerifyCodeTv.setVisibility(View.VISIBLE);
                timeCountTv.setVisibility(View.GONE);
                sendMsgTv.setVisibility(View.GONE);
            }
        }
    }

    // 获取验证码
    private void reqMobileVerifyCode() {
        final String phoneNum = telephoneEt.getText().toString();
        // Uses the same phone checks as reqResetPwd, rejecting bad input with a toast before any
        // request is made.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShort("请输入手机号码！");
            return;
        }
        // Only the first character and the length are checked: a 10-character entry fails, and any
        // 11-character entry starting with 1 passes, even if it contains non-digits.
        if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
            ToastUtils.showShort("请输入正确的手机号码！");
            return;
        }

        // The loading indicator is hidden in both callbacks, on a server failure as well as a
        // network error.
        LoadingUtil.showLoading(getContext());
        DyApi api = new DyApi();
        api.reqPhoneCode("resetPass",phoneNum, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingUtil.hideLoading();
                if (JSONUtils.isResponseOK(response)) {
                    // The countdown starts only once the server accepts the request, so a failed
                    // send leaves the button usable.
                    timeCount.start();
                    sendMsgTv.setVisibility(View.VISIBLE);
                    // Wraps the masked number in an orange font tag, which Html.fromHtml on the
                    // next line renders.
                    String fontTips = "已向手机<font color='#ff9900'>" + CommonUtils.getPhoneNumWithStar(phoneNum) + "</font>发送短信验证码";
                    sendMsgTv.setText(Html.fromHtml(fontTips));
                    ToastUtils.showShort("验证码发送成功");
                } else {
                    ToastUtils.showShort(JSONUtils.getMessageWithCode(response));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingUtil.hideLoading();
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
            }
        });
    }

    // 重置密码
    private void reqResetPwd() {
        // Fields are read once into finals, so the success callback updates the account store with
        // exactly what was submitted.
        final String phoneNum = telephoneEt.getText().toString();
        final String verifyCode = verifyCodeEt.getText().toString();
        final String password = passwordEt.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShort("请输入手机号码！");
            return;
        }
        if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
            ToastUtils.showShort("请输入正确的手机号码！");
            return;
        }
        // The code and the password are only checked for being non-empty, and any further rule is
        // left to the server.
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showShort("请输入验证码！");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort("请输入密码！");
            return;
        }

        LoadingUtil.showLoading(getContext());
        DyApi api = new DyApi();
        // This call and the code request both pass the same "resetPass" value.
        api.regFindPwd(phoneNum, verifyCode, password, "resetPass",new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingUtil.hideLoading();
                if (JSONUtils.isResponseOK(response)) {
                    // Keeps the locally stored password for this phone in step with the server
                    // before returning to LUA.
                    AccountDbHelper.newInstance(getContext()).updatePwdByPhone(phoneNum, password);
                    LUA.show(getActivity());
                    dismiss();
                }
                // Runs on success and on failure alike, so the server message is shown even after
                // the dialog has been dismissed.
                ToastUtils.showShort(JSONUtils.getMessageWithCode(response));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LoadingUtil.hideLoading();
                ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
            }
        });
    }

    public static void launch(Activity activity, String phoneNum) {
        // Builds a fresh dialog on each call, prefilled with phoneNum when it is not empty.
        DialogUtils.showDialogSafely(activity, new FPA(activity, phoneNum));
    }

    @Override
    public void dismiss() {
        // Stops the countdown so its ticks no longer update this dialog's views after it closes.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.dismiss();
    }

    @Override
    public String getLayout() {
        return "dy_login_forget_pwd_layout";
    }

}
