/*
 * Checks the recommendation poster shown after a verified login without an anti-addiction message:
 * clicking it opens the recommend page and closes it, and closing it by the right close button
 * also dismisses it.
 */
package com.melvilia.gamesdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;

import com.melvilia.gamesdk.c.webview.WebViewActivity;
import com.melvilia.gamesdk.openapi.DyApiImpl;

import org.junit.Test;

public class RecommendTest extends SdkTestBase {

    @Test
    public void posterAfterLoginOpensPageOrCloses() throws Exception {
        // A real adult gets no tip, so LoginCallbackImpl requests the poster instead.
        loginRealMember("fan", 30);
        Dialog recommend = awaitDialog("poster_iv");
        // The poster image loads in the background; the test waits until it is set.
        await(() -> ((ImageView) view(recommend, "poster_iv")).getDrawable() != null);
        click(recommend, "poster_iv");
        String url = awaitStarted(WebViewActivity.class).getStringExtra(WebViewActivity.EXTRA_URL);
        assertTrue(url.startsWith(server.url() + "/recommend_page"));
        assertFalse(recommend.isShowing());

        DyApiImpl.getDyApi().login(game, false);
        // Logging in again from the saved account brings the poster back, this time closed without
        // opening the page.
        click(awaitDialog("login_tv"), "login_tv");
        Dialog again = awaitDialog("close_right_iv");
        click(again, "close_right_iv");
        assertFalse(again.isShowing());
    }
}
