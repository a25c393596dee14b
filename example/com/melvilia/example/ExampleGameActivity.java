/*
 * Drives the SDK the way a game would. On creation it sets up the shared IDyApi with the
 * application, game id, host and OAID, registers a login callback, builds pay, logout and exit
 * buttons, and finally starts a login. Each SDK callback appends a short string to events, so a
 * runner such as ExampleRun can read, in order, what happened. The lifecycle methods pass each
 * event on to the matching IDyApi method.
 */
package com.melvilia.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.openapi.IDyApi;
import com.melvilia.gamesdk.openapi.OnExitCallback;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.openapi.OnPayCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * An example game: the part a game does with the SDK. The platform's address comes from the
 * system property dy.host. What the SDK's callbacks got is kept in events.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Public so a runner can read it. It grows in callback order, for example "login 42" followed
     * by "exit".
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Obtained once, when the activity is constructed. Whether every activity gets the same object
     * depends on DyApiImpl.
     */
    private final IDyApi dyApi = DyApiImpl.getDyApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup calls (application, game id, host, OAID and login callback) run before login()
        // at the end of onCreate.
        dyApi.init(getApplication());
        dyApi.setGameId("1001");
        // If dy.host is unset, System.getProperty returns null, and changeHost receives that null.
        dyApi.changeHost(System.getProperty("dy.host"));
        dyApi.setOAID("example-oaid");
        // Registered before login() is called, so the outcome of that login reaches this callback.
        dyApi.setLoginCallback(new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String userId, String token) {
                events.add("login " + userId);
                DyRoleInfo roleInfo = new DyRoleInfo();
                roleInfo.setZoneId("1");
                roleInfo.setZoneName("一区");
                // The role id is built from the user id, so user "42" uploads role "r42".
                roleInfo.setRoleId("r" + userId);
                roleInfo.setRoleName("勇者");
                roleInfo.setRoleLevel(1);
                // Runs once per onLoginSuccess call, so a role is uploaded only after a successful
                // login.
                dyApi.uploadRoleInfo(ExampleGameActivity.this, roleInfo);
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
        dyApi.onCreate(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "pay", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DyPayInfo payInfo = new DyPayInfo();
                // The order id is "g" followed by the current time in milliseconds. Two taps
                // within the same millisecond therefore produce the same id.
                payInfo.setGameOrderId("g" + System.currentTimeMillis());
                payInfo.setAmount(600);
                payInfo.setProductInro("60 钻石");
                payInfo.setProductId("diamond60");
                payInfo.setRoleId("r1");
                dyApi.pay(ExampleGameActivity.this, payInfo, new OnPayCallback() {
                    @Override
                    public void onPaySuccess(String orderId) {
                        events.add("paid " + orderId);
                    }

                    @Override
                    public void onPayFailed(String msg) {
                        events.add("not paid " + msg);
                    }
                });
            }
        });
        addButton(layout, "logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the SDK to log out. The "logout" event is added later, if and when the
                // SDK calls onLogout.
                dyApi.loginOut();
            }
        });
        addButton(layout, "exit", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "exit" event is added only if the SDK calls onExit. What the SDK shows
                // before that is decided inside exist.
                dyApi.exist(ExampleGameActivity.this, new OnExitCallback() {
                    @Override
                    public void onExit() {
                        events.add("exit");
                    }
                });
            }
        });
        // Login is started last, after the callback and all three buttons are in place.
        setContentView(layout);
        dyApi.login(this, false);
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dyApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dyApi.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Unlike onResume and onPause, the SDK is called here before the superclass method.
        dyApi.onDestroy(this);
        super.onDestroy();
    }
}
