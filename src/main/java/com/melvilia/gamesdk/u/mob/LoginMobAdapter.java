/*
 * Replaces the one-tap login authorization page with a custom layout. The SDK's own body and title
 * bar are hidden, and a layout inflated by resource name is added full size into the container
 * over a translucent background. The custom controls only forward to the SDK's views: the custom
 * checkbox mirrors its state into the SDK checkbox, and the custom login button clicks the SDK
 * login button. onCreate fetches the SDK views and builds the layout. onResume then binds the
 * texts and listeners each time the page comes back to the foreground, and the agreement line is a
 * span string whose operator terms link depends on the cellular operator type.
 */
package com.melvilia.gamesdk.u.mob;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fly.verify.FlyVerify;
import cn.fly.verify.ui.component.LoginAdapter;

import com.melvilia.gamesdk.c.utils.CommonUtils;
import com.melvilia.gamesdk.c.utils.DensityUtil;
import com.melvilia.gamesdk.c.utils.DialogUtils;
import com.melvilia.gamesdk.c.utils.GlobalConfigManager;
import com.melvilia.gamesdk.c.utils.LoadingUtil;
import com.melvilia.gamesdk.c.utils.OperatorUtils;
import com.melvilia.gamesdk.c.utils.RUtils;
import com.melvilia.gamesdk.c.webview.WebViewActivity;
import com.melvilia.gamesdk.m.OpenApiManager;
import com.melvilia.gamesdk.u.entity.DialogInfo;
import com.melvilia.gamesdk.u.login.LUA;

/**
 * Plugs into the one-tap login SDK through the adapter lifecycle. The fields hold views taken from
 * the SDK in init and reused later by onResume and setImmTheme.
 */
public class LoginMobAdapter extends LoginAdapter {
  private ViewGroup vgBody;
  private LinearLayout vgContainer;
  private Button btnLogin;
  private TextView tvSecurityPhone;
  private CheckBox cbAgreement;
  /**
   * Terms URL for the current operator. buildSpanString writes it and the operator link reads it
   * at tap time, so a tap always uses the value from the most recent build.
   */
  private String url;
  private String operator;
  private Activity activity;
  private RelativeLayout rlTitle;
  private View contentView;
  private TextView tvOwnPhone;
  private TextView tvAgreement;

  /**
   * 初始化自定义授权页
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // init must run before setImmTheme, because setImmTheme reads activity and vgContainer, which
    // are assigned here.
    init();
    setImmTheme();
    // Closes the loading indicator that MobHelper showed before verification, now that the page
    // exists.
    LoadingUtil.hideLoading();
  }

  private void init() {
    // These getters return the SDK page's own views. The login button, phone text and checkbox are
    // kept so the custom layout can drive them.
    vgBody = getBodyView();
    vgContainer = (LinearLayout) getContainerView();
    activity = getActivity();
    rlTitle = getTitlelayout();
    btnLogin = getLoginBtn();
    tvSecurityPhone = getSecurityPhoneText();
    cbAgreement = getAgreementCheckbox();
    operator = getOperatorName();

    //隐藏主体和标题栏，以达到自定义布局效果
    vgBody.setVisibility(View.GONE);
    rlTitle.setVisibility(View.GONE);

    DensityUtil.dip2px(305);
    DensityUtil.dip2px(305);

    contentView = View.inflate(activity, RUtils.getLayoutId(getActivity(), "dy_login_mob_adapter"), null);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // The inflated layout is added beside the SDK body, which is gone, so only the custom content
    // is visible.
    vgContainer.addView(contentView, params);
    vgContainer.setBackgroundColor(Color.parseColor("#80000000"));//遮罩
  }

  @Override
  public void onResume() {
    super.onResume();
    // The views are looked up and the listeners set again on every resume, so each resume replaces
    // the listeners set by the one before.
    final TextView securityPhoneTv = contentView.findViewById(RUtils.getId(getActivity(), "dy_security_phone_tv"));
    final TextView resumeLoginBtn = contentView.findViewById(RUtils.getId(getActivity(), "resume_login_btn"));
    final CheckBox dyCheckBox = contentView.findViewById(RUtils.getId(getActivity(), "agreen_protrocal_ck"));
    final TextView protocolTv = contentView.findViewById(RUtils.getId(getActivity(), "protocal_tv"));
    final TextView accountLoginTv = contentView.findViewById(RUtils.getId(getActivity(), "account_login_tv"));
    final TextView kefuTv = contentView.findViewById(RUtils.getId(getActivity(), "kefu_tv"));

    // Copies the number text that the SDK put into its own phone view.
    securityPhoneTv.setText(tvSecurityPhone.getText());
    // Without LinkMovementMethod the ClickableSpans in the agreement text would not receive taps.
    protocolTv.setMovementMethod(LinkMovementMethod.getInstance());
    protocolTv.setText(buildSpanString());

    dyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mirrors every change into the SDK agreement checkbox, so the SDK sees the same consent
        // state as the custom box.
        cbAgreement.setChecked(isChecked);
      }
    });

    resumeLoginBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Without consent, a dialog asks for it. OK first checks the box, which also checks the
        // SDK checkbox through the listener above, and only then clicks the SDK login button.
        if (!dyCheckBox.isChecked()) {
          DialogInfo dialogInfo = new DialogInfo();
          dialogInfo.setTitle("用户协议及隐私协议")
                  .setMessage("我已阅读并同意<font color='#000000'>《用户协议》</font>与<font color='#000000'>《隐私协议》</font>")
                  .setCancelStr("取消")
                  .setOkStr("同意")
                  .setOnOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      dyCheckBox.setChecked(true);
                      btnLogin.performClick();
                    }
                  });
          DialogUtils.showTwoButtonDialog(getActivity(), dialogInfo);
          return;
        }
        // With consent already given, login is handed straight to the SDK login button.
        btnLogin.performClick();
      }
    });

    accountLoginTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The auth page closes first, so account login opens on the activity held by
        // OpenApiManager and not on this page's activity.
        FlyVerify.finishOAuthPage();
        LUA.show(OpenApiManager.getInstance().getActivity());
      }
    });
    kefuTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CommonUtils.startQQKeFuCRM(getActivity());
      }
    });
  }

  /**
   * Builds the agreement sentence and marks three ranges with their own color and tap handler: the
   * operator terms, the user agreement and the privacy agreement. Example: the fixed prefix before
   * the operator title is five characters, so operatorPosition is 5 and the operator span runs
   * from 5 to 5 plus the title length. When the type is not 1, 2 or 3, operatorStr stays empty,
   * the sentence has no operator title, and url keeps its earlier value.
   */
  private SpannableString buildSpanString() {
    String operatorStr = "";
    if (OperatorUtils.getCellularOperatorType() == 1) {
      url = "https://wap.cmpassport.com/resources/html/contract.html";
      operatorStr = "《中国移动认证服务条款》";
    } else if (OperatorUtils.getCellularOperatorType() == 2) {
      url = "https://ms.zzx9.cn/html/oauth/protocol2.html";
      operatorStr = "《中国联通认证服务条款》";
    } else if (OperatorUtils.getCellularOperatorType() == 3) {
      url = "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl=";
      operatorStr = "《中国电信认证服务条款》";
    }
    String str = "登录即同意" + operatorStr + "及《用户协议》和《隐私协议》并授权秒验使用本机号码登录";
    String address = "《用户协议》";
    String privacy = "《隐私协议》";
    int operatorColor = Color.parseColor("#999999");
    int operatorColor1 = Color.parseColor("#FFFE7A4E");
    int ADColor = Color.parseColor("#333333");
    int PrivacyColor = Color.parseColor("#333333");
    SpannableString spannableString = new SpannableString(str);
    //获取相应字符在字符串中的位置
    int operatorPosition = str.indexOf(operatorStr);
    //设置整个字符串字体颜色
    spannableString.setSpan(new ForegroundColorSpan(operatorColor), 0, str.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // updateDrawState does not call super, which skips both the default link color and the
    // underline. The visible color comes only from the ForegroundColorSpan set on the same range.
    ClickableSpan ageement = new ClickableSpan() {
      @Override
      public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false); //去掉下划线
      }

      @Override
      public void onClick(View view) {
        // Reads the url field when the link is tapped, not when the span is built.
        gotoAgreementPage(url);
      }
    };


