/*
 * Checks payment through the example game's pay button. A real adult gets the pay dialog, opens
 * the pay page and, on resume, the game hears "not paid" until the server marks the order paid.
 * Paying without login fails at once, and a server with another app key refuses with a signature
 * error.
 */
package com.melvilia.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;

import com.melvilia.gamesdk.c.webview.WebViewActivity;

import org.junit.Test;

import platform.PlatformServer;

public class PayTest extends SdkTestBase {

    @Test
    public void payOpensPayPageAndReportsUnpaidThenPaid() throws Exception {
        loginRealMember("payer", 30);
        game.events.clear();
        // Button 0 of the example game starts a payment.
        clickGameButton(0);
        Dialog pay = awaitDialog("alipay_tv");
        assertEquals("6.00", text(pay, "amount_tv"));
        click(pay, "alipay_tv");
        String url = awaitStarted(WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_URL);
        assertTrue(url.startsWith(server.url() + "/pay_page"));
        // Pausing and resuming the game triggers the pending-order check.
        controller.pause().resume();
        awaitEvent("not paid 订单未支付");

        clickGameButton(0);
        click(awaitDialog("weixin_tv"), "weixin_tv");
        url = awaitStarted(WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_URL);
        // The order id is taken from the pay URL's query, and the server marks that order paid.
        server.markPaid(Uri.parse(url).getQueryParameter("order_id"));
        controller.pause().resume();
        awaitEvent("paid ");
    }

    @Test
    public void payNeedsLoginAndBadSignIsRefused() throws Exception {
        clickGameButton(0);
        awaitEvent("not paid 请先登录");
        server.stop();
        // A server with a different app key makes requests fail the signature check.
        server = new PlatformServer("another-app-key");
        server.start();
        startGame(server);
        loginRealMember("signer", 30);
        clickGameButton(0);
        awaitEvent("not paid 签名错误");
    }
}
