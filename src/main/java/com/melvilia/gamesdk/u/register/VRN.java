/*
 * Dialog for real-name certification, where the user enters a name and an ID number and the submit
 * button sends both through DyApi.verifyRealName. On an OK response the returned real flag and age
 * are stored on DyUserInfo, the dialog closes, and the optional OnCertificationCallback is told;
 * other responses and errors only show a toast. The skip button closes the dialog and calls
 * OpenApiManager's forceExit. Each input's clear icon follows its text and focus, and its icon and
 * underline switch look on focus. show() builds the dialog, attaches the callback and displays it.
 */
package com.melvilia.gamesdk.u.register;

import android.app.Activity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.openapi.OnCertificationCallback;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DyUserInfo;

/**
 * 实名认证弹窗
 */
public class VRN extends BaseDialog {
    public static final int FROM_VERIFY_CERTIFICATION = 1;
    public static final int FROM_VERIFY_CERTIFICATION_FORCE_EXIT = 2;
    /**
     * 真实姓名
     */
    private EditText realNameEt;
    /**
     * 身份证号
     */
    private EditText idNumberEt;
    /**
     * 清除真实姓名
     */
    private ImageView clearRealNameIv;
    /**
     * 清除身份证号
     */
    private ImageView clearIdNumberIv;

    /**
     * 提交验证
     */
    private TextView completeVerifyTv;
    /**
     * 暂不认证，关闭弹窗并强制退出
     */
    private TextView nextVerifyTv;

    /**
     * 上面红色提示语
     */
    private TextView topTipsTv;

    /**
     * 姓名输入框的icon
     */
    private ImageView realNameIconIv;
    /**
     * 姓名输入框下面的line
     */
    private View realNameLineV;
    /**
     * 身份证号输入框的icon
     */
    private ImageView idNumberIconIv;
    /**
     * 身份证号输入框下面的line
     */
    private View idNumberLineV;


    /**
     * May be null, and then a successful certification only updates DyUserInfo and closes the
     * dialog.
     */
    private OnCertificationCallback onCertificationCallback;

    public VRN(final Activity context,int from) {
        super(context);
    }

    @Override
    public String getLayout() {
        return "dy_verify_real_name_layout";
    }

    @Override
    public void initData()
    {
        // The red notice goes through Html.fromHtml, so any markup in the string is rendered
        // rather than shown as text.
        topTipsTv.setText(Html.fromHtml("根据国家相关法规，您的账号需要进行实名认证，未成年人将会受到充值与登录限制"));
    }

