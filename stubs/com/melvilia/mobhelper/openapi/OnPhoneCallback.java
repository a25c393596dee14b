/*
 * Stand-in for the one-click login helper library's OnPhoneCallback (not served by any registry here).
 */
package com.melvilia.mobhelper.openapi;

public interface OnPhoneCallback {

    void onSuccess(String phoneNum);

    void onFailure(int errCode, String errMsg);
}
