/*
 * Robolectric tests for the data-production flow: the note screen, the BaseRequest screen, the
 * detail screen and the download statement screen. The BaseRequest screen loads records through
 * DataLoadCallback and lets the user pick categories and months. Replies are handed straight to a
 * DataLoadCallback, and the requests the screens send themselves end in the 099 dialog in these
 * tests. The list is read only after the window is laid out. The main looper is driven by hand,
 * and waitFor also sleeps in real time for work on another thread.
 */
package com.calvazo.mhbsdk;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.ui.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DataProductionTest {
    /**
     * Four categories: A has two 2024 months, B one 2024 month, C a blank year with no months, and
     * D one 2023 month. So the list shows three years and four month cells: 202401, 202402,
     * 202403, 202312.
     */
    private static final String RECORDS = "{\"sub\":["
            + "{\"oCtgy\":\"A\",\"oCtgyName\":\"門診\",\"oDataHistory\":[{\"oYear\":\"2024\",\"oMonth\":[\"202401\",\"202402\"]}]},"
            + "{\"oCtgy\":\"B\",\"oCtgyName\":\"住院\",\"oDataHistory\":[{\"oYear\":\"2024\",\"oMonth\":[\"202403\"]}]},"
            + "{\"oCtgy\":\"C\",\"oCtgyName\":\"藥品\",\"oDataHistory\":[{\"oYear\":\"\",\"oMonth\":[]}]},"
            + "{\"oCtgy\":\"D\",\"oCtgyName\":\"檢驗\",\"oDataHistory\":[{\"oYear\":\"2023\",\"oMonth\":[\"202312\"]}]}]}";
    /**
     * Month cell in a group's grid; click(s, CELL, i) counts these across all expanded groups in
     * layout order.
     */
    private static final int CELL = R.id.nhisdk_data_dynamic_grid_item_layout;
    private static final int GROUP_ALL = R.id.nhisdk_data_list_child_all_check_btn;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MHB.messages.clear();
        PrefsStore.init(app);
    }

    /**
     * Tabs swap the note and about views, and the first content text has exactly one link,
     * starting at offset 6. The close button finishes the screen.
     */
    @Test
    public void noteScreenSwitchesTabsLinksAppAndCloses() {
        DataNoteActivity note = Robolectric.buildActivity(DataNoteActivity.class, new Intent().setClass(app, DataNoteActivity.class)).setup().get();
        View noteView = note.findViewById(R.id.nhisdk_data_note_note_view);
        View aboutView = note.findViewById(R.id.nhisdk_data_note_about_view);
        assertEquals(View.VISIBLE, noteView.getVisibility());
        assertEquals(View.GONE, aboutView.getVisibility());
        note.findViewById(R.id.nhisdk_data_note_tab_about_btn).performClick();
        assertEquals(View.GONE, noteView.getVisibility());
        assertEquals(View.VISIBLE, aboutView.getVisibility());
        note.findViewById(R.id.nhisdk_data_note_tab_note_btn).performClick();
        assertEquals(View.VISIBLE, noteView.getVisibility());
        assertEquals(View.GONE, aboutView.getVisibility());

        Spanned text = (Spanned) ((TextView) note.findViewById(R.id.nhisdk_data_note_txt_content01)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(6, text.getSpanStart(links[0]));
        assertEquals("健保快易通", text.subSequence(6, text.getSpanEnd(links[0])).toString());

        note.findViewById(R.id.nhisdk_data_note_close_btn).performClick();
        assertTrue(note.isFinishing());
    }

    @Test
    public void productionLoadsAfterNoteThenSelects() throws Exception {
        BaseRequest s = open();
        ProgressDialog wait = s.progressDialog;
        // The wait dialog was shown during the first load but is now dismissed. The retry dialog
        // with error 099 is the latest, as DataLoadCallback.onFailure would leave it.
        assertTrue(ShadowDialog.getShownDialogs().contains(wait));
        assertEquals(s.getString(R.string.nhisdk_data_production_producing_wait), shadowOf(wait).getMessage().toString());
        assertFalse(wait.isShowing());
        assertEquals(s.getString(R.string.nhisdk_error_code_099), message());
        assertEquals("重試", latest().getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("返回", latest().getButton(BUTTON_NEGATIVE).getText().toString());

        show(s, RECORDS);
        View list = s.expandableListView;
        assertEquals(View.VISIBLE, s.allCheckButton.getVisibility());
        assertEquals("門診 住院 藥品 檢驗", texts(list, R.id.nhisdk_data_production_category_name));
        assertEquals("2024年 2024年 2023年", texts(list, R.id.nhisdk_data_list_child_dynamic_item_year));
        assertEquals("202401 202402 202403 202312", texts(list, R.id.nhisdk_data_dynamic_grid_item_txt));

        s.makeSureButton.performClick();
        assertEquals(s.getString(R.string.nhisdk_data_production_not_select_data), message());
        assertNull(shadowOf(s).getNextStartedActivityForResult());

        s.allCheckButton.performClick();
        layout(s);
        // Select-all sets every group flag and every month; C has no months, so it shows just G.
        assertEquals("Gxx Gx G Gx", state(s));
        assertTrue(s.adapter.isAllSelected());
        TextView cell = (TextView) find(list, R.id.nhisdk_data_dynamic_grid_item_txt).get(2);
        assertEquals(Color.WHITE, cell.getCurrentTextColor());
        s.allCheckButton.performClick();
        layout(s);
        assertEquals("goo go g go", state(s));

        // The group button toggles its flag and both months of group A together, leaving the other
        // groups alone.
        click(s, GROUP_ALL, 0);
        assertEquals("Gxx go g go", state(s));
        click(s, GROUP_ALL, 0);
        assertEquals("goo go g go", state(s));

        // Cells 0 and 1 are 202401 and 202402. The group flag rises only when both months are
        // checked and falls again when one is cleared.
        click(s, CELL, 0);
        assertEquals("gxo go g go", state(s));
        click(s, CELL, 1);
        assertEquals("Gxx go g go", state(s));
        click(s, CELL, 1);
        assertEquals("gxo go g go", state(s));

        s.makeSureButton.performClick();
        IntentForResult detail = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(DataProductionDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(BaseRequest.detailRequestCode, detail.requestCode);
    }

    @Test
    public void repliesWithoutRecordsEndInTheirDialogs() throws Exception {
        BaseRequest s = open();
        DataLoadCallback reply = new DataLoadCallback(s);
        reply.onSuccess("{\"sub\":[]}");
        // The records are handled on DataLoadRunnable's thread, so the no-data dialog is waited
        // for, not expected at once; the select-all button is hidden.
        waitFor(() -> message().equals(s.getString(R.string.nhisdk_data_production_dialog_no_data)));
        assertEquals(View.GONE, s.allCheckButton.getVisibility());

        // A reply with neither "sub" nor "rMsg" only counts up and restarts the timer, so
        // loadCounter goes from 0 to 1.
        reply.onSuccess("{}");
        assertEquals(1, s.loadCounter);
        AlertDialog before = latest();
        // The timer fires between 3400 and 3500 ms: nothing new at 3400, and by 3500 its new
        // request has failed with the 099 dialog.
        idleFor(3400);
        assertSame(before, latest());
        idleFor(100);
        assertNotSame(before, latest());
        assertEquals(s.getString(R.string.nhisdk_error_code_099), message());
        // i runs from 2 to 9, giving eight more empty replies, each followed by 3500 ms so the
        // timer fires; loadCounter ends at 9.
        for (int i = 2; i < DataLoadCallback.LOAD_LIMIT; i++) {
            reply.onSuccess("{}");
            idleFor(3500);
        }
        assertEquals(DataLoadCallback.LOAD_LIMIT - 1, s.loadCounter);
        // The tenth empty reply makes loadCounter 10, which is not below LOAD_LIMIT, so the
        // server-busy dialog appears instead of the timer.
        reply.onSuccess("{}");
        assertEquals(s.getString(R.string.nhisdk_data_production_server_busy), message());
        // The busy dialog's positive button resets the counter to 0 and loads again, which fails
        // with 099 here.
        latest().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, s.loadCounter);
        assertEquals(s.getString(R.string.nhisdk_error_code_099), message());

        // Text that is not JSON gives no map and the 095 dialog; a non-empty "rMsg" is shown as it
        // stands.
        reply.onSuccess("not json");
        assertEquals(s.getString(R.string.nhisdk_error_code_095), message());
        reply.onSuccess("{\"rMsg\":\"系統維護中\"}");
        assertEquals("系統維護中", message());
        latest().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(s.isFinishing());
    }

    @Test
    public void detailListsPicksDownloadsAndHandlesResults() throws Exception {
        Intent sent = picked();
        DataProductionDetailActivity d = Robolectric.buildActivity(DataProductionDetailActivity.class, sent).setup().get();
        View items = d.findViewById(R.id.nhisdk_data_production_detail_layout);
        assertEquals("門診 藥品 檢驗", texts(items, R.id.nhisdk_data_detail_item_title));
        List<View> contents = find(items, R.id.nhisdk_data_detail_item_content);
        String months = ((TextView) contents.get(0)).getText().toString();
        // A lists only its picked month; C, picked whole, shows the all-data text instead of
        // months.
        assertTrue(months, months.contains("202402") && !months.contains("202401"));
        assertEquals(d.getString(R.string.nhisdk_data_production_detail_all_data), ((TextView) contents.get(1)).getText().toString());
        assertTrue(((TextView) contents.get(2)).getText().toString().contains("202312"));

        // Download starts the statement screen for result, carrying the selection as JSON with A's
        // category code and only 202402.
        d.findViewById(R.id.nhisdk_data_production_detail_download_btn).performClick();
        IntentForResult st = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(DataDownloadStatementActivity.class.getName(), st.intent.getComponent().getClassName());
        assertEquals(DataProductionDetailActivity.requestCode, st.requestCode);
        String selection = st.intent.getStringExtra("");
        assertTrue(selection, selection.contains("\"sCtgy\":\"A\"") && selection.contains("[\"202402\"]"));

        // RESULT_OK brings the download dialog with its log-out and continue buttons.
        shadowOf(d).receiveResult(st.intent, Activity.RESULT_OK, null);
        assertEquals(d.getString(R.string.nhisdk_data_download_dialog_msg), message());
        assertEquals(d.getString(R.string.nhisdk_data_download_dialog_logout_app), latest().getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals(d.getString(R.string.nhisdk_data_download_dialog_continue), latest().getButton(BUTTON_NEGATIVE).getText().toString());
        // A cancel with timeoutRtnMsg shows that message. A cancel with isContinueChoiceData shows
        // no new dialog, so the last one is still the latest.
        shadowOf(d).receiveResult(st.intent, Activity.RESULT_CANCELED, new Intent().putExtra("timeoutRtnMsg", "逾時請重新申請"));
        assertEquals("逾時請重新申請", message());
        AlertDialog shown = latest();
        shadowOf(d).receiveResult(st.intent, Activity.RESULT_CANCELED, new Intent().putExtra("isContinueChoiceData", true));
        assertSame(shown, latest());
        d.onBackPressed();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(d).getResultCode());
        assertTrue(d.isFinishing());

        // Three tickets stamped now, now-1 and now-2 ms are all within a day. So hasQuota counts
        // 3, which is not below DAILY_LIMIT, and the next download is refused.
        long now = System.currentTimeMillis();
        for (int i = 0; i < MHB.DAILY_LIMIT; i++) {
            PrefsStore.getInstance().putString("File_Ticket_" + (now - i), "T" + i);
        }
        DataProductionDetailActivity full = Robolectric.buildActivity(DataProductionDetailActivity.class, sent).setup().get();
        full.findViewById(R.id.nhisdk_data_production_detail_download_btn).performClick();
        assertEquals(full.getString(R.string.nhisdk_over_produce_number), message());
        assertNull(shadowOf(full).getNextStartedActivityForResult());
        latest().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(full.isFinishing());
    }

    @Test
    public void statementWaitsThenSendsOrGoesBack() throws Exception {
        DataProductionDetailActivity d = Robolectric.buildActivity(DataProductionDetailActivity.class, picked()).setup().get();
        d.findViewById(R.id.nhisdk_data_production_detail_download_btn).performClick();
        Intent sent = shadowOf(d).getNextStartedActivityForResult().intent;
        DataDownloadStatementActivity st = Robolectric.buildActivity(DataDownloadStatementActivity.class, sent).setup().get();
        TextView countdown = st.findViewById(R.id.nhisdk_data_download_statement_countdown_txt);
        View iKnow = st.findViewById(R.id.nhisdk_download_statement_i_know_btn);
        assertEquals(String.format(st.getString(R.string.nhisdk_data_download_statement_countdown), "5"), countdown.getText().toString());
        assertFalse(iKnow.isEnabled());
        // The button is still off at 5000 ms and on by 5500 ms, when the countdown text is also
        // hidden.
        idleFor(5000);
        assertFalse(iKnow.isEnabled());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        idleFor(500);
        assertTrue(iKnow.isEnabled());
        assertEquals(View.GONE, countdown.getVisibility());

        // With a network, confirming sends a request that fails with 099 here; with no active
        // network, the no-network message is shown instead.
        iKnow.performClick();
        idle();
        assertEquals(st.getString(R.string.nhisdk_error_code_099), message());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        iKnow.performClick();
        assertEquals(st.getString(R.string.msg_no_network), message());

        // Both the no-produce button and back end with RESULT_CANCELED and isContinueChoiceData
        // true, the result the detail screen answers with no dialog.
        for (boolean back : new boolean[] {false, true}) {
            DataDownloadStatementActivity other = Robolectric.buildActivity(DataDownloadStatementActivity.class, sent).setup().get();
            if (back) {
                other.onBackPressed();
            } else {
                other.findViewById(R.id.nhisdk_download_statement_no_produce_btn).performClick();
            }
            assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
            assertTrue(shadowOf(other).getResultIntent().getBooleanExtra("isContinueChoiceData", false));
            assertTrue(other.isFinishing());
        }
    }

    /** Starts the production screen as PlanSelectPickItemListener does; its note screen closes and returns. */
    private BaseRequest open() {
        // Creating the screen starts DataNoteActivity under noteRequestCode. Its result is
        // delivered by hand, and idle lets the screen react, here with the first load.
        BaseRequest s = Robolectric.buildActivity(BaseRequest.class, new Intent().setClass(app, BaseRequest.class)).setup().get();
        IntentForResult note = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(DataNoteActivity.class.getName(), note.intent.getComponent().getClassName());
        assertEquals(BaseRequest.noteRequestCode, note.requestCode);
        DataNoteActivity n = Robolectric.buildActivity(DataNoteActivity.class, note.intent).setup().get();
        n.findViewById(R.id.nhisdk_data_note_close_btn).performClick();
        shadowOf(s).receiveResult(note.intent, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
        idle();
        return s;
    }

    /** Hands a reply to the screen's own listener, waits for the list and expands every group. */
    private static void show(BaseRequest s, String json) throws InterruptedException {
        // Any DataLoadCallback for s acts as the screen's own, since the callback keeps nothing
        // but its owner.
        new DataLoadCallback(s).onSuccess(json);
        // Waited for because the records are handled on DataLoadRunnable's thread.
        waitFor(() -> s.adapter != null);
        layout(s);
        for (int g = 0; g < s.adapter.getGroupCount(); g++) {
            s.expandableListView.expandGroup(g);
        }
        layout(s);
    }

    /** The intent make-sure sends with 202402 of 門診 and the whole of 藥品 (blank year) and 檢驗 (2023) picked. */
    private Intent picked() throws InterruptedException {
        // Cell 1 is 202402, group button 2 selects all of C, and cell 3 is 202312, D's only month.
        BaseRequest s = open();
        show(s, RECORDS);
        click(s, CELL, 1);
        click(s, GROUP_ALL, 2);
        click(s, CELL, 3);
        s.makeSureButton.performClick();
        return shadowOf(s).getNextStartedActivityForResult().intent;
    }

    private static void click(BaseRequest s, int id, int index) {
        // Takes the index-th view with that id in find's depth-first order, then lays out again so
        // redrawn cells show the new state.
        find(s.expandableListView, id).get(index).performClick();
        layout(s);
    }

    private static void layout(Activity a) {
        // Runs pending main-looper work first, then measures and lays out the whole window at 1080
        // by 1920 so list rows exist to search.
        idle();
        View root = a.getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Per group: G/g for its all-select flag, then x/o for each month. */
    private static String state(BaseRequest s) {
        StringBuilder b = new StringBuilder();
        for (MedicalInfoData data : s.adapter.getDataList()) {
            // Each group starts with a space that trim removes at the end; with RECORDS and
            // everything selected this gives "Gxx Gx G Gx".
            b.append(data.isAllSelect() ? " G" : " g");
            for (MedicalDataHistory history : data.getoDataHistory()) {
                for (DataYearMonth month : history.getDataYearMonthList()) {
                    b.append(month.getCheck() ? 'x' : 'o');
                }
            }
        }
        return b.toString().trim();
    }

    private static List<View> find(View view, int id) {
        // Depth-first, parent before children and children in index order, so indexes follow the
        // layout order of rows.
        List<View> found = new ArrayList<>();
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    private static String texts(View root, int id) {
        StringBuilder b = new StringBuilder();
        for (View v : find(root, id)) {
            b.append(' ').append(((TextView) v).getText());
        }
        return b.toString().trim();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return String.valueOf(shadowOf(latest()).getMessage());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 20 ms real sleeps, about four seconds, running main-looper
        // work each time so posts from other threads are delivered. The final assert fails the
        // test if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
