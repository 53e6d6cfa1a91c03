/*
 * Handles the all-data button. When MHB.hasQuota() is true, it builds a CategoryContainer flagged
 * as all categories with no subcategory list, stores it as JSON under a key produced by
 * decodeString, and starts DataDownloadStatementActivity for result with the shared download
 * request code. Without quota it shows the over-limit message dialog instead. decodeString turns
 * pairs of ints into four-char blocks and decrypts them with CharBlockCipher.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvazo.mhbsdk.crypto.CharBlockCipher;
import com.calvazo.mhbsdk.domain.CategoryContainer;
import com.calvazo.mhbsdk.ui.DialogUtils;

final class PlanSelectAllItemListener implements View.OnClickListener
{
	private PlanSelectActivity activity;
		PlanSelectAllItemListener(PlanSelectActivity activity){this.activity=activity;}

	@Override
	public void onClick(View v)
	{
		// check data production is over
		if(MHB.hasQuota())
		{
			CategoryContainer category = new CategoryContainer();
			category.setAllCategory("Y");
			category.setSubCategories(null);
			Bundle bundle = new Bundle();
			// Uses the activity's Gson instance, so that field must already be set in onCreate.
			bundle.putString(decodeString(new int[]{-1452947037, -1179044555, 1909320569, -475579248, -938546739, -1802250343, -1801774636, -274582310, 1556752774, 1774442256, -1472843954, 1608132802, -1860565826, -526633512},26).intern(), activity.gson.toJson(category));
			// go to data download statement page
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(activity.hostActivity, DataDownloadStatementActivity.class);
			activity.hostActivity.startActivityForResult(intent, PlanSelectActivity.downloadRequestCode);
		}
		else
		{
			// do nothing and show pop window
			DialogUtils.showMessageDialog(activity.hostActivity, activity.getString(R.string.nhisdk_over_produce_number), activity.getString(R.string.nhisdk_login_failed_check), new PlanSelectQuotaCallback(activity));
		}
	}


	private static int[] keyTable = {-1945934168, -730744469, 1367488661, -551243639, 1220568814, -2114719801, -605868569, 2022619515, 169605218, 780741921, 2029016947, -1311563528, 1752464205, -1962923870, -1625143351, 937070806, -1131910340, 1595004881};

	// Decrypts pairs of ints, four chars at a time, and keeps the first length chars
	private static String decodeString(final int[] encoded, final int length)
	{
		final char[] data = new char[4];
		final char[] outData = new char[encoded.length*2];
		// crypt reverses the key array in place while decrypting, so each call works on its own
		// copy of the shared table.
		final int[] key = keyTable.clone();
		// Needs an even-length input: for 14 ints this runs 7 times and yields 28 chars, and a
		// length of 26 keeps the first 26.
		for(int i = 0; i < encoded.length; i += 2)
		{
			data[0] = (char)(encoded[i] >> 16);
			data[1] = (char)encoded[i];
			data[2] = (char)(encoded[i+1] >> 16);
			data[3] = (char)encoded[i+1];
			CharBlockCipher.crypt(data, key, false);
			outData[i*2] = data[0];
			outData[i*2+1] = data[1];
			outData[i*2+2] = data[2];
			outData[i*2+3] = data[3];
		}
		return new String(outData, 0, length);
	}
}
