/*
 * Limits annotated ints to landscape or portrait for lint; with SOURCE retention it is absent
 * after compilation.
 */
package com.melvilia.gamesdk.openapi;

import android.content.pm.ActivityInfo;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT})
@Retention(RetentionPolicy.SOURCE)
public @interface MyScreenOrientation {
}
