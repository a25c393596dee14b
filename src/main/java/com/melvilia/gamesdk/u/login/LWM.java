/*
 * Shows the phone number and SMS code login dialog. Requesting a code validates the number, calls
 * reqPhoneCode with the login scene and, on an OK reply, starts a countdown that swaps the request
 * link for a seconds counter until it ends. Login validates number and code, then sends both with
 * the same scene to reqLoginWithPhone through LoginCallbackImpl. The back icon reopens LUA, and
 * dismiss always stops the countdown.
 */
package com.melvilia.gamesdk.u.login;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.u.api.DyApi;

/**
 * 手机号 + 短信验证码登录弹窗，返回到 LUA
 */
public class LWM extends BaseDialog {
    /**
     * Sent with both the code request and the login call, so the two refer to the same purpose.
     */
    public static final String SCENE_LOGIN = "login";

    private EditText telephoneEt;
    private EditText verifyCodeEt;
    private TextView getVerifyCodeTv;
    private TextView timeCountTv;
    private TextView sendMsgTv;
    private TextView loginTv;
    private ImageView backIv;
    /**
     * Created in initData but started only after the server accepts a code request.
     */
    private CountDownTimer timeCount;

    public LWM(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayout() {
        return "dy_login_phone_layout";
    }

    @Override
    public void initView() {
        telephoneEt = findViewById("telephone_et");
        verifyCodeEt = findViewById("verify_code_et");
        getVerifyCodeTv = findViewById("get_tel_verify_code_tv");
        timeCountTv = findViewById("time_count_tv");
        sendMsgTv = findViewById("send_msg_tips_tv");
        loginTv = findViewById("login_tv");
        backIv = findViewById("back_iv");
    }

    @Override
    public void initData() {
        // Back key and outside taps do not dismiss this dialog.
        setCancelable(false);
        // 与 FPA 相同：90 秒倒计时，每秒一次
        timeCount = new CountDownTimer(90 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                getVerifyCodeTv.setVisibility(View.GONE);
                timeCountTv.setVisibility(View.VISIBLE);
                // Integer division drops the fraction, e.g. 45300 ms left shows 45秒.
                timeCountTv.setText((l / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // When time runs out, the request link returns and the sent-code notice is hidden,
                // allowing a new request.
                getVerifyCodeTv.setVisibility(View.VISIBLE);
                timeCountTv.setVisibility(View.GONE);
                sendMsgTv.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void initListener() {
        getVerifyCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqMobileVerifyCode();
            }
        });
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = getPhoneNum();
                // The code is read untrimmed; only emptiness is checked.
                String verifyCode = verifyCodeEt.getText().toString();
                // getPhoneNum has already shown the reason when it returns null.
                if (phoneNum == null) {
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtils.showShort("请输入验证码！");
                    return;
                }
                LoadingUtil.showLoading(getContext());
                // Loading is not hidden in this class for the login call; it is hidden only in the
                // code-request callbacks.
                new DyApi().reqLoginWithPhone(phoneNum, verifyCode, SCENE_LOGIN, new LoginCallbackImpl(getActivity(), LWM.this));
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one-argument LUA.show keeps whatever close-icon flag LUA last stored.
                LUA.show(getActivity());
                dismiss();
            }
        });
    }

    /**
     * 与 FPA 相同的手机号检查，不通过时提示并返回 null
     */
    private String getPhoneNum() {
        String phoneNum = telephoneEt.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showShort("请输入手机号码！");
            return null;
        }
        // Accepts exactly 11 characters starting with 1, e.g. 13800000000; the other characters
        // are not checked, and a leading space makes the number fail.
        if (!phoneNum.startsWith("1") || phoneNum.length() != 11) {
            ToastUtils.showShort("请输入正确的手机号码！");
            return null;
        }
        return phoneNum;
    }

    private void reqMobileVerifyCode() {
        final String phoneNum = getPhoneNum();
        if (phoneNum == null) {
            return;
        }
        LoadingUtil.showLoading(getContext());
        new DyApi().reqPhoneCode(SCENE_LOGIN, phoneNum, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Hidden first on both outcomes, so the indicator does not stay up after a reply.
                LoadingUtil.hideLoading();
                if (JSONUtils.isResponseOK(response)) {
                    // Starting only after an OK reply leaves the link clickable for a retry when
                    // the request fails.
                    timeCount.start();
                    sendMsgTv.setVisibility(View.VISIBLE);
                    // The notice shows the masked number from CommonUtils, highlighted in orange.
                    sendMsgTv.setText(CommonUtils.fromHtml("已向手机<font color='#ff9900'>" + CommonUtils.getPhoneNumWithStar(phoneNum) + "</font>发送短信验证码"));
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

    @Override
    public void dismiss() {
        // The null check covers a dismiss before initData built the timer; cancelling keeps onTick
        // and onFinish from changing a closed dialog's views.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.dismiss();
    }

    public static void show(Activity activity) {
        DialogUtils.showDialogSafely(activity, new LWM(activity));
    }
}
