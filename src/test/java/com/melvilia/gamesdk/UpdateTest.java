/*
 * Checks the SDK's update prompt by setting the server's update offer, starting the game and
 * waiting for the dialog that holds update_now_tv. The offer's version, apk file and forced flag
 * decide what the dialog does. An optional offer keeps next_tv visible, a forced one hides it, and
 * a version no newer than the game's shows no dialog. A download counts as installed once an
 * ACTION_VIEW intent for a package archive starts and the progress bar reads 100.
 */
package com.melvilia.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.u.update.UpdateHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class UpdateTest extends SdkTestBase {
    private static final File APK = new File("target/resources.apk");

    private Dialog startWithUpdate(String version, File apk, boolean forced) throws Exception {
        server.setUpdate(version, apk, forced, "修复问题");
        // Clears the dialogs recorded by earlier starts, so the wait below finds this start's
        // dialog.
        ShadowDialog.reset();
        startGame(server);
        return awaitDialog("update_now_tv");
    }

    private static void awaitInstall(Dialog update) throws Exception {
        Intent install = awaitStarted(null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("2.0.0.apk"));
        assertEquals(100, ((ProgressBar) view(update, "progress_bar")).getProgress());
    }

    @Test
    public void optionalUpdateDownloadsAndStartsInstall() throws Exception {
        Dialog update = startWithUpdate("2.0.0", APK, false);
        assertEquals("v2.0.0", text(update, "version_tv"));
        assertEquals(View.VISIBLE, view(update, "next_tv").getVisibility());
        click(update, "update_now_tv");
        awaitInstall(update);

        update = startWithUpdate("2.0.0", APK, false);
        click(update, "next_tv");
        assertFalse(update.isShowing());
    }

    @Test
    public void forcedUpdateRetriesAFailedDownload() throws Exception {
        // The server answers 404 for an apk path that is not a file, so this download fails and
        // the dialog shows its retry text.
        Dialog update = startWithUpdate("2.0.0", new File("target/missing.apk"), true);
        assertEquals(View.GONE, view(update, "next_tv").getVisibility());
        click(update, "update_now_tv");
        await(() -> "下载失败，点击重试".equals(text(update, "update_status_tv")));
        // With a real file behind the same version and URL, the retry's download succeeds.
        server.setUpdate("2.0.0", APK, true, "修复问题");
        click(update, "update_status_tv");
        awaitInstall(update);
    }

    @Test
    public void noNewerVersionShowsNoDialog() throws Exception {
        server.setUpdate("1.0.0", APK, false, "旧版本");
        ShadowDialog.reset();
        startGame(server);
        // No dialog is expected, so there is nothing to await, and the pause and idle give the
        // check time to answer before the assertion.
        Thread.sleep(300);
        idle();
        assertTrue(view(dialog(), "update_now_tv") == null);
    }

    @Test
    public void refusedCheckStillAnswersNoUpdate() throws Exception {
        // The server refuses an upgrade check that has no game_id with code 400.
        DyApiImpl.getDyApi().setGameId("");
        // A one-element array lets the lambda store the answer, and null means the callback has
        // not run yet.
        Boolean[] isUpdate = new Boolean[1];
        UpdateHelper.getInstance().checkUpdate(game, update -> isUpdate[0] = update);
        await(() -> isUpdate[0] != null);
        assertFalse(isUpdate[0]);
    }
}
