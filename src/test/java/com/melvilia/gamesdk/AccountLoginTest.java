/*
 * Checks account login and quick register against the platform server. The first test checks that
 * registering sends game id, device id and account, and that a second register attempt is refused
 * while its dialog stays open. The second test checks that the saved account is prefilled, that a
 * wrong password and a network failure both keep the dialog open without telling the game, and
 * that a correct retry after a restart logs in.
 */
package com.melvilia.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.melvilia.gamesdk.openapi.DyApiImpl;

import org.junit.Test;

import java.util.Map;

public class AccountLoginTest extends SdkTestBase {

    @Test
    public void quickRegisterLogsInWithGameIdAndOaidAndRefusesTakenName() throws Exception {
        register("player1", "pw123456");
        Map<String, String> login = server.logins().get(0);
        assertEquals("1001", login.get("game_id"));
        assertEquals("example-oaid", login.get("device_id"));
        assertEquals("player1", login.get("account"));

        // A new login opens the account dialog again; registering from it is refused with "账号已存在".
        DyApiImpl.getDyApi().login(game, false);
        Dialog lua = awaitDialog("register_tv");
        click(lua, "register_tv");
        awaitToast("账号已存在");
        assertTrue(lua.isShowing());
    }

    @Test
    public void savedAccountIsOfferedAndWrongPasswordIsRefused() throws Exception {
        register("player2", "secret1");
        DyApiImpl.getDyApi().loginOut();
        assertTrue(game.events.contains("logout"));
        game.events.clear();

        DyApiImpl.getDyApi().login(game, false);
        Dialog lua = awaitDialog("login_tv");
        assertEquals("player2", text(lua, "username_et"));
        assertEquals("secret1", text(lua, "password_et"));
        type(lua, "password_et", "wrong");
        click(lua, "login_tv");
        awaitToast("账号或密码错误");
        assertTrue(lua.isShowing());
        // The refused login must not reach the game's callback.
        assertTrue(game.events.isEmpty());
        // Stopping the server turns the next click into a network error, which shows "网络请求失败"
        // instead of a server message.
        server.stop();
        click(lua, "login_tv");
        awaitToast("网络请求失败");
        assertTrue(lua.isShowing());

        server.start();
        // The SDK is pointed at server.url() again after the restart before retrying.
        DyApiImpl.getDyApi().changeHost(server.url());
        type(lua, "password_et", "secret1");
        click(lua, "login_tv");
        awaitEvent("login ");
        assertTrue(!lua.isShowing());
    }
}
