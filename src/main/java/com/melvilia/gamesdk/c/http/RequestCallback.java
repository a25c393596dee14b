/*
 * Receives a request's outcome on the main thread. Request calls exactly one of these two methods
 * for each request that is not cancelled.
 */
package com.melvilia.gamesdk.c.http;

/**
 * 请求回调，在主线程执行
 */
public interface RequestCallback<T> {

    void onSuccess(T result);

    void onError(Throwable ex, boolean isOnCallback);
}
