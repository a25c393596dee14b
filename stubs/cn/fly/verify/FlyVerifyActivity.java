/*
 * Stand-in for the carrier one-click sign-in SDK's auth page: builds the adapter set by
 * FlyVerify.setAdapterClass, hands it the page's views and runs its lifecycle. The login button
 * answers onComplete with a token that carries the SIM's number; back answers onUserCanceled.
 */
package cn.fly.verify;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import cn.fly.verify.datatype.VerifyResult;
import cn.fly.verify.ui.component.LoginAdapter;

public class FlyVerifyActivity extends Activity {
    private LoginAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlyVerify.page = this;
        final String number = FlyVerify.getPhoneNumber();
        String simOperator = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        final String operator = "46001".equals(simOperator) || "46006".equals(simOperator) ? "CUCC"
                : "46003".equals(simOperator) || "46005".equals(simOperator) || "46011".equals(simOperator) ? "CTCC" : "CMCC";
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout title = new RelativeLayout(this);
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        TextView phoneText = new TextView(this);
        phoneText.setText(number.substring(0, 3) + "****" + number.substring(number.length() - 4));
        CheckBox agreement = new CheckBox(this);
        Button loginBtn = new Button(this);
        loginBtn.setText("本机号码一键登录");
        body.addView(phoneText);
        body.addView(agreement);
        body.addView(loginBtn);
        container.addView(title);
        container.addView(body);
        setContentView(container);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token here is only the SIM number in Base64, and the opToken is a random
                // UUID; the real SDK returns opaque values from the carrier, and DyMobApi in these
                // stubs decodes this token straight back to the number.
                String token = Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                finish();
                FlyVerify.callback.onComplete(new VerifyResult(operator, UUID.randomUUID().toString(), token));
            }
        });
        try {
            adapter = FlyVerify.adapterClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        adapter.attach(this, body, container, title, loginBtn, phoneText, agreement, operator);
        adapter.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        FlyVerify.callback.onUserCanceled();
    }

    @Override
    protected void onDestroy() {
        adapter.onDestroy();
        if (FlyVerify.page == this) {
            FlyVerify.page = null;
        }
        super.onDestroy();
    }
}
