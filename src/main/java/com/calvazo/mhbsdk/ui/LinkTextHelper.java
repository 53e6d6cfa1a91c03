/*
 * Turns part of a TextView's text into a blue, clickable link whose tap calls
 * SelectionData.openAppOrStore with a package name. linkifyText finds the linked range by
 * compiling keyword as a regular expression and links only its first match, while linkifyNote
 * links fixed offsets of a string resource. Both install LinkMovementMethod, which is what
 * delivers taps to a ClickableSpan.
 */
package com.calvazo.mhbsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.calvazo.mhbsdk.R;
import com.calvazo.mhbsdk.domain.SelectionData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkTextHelper {
    /**
     * 將文字中第一個符合 keyword 的部分設為藍色可點擊連結
     */
    public static void linkifyText(final Activity context, TextView textView, String content, String keyword, final String appPackage) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(content);

        // keyword is regex syntax, so characters such as '.' or '(' are pattern operators and an
        // invalid pattern throws PatternSyntaxException; with no match the TextView is left
        // untouched. For example, content "Open app now" with keyword "app" links characters 5 to
        // 7.
        Pattern pattern = Pattern.compile(keyword);
        Matcher matcher = pattern.matcher(content);

        if (matcher.find()) {
            style.setSpan(new ClickableSpan() {

                public final void onClick(View view) {
                    SelectionData.openAppOrStore(context, appPackage);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The text is set again below, after the color span is added, so the final displayed
            // text carries both spans.
            textView.setText(style);

            style.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(style);
        }
    }

    /**
     * 將說明文字的第 6~10 個字元設為藍色可點擊連結
     */
    public static void linkifyNote(final Activity context, TextView textView) {
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append((context).getString(R.string.nhisdk_data_note_content1));

        // The end offset is exclusive, so 6 to 11 covers five characters (indices 6 to 10); the
        // resource string must have at least 11 characters or setSpan throws
        // IndexOutOfBoundsException.
        style.setSpan(new ClickableSpan() {
            public final void onClick(View view) {
                // The package name is read from the open_app_package_name resource each time the
                // link is tapped.
                SelectionData.openAppOrStore(context, context.getString(R.string.open_app_package_name));
            }
        }, 6, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(style);

        style.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), 6, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style);
    }
}
