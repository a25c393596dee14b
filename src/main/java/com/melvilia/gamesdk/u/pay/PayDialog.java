/*
 * Runs a payment for the game. The static pay method checks the stored access token, asks the
 * server to verify the amount against real-name rules, creates an order and then shows this dialog
 * for that order. Each step runs inside the previous step's onOK through PayStepCallback, which
 * sends refused answers and network errors to the game's onPayFailed. Picking a pay type asks for
 * a pay URL, registers the order as pending with OpenApiManager and opens the URL in
 * WebViewActivity. This class never calls onPaySuccess, so success can only reach the game from
 * elsewhere.
 */
package com.melvilia.gamesdk.u.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.HttpExceptionUtils;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.AmountUtil;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.c.webview.WebViewActivity;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.openapi.PAY_TYPE;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.indulge.IndulgeTipsDialog;

/**
 * 支付：实名校验 -> 创建订单 -> 选择支付方式 -> 打开支付页面；回到游戏时 OpenApiManager.onResume 查询订单
 */
public class PayDialog extends BaseDialog {
    /**
     * The amount is shown through AmountUtil.changeF2Y; PayTest expects the text "6.00" for the
     * example game's purchase.
     */
    private final DyPayInfo payInfo;
    /**
     * Read from the create-order response; every pay-type request and the pending-order
     * registration use it.
     */
    private final String orderId;
    /**
     * The game's callback; in this class only onPayFailed is ever called on it.
     */
    private final OnPayCallback payCallback;

    public PayDialog(Activity activity, DyPayInfo payInfo, String orderId, OnPayCallback payCallback) {
        super(activity);
        this.payInfo = payInfo;
        this.orderId = orderId;
        this.payCallback = payCallback;
    }

    @Override
    public String getLayout() {
        // Layout resource looked up by name, matching the findViewById(String) lookups below.
        return "dy_pay_dialog";
    }

    @Override
    public void initData() {
        // With cancelable off, back or an outside touch cannot close the dialog silently; close_iv
        // is the exit path, and it reports a failure.
        setCancelable(false);
        ((TextView) findViewById("product_tv")).setText(payInfo.getProductInro());
        ((TextView) findViewById("amount_tv")).setText(AmountUtil.changeF2Y(payInfo.getAmount()));
    }

    @Override
    public void initListener() {
        // The three pay buttons share one handler and differ only in the PAY_TYPE sent.
        setPayTypeListener("alipay_tv", PAY_TYPE.ALIPAY);
        setPayTypeListener("weixin_tv", PAY_TYPE.WEIXIN);
        setPayTypeListener("platform_tv", PAY_TYPE.PLATFORM);
        findViewById("close_iv").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Closing tells the game "取消支付", so a dismissed dialog is not left without an
                // answer.
                payCallback.onPayFailed("取消支付");
            }
        });
    }

    private void setPayTypeListener(String idName, final PAY_TYPE payType) {
        findViewById(idName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading is shown here and hidden in both callbacks below.
                LoadingUtil.showLoading(getActivity());
                // The fixed "h5" argument goes with opening the returned pay_url in a WebView
                // below.
                new DyApi().pay(orderId, payType, "h5", null, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        LoadingUtil.hideLoading();
                        if (JSONUtils.isResponseOK(response)) {
                            dismiss();
                            // The order is registered as pending before the pay page starts, so it
                            // is in place when the game activity resumes; PayTest then sees "not
                            // paid 订单未支付" or "paid".
                            OpenApiManager.getInstance().setPendingOrder(orderId, payCallback);
                            WebViewActivity.launch(getActivity(), JSONUtils.formatJSONObjectWithData(response).optString("pay_url"));
                        } else {
                            // A refused pay request keeps the dialog open so another pay type can
                            // be tried; the game is not notified.
                            ToastUtils.showShort(JSONUtils.getMessageWithCode(response));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LoadingUtil.hideLoading();
                        // A network error also keeps the dialog open and does not call
                        // onPayFailed.
                        ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
                    }
                });
            }
        });
    }

    public static void pay(final Activity activity, final DyPayInfo payInfo, final OnPayCallback payCallback) {
        // Without an access token no request is sent; the game gets "请先登录" at once, as PayTest
        // expects.
        if (TextUtils.isEmpty(DyUserInfo.getUserInfo().getAccessToken())) {
            ToastUtils.showShort("请先登录");
            payCallback.onPayFailed("请先登录");
            return;
        }
        // One DyApi instance serves both chained requests.
        final DyApi dyApi = new DyApi();
        // Loading stays up across both requests; it is hidden only when the dialog is about to
        // show or on a failure path.
        LoadingUtil.showLoading(activity);
        // The amount is checked first; in IndulgeTest a 12-year-old paying 6000 is refused here
        // with a message containing "未成年人".
        dyApi.payRealVerify(payInfo.getAmount(), new PayStepCallback(payCallback) {
            @Override
            public void onOK(String response) {
                // A refused create-order answer uses the default onRefused, a toast plus
                // onPayFailed; PayTest gets "签名错误" this way when signatures do not match.
                dyApi.reqCreateOrder(payInfo, new PayStepCallback(payCallback) {
                    @Override
                    public void onOK(String response) {
                        LoadingUtil.hideLoading();
                        // optString gives "" if the data has no order_id, and the dialog is still
                        // shown with it.
                        String orderId = JSONUtils.formatJSONObjectWithData(response).optString("order_id");
                        DialogUtils.showDialogSafely(activity, new PayDialog(activity, payInfo, orderId, payCallback));
                    }
                });
            }

            @Override
            public void onRefused(String response) {
                LoadingUtil.hideLoading();
                IndulgeTipsDialog.show(activity, IndulgeTipsDialog.BUTTON_TYPE_CONFIRM, JSONUtils.getMessageWithCode(response));
                payCallback.onPayFailed(JSONUtils.getMessageWithCode(response));
            }
        });
    }

    /**
     * 支付前的一步：成功走 onOK，被拒或网络错误时隐藏加载、提示并回调支付失败
     */
    private abstract static class PayStepCallback implements RequestCallback<String> {
        private final OnPayCallback payCallback;

        PayStepCallback(OnPayCallback payCallback) {
            this.payCallback = payCallback;
        }

        /**
         * Called only for OK responses; it must hide loading itself when it ends the chain, as the
         * order step does.
         */
        public abstract void onOK(String response);

        public void onRefused(String response) {
            LoadingUtil.hideLoading();
            ToastUtils.showShort(JSONUtils.getMessageWithCode(response));
            payCallback.onPayFailed(JSONUtils.getMessageWithCode(response));
        }

        @Override
        public void onSuccess(String response) {
            // Each step answer is split on isResponseOK: OK continues the chain, anything else
            // counts as a refusal.
            if (JSONUtils.isResponseOK(response)) {
                onOK(response);
            } else {
                onRefused(response);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A network error at any step ends the flow: loading hidden, toast shown and the same
            // message passed to onPayFailed.
            LoadingUtil.hideLoading();
            ToastUtils.showShort(HttpExceptionUtils.getExMessageWithCode(ex));
            payCallback.onPayFailed(HttpExceptionUtils.getExMessageWithCode(ex));
        }
    }
}
