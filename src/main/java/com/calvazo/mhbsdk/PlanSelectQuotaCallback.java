/*
 * Dialog callback for the over-limit message; keeps the screen but declares no methods.
 */
package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.ui.DialogUtils;

final class PlanSelectQuotaCallback implements DialogUtils.DialogCallback 
{
	private PlanSelectActivity activity;
	PlanSelectQuotaCallback(PlanSelectActivity activity){this.activity=activity;}
}
