/*
 * Turns the fixed consent sentence into text whose two bracketed agreement titles are tappable,
 * each opening the protocol page address that GlobalConfigManager supplies.
 */
package com.melvilia.gamesdk.c.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    /**
     * 协议文字，《用户协议》《隐私协议》可点击，打开协议页面
     */
    public static void setProtocolHtmlText(TextView textView) {
        String str = "我已阅读并同意《用户协议》与《隐私协议》";
        SpannableString spannableString = new SpannableString(str);
        // indexOf on the fixed sentence finds each title, e.g. 《用户协议》 starts at index 7 and spans
        // 6 characters.
        for (String name : new String[]{"《用户协议》", "《隐私协议》"}) {
            int start = str.indexOf(name);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PageJumpUtils.jump(widget.getContext(), GlobalConfigManager.getInstance().getUserPrivateProtocol());
                }
            }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Needed so taps on the text reach the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }
}
