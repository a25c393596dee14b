/*
 * OpenApiManager forwards login success and logout here when one is set.
 */
package com.melvilia.gamesdk.openapi;

public interface OnLoginCallback {

    void onLoginSuccess(String userId, String token);

    void onLogout();
}
