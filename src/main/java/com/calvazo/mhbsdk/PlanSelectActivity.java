/*
 * Shows the plan choice screen: its three buttons hand clicks to separate listener classes, which
 * read this activity's hostActivity and gson fields and start child screens for result using the
 * static request codes declared here. onActivityResult then reacts by request code. A finished
 * download asks whether to return to login, and a cancelled one shows any returned timeout
 * message. A successful pick passes RESULT_OK upward and closes this screen.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.calvazo.mhbsdk.domain.SelectionData;
import com.calvazo.mhbsdk.ui.DialogUtils;
import com.calvazo.mhbsdk.ui.LinkTextHelper;

public class PlanSelectActivity extends AppCompatActivity
{
	
	private TextView logoutView;
	private RelativeLayout allItemButton;
	private RelativeLayout pickItemButton;
	private TextView contentText;
	/**
	 * Request codes are shared with the listeners, and onActivityResult tells the two child flows
	 * apart only by these values.
	 */
	static int pickRequestCode = 5001;
	static int downloadRequestCode = 5002;
	Gson gson;
	Activity hostActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Listeners start child activities through this field, so their results come back to this
		// screen's onActivityResult; it must be set before any click.
		hostActivity = this;
		gson = new Gson();
		setContentView(R.layout.activity_plan_selection);

		logoutView = findViewById(R.id.nhisdk_data_logout);
		contentText = findViewById(R.id.nhisdk_plan_selection_txt_content);
		// 自選項目
    	pickItemButton = findViewById(R.id.nhisdk_plan_pick_item_btn);

    	// 全部數據
    	allItemButton = findViewById(R.id.nhisdk_plan_all_item_btn);
		
		logoutView.setOnClickListener(new PlanSelectLogoutListener(this));
		pickItemButton.setOnClickListener(new PlanSelectPickItemListener(this));
		allItemButton.setOnClickListener(new PlanSelectAllItemListener(this));
		
		LinkTextHelper.linkifyNote(hostActivity,contentText);
	}

	@Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == downloadRequestCode)
        {
	        // Other result codes for the download request fall through with no action.
	        if(resultCode == Activity.RESULT_OK ) 
	        {
				DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
				    	SelectionData.startActivityClearTop(hostActivity, LoginActivity.class);
					}
				};
				DialogInterface.OnClickListener rejectListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				};
				DialogUtils.showTwoButtonDialog(hostActivity, getString(R.string.nhisdk_data_download_dialog_msg), 
						getString(R.string.nhisdk_data_download_dialog_logout_app),
						getString(R.string.nhisdk_data_download_dialog_continue), 
						confirmListener, rejectListener);
	        }
	        else if(resultCode == Activity.RESULT_CANCELED)
	        {
	        	// Stays empty when no extras came back, and getString returns null if the key is
	        	// absent; both cases are checked below and lead to no dialog.
	        	String message = "";
				Bundle extra = data == null ? null : data.getExtras();
				if(extra != null)
					message = extra.getString("timeoutRtnMsg"); 
				DialogInterface.OnClickListener confirmFinishSDK = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{							
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(hostActivity, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						hostActivity.startActivity(intent);
					}
				};
				if(message != null && !message.equals(""))
					DialogUtils.showConfirmDialog(hostActivity, message, getString(R.string.nhisdk_data_production_dialog_ok), confirmFinishSDK);
	        }
        }
        else if(requestCode == pickRequestCode && resultCode == Activity.RESULT_OK) 
        {
        	// Forwards success to whoever started this screen; pick results other than RESULT_OK
        	// are ignored and the screen stays open.
        	setResult(Activity.RESULT_OK); 
            finish(); 
        }
    }
}
