/*
 * Drives PlanSelectActivity under Robolectric, building a fresh screen after PrefsStore is
 * initialised for each test. The pick and download buttons must start BaseRequest and
 * DataDownloadStatementActivity for result with the activity's own request codes. Once a day's
 * worth of tickets is stored, both buttons must start nothing and show the over-limit message
 * instead. Logout must start LoginActivity with exactly FLAG_ACTIVITY_CLEAR_TOP. Results coming
 * back from the download screen must raise the matching dialogs, or no dialog at all.
 */
package com.calvazo.mhbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.calvazo.mhbsdk.ui.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlanSelectTest {
    private PlanSelectActivity plan;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the store exists by the time the screen or the
        // test calls getInstance.
        PrefsStore.init(RuntimeEnvironment.getApplication());
        plan = Robolectric.buildActivity(PlanSelectActivity.class).setup().get();
    }

    @Test
    public void buttonsOpenTheirScreensWhileTheQuotaLasts() {
        plan.findViewById(R.id.nhisdk_plan_pick_item_btn).performClick();
        // This pops the oldest recorded start. Each click's intent is therefore read once, and the
        // null checks further down see only new starts.
        ShadowActivity.IntentForResult pick = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(BaseRequest.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(PlanSelectActivity.pickRequestCode, pick.requestCode);

        plan.findViewById(R.id.nhisdk_plan_all_item_btn).performClick();
        ShadowActivity.IntentForResult all = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(DataDownloadStatementActivity.class.getName(), all.intent.getComponent().getClassName());
        assertEquals(PlanSelectActivity.downloadRequestCode, all.requestCode);

        // Keys end in now, now-1, …, now-(DAILY_LIMIT-1) ms. They are all distinct and all from
        // the last moment, so every one counts toward today's quota. With a limit of 3 the keys
        // end in now, now-1 and now-2.
        long now = System.currentTimeMillis();
        for (int i = 0; i < MHB.DAILY_LIMIT; i++) {
            PrefsStore.getInstance().putString("File_Ticket_" + (now - i), "T" + i);
        }
        for (int id : new int[]{R.id.nhisdk_plan_pick_item_btn, R.id.nhisdk_plan_all_item_btn}) {
            plan.findViewById(id).performClick();
            // A null start means the click was refused. The message of the newest dialog shows
            // why.
            assertEquals(null, shadowOf(plan).getNextStartedActivityForResult());
            assertEquals(plan.getString(R.string.nhisdk_over_produce_number),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }

        // receiveResult looks up the request code by the started intent, here pickRequestCode. An
        // OK result there finishes the screen and passes RESULT_OK up, even after the quota is
        // spent.
        shadowOf(plan).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertTrue(plan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
    }

    @Test
    public void logoutOpensLoginClearingTheScreensAbove() {
        plan.findViewById(R.id.nhisdk_data_logout).performClick();
        Intent login = shadowOf(plan).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Compared with equality, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
    }

    @Test
    public void downloadResultsShowTheirDialogs() {
        plan.findViewById(R.id.nhisdk_plan_all_item_btn).performClick();
        Intent statement = shadowOf(plan).getNextStartedActivity();

        // An OK result from the statement screen raises the "download done" dialog.
        shadowOf(plan).receiveResult(statement, Activity.RESULT_OK, null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(plan.getString(R.string.nhisdk_data_download_dialog_msg), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button listener runs through the main looper's queue. Idling lets it start
        // LoginActivity before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(plan).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isCloseApp", false));

        // Clears the recorded dialog, so the next null check sees only what the canceled result
        // produced.
        ShadowAlertDialog.reset();
        // A canceled result with no data must show no dialog.
        shadowOf(plan).receiveResult(statement, Activity.RESULT_CANCELED, null);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // The text under timeoutRtnMsg becomes the dialog message. Confirming that dialog goes
        // back to login with CLEAR_TOP only.
        Intent timeout = new Intent().putExtra("timeoutRtnMsg", "逾時");
        shadowOf(plan).receiveResult(statement, Activity.RESULT_CANCELED, timeout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("逾時", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(plan).getNextStartedActivity().getFlags());
    }
}
