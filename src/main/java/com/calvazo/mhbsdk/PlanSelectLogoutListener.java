/*
 * Sends the user back to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, so activities above an
 * existing login screen in the task are closed.
 */
package com.calvazo.mhbsdk;

import android.content.Intent;
import android.view.View;

final class PlanSelectLogoutListener implements View.OnClickListener
{
	private PlanSelectActivity activity;
	PlanSelectLogoutListener(PlanSelectActivity activity){this.activity=activity;}
	@Override
	public void onClick(View v)
	{
        Intent intent = new Intent();
        intent.setClass(activity.hostActivity,LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.hostActivity.startActivity(intent);	
	}
}
