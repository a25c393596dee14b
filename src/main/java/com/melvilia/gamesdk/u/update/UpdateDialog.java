/*
 * Shows an update prompt built from an UpdateInfo and then downloads and installs the new APK.
 * initView fills the view fields by id name, and initData and initListener use those fields, so it
 * has to run first. Either button can call download(). It reuses an APK that was already fetched
 * for that version at the path from UpdateHelper.getUpdatePath. Otherwise it starts a
 * DownloadManager transfer, and DownloadCallbackImpl then updates the progress bar and status text
 * and installs the file on success.
 */
package com.melvilia.gamesdk.u.update;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.http.xutils.common.Callback;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.ToastUtils;
import com.melvilia.gamesdk.c.utils.download.DownloadManager;

import java.io.File;

public class UpdateDialog extends BaseDialog {
    //版本名称
    private TextView versionTv;
    //升级内容
    private TextView contentTv;
    //下次再说
    private TextView nextTv;
    //立即更新
    private TextView updateNowTv;
    //下载进度条
    private ProgressBar progressBar;
    //进度条布局
    private View progressLayout;
    //立即更新按钮布局
    private View updateLayout;
    //更新状态提示
    private TextView updateStatusTv;

    /**
     * Supplies the version label, HTML content, file URL and update_status; a status of 1 is the
     * only one that allows skipping.
     */
    private UpdateInfo updateInfo;
    private UpdateHelper.OnUpdateCallback onUpdateCallback;

    public UpdateDialog(Activity activity, UpdateInfo updateInfo, UpdateHelper.OnUpdateCallback onUpdateCallback) {
        super(activity);
        this.updateInfo = updateInfo;
        this.onUpdateCallback = onUpdateCallback;
    }

    public void initView() {
        // Back presses and outside taps cannot close the dialog, so it closes only through its own
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        versionTv = findViewById("version_tv");
        contentTv = findViewById("content_tv");
        nextTv = findViewById("next_tv");
        updateNowTv = findViewById("update_now_tv");
        progressBar = findViewById("progress_bar");
        progressLayout = findViewById("progress_layout");
        updateLayout = findViewById("update_layout");
        updateStatusTv = findViewById("update_status_tv");
    }

    public void initData() {
        // For example, a version_name of "2.1" is shown as "v2.1".
        versionTv.setText("v" + updateInfo.getVersion_name());
        contentTv.setText(CommonUtils.fromHtml(updateInfo.getUpdate_content()));
        // Any status other than 1 hides the skip button, so the user cannot leave without
        // updating; UpdateHelper never opens the dialog for status 0.
        if (updateInfo.getUpdate_status() == 1) {
            nextTv.setVisibility(View.VISIBLE);
        } else {
            nextTv.setVisibility(View.GONE);
        }
    }

    public void initListener() {
        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onUpdateCallback != null)
                    onUpdateCallback.onUpdateCallback(false);
            }
        });
        updateNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True is reported before the download starts, while the dialog stays open to show
                // progress.
                if (onUpdateCallback != null)
                    onUpdateCallback.onUpdateCallback(true);
                download();
            }
        });
        // The status text doubles as the retry control: onStarted disables it and onError
        // re-enables it, so taps restart the download only after a failure.
        updateStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    private void download() {
        // The path depends only on the package name and version, so repeat attempts for the same
        // version write to and check the same file.
        String updatePath = UpdateHelper
                .getInstance()
                .getUpdatePath(getApplicationContext(), updateInfo.getVersion_name());
        //检查Apk文件是否下载完毕，如有则直接安装
        if (CommonUtils.isApkOk(getApplicationContext(), updatePath)) {
            //安装Apk文件
            CommonUtils.installApk(getApplicationContext(), updatePath);
        } else {
            // Hides the buttons and shows the progress layout while the transfer runs.
            updateLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            DownloadManager
                    .getInstance()
                    .download(updateInfo.getFile_url(), updatePath, new DownloadCallbackImpl());
        }
    }

    class DownloadCallbackImpl implements Callback.CommonCallback<File>, Callback.ProgressCallback<File> {
        /**
         * A file that fails the APK check is deleted, so the next download() does not mistake it
         * for a finished download and fetches it again.
         */
        public void onSuccess(File file) {
            if (CommonUtils.isApkOk(getApplicationContext(), file.getAbsolutePath())) {
                CommonUtils.installApk(getApplicationContext(), file.getAbsolutePath());
            } else {
                file.delete();
            }
            updateLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }

        /**
         * The progress layout stays visible; only the status text changes into a clickable retry
         * prompt.
         */
        public void onError(Throwable ex, boolean isOnCallback) {
            ToastUtils.showShort("下载失败，请重试");
            updateStatusTv.setText("下载失败，点击重试");
            updateStatusTv.setTextColor(Color.parseColor("#00B9FF"));
            updateStatusTv.setEnabled(true);
        }


        public void onCancelled(Callback.CancelledException cex) {
        }


        public void onFinished() {
        }


        public void onWaiting() {
        }


        /**
         * Disabled here so tapping the status text during a transfer cannot start a second
         * download.
         */
        public void onStarted() {
            updateStatusTv.setText("正在快速下载中，请稍后…");
            updateStatusTv.setTextColor(Color.parseColor("#999999"));
            updateStatusTv.setEnabled(false);
        }


        public void onLoading(long total, long current, boolean isDownloading) {
            // Example: current 50 of total 200 gives 5000.0 / 200 = 25; a total of 0 or below
            // (unknown size) gives 0.
            int progress = total > 0 ? (int) ((current * 100 * 1.0) / total) : 0;
            progressBar.setProgress(progress);
        }
    }

    public static void showDialog(Activity activity, UpdateInfo updateInfo, UpdateHelper.OnUpdateCallback callback) {
        new UpdateDialog(activity, updateInfo, callback).show();
    }

    @Override
    public String getLayout() {
        // Names the layout whose views initView finds by string id.
        return "dy_update_dialog";
    }
}
