package com.melvilia.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilia.example.ExampleGameActivity;
import com.melvilia.gamesdk.c.http.RequestCallback;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.entity.DyUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import platform.PlatformServer;

/** Starts the stand-in server and the example game; helpers to drive the SDK's dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected ActivityController<ExampleGameActivity> controller;
    protected ExampleGameActivity game;

    @Before
    public void startGame() throws Exception {
        DyUserInfo.getUserInfo().clear();
        server = new PlatformServer();
        server.start();
        startGame(server);
    }

    protected void startGame(PlatformServer platform) {
        System.setProperty("dy.host", platform.url());
        controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        game = controller.get();
        idle();
    }

    @After
    public void stopServer() {
        LoadingUtil.hideLoading();
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer on a background thread). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static <T extends View> T view(Dialog dialog, String id) {
        return dialog.findViewById(RUtils.getId(dialog.getContext(), id));
    }

    /** Clicks the example game's button: 0 pay, 1 logout, 2 exit. */
    protected void clickGameButton(int index) {
        ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index).performClick();
    }

    protected static String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    protected static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    protected static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        idle();
    }

    /** Waits until the latest dialog has the given view, i.e. that dialog is on screen. */
    protected static Dialog awaitDialog(String id) throws InterruptedException {
        await(() -> dialog() != null && dialog().isShowing() && view(dialog(), id) != null);
        return dialog();
    }

    protected static void awaitToast(String part) throws InterruptedException {
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
    }

    /** Waits for an Activity started by the app (activity null: an intent for no class of ours), returns its intent. */
    protected static Intent awaitStarted(Class<?> activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String name = intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (intent != null && Objects.equals(name, activity == null ? null : activity.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** An ID number of someone born that many years ago, yesterday. */
    protected static String idNumber(int years) {
        return "110101" + LocalDate.now().minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    /** Runs a request and waits for its answer (an exception's text on a network error). */
    protected static String call(Consumer<RequestCallback<String>> request) throws InterruptedException {
        String[] answer = new String[1];
        request.accept(new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                answer[0] = ex.toString();
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** Registers, real-names the member with that age, and logs in again from the saved account. */
    protected void loginRealMember(String account, int age) throws InterruptedException {
        register(account, "pw");
        call(cb -> new DyApi().verifyRealName("张三", idNumber(age), cb));
        DyApiImpl.getDyApi().loginOut();
        game.events.clear();
        DyApiImpl.getDyApi().login(game, false);
        click(awaitDialog("login_tv"), "login_tv");
        awaitEvent("login ");
    }

    protected void awaitEvent(String prefix) throws InterruptedException {
        await(() -> game.events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /** Registers a new account on the account login dialog and waits for the game's login callback. */
    protected void register(String account, String password) throws InterruptedException {
        Dialog lua = awaitDialog("register_tv");
        type(lua, "username_et", account);
        type(lua, "password_et", password);
        click(lua, "register_tv");
        awaitEvent("login ");
    }
}
