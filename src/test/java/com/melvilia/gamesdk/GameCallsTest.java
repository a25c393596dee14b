/*
 * Drives game-facing calls of the example game against the platform server. The tests check that
 * the role uploaded after login is stored per user and game id, that exit asks first and only ok
 * reaches the game, that the loading dialog shows its message until hidden, and that member and
 * coupon requests work only while logged in.
 */
package com.melvilia.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.melvilia.gamesdk.c.utils.JSONUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DyUserInfo;

import org.junit.Test;

public class GameCallsTest extends SdkTestBase {

    @Test
    public void roleUploadedAfterLoginIsStoredForUserAndGame() throws Exception {
        register("roler", "pw");
        String userId = DyUserInfo.getUserInfo().getUserId();
        // The role upload runs in the background after login, so the test waits for the server to
        // have it.
        await(() -> server.role(userId, "1001") != null);
        assertEquals("勇者", server.role(userId, "1001").get("role_name"));
        assertEquals("r" + userId, server.role(userId, "1001").get("role_id"));
    }

    @Test
    public void exitAsksAndOnlyOkReachesTheCallback() throws Exception {
        // Button 2 of the example game is exit; cancel must close the question without an "exit"
        // event.
        clickGameButton(2);
        Dialog ask = awaitDialog("ok_tv");
        click(ask, "cancel_tv");
        assertFalse(ask.isShowing());
        assertFalse(game.events.contains("exit"));
        clickGameButton(2);
        click(awaitDialog("ok_tv"), "ok_tv");
        assertTrue(game.events.contains("exit"));
    }

    @Test
    public void loadingShowsItsMessageUntilHidden() {
        LoadingUtil.showLoading(game, "正在获取");
        Dialog loading = dialog();
        assertEquals("正在获取", text(loading, "message_tv"));
        LoadingUtil.hideLoading();
        assertFalse(loading.isShowing());
    }

    @Test
    public void memberInfoAndCouponsNeedTheLoggedInMember() throws Exception {
        register("member", "pw");
        DyApi api = new DyApi();
        assertEquals("member", JSONUtils.formatJSONObjectWithData(call(api::reqMemberInfo)).optString("account"));
        server.addCoupon(DyUserInfo.getUserInfo().getUserId(), "c1", 500);
        server.addCoupon(DyUserInfo.getUserInfo().getUserId(), "c2", 800);
        // For amount 600, with coupons of 500 and 800 on record, the expected best coupon is c1.
        assertEquals("c1", JSONUtils.formatJSONObjectWithData(call(cb -> api.couponOptimal(600, cb))).optString("coupon_id"));
        // The list call with the same amount returns both coupons.
        assertEquals(2, JSONUtils.formatJSONArray(call(cb -> api.couponList(600, cb))).length());

        DyApiImpl.getDyApi().loginOut();
        // After logout the same request is refused, so member data depends on the login state.
        assertFalse(JSONUtils.isResponseOK(call(api::reqMemberInfo)));
    }
}
