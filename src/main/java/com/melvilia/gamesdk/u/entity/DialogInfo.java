/*
 * Describes a dialog's title, message, button labels and click listeners; every setter returns
 * this object, so a dialog can be set up in one chain, e.g. new
 * DialogInfo().setTitle(t).setOkStr("确定"). Fields left unset, the two listeners included, stay
 * null.
 */
package com.melvilia.gamesdk.u.entity;

import android.view.View;

public class DialogInfo {
    private String title;
    private String message;
    private String okStr;
    private String cancelStr;
    /**
     * Either listener may be left null; the code that shows the dialog decides what a null
     * listener does.
     */
    private View.OnClickListener onOkClickListener;
    private View.OnClickListener onCancelClickListener;

    public String getTitle() {
        return title;
    }

    /**
     * Returns this rather than a copy, so every chained call edits the same instance.
     */
    public DialogInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public DialogInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getOkStr() {
        return okStr;
    }

    public DialogInfo setOkStr(String okStr) {
        this.okStr = okStr;
        return this;
    }

    public String getCancelStr() {
        return cancelStr;
    }

    public DialogInfo setCancelStr(String cancelStr) {
        this.cancelStr = cancelStr;
        return this;
    }

    public View.OnClickListener getOnOkClickListener() {
        return onOkClickListener;
    }

    public DialogInfo setOnOkClickListener(View.OnClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
        return this;
    }

    public View.OnClickListener getOnCancelClickListener() {
        return onCancelClickListener;
    }

    public DialogInfo setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
        return this;
    }
}
