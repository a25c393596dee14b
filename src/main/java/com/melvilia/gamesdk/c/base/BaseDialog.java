/*
 * Base for SDK dialogs whose layout is looked up by resource name. onCreate removes the title and,
 * when getLayout() returns a name, sets that layout and then calls initView and initData.
 * initListener runs on the first onStart, whether or not a layout name was given. The string form
 * of findViewById turns an id name into an id through RUtils.
 */
package com.melvilia.gamesdk.c.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.melvilia.gamesdk.c.utils.RUtils;

/**
 * 弹窗基类：按名称加载 getLayout() 的布局，依次调用 initView、initData；initListener 在首次 onStart 时调用，
 * 所以自行设置布局的子类（getLayout() 返回 null）在自己的 onCreate 之后也能设置监听。
 */
public class BaseDialog extends Dialog {
    private final Activity activity;
    /**
     * Set on the first onStart, so initListener runs once per dialog instance even if the dialog
     * is shown again.
     */
    private boolean isListenerSet;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android refuses window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getLayout() != null) {
            setContentView(RUtils.getLayoutId(getContext(), getLayout()));
            initView();
            initData();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isListenerSet) {
            isListenerSet = true;
            initListener();
        }
    }

    public String getLayout() {
        return null;
    }

    public void initView() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(String idName) {
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller's assignment.
        return (T) findViewById(RUtils.getId(getContext(), idName));
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    public Resources getResources() {
        return getContext().getResources();
    }
}
