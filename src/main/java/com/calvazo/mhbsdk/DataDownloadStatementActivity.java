/*
 * Shows a data download statement screen that reads a JSON CategoryResponse from the launching
 * Intent, shows a message text and keeps the confirm button disabled until a short countdown ends.
 * The decline button and the back key both finish with RESULT_CANCELED and an isContinueChoiceData
 * flag. Confirming checks the network, then builds POST parameters from MHB.baseParams, the login
 * id and token, and one SelectionData wrapping the statement, and sends them to
 * ApiUrl.DOWNLOAD_REQUEST. On a success code with a ticket number it stores the ticket and
 * finishes with RESULT_OK; another code returns the server message as timeoutRtnMsg; every other
 * outcome shows an error dialog and leaves the screen open.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.api.ApiUrl;
import com.calvazo.mhbsdk.domain.CategoryResponse;
import com.calvazo.mhbsdk.domain.SelectionData;
import com.calvazo.mhbsdk.util.NetworkUtil;
import com.calvazo.mhbsdk.ui.DialogUtils;
import com.calvazo.mhbsdk.ui.MaskingTransformationMethod;
import com.calvazo.mhbsdk.ui.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;

public class DataDownloadStatementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener and ApiRequest callbacks below use this field as their Context rather than
        // the anonymous class instance.
        activity = this;
        setContentView(R.layout.activity_data_download_statement);

        gson = new Gson();
        // The launching Intent must carry extras; getExtras() returns null otherwise and this line
        // throws before any view is set up.
        statementJson = getIntent().getExtras().getString(decode("").intern());

        // The anonymous TypeToken subclass keeps the generic type at run time so Gson can build a
        // CategoryResponse.
        statement = gson.fromJson(statementJson, new TypeToken<CategoryResponse>() {
        }.getType());

        countdownText = findViewById(R.id.nhisdk_data_download_statement_countdown_txt);
        noProduceButton = findViewById(R.id.nhisdk_download_statement_no_produce_btn);
        iKnowButton = findViewById(R.id.nhisdk_download_statement_i_know_btn);
        knowButtonText = findViewById(R.id.nhisdk_download_statement_i_know_txt);
        contentText = findViewById(R.id.nhisdk_download_statement_content_txt);

        // Only the timer's onFinish enables this button, so the request below cannot be sent
        // during the countdown.
        iKnowButton.setEnabled(false);
        if (MHB.messages != null) {
            for (HashMap<String, String> map : MHB.messages) {
                // Every matching entry overwrites the text, so when several entries match, the
                // last one in MHB.messages is shown.
                if (map.get("oType").equals("")) {
                    contentText.setText(map.get("oMsg").replace("", "\n"));
                }
            }
        }
        noProduceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                Bundle b = new Bundle();
                // Same result as onBackPressed, so the caller sees declining and pressing back
                // alike.
                b.putBoolean("isContinueChoiceData", true);
                i.putExtras(b);

                setResult(Activity.RESULT_CANCELED, i);
                finish();
            }
        });


        iKnowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Returning here means no parameters are built and no request is sent while
                // offline.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    DialogUtils.showMessageDialog(activity, getString(R.string.msg_no_network), getString(R.string.nhisdk_login_failed_check), new DialogUtils.DialogCallback() {
                    });
                    return;
                }
                // 開始送出Server端中的程序
                HashMap<String, Object> params = new HashMap<String, Object>();

                // Copied into a fresh map so the keys added below do not change the shared
                // MHB.baseParams; those later puts replace any base entry with the same key.
                for (String key : MHB.baseParams.keySet()) {
                    params.put(key, MHB.baseParams.get(key));
                }

                params.put(decode("").intern(), MHB.loginId);
                params.put(decode("").intern(), MHB.loginToken);

                ArrayList<SelectionData> sub = new ArrayList<SelectionData>();
                // The request always carries exactly one selection, built from the statement
                // parsed in onCreate.
                sub.add(new SelectionData(statement));
                params.put("sub", sub);

                ApiRequest.execute(activity, ApiUrl.DOWNLOAD_REQUEST, params, new ApiRequest.ResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        HashMap<String, String> resultMap;
                        try {
                            // A missing result key makes the equals call below throw a
                            // NullPointerException, which the catch turns into the error 095
                            // dialog.
                            resultMap = MaskingTransformationMethod.MaskedCharSequence.parseJsonObject(result);
                            if (resultMap.get(decodeResponseKey(-32, -2029136100, 1138390324, (byte) -115, (short) 0).intern())
                                    .equals(decodeResponseKey(-35, -2029136094, 1138390313, (byte) 2, (short) 0).intern())) {
                                String ticketNum = resultMap.get("oTicketNum");
                                // A success code without a ticket number is treated as an error:
                                // the 095 dialog is shown and the activity stays open.
                                if (!TextUtils.isEmpty(ticketNum)) {
                                    // Keying by the current time in milliseconds gives each
                                    // successful download its own stored entry; two stores in the
                                    // same millisecond would share a key.
                                    String time = String.valueOf(System.currentTimeMillis());
                                    PrefsStore.getInstance().putString("File_Ticket_".concat(time), ticketNum);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                    return;
                                }
                                DialogUtils.showMessageDialog(activity, getString(R.string.nhisdk_error_code_095), getString(R.string.nhisdk_login_failed_check), new DialogUtils.DialogCallback() {
                                });
                                return;
                            } else if (resultMap.get(decodeResponseKey(-32, -2029136100, 1138390324, (byte) -115, (short) 0).intern())
                                    .equals("")) {
                                // 這代表的是逾時的處理
                                Intent i = new Intent();
                                Bundle b = new Bundle();
                                // rMsg may be absent, in which case the caller gets a null
                                // timeoutRtnMsg.
                                b.putString("timeoutRtnMsg", resultMap.get("rMsg"));
                                i.putExtras(b);
                                setResult(Activity.RESULT_CANCELED, i);
                                finish();
                                return;
                            }
                            // Prefers the server's own message and falls back to the generic 095
                            // text.
                            if (!TextUtils.isEmpty(resultMap.get("rMsg"))) {
                                DialogUtils.showMessageDialog(activity, resultMap.get("rMsg"), getString(R.string.nhisdk_login_failed_check), new DialogUtils.DialogCallback() {
                                });
                            } else {
                                DialogUtils.showMessageDialog(activity, getString(R.string.nhisdk_error_code_095), getString(R.string.nhisdk_login_failed_check), new DialogUtils.DialogCallback() {
                                });
                            }
                        } catch (Exception e) {
                            DialogUtils.showMessageDialog(activity, getString(R.string.nhisdk_error_code_095), getString(R.string.nhisdk_login_failed_check), new DialogUtils.DialogCallback() {
                            });
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Reached when the request itself fails, not when the server replies with
                        // an error code.
                        DialogUtils.showMessageDialog(activity, getString(R.string.nhisdk_error_code_099), getString(R.string.nhisdk_login_failed_check), new DialogUtils.DialogCallback() {
                        });
                    }
                }, ApiRequest.HttpConnectType.HTTP_POST, new HashMap<String, String>());
            }
        });

        // 5500 ms total with 1000 ms ticks: onTick fires at about 5500, 4500, 3500, 2500 and 1500
        // ms left, and integer division shows 5, 4, 3, 2, 1; the extra 500 ms keeps the first
        // shown value at 5 instead of 4.
        countDownTimer = new CountDownTimer(5500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String txt = String.format(getString(R.string.nhisdk_data_download_statement_countdown), String.valueOf(millisUntilFinished / 1000));
                countdownText.setText(txt);
            }

            @Override
            public void onFinish() {
                countdownText.setVisibility(View.GONE);
                iKnowButton.setEnabled(true);
                // Swapping the background is the only visual sign that the button has become
                // active.
                knowButtonText.setBackgroundResource(R.drawable.bg_download_statement_i_know);
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from touching views and enabling the button after the activity
        // is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finishing here lets the result be set first.
        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("isContinueChoiceData", true);
        i.putExtras(b);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    // Decodes an obfuscated string: the first char is the key, each following char is XOR-ed with its index times the key
    static String decode(String encoded) {
        if (encoded.isEmpty()) return "";
        char[] chars = encoded.toCharArray();
        char key = chars[0];
        // One char shorter than the input because the first char only supplies the key.
        char[] decoded = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            // The XOR is done in long arithmetic and the char cast keeps only the low 16 bits, so
            // only those bits of DECODE_KEY and of i * key affect the output.
            decoded[i - 1] = (char) (chars[i] ^ i * key ^ DECODE_KEY);
        }
        return new String(decoded);
    }

    // Decodes an obfuscated response key from the lookup table
    private static String decodeResponseKey(int lengthSeed, int indexSeed, int charSeed, byte mask, short shift) {
        StringBuilder builder = new StringBuilder();
        // A sum of -1 is a marker meaning the length is read from the table; for example a
        // lengthSeed of -40 gives -1.
        int length = lengthSeed + RESPONSE_LENGTH_OFFSET;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            if (RESPONSE_TABLE != null) {
                length = (byte) (RESPONSE_TABLE[indexSeed + RESPONSE_INDEX_OFFSET] + RESPONSE_LENGTH_OFFSET);
            } else {
                length = (short) (responseShortTable[indexSeed + RESPONSE_INDEX_OFFSET] + RESPONSE_LENGTH_OFFSET);
            }
        }
        if (length > 0) {
            // Starts at the last table slot for this string and walks downward, one entry per char
            // after the first.
            int index = indexSeed + length - 2 + RESPONSE_INDEX_OFFSET + (lengthFromTable ? 1 : 0);
            // The first char comes from charSeed alone; each following char is the previous char
            // plus a table entry that is shifted and then masked.
            char c = (char) (charSeed + RESPONSE_CHAR_OFFSET);
            builder.append(c);
            for (int n = 1; n < length; n++) {
                if (RESPONSE_TABLE != null) {
                    c += (byte) (RESPONSE_TABLE[index--] + shift) ^ mask;
                } else {
                    c += (short) (responseShortTable[index--] + shift) ^ mask;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Shared with the timer callbacks and the listeners created in onCreate.
     */
    CountDownTimer countDownTimer;
    TextView knowButtonText;
    CategoryResponse statement;
    private String statementJson;
    private Gson gson;
    RelativeLayout iKnowButton;
    private RelativeLayout noProduceButton;
    Activity activity;
    TextView countdownText;
    private TextView contentText;

    /**
     * Low 16 bits are mixed into every char produced by decode.
     */
    private static final long DECODE_KEY = 3587699074410009798L;
    private static final int RESPONSE_LENGTH_OFFSET = 39;
    private static final int RESPONSE_INDEX_OFFSET = 2029136100;
    private static final int RESPONSE_CHAR_OFFSET = -1138390242;
    private static final byte[] RESPONSE_TABLE = new byte[]{};
    private static short[] responseShortTable;

}
