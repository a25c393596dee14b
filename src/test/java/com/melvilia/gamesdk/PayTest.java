package com.melvilia.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;

import com.melvilia.gamesdk.c.webview.WebViewActivity;

import org.junit.Test;

import platform.PlatformServer;

public class PayTest extends SdkTestBase {

    private void clickGamePay() {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();
    }

    @Test
    public void payOpensPayPageAndReportsUnpaidThenPaid() throws Exception {
        loginRealMember("payer", 30);
        game.events.clear();
        clickGamePay();
        Dialog pay = awaitDialog("alipay_tv");
        assertEquals("6.00", text(pay, "amount_tv"));
        click(pay, "alipay_tv");
        String url = awaitStarted(WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_URL);
        assertTrue(url.startsWith(server.url() + "/pay_page"));
        controller.pause().resume();
        awaitEvent("not paid 订单未支付");

        clickGamePay();
        click(awaitDialog("weixin_tv"), "weixin_tv");
        url = awaitStarted(WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_URL);
        server.markPaid(Uri.parse(url).getQueryParameter("order_id"));
        controller.pause().resume();
        awaitEvent("paid ");
    }

    @Test
    public void payNeedsLoginAndBadSignIsRefused() throws Exception {
        clickGamePay();
        awaitEvent("not paid 请先登录");
        server.stop();
        server = new PlatformServer("another-app-key");
        server.start();
        startGame(server);
        loginRealMember("signer", 30);
        clickGamePay();
        awaitEvent("not paid 签名错误");
    }
}
