/*
 * Dialog for logging in with a phone number already verified on this device. initData shows the
 * first stored number masked, and shows the dropdown arrow only when more than one number is
 * stored. The arrow toggles a MobPop list, and picking an entry replaces the chosen number. Login
 * requires the agreement checkbox, or a confirm dialog that checks it. The chosen number then goes
 * to DyApi, with this dialog passed to LoginCallbackImpl. Back returns to account login, and the
 * other button starts a fresh verification.
 */
package com.melvilia.gamesdk.u.mob;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.c.base.BaseDialog;
import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.ViewUtils;
import com.melvilia.gamesdk.u.api.DyApi;
import com.melvilia.gamesdk.u.login.LUA;
import com.melvilia.gamesdk.u.login.LoginCallbackImpl;
import com.melvilia.mobhelper.openapi.DyMobApi;

import java.util.List;

/**
 * 本地秒验登录
 */
public class MobLocalDialog extends BaseDialog{
    private TextView phoneNumTv;
    private TextView protrocalTv;
    private TextView resumeTv;
    private ImageView arrowIv;
    private CheckBox agreenCk;
    private TextView loginTv;
    private View protocolLayout;
    /**
     * Number used for login. It stays null until initData finds a stored number or the user picks
     * one.
     */
    private String phoneNum;
    private MobPop mobPop;
    private ImageView backIv;
    private boolean isForceUseMob;

    public MobLocalDialog(Activity context, boolean isForceUseMob) {
        super(context);
        this.isForceUseMob = isForceUseMob;
    }

    @Override
    public String getLayout() {
        return "dy_login_mob_local_layout";
    }

    @Override
    public void initView() {
        backIv = findViewById("back_iv");
        phoneNumTv = findViewById("phone_num_tv");
        arrowIv = findViewById("arrow_down_iv");
        protrocalTv = findViewById("protrocal_tv");
        resumeTv = findViewById("resume_tv");
        agreenCk = findViewById("agree_ck");
        loginTv = findViewById("login_tv");
        protocolLayout = findViewById("protocol_layout");
    }

    @Override
    public void initData() {
        //协议文字
        ViewUtils.setProtocolHtmlText(protrocalTv);

        // Relies on the views found in initView. Example: three stored numbers show the first one
        // and the arrow, one number hides the arrow, and an empty or null history leaves phoneNum
        // null and the text unset.
        List<String> userInfoList = DyMobApi.getHistoryPhoneList(getActivity());
        if (userInfoList != null && userInfoList.size() > 0) {
            phoneNum = userInfoList.get(0);
            phoneNumTv.setText(CommonUtils.getPhoneNumWith4Star(phoneNum));
        }

        if (userInfoList != null && userInfoList.size() > 1) {
            arrowIv.setVisibility(View.VISIBLE);
        } else {
            arrowIv.setVisibility(View.GONE);
        }
        protocolLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置点击事件
     */
    @Override
    public void initListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Account login opens before this dialog is dismissed.
                LUA.show(getActivity());
                dismiss();
            }
        });
        resumeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new verification and closes this dialog.
                MobHelper.verifyForceUseMob(getActivity());
                dismiss();
            }
        });
        arrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is created on the first open and reused after that. Its listener
                // stores the pick, shows it masked, closes the popup and resets the arrow.
                if (mobPop == null) {
                    mobPop = new MobPop(getActivity());
                    mobPop.setOnAccountListener(new MobAdapter.OnAccountListener() {
                        @Override
                        public void onClickItemListener(int position, String item) {
                            phoneNum = item;
                            phoneNumTv.setText(CommonUtils.getPhoneNumWith4Star(item));
                            mobPop.dismiss();
                            arrowIv.setRotation(0);
                        }
                    });
                }
                // Arrow rotation follows the popup: 180 while it is open and 0 when it is closed.
                if (mobPop.isShowing()) {
                    mobPop.dismiss();
                    arrowIv.setRotation(0);
                } else {
                    mobPop.showAsDropDown(phoneNumTv, 0, 0);
                    arrowIv.setRotation(180);
                }
            }
        });
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK in the confirm dialog checks the box and logs in with the number chosen at
                // that moment.
                if (!agreenCk.isChecked()) {
                    DialogUtils.showTwoButtonDialog(getActivity(),
                            "您尚未同意示例平台用户服务协议",
                            "确定", "取消",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    agreenCk.setChecked(true);
                                    loginWithPhoneNum(phoneNum);
                                }
                            }, null);
                    return;
                }
                loginWithPhoneNum(phoneNum);
            }
        });
    }


    /**
     * 登录
     */
    private void loginWithPhoneNum(String phoneNum) {
        // Loading is shown before the request, and this dialog is passed to LoginCallbackImpl
        // along with the activity.
        LoadingUtil.showLoading(getActivity());
        new DyApi().reqMobPhoneLogin(phoneNum, new LoginCallbackImpl(getActivity(),MobLocalDialog.this));
    }

    public static void show(Activity activity, boolean isForceUseMob) {
        // Each call builds a new dialog instance, which DialogUtils.showDialogSafely then shows.
        MobLocalDialog mobLocalDialog = new MobLocalDialog(activity, isForceUseMob);
        DialogUtils.showDialogSafely(activity,mobLocalDialog);
    }
}
