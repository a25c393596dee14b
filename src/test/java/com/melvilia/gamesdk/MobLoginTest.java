/*
 * Checks one-click phone login through FlyVerifyActivity, whose behaviour follows the SIM
 * simulated by setSim. The first test logs in two SIM numbers through the auth page, following the
 * agreement links to /agreement, then picks the older number from the local history dialog and
 * logs it in again. The second test checks that backing out of the auth page shows the account
 * login dialog, and that with no SIM number a forced one-click login falls back to the SMS code
 * dialog.
 */
package com.melvilia.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.webview.WebViewActivity;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.u.mob.MobHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import cn.fly.verify.FlyVerifyActivity;

public class MobLoginTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants the phone-state permission and marks the SIM ready with the given number and operator
     * code.
     */
    private void setSim(String number, String operator) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setLine1Number(number);
        shadowOf(tm).setSimOperator(operator);
    }

    private Activity authPage() throws Exception {
        // Builds the auth page from the intent the SDK started, so it runs its normal lifecycle.
        return Robolectric.buildActivity(FlyVerifyActivity.class, awaitStarted(FlyVerifyActivity.class)).setup().get();
    }

    private static void clickAgreement(TextView textView) {
        Spanned text = (Spanned) textView.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The agreement link is taken to be the last clickable span in the text.
        links[links.length - 1].onClick(textView);
    }

    /** Waits for the game's login callback and returns the account the server logged in. */
    private String awaitLogin() throws InterruptedException {
        awaitEvent("login ");
        // Events are cleared so the next awaitLogin waits for a new login, and the account comes
        // from the latest server record.
        game.events.clear();
        List<Map<String, String>> logins = server.logins();
        return logins.get(logins.size() - 1).get("account");
    }

    @Test
    public void oneClickLoginThenLocalHistoryLogsInAPickedNumber() throws Exception {
        setSim("13911112222", "46001");
        DyApiImpl.getDyApi().login(game, false);
        Activity page = authPage();
        TextView protocol = page.findViewById(RUtils.getId(page, "protocal_tv"));
        // For this operator code the test expects this terms title in the protocol text.
        assertTrue(protocol.getText().toString().contains("《中国联通认证服务条款》"));
        clickAgreement(protocol);
        assertEquals(server.url() + "/agreement", awaitStarted(WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_URL));
        page.findViewById(RUtils.getId(page, "resume_login_btn")).performClick();
        // With the agreement box not ticked, the login button leads to a dialog whose ok_tv
        // continues; the second round ticks the box first and gets no such dialog.
        click(awaitDialog("ok_tv"), "ok_tv");
        assertEquals("13911112222", awaitLogin());

        setSim("13933334444", "46000");
        DyApiImpl.getDyApi().login(game, false);
        // A number is now saved, so login opens the local history dialog; resume_tv goes back to
        // the auth page for the new SIM.
        click(awaitDialog("resume_tv"), "resume_tv");
        page = authPage();
        page.findViewById(RUtils.getId(page, "agreen_protrocal_ck")).performClick();
        page.findViewById(RUtils.getId(page, "resume_login_btn")).performClick();
        assertEquals("13933334444", awaitLogin());

        DyApiImpl.getDyApi().login(game, false);
        Dialog local = awaitDialog("resume_tv");
        // Saved numbers are shown masked, keeping the first three and last four digits:
        // 13933334444 becomes 139****4444.
        assertEquals("139****4444", text(local, "phone_num_tv"));
        clickAgreement(view(local, "protrocal_tv"));
        assertEquals(server.url() + "/agreement", awaitStarted(WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_URL));
        click(local, "arrow_down_iv");
        ListView numbers = shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(RUtils.getId(app, "list_view"));
        // Row 1 of the number list holds the earlier number, 13911112222, shown as 139****2222.
        numbers.getAdapter().getView(1, null, numbers).performClick();
        assertEquals("139****2222", text(local, "phone_num_tv"));
        // The agreement box must be ticked before login_tv logs the picked number in.
        view(local, "agree_ck").performClick();
        click(local, "login_tv");
        assertEquals("13911112222", awaitLogin());
    }

    @Test
    public void cancelledAuthPageShowsLuaAndNoSimFallsBackToLwm() throws Exception {
        setSim("13955556666", "46003");
        DyApiImpl.getDyApi().login(game, false);
        // Leaving the auth page with back falls back to the account login dialog.
        authPage().onBackPressed();
        awaitDialog("forget_pwd_tv");

        setSim("", "");
        // With an empty number and operator, the forced one-click login falls back to the SMS code
        // dialog.
        MobHelper.verifyForceUseMob(game);
        awaitDialog("get_tel_verify_code_tv");
    }
}