    //运营商协议
    spannableString.setSpan(ageement, operatorPosition, operatorPosition + operatorStr.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    //设置指定位置文字的字体颜色
    spannableString.setSpan(new ForegroundColorSpan(operatorColor1),
            operatorPosition, operatorPosition + operatorStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // address and privacy are fixed non-empty literals, so this block and the next one always run.
    if (!TextUtils.isEmpty(address)) {
      ageement = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
          ds.setUnderlineText(false); //去掉下划线
        }

        @Override
        public void onClick(View view) {
          // Fetches the protocol URL from GlobalConfigManager at tap time, so later config changes
          // are picked up.
          gotoAgreementPage(GlobalConfigManager.getInstance().getUserPrivateProtocol());
        }
      };

      int ADPosition = str.indexOf(address);
      spannableString.setSpan(ageement, ADPosition, ADPosition + address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableString.setSpan(new ForegroundColorSpan(ADColor),
              ADPosition, ADPosition + address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    if (!TextUtils.isEmpty(privacy)) {
      ageement = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
          ds.setUnderlineText(false); //去掉下划线
        }

        @Override
        public void onClick(View view) {
          gotoAgreementPage(GlobalConfigManager.getInstance().getUserPrivateProtocol());
        }
      };

      // Each title appears only once in the sentence, so lastIndexOf here and indexOf above both
      // find that single occurrence.
      int privacyPosition = str.lastIndexOf(privacy);
      spannableString.setSpan(ageement, privacyPosition, privacyPosition + privacy.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      spannableString.setSpan(new ForegroundColorSpan(PrivacyColor),
              privacyPosition, privacyPosition + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    return spannableString;
  }

  /**
   * 跳转协议页面
   */
  private void gotoAgreementPage(String url) {
    WebViewActivity.launch(getActivity(), url);
  }

  /**
   * 设置沉浸式主题
   */
  private void setImmTheme() {
    // On Lollipop and later the layout extends under a transparent status bar.
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      //设置全屏布局以及状态栏透明
      activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // setSystemUiVisibility replaces the earlier flags, so on M and later LAYOUT_STABLE is
        // dropped and dark status bar icons are requested.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      }
    }
    // Lets the container draw under the status bar instead of being padded below it.
    vgContainer.setFitsSystemWindows(false);
    //刘海屏全屏显示FLAG
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
      // On P and later, content may extend into the display cutout on the short edges.
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      activity.getWindow().setAttributes(lp);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
