/*
 * Checks phone-based flows. SMS code login from the account dialog refuses a malformed number and
 * a wrong code, then logs in with the account set to the phone number. A phone registration
 * followed by the forgot-password flow leaves the account dialog prefilled with the new password,
 * and login succeeds with it. Find account lists this device's registered account together with
 * its game name.
 */
package com.melvilia.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.login.LoginCallbackImpl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PhoneLoginTest extends SdkTestBase {
    private static final String PHONE = "13800001111";

    @Test
    public void smsCodeLoginFromLuaRefusesWrongCode() throws Exception {
        click(awaitDialog("phone_login_tv"), "phone_login_tv");
        Dialog lwm = awaitDialog("get_tel_verify_code_tv");
        // This number is refused locally with a toast before any code is requested.
        type(lwm, "telephone_et", "2380000111");
        click(lwm, "get_tel_verify_code_tv");
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        type(lwm, "telephone_et", PHONE);
        click(lwm, "get_tel_verify_code_tv");
        // Sending is confirmed by both the server holding a login code and the countdown view
        // becoming visible.
        await(() -> server.code(PHONE, "login") != null && view(lwm, "time_count_tv").getVisibility() == View.VISIBLE);

        type(lwm, "verify_code_et", "x1");
        click(lwm, "login_tv");
        awaitToast("验证码错误");
        // A wrong code keeps the SMS dialog open.
        assertTrue(lwm.isShowing());
        type(lwm, "verify_code_et", server.code(PHONE, "login"));
        click(lwm, "login_tv");
        awaitEvent("login ");
        assertEquals(PHONE, server.logins().get(0).get("account"));
    }

    @Test
    public void phoneRegisterThenFpaResetsSavedPassword() throws Exception {
        // The code is requested and then used directly through DyApi, skipping the dialogs.
        call(cb -> new DyApi().reqPhoneCode("register", PHONE, cb));
        // No dialog is passed; LoginCallbackImpl still stores the account and reports the login.
        new DyApi().reqRegisterPhone(PHONE, server.code(PHONE, "register"), "oldpass", "register", new LoginCallbackImpl(game, null));
        awaitEvent("login ");
        game.events.clear();

        DyApiImpl.getDyApi().login(game, false);
        click(awaitDialog("forget_pwd_tv"), "forget_pwd_tv");
        Dialog fpa = awaitDialog("quick_register_tv");
        click(fpa, "register_tv");
        // Pressing reset with no phone number is refused locally.
        assertEquals("请输入手机号码！", ShadowToast.getTextOfLatestToast());
        type(fpa, "telephone_et", PHONE);
        click(fpa, "get_tel_verify_code_tv");
        await(() -> view(fpa, "send_msg_tips_tv").getVisibility() == View.VISIBLE);
        // The reset uses the code stored under "resetPass", separate from the register and login
        // codes.
        type(fpa, "verify_code_et", server.code(PHONE, "resetPass"));
        type(fpa, "password_et", "newpass");
        click(fpa, "register_tv");

        Dialog lua = awaitDialog("forget_pwd_tv");
        assertEquals(PHONE, text(lua, "username_et"));
        // The saved account was updated with the new password, so the dialog prefills it.
        assertEquals("newpass", text(lua, "password_et"));
        click(lua, "login_tv");
        awaitEvent("login ");
    }

    @Test
    public void findAccountListsAccountsOfThisDevice() throws Exception {
        register("finder", "pw");
        DyApiImpl.getDyApi().login(game, false);
        click(awaitDialog("find_account_tv"), "find_account_tv");
        ListView list = view(awaitDialog("list_view"), "list_view");
        // The account list loads from the server, so the test waits for its one row.
        await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("finder", ((TextView) row.findViewById(RUtils.getId(game, "dy_sdk_account_tv"))).getText().toString());
        // The row names the game by its id 1001.
        assertEquals("游戏1001", ((TextView) row.findViewById(RUtils.getId(game, "dy_game_name_tv"))).getText().toString());
    }
}
