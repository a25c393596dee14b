/*
 * OpenApiManager.exist calls onExit once the player taps the exit button.
 */
package com.melvilia.gamesdk.openapi;

public interface OnExitCallback {

    void onExit();
}
