/*
 * Shows a service description whose text comes from B010 entries in MHB.messages, with exit and
 * continue buttons. Continue starts LoginActivity for a result under requestCode; onActivityResult
 * closes this screen only when that request returns RESULT_OK, and any other result leaves it
 * open.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvazo.mhbsdk.ui.LinkTextHelper;

import java.util.HashMap;

public class ServiceDescriptionActivity extends AppCompatActivity {
    private TextView exitButton, continueButton, contentText;
    /**
     * Shared with ServiceDescContinueListener, which starts LoginActivity with it;
     * onActivityResult matches on the same value.
     */
    static int requestCode = 1133;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_service_description);

        contentText = findViewById(R.id.nhisdk_service_desc_txt_content02);
        exitButton = findViewById(R.id.nhisdk_about_exit_btn);
        continueButton = findViewById(R.id.nhisdk_about_continue_btn);

        exitButton.setOnClickListener(new ServiceDescExitListener(this));
        continueButton.setOnClickListener(new ServiceDescContinueListener(this));

        if (MHB.messages != null) {
            for (HashMap<String, String> item : MHB.messages) {
                if (item.get("oType").equals("B010")) {
                    String content = (item.get("oMsg")).replace("\\n", "\n");
                    contentText.setText(content);
                    try {
                        // Unlike the other screens, linkifying runs inside the loop for each B010
                        // entry, on that entry's converted text.
                        LinkTextHelper.linkifyText(activity, contentText, content, "健保快易通", getString(R.string.open_app_package_name));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: another request code or a result other than RESULT_OK leaves
        // this screen open.
        if (requestCode == ServiceDescriptionActivity.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }
}
