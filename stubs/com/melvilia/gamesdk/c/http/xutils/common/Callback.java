/*
 * Stand-in for xUtils3's org.xutils.common.Callback (no registry here serves xUtils3): only the
 * nested types this SDK uses.
 */
package com.melvilia.gamesdk.c.http.xutils.common;

public interface Callback {

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