    @Override
    public void initListener() {
        super.initListener();
        completeVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed first, so input of only spaces counts as empty and shows
                // the matching toast without a request. The name is checked before the ID number.
                String realName = realNameEt.getText().toString().trim();
                String idNumber = idNumberEt.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showShort("请输入您的真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(idNumber)) {
                    ToastUtils.showShort("请输入您的身份证号");
                    return;
                }
                // The loading indicator is hidden at the start of both onSuccess and onError, so
                // each finished request removes it.
                LoadingUtil.showLoading(getActivity());
                DyApi dyApi = new DyApi();
                dyApi.verifyRealName(realName, idNumber, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        LoadingUtil.hideLoading();
                        // Values are read with optInt, so a missing real or age key becomes 0
                        // instead of throwing.
                        if (JSONUtils.isResponseOK(response)) {
                            int isReal = JSONUtils.formatJSONObjectWithData(response).optInt("real");
                            int age = JSONUtils.formatJSONObjectWithData(response).optInt("age");
                            DyUserInfo.getUserInfo().setIsReal(isReal);
                            DyUserInfo.getUserInfo().setAge(age);
                            ToastUtils.showShort("实名认证成功");
                            // The dialog is dismissed before the callback runs, so the callback
                            // sees it already closed.
                            dismiss();
                            if (onCertificationCallback != null) {
                                onCertificationCallback.onCertificationSuccess(isReal, age);
                            }
                        } else {
                            // A non-OK response keeps the dialog open with the input intact, so
                            // the user can correct it and submit again.
                            ToastUtils.showShort(JSONUtils.getMessageWithCode(response));
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        LoadingUtil.hideLoading();
                        ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(e));
                    }
                });


            }
        });
        nextVerifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog and then asks OpenApiManager to force the exit, with no
                // certification callback on this path.
                dismiss();
                OpenApiManager.getInstance().forceExit();
            }
        });
        clearRealNameIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the text watcher below, which then hides the clear
                // icon.
                realNameEt.setText("");
            }
        });
        clearIdNumberIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idNumberEt.setText("");
            }
        });
        realNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the clear icon. Gaining focus shows it only when the field
                // already has text, so an empty field gets focus with no icon.
                if (!hasFocus) {
                    clearRealNameIv.setVisibility(View.GONE);
                } else {
                    if (realNameEt.getText().length() > 0) {
                        clearRealNameIv.setVisibility(View.VISIBLE);
                    }
                }
                // With focus, the name icon uses its selected drawable and the underline turns
                // theme blue. Without focus, both return to the normal drawable and the grey line.
                if (hasFocus) {
                    realNameIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_account_sel"));
                    realNameLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    realNameIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_account_nor"));
                    realNameLineV.setBackgroundColor(getContext().getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });
        // Same pattern as the name field, but with the verify-code drawables for the ID number
        // icon.
        idNumberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    clearIdNumberIv.setVisibility(View.GONE);
                } else {
                    if (idNumberEt.getText().length() > 0) {
                        clearIdNumberIv.setVisibility(View.VISIBLE);
                    }
                }
                if (hasFocus) {
                    idNumberIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_verify_code_sel"));
                    idNumberLineV.setBackgroundColor(getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_blue")));
                } else {
                    idNumberIconIv.setImageResource(RUtils.getDrableId(getActivity(), "dy_sdk_verify_code_nor"));
                    idNumberLineV.setBackgroundColor(getResources().getColor(RUtils.getColorId(getActivity(), "dy_theme_line_grey")));
                }
            }
        });
        realNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon whenever the text is non-empty, even without focus, so a
                // setText on an unfocused field can show it. The focus listener hides it again
                // only on the next focus loss.
                if ((s != null) && (s.length() > 0)) {
                    clearRealNameIv.setVisibility(View.VISIBLE);
                } else {
                    clearRealNameIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        idNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the name watcher for the ID number's clear icon, with empty text hiding
                // it.
                if ((s != null) && (s.length() > 0)) {
                    clearIdNumberIv.setVisibility(View.VISIBLE);
                } else {
                    clearIdNumberIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initView() {
        // The name and ID number fields use view ids named for username and password inputs, so
        // the layout ids and these lookups must change together.
        realNameEt = findViewById("username_et");
        idNumberEt = findViewById("password_et");
        clearRealNameIv = findViewById("clear_username_iv");
        clearIdNumberIv = findViewById("clear_password_iv");
        realNameIconIv = findViewById("account_iv");
        realNameLineV = findViewById("account_bottom_line");
        idNumberIconIv = findViewById("pwd_iv");
        idNumberLineV = findViewById("pwd_bottom_line");
        nextVerifyTv = findViewById("next_verify_tv");
        completeVerifyTv = findViewById("complete_verify_tv");
        topTipsTv = findViewById("dy_register_red_tips_tv");


    }


    public void setOnCertificationCallback(OnCertificationCallback callback) {
        this.onCertificationCallback = callback;
    }

    /**
     * Builds a new dialog on each call and attaches the callback before showing it, so a success
     * cannot happen before the callback is set.
     */
    public static void show(final Activity context,int from, OnCertificationCallback callback) {
        final VRN dialog = new VRN(context,from);
        dialog.setOnCertificationCallback(callback);
        DialogUtils.showDialogSafely(context, dialog);

    }


}
