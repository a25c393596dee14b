/*
 * OpenApiManager.onResume reports the checked order here: success or failure message.
 */
package com.melvilia.gamesdk.openapi;

public interface OnPayCallback {

    void onPaySuccess(String orderId);

    void onPayFailed(String msg);
}
