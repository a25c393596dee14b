/*
 * Shows a poster image loaded from posterUrl. Tapping the poster opens webUrl through
 * PageJumpUtils and then closes the dialog, while the close icon only closes it. initData and
 * initListener both use the image views that initView looks up, so initView has to run before
 * them.
 */
package com.melvilia.gamesdk.u.other;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.xutils.x;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.PageJumpUtils;

public class RecommendDialog extends BaseDialog {
    private String posterUrl;
    private String webUrl;
    private ImageView posterIv;
    private ImageView closeRightIv;
    /**
     * Holds the Activity from the constructor, which the page jump and both safe dismiss calls
     * use.
     */
    private Context context;

    public RecommendDialog(Activity context, String posterUrl, String webUrl) {
        super(context);
        this.context = context;
        this.posterUrl = posterUrl;
        this.webUrl = webUrl;

    }

    @Override
    public String getLayout() {
        return "dy_recommend_dialog";
    }

    @Override
    public void initView() {
        posterIv = findViewById("poster_iv");
        closeRightIv = findViewById("close_right_iv");
    }

    @Override
    public void initData() {
        // Loads posterUrl into posterIv through the xutils image loader.
        x.image().bind(posterIv,posterUrl);
    }

    @Override
    public void initListener() {
        // The base listeners are set up first, and the two click handlers here are added after
        // them.
        super.initListener();
        closeRightIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissDialogSafely(context, RecommendDialog.this);
            }
        });
        posterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump runs first, and then the dialog is dismissed with the same context the
                // close icon uses.
                PageJumpUtils.jump(context, webUrl);
                DialogUtils.dismissDialogSafely(context, RecommendDialog.this);
            }
        });
    }
}
