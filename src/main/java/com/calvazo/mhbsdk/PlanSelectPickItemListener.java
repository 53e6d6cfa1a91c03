/*
 * Handles the pick-items button. With quota left it opens BaseRequest for result under
 * pickRequestCode, and PlanSelectActivity finishes itself once that returns RESULT_OK. Without
 * quota it shows the same over-limit dialog as the all-items listener.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.view.View;

import com.calvazo.mhbsdk.ui.DialogUtils;

final class PlanSelectPickItemListener implements View.OnClickListener
{
	private PlanSelectActivity activity;
	PlanSelectPickItemListener(PlanSelectActivity activity){this.activity=activity;}

	@Override
	public void onClick(View v)
	{
		// check data production is over
		if(MHB.hasQuota())
		{
			Intent intent = new Intent();
			intent.setClass(activity.hostActivity, BaseRequest.class);
			activity.hostActivity.startActivityForResult(intent, PlanSelectActivity.pickRequestCode);
		}
		else
		{
			// do nothing and show pop window
			DialogUtils.showMessageDialog(activity.hostActivity, activity.getString(R.string.nhisdk_over_produce_number), activity.getString(R.string.nhisdk_login_failed_check), new PlanSelectQuotaCallback(activity));
		}
	}
}
