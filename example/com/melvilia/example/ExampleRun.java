package com.melvilia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

/**
 * Runs the example game under Robolectric against the stand-in server (not one of the tests):
 * mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer();
        server.start();
        System.setProperty("dy.host", server.url());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        Dialog lua = show("login dialog");
        setInputs(lua.getWindow().getDecorView(), new ArrayList<>(List.of("example_player", "example_pw")));
        find(lua.getWindow().getDecorView(), "快速注册").performClick();
        waitFor(() -> !game.events.isEmpty());
        show("after login");
        find(game.getWindow().getDecorView(), "exit").performClick();
        Dialog exit = show("exit");
        find(exit.getWindow().getDecorView(), "退出").performClick();
        find(game.getWindow().getDecorView(), "logout").performClick();
        System.out.println("callbacks got: " + game.events);
        System.out.println("server's logins: " + server.logins());
        server.stop();
    }

    private static Dialog show(String when) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        System.out.println(when + ": " + dialog.getClass().getSimpleName() + " " + texts);
        return dialog;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void setInputs(View view, List<String> values) {
        if (view instanceof android.widget.EditText && !values.isEmpty()) {
            ((TextView) view).setText(values.remove(0));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            setInputs(((ViewGroup) view).getChildAt(i), values);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
