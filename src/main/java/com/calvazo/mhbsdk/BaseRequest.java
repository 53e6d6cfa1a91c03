/*
 * Hosts the medical-data selection screen. On creation it first opens the note screen, and loading
 * starts only when that screen returns. The load builds a parameter map and posts it through
 * ApiRequest with a DataLoadCallback, and results land in the shared fields medicalInfoList,
 * adapter and progressDialog. Small listener classes in the package hold a reference to this
 * activity and act on those fields directly. When the user confirms, the chosen data goes to the
 * detail screen, and its result decides whether this screen closes.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.calvazo.mhbsdk.adapter.MedicalDataAdapter;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.api.ApiUrl;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.ui.DialogUtils;
import com.calvazo.mhbsdk.util.NetworkUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

public class BaseRequest extends AppCompatActivity {
    private static boolean useByteDecode = true;
    private static char[] cipherChars = {};
    private static boolean useIntDecode = true;
    private static int cipherKey = 292;
    /**
     * Request codes that onActivityResult uses to tell the note screen's result from the detail
     * screen's result.
     */
    static int noteRequestCode = 5003;
    static int detailRequestCode = 5004;
    Activity activity;
    Gson gson;
    private TextView logoutText;
    TextView allCheckText;
    TextView makeSureText;
    RelativeLayout allCheckButton;
    private RelativeLayout noteButton;
    RelativeLayout makeSureButton;
    ExpandableListView expandableListView;
    /**
     * Groups shown in the expandable list; filled by the load callback and rebuilt by
     * DataLoadRunnable before the adapter is made.
     */
    List<MedicalInfoData> medicalInfoList;
    MedicalDataAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Reset to 0 by both retry listeners before they reload.
     */
    int loadCounter = 0;
    /**
     * Set by NoteClickListener when the user reopens the note screen, so that its return does not
     * trigger a second load.
     */
    boolean isContinueChoice;
    CountDownTimer timer;

    /**
     * Returns true when nothing is selected and false otherwise. A group whose isAllSelect is true
     * ends the scan at once with false. In other groups, each history child that has at least one
     * checked month adds one to count. For example, one group that is not all-selected, with one
     * child whose second month is checked, gives count 1 and returns false. Null or empty lists,
     * and groups without history, return true.
     */
    static boolean checkSelection(List<MedicalInfoData> mDataList) {
        boolean flag = true; // true:尚未選擇 ,false:已選擇
        int count = 0;
        boolean rawFlag = true;
        if(null != mDataList && mDataList.size() > 0) {
            for (MedicalInfoData info : mDataList) {
                if (info.getoDataHistory() != null && info.getoDataHistory().size() > 0) {
                    // check group
                    if (!info.isAllSelect()) {
                        rawFlag = true;
                        for (MedicalDataHistory child : info.getoDataHistory()) {
                            if (child.getDataYearMonthList() != null && child.getDataYearMonthList().size() > 0) {
                                // check child
                                for (DataYearMonth year : child.getDataYearMonthList()) {
                                    // count the child once one of its months is selected
                                    if (year.getCheck()) {
                                        count++;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // all group and child have been selected
                        rawFlag = false;
                        break;
                    }
                }
            }
        }
        if (!rawFlag || count!=0) {
            flag = false;
        }
        return flag;
    }

    // Decodes an obfuscated string constant
    private static String decodeString(int[] codes, int offset, String chars, String bytes) {
        // The three branches differ only in their source: the byte form of bytes, the codes array,
        // or the chars of chars. Each reads its source from the end to the start, shifts it by
        // offset into the cipherChars table and subtracts cipherKey from the entry it finds. The
        // static flags choose the branch, so only that source may be null.
        byte[] encodedBytes = bytes == null ? null : bytes.getBytes(StandardCharsets.ISO_8859_1);
        char[] encodedChars = chars == null ? null : chars.toCharArray();
        char[] decoded;
        char[] table = BaseRequest.cipherChars;
        int key = BaseRequest.cipherKey;
        if (BaseRequest.useByteDecode) {
            decoded = new char[encodedBytes.length];
            for (int idx = 0; idx < decoded.length; ++idx) {
                decoded[idx] = (char)(table[encodedBytes[encodedBytes.length - idx - 1] + offset] - key);
            }
        } else if (!BaseRequest.useIntDecode) {
            decoded = new char[codes.length];
            for (int idx = 0; idx < decoded.length; ++idx) {
                decoded[idx] = (char)(table[codes[codes.length - idx - 1] - offset] - key);
            }
        } else {
            decoded = new char[encodedChars.length];
            for (int idx = 0; idx < decoded.length; ++idx) {
                decoded[idx] = (char)(table[encodedChars[encodedChars.length - idx - 1] - offset] - key);
            }
        }
        return new String(decoded);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        gson = new Gson();

        setContentView(R.layout.activity_data_production);

        logoutText = findViewById(R.id.nhisdk_data_logout);
        allCheckButton = findViewById(R.id.nhisdk_data_production_all_check_btn);
        allCheckText = findViewById(R.id.nhisdk_data_production_all_check_txt);
        noteButton = findViewById(R.id.nhisdk_data_production_note_btn);
        makeSureButton = findViewById(R.id.nhisdk_data_production_make_sure_btn);
        makeSureText = findViewById(R.id.nhisdk_data_production_make_sure_btn_txt);
        expandableListView = findViewById(R.id.expandable_list_view);

        logoutText.setOnClickListener(new OpenHomeClickListener(this));
        allCheckButton.setOnClickListener(new ChooseAllClickListener(this));
        noteButton.setOnClickListener(new NoteClickListener(this));
        makeSureButton.setOnClickListener(new MakeSureClickListener(this));

        // The timer is created here, and its onFinish calls loadData again.
        timer = new TimeoutTimer(this);
        isContinueChoice = false;
        // Loading is deferred: the note screen opens first, and onActivityResult starts the load
        // when it returns.
        Intent intent = new Intent();
        intent.setClass(activity, DataNoteActivity.class);
        activity.startActivityForResult(intent,noteRequestCode);
    }

    final void loadData(){
        // Without a network the load stops after showing an error, and showError also dismisses
        // any progress dialog.
        if(!NetworkUtil.isNetworkAvailable(activity)) {
            showError(getString(R.string.msg_no_network));
            return;
        }

        // The HashMap copy constructor leaves MHB.baseParams itself unchanged when the login id
        // and token are added.
        HashMap<String, String> loginParamMap = new HashMap<>(MHB.baseParams);
        loginParamMap.put(BaseRequest.decodeString(null, 127, null, "").intern(), MHB.loginId);
        loginParamMap.put(BaseRequest.decodeString(null, 127, null, "").intern(), MHB.loginToken);

        ApiRequest.executeWithStringParams(activity, ApiUrl.DATA_PRODUCTION, loginParamMap, new DataLoadCallback(this), ApiRequest.HttpConnectType.HTTP_POST, null);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The note screen's resultCode is ignored, so any return from it counts as done.
        if ((requestCode == noteRequestCode)) {
            // When the note screen was reopened from the note button, the data is already loaded,
            // so loading again is skipped.
            if(isContinueChoice){
                return;
            }
            progressDialog = ProgressDialog.show(activity, null,
                    getString(R.string.nhisdk_data_production_producing_wait), true);
            loadData();
        } else if(requestCode == detailRequestCode) {
            switch (resultCode){
                case Activity.RESULT_OK:
                    // The detail screen can return RESULT_OK with isContinueChoiceData set to true
                    // to keep this screen open for more choices. Without that extra, or with it
                    // set to false, OK is passed on to this screen's caller and the screen
                    // finishes.
                    boolean isContinueChoiceData = false;
                    if(null != data && data.getExtras() != null){
                        isContinueChoiceData = data.getExtras().getBoolean("isContinueChoiceData",false);
                    }

                    if(!isContinueChoiceData){
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                // A cancel from the detail screen is passed on as canceled. Other result codes are
                // ignored.
                case RESULT_CANCELED:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    }

    final void showError(String message) {
        DialogUtils.buildMessageDialog(activity, message, getString(R.string.nhisdk_login_failed_check)).show();
        // Any visible progress dialog is closed so the error is not hidden behind a spinner.
        if (progressDialog != null) progressDialog.dismiss();
    }

    final void showServerBusyDialog() {
        // Retry re-shows the progress dialog and reloads, while Back closes the screen.
        DialogUtils.showTwoButtonDialog(activity, getString(R.string.nhisdk_data_production_server_busy),
                getString(R.string.nhisdk_data_production_re_try),
                getString(R.string.nhisdk_data_production_back),
                new RetryDialogClickListener(this), new BackDialogClickListener(this));
    }

    final void showRetryDialog(String message) {
        // Retry reloads without touching the progress dialog, while Back closes the screen.
        DialogUtils.showTwoButtonDialog(activity, message,
                getString(R.string.nhisdk_data_production_re_try),
                getString(R.string.nhisdk_data_production_back),
                new RetryAfterErrorListener(this), new FinishDialogClickListener(this));
    }

    final void updateButtonState() {
        // Both buttons are enabled and styled as active only when at least one group is loaded. A
        // null or empty list disables them and switches them to the inactive style.
        if (medicalInfoList != null && medicalInfoList.size() > 0) {
            allCheckButton.setEnabled(true);
            allCheckText.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            allCheckText.setTextColor(activity.getResources().getColor(android.R.color.white));
            makeSureButton.setEnabled(true);
            makeSureText.setBackgroundResource(R.drawable.bg_bottom_btn_right);
            return;
        }
        allCheckButton.setEnabled(false);
        allCheckText.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
        allCheckText.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        makeSureButton.setEnabled(false);
        makeSureText.setBackgroundResource(R.drawable.bg_bottom_btn_right_enable);
    }

    final void showMessageDialog(String message, String buttonText) {
        DialogUtils.showMessageDialog(activity, message, buttonText, new MessageDialogCallback(this));
    }
}
