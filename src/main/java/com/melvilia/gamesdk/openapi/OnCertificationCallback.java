/*
 * Receives a real-name result as an isReal flag and an age.
 */
package com.melvilia.gamesdk.openapi;

public interface OnCertificationCallback {

    void onCertificationSuccess(int isReal, int age);
}
