/*
 * Shows a two-tab data note screen with a note panel and an about panel. onCreate binds the views,
 * wires the close and tab listeners, linkifies the note text, then fills and linkifies the about
 * text from MHB.messages when it is non-null, and finally calls updateTabs. The tab listeners flip
 * the package-visible noteTabSelected flag and call updateTabs, which restyles the tabs and shows
 * only the selected panel.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvazo.mhbsdk.ui.LinkTextHelper;

import java.util.HashMap;

public class DataNoteActivity extends AppCompatActivity {
    private TextView closeButton, noteTab, aboutTab, noteContentText, aboutContentText;
    private LinearLayout noteView, aboutView;
    /**
     * True while the note tab is shown; after changing it, callers must call updateTabs for the
     * screen to follow.
     */
    boolean noteTabSelected;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        noteTabSelected = true;

        setContentView(R.layout.activity_data_note);

        noteTab = findViewById(R.id.nhisdk_data_note_tab_note_btn);
        aboutTab = findViewById(R.id.nhisdk_data_note_tab_about_btn);
        closeButton = findViewById(R.id.nhisdk_data_note_close_btn);
        noteContentText = findViewById(R.id.nhisdk_data_note_txt_content01);
        aboutContentText = findViewById(R.id.nhisdk_data_note_about_txt_content);
        noteView = findViewById(R.id.nhisdk_data_note_note_view);
        aboutView = findViewById(R.id.nhisdk_data_note_about_view);

        closeButton.setOnClickListener(new DataNoteCloseListener(this));
        noteTab.setOnClickListener(new DataNoteNoteTabListener(this));
        aboutTab.setOnClickListener(new DataNoteAboutTabListener(this));

        LinkTextHelper.linkifyNote(activity, noteContentText);

        if (MHB.messages != null) {
            for (HashMap<String, String> item : MHB.messages) {
                // Only entries whose oType is B010 fill the about text; if several match, the last
                // one's message wins.
                if (item.get("oType").equals("B010")) {
                    // Turns literal backslash-n pairs in the message into real line breaks.
                    String content = (item.get("oMsg")).replace("\\n", "\n");
                    aboutContentText.setText(content);
                }
            }
            try {
                // Runs on the about text as the loop left it, even when no B010 entry set it.
                LinkTextHelper.linkifyText(activity, aboutContentText, aboutContentText.getText().toString(), "健保快易通", getString(R.string.open_app_package_name));
            } catch (Exception e) {

            }
        }
        updateTabs();
    }

    /**
     * The selected tab gets white text and the selected background, the other gets blue text; only
     * the matching panel stays visible.
     */
    final void updateTabs() {
        if (noteTabSelected) {
            noteTab.setTextColor(getResources().getColor(android.R.color.white));
            aboutTab.setTextColor(this.getResources().getColor(R.color.color_bottom_blue));
            noteTab.setBackgroundResource(R.drawable.top_tab_left_selected);
            aboutTab.setBackgroundResource(R.drawable.top_tab_right_unselected);
            noteView.setVisibility(View.VISIBLE);
            aboutView.setVisibility(View.GONE);
        } else {
            noteTab.setTextColor(this.getResources().getColor(R.color.color_bottom_blue));
            aboutTab.setTextColor(getResources().getColor(android.R.color.white));
            noteTab.setBackgroundResource(R.drawable.top_tab_left_unselected);
            aboutTab.setBackgroundResource(R.drawable.top_tab_right_selected);
            noteView.setVisibility(View.GONE);
            aboutView.setVisibility(View.VISIBLE);
        }
    }
}
