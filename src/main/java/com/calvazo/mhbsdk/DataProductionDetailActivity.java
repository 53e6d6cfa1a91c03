/*
 * Shows a summary of the medical data selections passed in the intent extras, with one inflated
 * row for each category that has checked year-months or is fully selected. The logout and download
 * buttons get separate listener classes, which read this activity's package-private fields when
 * clicked. The download flow reports back through onActivityResult under the shared request code
 * 5005. There the result code chooses between a two-button dialog, a message dialog leading to
 * LoginActivity, or simply finishing. Pressing back returns RESULT_FIRST_USER to the caller.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.calvazo.mhbsdk.crypto.CharTeaCipher;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.domain.SelectionData;
import com.calvazo.mhbsdk.ui.DialogUtils;

import java.util.List;

public class DataProductionDetailActivity extends AppCompatActivity {
	/**
	 * Set to this in onCreate; the click listeners and dialog callbacks use it as their context.
	 */
	Activity activity;
	Gson gson;
	/**
	 * Filled only when the intent has extras and stays null otherwise, so both addDataItems and
	 * DownloadClickListener check for null and empty before use.
	 */
	List<MedicalInfoData> dataList;
	/**
	 * Stays false without extras; when true, DownloadClickListener sends no per-category
	 * selections.
	 */
	boolean allSelected;
	private TextView logoutButton;
	private LinearLayout detailLayout;
	private RelativeLayout downloadButton;
	/**
	 * Becomes true once the first row is added to detailLayout.
	 */
	private boolean firstItemAdded = false;

	/**
	 * Shared with DownloadClickListener, which starts the statement screen with it so
	 * onActivityResult can recognise that result.
	 */
	static int requestCode = 5005;

	// keys for the string cipher
	private static char key0 = '\uf0ce';
	private static char key1 = '\u794e';
	private static char key2 = '\ufdd2';
	private static char key3 = '\ub5b1';

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		gson = new Gson();

		if (getIntent().getExtras() != null) {
			// The list cast is unchecked, so element types are only checked when the elements are
			// used, as in addDataItems.
			dataList = (List<MedicalInfoData>) getIntent().getExtras().getSerializable(decodeString("").intern());
			allSelected = getIntent().getExtras().getBoolean(decodeString("").intern());
		}
		// Must run before the findViewById calls below, which would otherwise return null.
		setContentView(R.layout.activity_data_production_detail);

		logoutButton = findViewById(R.id.nhisdk_data_logout);
		detailLayout = findViewById(R.id.nhisdk_data_production_detail_layout);
		downloadButton = findViewById(R.id.nhisdk_data_production_detail_download_btn);

		// Both listeners hold this activity and read dataList and allSelected at click time, so
		// they see the values set above.
		logoutButton.setOnClickListener(new LogoutClickListener(this));

		downloadButton.setOnClickListener(new DownloadClickListener(this));
		if(dataList != null){
			if(dataList.size() > 0)
				addDataItems();
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_FIRST_USER lets the caller tell a back press apart from RESULT_OK and
		// RESULT_CANCELED.
		setResult(RESULT_FIRST_USER);
		finish();
	}

	/**
	 * Builds each category's text by joining the yearMonth of every checked DataYearMonth across
	 * its histories, in list order. When the category is fully selected and no history has a year,
	 * the text becomes the all-data string instead.
	 */
	private void addDataItems(){
		for(MedicalInfoData data : dataList){
			String categoryName = data.getoCtgyName();
			List<MedicalDataHistory> historyList = data.getoDataHistory();
			Boolean allDataSelect = data.isAllSelect();
			String description = "";
			boolean allSelect = false;
			if(historyList != null && historyList.size() > 0){
				// counts the histories that have no year
				int selectCount = 0;
				for(MedicalDataHistory history : historyList){
					if(history.getoYear() == null || history.getoYear().equals("")){
						selectCount++;
					}

					if(history.getDataYearMonthList() != null && history.getDataYearMonthList().size() > 0){
						for(DataYearMonth month : history.getDataYearMonthList()){
							if(month.getCheck()){
								description = description + month.getYearMonth() + "";
							}

						}
					}
				}
				// Example: two histories, both with a null or empty year, and allDataSelect true
				// give selectCount 2 == size 2, so the all-data text is used; if one history has a
				// year, 1 != 2 and the checked months stay.
				if(allDataSelect && selectCount == historyList.size()){
					allSelect = true;
					description = getString(R.string.nhisdk_data_production_detail_all_data);
				}
			}

			description = description+"";
			description = description.replace("",  "");
			description = description.replace("",  "");

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Inflated without a parent, so the root's layout attributes are not applied; the
			// match-parent width is set on the inner item layout instead.
			View itemView = this.activity.getLayoutInflater().inflate(R.layout.medical_data_detail_item, null);
			LinearLayout items = itemView.findViewById(R.id.nhisdk_data_detail_item_layout);
			TextView categoryView = itemView.findViewById(R.id.nhisdk_data_detail_item_title);
			TextView descriptionView = itemView.findViewById(R.id.nhisdk_data_detail_item_content);

			categoryView.setText(categoryName);
			descriptionView.setText(description);

			items.setLayoutParams(layoutParams);
			// items without a selection are skipped unless the whole category is selected
			if(!allSelect && TextUtils.isEmpty(descriptionView.getText())){
				continue;
			}
			if(!firstItemAdded)
				firstItemAdded = true;
			// Rows are appended in dataList order.
			detailLayout.addView(itemView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter shadows the static field, hence the class-qualified comparison.
		if (requestCode == DataProductionDetailActivity.requestCode) {
			if (resultCode == RESULT_OK) {
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						SelectionData.startActivityClearTop(activity, LoginActivity.class);
					}
				};
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isContinueChoiceData", true);
						resultIntent.putExtras(bundle);
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				};
				DialogUtils.showTwoButtonDialog(activity, getString(R.string.nhisdk_data_download_dialog_msg), getString(R.string.nhisdk_data_download_dialog_logout_app), getString(R.string.nhisdk_data_download_dialog_continue), onClickListener, cancelListener);
			} else if (resultCode == RESULT_CANCELED) {
				// A result that already carries isContinueChoiceData true skips the dialog and
				// leaves this screen open.
				boolean isContinueChoiceData = false;
				if (data != null) {
					if (data.getExtras() != null) {
						isContinueChoiceData = data.getExtras().getBoolean("isContinueChoiceData", false);
					}
				}
				if (!isContinueChoiceData) {
					String msg = "";
					if (data != null) {
						if (data.getExtras() != null) {
							// msg stays empty without extras and is null if the extras lack this
							// key.
							msg = data.getExtras().getString("timeoutRtnMsg");
						}
					}
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							Intent loginIntent = new Intent();
							loginIntent.setClass(activity, LoginActivity.class);
							loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(loginIntent);
						}
					};
					DialogUtils.showConfirmDialog(activity, msg, getString(R.string.nhisdk_data_production_dialog_ok), onClickListener);
				}
			} else {
				// Any other result code, such as RESULT_FIRST_USER, closes this screen as well.
				finish();
			}
		}
	}

	/**
	 * Deciphers two chars at a time with CharTeaCipher.rounds and the four static chars, then
	 * returns result[0] chars starting at index 1. Input length must be even, or source[i + 1]
	 * overruns, and result[0] must not exceed length − 1.
	 */
	private static String decodeString(String encoded) {
		if (encoded.isEmpty()) return "";
		char[] source = encoded.toCharArray();
		char[] result = new char[source.length];
		// rounds is read back through pair, so it transforms the reused array in place.
		char[] pair = new char[2];
		for (int i = 0; i < source.length; i += 2) {
			pair[0] = source[i];
			pair[1] = source[i + 1];
			CharTeaCipher.rounds(pair, key0, key1, key2, key3);
			result[i] = pair[0];
			result[i + 1] = pair[1];
		}
		// the first decoded char holds the length of the text
		return new String(result, 1, result[0]);
	}
}
