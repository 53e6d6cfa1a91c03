/*
 * Shows a two-tab login help screen: an account help panel with an open-app button, and an about
 * panel. onCreate binds the views, attaches the four listeners, fills both panels from
 * MHB.messages when it is non-null, linkifies the about text, then calls updateTabs. The tab
 * listeners flip the package-visible accountTabSelected flag and call updateTabs, which restyles
 * the tabs and shows only the selected panel.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvazo.mhbsdk.ui.LinkTextHelper;

import java.util.HashMap;

public class LoginDescriptionActivity extends AppCompatActivity {
    private TextView closeButton, accountHelpTab, aboutTab, openAppButton;
    private TextView accountView, aboutContentText;
    private LinearLayout aboutView;
    private RelativeLayout openAppLayout;
    /**
     * True while the account help tab is shown; the tab listeners change it and must then call
     * updateTabs.
     */
    boolean accountTabSelected;
    /**
     * Package-visible so LoginDescOpenAppListener can pass this activity to
     * SelectionData.openAppOrStore.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        accountTabSelected = true;

        setContentView(R.layout.activity_login_description);

        accountHelpTab = findViewById(R.id.nhisdk_login_desc_tab_account_help);
        aboutTab = findViewById(R.id.nhisdk_login_desc_tab_about);
        closeButton = findViewById(R.id.nhisdk_login_desc_close_btn);
        openAppLayout = findViewById(R.id.nhisdk_login_desc_open_app_btn_layout);
        openAppButton = findViewById(R.id.nhisdk_login_desc_open_app_btn);
        accountView = findViewById(R.id.nhisdk_login_desc_account_view);
        aboutView = findViewById(R.id.nhisdk_login_desc_about_view);
        aboutContentText = findViewById(R.id.nhisdk_login_desc_about_txt_content02);

        accountHelpTab.setOnClickListener(new LoginDescAccountTabListener(this));
        aboutTab.setOnClickListener(new LoginDescAboutTabListener(this));
        closeButton.setOnClickListener(new LoginDescCloseListener(this));
        openAppButton.setOnClickListener(new LoginDescOpenAppListener(this));

        if (MHB.messages != null) {
            for (HashMap<String, String> item : MHB.messages) {
                // An A040 entry sets the account help text as is, while a B010 entry fills the
                // about text; later matches overwrite earlier ones.
                if (item.get("oType").equals("A040")) {
                    accountView.setText(item.get("oMsg"));
                } else if (item.get("oType").equals("B010")) {
                    // Converts literal backslash-n pairs in the message to line breaks; the A040
                    // branch does not.
                    String content = (item.get("oMsg")).replace("\\n", "\n");
                    aboutContentText.setText(content);
                }
            }
            try {
                // Linkifies whatever the about text holds after the loop, even when no B010 entry
                // set it.
                LinkTextHelper.linkifyText(activity, aboutContentText, aboutContentText.getText().toString(), "健保快易通", getString(R.string.open_app_package_name));
            } catch (Exception e) {

            }
        }
        updateTabs();
    }

    final void updateTabs() {
        if (accountTabSelected) {
            accountHelpTab.setTextColor(getResources().getColor(android.R.color.white));
            aboutTab.setTextColor(this.getResources().getColor(R.color.color_bottom_blue));
            accountHelpTab.setBackgroundResource(R.drawable.top_tab_left_selected);
            aboutTab.setBackgroundResource(R.drawable.top_tab_right_unselected);
            accountView.setVisibility(View.VISIBLE);
            aboutView.setVisibility(View.GONE);
            // The open-app button row belongs to the account tab, so it is hidden together with
            // the account panel.
            openAppLayout.setVisibility(View.VISIBLE);
        } else {
            accountHelpTab.setTextColor(this.getResources().getColor(R.color.color_bottom_blue));
            aboutTab.setTextColor(getResources().getColor(android.R.color.white));
            accountHelpTab.setBackgroundResource(R.drawable.top_tab_left_unselected);
            aboutTab.setBackgroundResource(R.drawable.top_tab_right_selected);
            accountView.setVisibility(View.GONE);
            aboutView.setVisibility(View.VISIBLE);
            openAppLayout.setVisibility(View.GONE);
        }
    }
}
