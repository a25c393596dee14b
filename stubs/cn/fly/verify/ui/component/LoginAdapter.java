/*
 * Stand-in for the carrier one-click sign-in SDK's LoginAdapter (not served by any registry here):
 * the base of a custom auth page. FlyVerifyActivity attaches its views and calls the lifecycle.
 */
package cn.fly.verify.ui.component;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoginAdapter {
    private Activity activity;
    private ViewGroup bodyView;
    private ViewGroup containerView;
    private RelativeLayout titleLayout;
    private Button loginBtn;
    private TextView securityPhoneText;
    private CheckBox agreementCheckbox;
    private String operatorName;

    public void attach(Activity activity, ViewGroup bodyView, ViewGroup containerView, RelativeLayout titleLayout,
                       Button loginBtn, TextView securityPhoneText, CheckBox agreementCheckbox, String operatorName) {
        this.activity = activity;
        this.bodyView = bodyView;
        this.containerView = containerView;
        this.titleLayout = titleLayout;
        this.loginBtn = loginBtn;
        this.securityPhoneText = securityPhoneText;
        this.agreementCheckbox = agreementCheckbox;
        this.operatorName = operatorName;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getBodyView() {
        return bodyView;
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    public RelativeLayout getTitlelayout() {
        return titleLayout;
    }

    public Button getLoginBtn() {
        return loginBtn;
    }

    public TextView getSecurityPhoneText() {
        return securityPhoneText;
    }

    public CheckBox getAgreementCheckbox() {
        return agreementCheckbox;
    }

    public String getOperatorName() {
        return operatorName;
    }
}
