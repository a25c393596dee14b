/*
 * Runs the example game end to end under Robolectric against a local PlatformServer, and prints
 * what happened instead of asserting anything. It starts the server and points dy.host at it, then
 * builds the activity, whose onCreate starts a login. It fills the newest dialog's text fields and
 * clicks 快速注册, then waits until the game's events list is non-empty. Finally it clicks exit, 退出
 * and logout in turn. The helpers locate views by walking the decor view tree and matching text.
 */
package com.melvilia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
        // Must be set before the activity is built, because onCreate reads dy.host.
        System.setProperty("dy.host", server.url());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        Dialog lua = show("login dialog");
        setInputs(lua.getWindow().getDecorView(), "example_player", "example_pw");
        find(lua.getWindow().getDecorView(), "快速注册").performClick();
        // Request delivers replies by posting to the main looper, so the looper has to be idled
        // before any callback, and therefore any event, can run.
        waitFor(() -> !game.events.isEmpty());
        show("after login");
        find(game.getWindow().getDecorView(), "exit").performClick();
        Dialog exit = show("exit");
        find(exit.getWindow().getDecorView(), "退出").performClick();
        find(game.getWindow().getDecorView(), "logout").performClick();
        System.out.println("callbacks got: " + game.events);
        // Prints the server's own record of logins next to the game's callbacks, so the two can be
        // compared.
        System.out.println("server's logins: " + server.logins());
        server.stop();
    }

    /**
     * Takes the latest dialog Robolectric recorded and prints its class together with each visible
     * TextView that has non-empty text.
     */
    private static Dialog show(String when) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        for (View view : views(dialog.getWindow().getDecorView())) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        System.out.println(when + ": " + dialog.getClass().getSimpleName() + " " + texts);
        return dialog;
    }

    /** The view and all views below it, in layout order. */
    private static List<View> views(View view) {
        // Pre-order walk: the view itself comes first, then each child's subtree in child-index
        // order. The loop condition ends at once for a view that is not a ViewGroup.
        List<View> views = new ArrayList<>(List.of(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    /**
     * Returns the first view, in that walk order, whose text equals the given text exactly, or
     * null when there is none. A null result makes the caller's performClick throw.
     */
    private static View find(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Fills EditTexts in layout order with the given values and ignores any fields left over. For
     * example, three fields and two values leave the third field as it was.
     */
    private static void setInputs(View root, String... values) {
        int next = 0;
        for (View view : views(root)) {
            if (view instanceof EditText && next < values.length) {
                ((EditText) view).setText(values[next++]);
            }
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling plus a 10 ms sleep, roughly five seconds in total. It
        // returns without error even if the condition never becomes true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One final idle runs anything posted during the last sleep, even when the condition was
        // already true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
