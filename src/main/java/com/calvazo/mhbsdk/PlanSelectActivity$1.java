package com.calvazo.mhbsdk;

import com.calvazo.mhbsdk.ui.DialogUtils;

/**
 * The callback given to the over-quota message dialogs by the pick and all-data listeners. It
 * defines no methods itself.
 */
final class PlanSelectActivity$1 implements DialogUtils.DialogCallback 
{
	private PlanSelectActivity activity;
	PlanSelectActivity$1(PlanSelectActivity activity){this.activity=activity;}
}
