/*
 * Checks the anti-addiction flow. After registering, an unverified member gets the verify-now tip,
 * and the verification dialog refuses an empty name and a bad ID number, then accepts a valid one.
 * It sets the member real with the age from the ID, and the force-exit variant finishes the game
 * and kills the process. The tip text turns <br> into line breaks and keeps a default message when
 * given "". A real minor gets the exit-game tip at login, and a 6000 payment is refused with a
 * confirm tip and a failure message.
 */
package com.melvilia.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.OnPayCallback;
import com.melvilia.gamesdk.u.entity.DyUserInfo;
import com.melvilia.gamesdk.u.indulge.IndulgeTipsDialog;
import com.melvilia.gamesdk.u.register.VRN;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class IndulgeTest extends SdkTestBase {

    @Test
    public void verifyTipOpensVrnWhichRefusesBadInputAndMakesMemberReal() throws Exception {
        register("adult", "pw");
        // A fresh registration is not real (real 0), so LoginCallbackImpl shows the verify-now
        // tip.
        Dialog tip = awaitDialog("confirm_tv");
        assertEquals("立即认证", text(tip, "confirm_tv"));
        click(tip, "confirm_tv");
        Dialog vrn = awaitDialog("complete_verify_tv");
        click(vrn, "complete_verify_tv");
        // Submitting with an empty name is refused locally with a toast.
        assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());

        type(vrn, "username_et", "张三");
        // This ID number is refused by the server, and the dialog stays open.
        type(vrn, "password_et", "110101199002301234");
        click(vrn, "complete_verify_tv");
        awaitToast("身份证号码不正确");
        assertTrue(vrn.isShowing());
        // idNumber(30) gives a birth date 30 years and one day ago, so the server stores age 30.
        type(vrn, "password_et", idNumber(30));
        click(vrn, "complete_verify_tv");
        await(() -> DyUserInfo.getUserInfo().getIsReal() == 1);
        assertEquals(30, DyUserInfo.getUserInfo().getAge());
        assertFalse(vrn.isShowing());

        // The force-exit variant's second button ends the game: the activity finishes and the
        // process is killed.
        VRN.show(game, VRN.FROM_VERIFY_CERTIFICATION_FORCE_EXIT, null);
        click(awaitDialog("next_verify_tv"), "next_verify_tv");
        assertTrue(game.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void tipShowsMarkupAsTextAndKeepsDefaultForEmptyMessage() {
        // The "<br>" markup is shown as a line break, not as literal text.
        assertEquals("第一行\n第二行", text(IndulgeTipsDialog.show(game, IndulgeTipsDialog.BUTTON_TYPE_CONFIRM, "第一行<br>第二行"), "message_tv"));
        assertEquals("根据国家相关法规，您的账号需要进行实名认证",
                text(IndulgeTipsDialog.show(game, IndulgeTipsDialog.BUTTON_TYPE_VERIFY_NOW, ""), "message_tv"));
    }

    @Test
    public void minorOverPayLimitGetsConfirmTipAndExitTipLogsOut() throws Exception {
        // A real member aged 12 gets the exit-game tip at login, because the response has an
        // indulge_msg.
        loginRealMember("minor", 12);
        Dialog exitTip = awaitDialog("confirm_tv");
        assertEquals("退出游戏", text(exitTip, "confirm_tv"));

        DyPayInfo payInfo = new DyPayInfo();
        // The amount is checked by payRealVerify before any order exists, so the refusal arrives
        // through PayDialog's onRefused.
        payInfo.setAmount(6000);
        String[] failed = new String[1];
        DyApiImpl.getDyApi().pay(game, payInfo, new OnPayCallback() {
            @Override
            public void onPaySuccess(String orderId) {
            }

            @Override
            public void onPayFailed(String msg) {
                failed[0] = msg;
            }
        });
        await(() -> failed[0] != null);
        assertTrue(failed[0].contains("未成年人"));
        Dialog payTip = dialog();
        assertEquals("确认", text(payTip, "confirm_tv"));
        click(payTip, "confirm_tv");
        assertFalse(payTip.isShowing());

        // The exit tip from login is still open under the pay tip; confirming it logs out.
        click(exitTip, "confirm_tv");
        assertTrue(game.events.contains("logout"));
    }
}
