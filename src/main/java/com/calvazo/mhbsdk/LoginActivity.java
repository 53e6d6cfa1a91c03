/*
 * Presents a login form that collects an ID number, a card number split over three four-character
 * fields, a card password and an on-screen validation code, then posts them to ApiUrl.LOGIN.
 * onCreate wires every view and listener, restores a remembered card number through SecureStore,
 * and picks between the login form and a maintenance notice from the shared MHB state. The nested
 * ResponseListener reads the reply, writes the token and ID into MHB, saves or clears the card
 * number, and starts PlanSelectActivity for a result. onActivityResult then clears those MHB
 * fields and either closes this screen or relaunches it.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.api.ApiUrl;
import com.calvazo.mhbsdk.ui.DialogUtils;
import com.calvazo.mhbsdk.ui.MaskingTransformationMethod;
import com.calvazo.mhbsdk.ui.PrefsStore;
import com.calvazo.mhbsdk.ui.SecureStore;
import com.calvazo.mhbsdk.ui.ValidationCodeView;
import com.calvazo.mhbsdk.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate so the anonymous listeners and ResponseListener can show dialogs and
     * start activities from it.
     */
    Activity activity;
    private Gson gson;

    /**
     * Passed to startActivityForResult when PlanSelectActivity is opened; onActivityResult does
     * not check it.
     */
    static int requestCode = 5006;

    private LinearLayout maintenancePeriodLayout, loginInputLayout;
    private TextView maintenanceMsg;
    private LinearLayout bottomBtnBar;
    private RelativeLayout helpBtn, cardNoShowHideBtn, loginBtn, clearBtn, closeBtn;

    EditText identityCardNo;
    EditText cardNoEdit1, cardNoEdit2, cardNoEdit3, cardPassword, validationCodeInput;
    ValidationCodeView validationCode;
    ImageView cardNoShowHideImg;
    /**
     * Governs masking of the three card-number fields only, not cardPassword; it starts false, so
     * those fields begin masked.
     */
    boolean passwordVisible = false;
    private TextView reproduceValidationCode;
    TextView cardNoHint;
    LinearLayout cardNoInputLayout;
    CheckBox rememberCardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return from onCreate, so the layout and listener setup below still
        // runs before the activity closes.
        if (getIntent().getExtras() != null) {
            boolean isCloseApp = getIntent().getExtras().getBoolean("isCloseApp", false);
            if (isCloseApp) {
                finish();
            }
        }
        activity = this;
        gson = new Gson();
        setContentView(R.layout.activity_login_sdk);

        cardNoShowHideImg = findViewById(R.id.nhisdk_card_no_show_hide_img);
        maintenanceMsg = findViewById(R.id.maintenance_msg);
        cardNoHint = findViewById(R.id.nhisdk_card_no_hint);
        cardNoInputLayout = findViewById(R.id.nhisdk_card_no_input_layout);
        loginInputLayout = findViewById(R.id.nhisdk_login_input_layout);
        maintenancePeriodLayout = findViewById(R.id.maintenance_period_layout);
        bottomBtnBar = findViewById(R.id.nhisdk_bottom_btn_bar);
        closeBtn = findViewById(R.id.nhisdk_close_btn);
        helpBtn = findViewById(R.id.nhisdk_help_btn);
        cardNoShowHideBtn = findViewById(R.id.nhisdk_card_no_show_hide_btn);
        clearBtn = findViewById(R.id.nhisdk_clear_btn);
        loginBtn = findViewById(R.id.nhisdk_login_btn);
        identityCardNo = findViewById(R.id.nhisdk_identity_card_no); // 身分證號
        // AllCaps uppercases typed letters before LengthFilter caps the text at 10 characters.
        identityCardNo.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        cardNoEdit1 = findViewById(R.id.nhisdk_card_no_edit1);
        cardNoEdit2 = findViewById(R.id.nhisdk_card_no_edit2);
        cardNoEdit3 = findViewById(R.id.nhisdk_card_no_edit3);
        cardPassword = findViewById(R.id.nhisdk_card_password);
        validationCodeInput = findViewById(R.id.nhisdk_validation_code_input);
        validationCode = findViewById(R.id.nhisdk_validation_code);
        reproduceValidationCode = findViewById(R.id.nhisdk_re_produce_validation_code);
        rememberCardNo = findViewById(R.id.nhisdk_remember_card_no);
        // 顯示目前是否有已保存健保卡號, 供下次登入時使用
        String healthCardNumber = SecureStore.decryptAes("HEALTH_CARD_NUMBER");
        // An empty result leaves the checkbox off and shows only the tap hint; anything else
        // checks the box and shows the three fields.
        if (healthCardNumber.equals("")) {
            rememberCardNo.setChecked(false);
            cardNoHint.setVisibility(View.VISIBLE);
            cardNoInputLayout.setVisibility(View.GONE);
        } else {
            rememberCardNo.setChecked(true);
            String[] arrCardNo = null;
            // The saved value uses the dash format built in onSuccess, so "1234-5678-9012" splits
            // into three parts, one per field; with fewer than three parts no field is filled, yet
            // the input layout is still shown.
            if ((arrCardNo = healthCardNumber.split("-")) != null && arrCardNo.length > 2) {
                try {
                    cardNoEdit1.setText(arrCardNo[0]);
                    cardNoEdit2.setText(arrCardNo[1]);
                    cardNoEdit3.setText(arrCardNo[2]);
                } catch (Exception ignored) {
                }
            }
            cardNoHint.setVisibility(View.GONE);
            cardNoInputLayout.setVisibility(View.VISIBLE);
        }
        // Applies the initial masked state to the card-number fields before any toggle happens.
        setPasswordVisible(passwordVisible);

        identityCardNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The ID is shown plain only while being edited and goes back to
                // MaskingTransformationMethod when focus leaves.
                if (hasFocus) {
                    identityCardNo.setTransformationMethod(new HideReturnsTransformationMethod());
                } else {
                    identityCardNo.setTransformationMethod(new MaskingTransformationMethod());
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports RESULT_OK to the caller even though no login took place.
                setResult(RESULT_OK);
                finish();
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginDescriptionActivity.class);
                activity.startActivity(intent);
            }
        });

        // Tapping the hint swaps it for the empty card-number fields and puts the cursor in the
        // first one.
        cardNoHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardNoHint.setVisibility(View.GONE);
                cardNoInputLayout.setVisibility(View.VISIBLE);
                cardNoEdit1.requestFocus();
            }
        });

        cardNoEdit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.length();
                // Reaching exactly four characters moves focus on, so typing "1234" jumps to the
                // second field; the third field hands off to cardPassword.
                if (len == 4) {
                    cardNoEdit2.requestFocus();
                }
            }
        });

        cardNoEdit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.length();
                if (len == 4) {
                    cardNoEdit3.requestFocus();
                }
            }
        });

        cardNoEdit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.length();
                if (len == 4) {
                    cardPassword.requestFocus();
                }
            }
        });

        cardNoShowHideBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and flag flip together, then setPasswordVisible applies the new flag to
                // all three card-number fields.
                if (passwordVisible) {
                    passwordVisible = false;
                    cardNoShowHideImg.setImageResource(R.drawable.nhisdk_icon_see);
                } else {
                    passwordVisible = true;
                    cardNoShowHideImg.setImageResource(R.drawable.nhisdk_icon_no_see);
                }
                setPasswordVisible(passwordVisible);
            }
        });

        reproduceValidationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validationCode.refresh();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each check throws an Exception carrying a string resource; the catch below
                    // turns its message into a dialog, so the first failing check is the only one
                    // reported.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        throw new Exception(getString(R.string.msg_no_network));
                    }
                    String id = identityCardNo.getText().toString();
                    if (TextUtils.isEmpty(id)) {
                        throw new Exception(getString(R.string.nhisdk_error_id_number));
                    }
                    String cardNo1 = cardNoEdit1.getText().toString();

                    String cardNo2 = cardNoEdit2.getText().toString();
                    String cardNo3 = cardNoEdit3.getText().toString();
                    if (TextUtils.isEmpty(cardNo1) || TextUtils.isEmpty(cardNo2) || TextUtils.isEmpty(cardNo3)) {
                        throw new Exception(getString(R.string.nhisdk_error_card));
                    }
                    // Every part must be exactly four characters, so a 12-character card number is
                    // required; "123" in any field is rejected.
                    if (cardNo1.length() != 4 || cardNo2.length() != 4 || cardNo3.length() != 4) {
                        throw new Exception(getString(R.string.nhisdk_error_card));
                    }
                    String password = cardPassword.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        throw new Exception(getString(R.string.nhisdk_error_card_password));
                    }
                    //驗證碼
                    if (validationCode.verify(validationCodeInput.getText().toString())) {
                        HashMap<String, String> headerMap = new HashMap<String, String>();
                        HashMap<String, String> bodyMap = new HashMap<String, String>();
                        // Shared parameters from MHB.baseParams are copied first so the login
                        // fields put afterwards override any equal keys.
                        bodyMap.putAll(MHB.baseParams);
                        try {
                            // The key for the ID is produced at run time by decodeChars.
                            bodyMap.put(decodeChars(6, '\u4660', 0).intern(), id);
                            // Joining with dashes and then removing them leaves the plain digits,
                            // e.g. "1234", "5678", "9012" become "123456789012".
                            String healthCardNo = (cardNo1 + "-" + cardNo2 + "-" + cardNo3).replaceAll("-", "");
                            bodyMap.put("", healthCardNo);
                            bodyMap.put("", password);
                        } catch (Exception ignored) {
                        }

                        // The listener receives the ID number as its cardNo argument; onSuccess
                        // later stores it in MHB.loginId.
                        ApiRequest.executeWithStringParams(activity, ApiUrl.LOGIN, bodyMap,
                                new ResponseListener(LoginActivity.this, id), ApiRequest.HttpConnectType.HTTP_POST, headerMap);
                    } else {
                        validationCode.refresh();              // 刷新驗證碼
                        validationCodeInput.setText("");      // 清除使用者輸入
                        DialogUtils.showMessageDialog(activity,
                                getString(R.string.nhisdk_login_validation_code_error),
                                getString(R.string.nhisdk_login_failed_check),
                                new DialogUtils.DialogCallback() {
                                });
                    }
                } catch (Exception ex) {
                    DialogUtils.showMessageDialog(activity,
                            ex.getMessage(),
                            getString(R.string.nhisdk_login_failed_check),
                            new DialogUtils.DialogCallback() {
                            });
                }
            }
        });
        // Resets every input, hides the card fields behind the hint and unchecks remember; stored
        // data is untouched until the next successful login clears it because the box is
        // unchecked.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identityCardNo.setText("");
                cardPassword.setText("");
                cardNoHint.setVisibility(View.VISIBLE);
                cardNoInputLayout.setVisibility(View.GONE);
                cardNoEdit1.setText("");
                cardNoEdit2.setText("");
                cardNoEdit3.setText("");
                validationCodeInput.setText("");
                rememberCardNo.setChecked(false);
                // Shows the login form or the maintenance layout depending on whether
                // MHB.serviceStatus matches the compared value.
                if (validationCode != null) {
                    validationCode.refresh();
                }
            }
        });

        if (MHB.serviceStatus.equals("")) {
            maintenancePeriodLayout.setVisibility(View.VISIBLE);
            loginInputLayout.setVisibility(View.GONE);
        } else {
            maintenancePeriodLayout.setVisibility(View.GONE);
            loginInputLayout.setVisibility(View.VISIBLE);
        }

        if (MHB.messages != null) {
            // Each message whose oType matches sets the maintenance text, so with several matches
            // the last one in the list wins.
            for (HashMap<String, String> map : MHB.messages) {
                String oType = map.get("oType");
                if (oType.equals("")) {
                    String oMsg = map.get("oMsg");
                    maintenanceMsg.setText(oMsg);
                }
            }
        }

        try {
            // When PrefsStore reports no first-enter value, one is written and the description
            // screen opens over the login form; any failure here is only printed.
            if (TextUtils.isEmpty(PrefsStore.getInstance().getFirstEnter()) || PrefsStore.getInstance().getFirstEnter().equals("")) {
                PrefsStore.getInstance().setFirstEnter("");
                Intent intent = new Intent();
                intent.setClass(activity, LoginDescriptionActivity.class);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A null transformation shows digits plainly, while the shared PasswordTransformationMethod
     * instance masks them; cardPassword is not affected.
     */
    final void setPasswordVisible(boolean visible) {
        cardNoEdit1.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
        cardNoEdit2.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
        cardNoEdit3.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login state in MHB is cleared whenever the started screen returns, whatever the result.
        MHB.loginToken = "";
        MHB.loginId = "";
        // Any result other than RESULT_CANCELED closes this screen; both cancelled branches close
        // it and relaunch it with the same intent, giving a fresh form.
        if (resultCode != RESULT_CANCELED) {
            finish();
        } else if (data == null) {
            finish();
            startActivity(getIntent());
        } else {
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Being static, it holds no hidden reference to the activity; the explicit loginActivity field
     * supplies views, strings and the context for dialogs.
     */
    private static class ResponseListener implements ApiRequest.ResponseListener {
        /**
         * Source characters that decodeText copies from by position and length.
         */
        private static char[] textTable = {};

        private LoginActivity loginActivity;
        /**
         * Holds the ID number passed at construction, not the card number, despite its name.
         */
        private String cardNo;

        ResponseListener(LoginActivity loginActivity, String cardNo) {
            this.loginActivity = loginActivity;
            this.cardNo = cardNo;
        }

        @Override
        public void onSuccess(String result) {
            try {
                // Any exception in the parsing or lookups below, such as a missing result code
                // (null at the equals call) or an empty "sub" array, skips to the generic 095
                // dialog after the try.
                HashMap<String, String> mapRoot = MaskingTransformationMethod.MaskedCharSequence.parseJsonObject(result);
                String rCode = mapRoot.get(decodeText(new int[]{}, true, "").intern());
                // A result code other than the expected one shows the server's rMsg and stops; the
                // form stays as typed.
                if (!rCode.equals(decodeText(new int[]{}, false, "").intern())) {
                    String rMsg = mapRoot.get("rMsg");
                    DialogUtils.showMessageDialog(loginActivity.activity, rMsg,
                            loginActivity.getString(R.string.nhisdk_login_failed_check),
                            new DialogUtils.DialogCallback() {
                            });
                    return;
                } else {
                    List<HashMap<String, String>> arrMap = MaskingTransformationMethod.MaskedCharSequence.parseJsonArray(mapRoot.get("sub"));
                    // Only the first element of "sub" is read; a non-empty oMsg there is treated
                    // as a login error even when the result code matched.
                    HashMap<String, String> subMap = arrMap.get(0);
                    String oMsg = subMap.get("oMsg");  // oMsg是否有錯誤訊息
                    if (!TextUtils.isEmpty(oMsg)) {
                        DialogUtils.showMessageDialog(loginActivity.activity, oMsg,
                                loginActivity.getString(R.string.nhisdk_login_failed_check),
                                new DialogUtils.DialogCallback() {
                                });
                        return;
                    }
                    // Token and ID are stored only after every check passed, so a failed reply
                    // leaves MHB untouched.
                    MHB.loginToken = subMap.get("oToken");
                    MHB.loginId = this.cardNo;

                    if (loginActivity.rememberCardNo.isChecked()) {
                        try {
                            // Editable values are joined with dashes, e.g. "1234-5678-9012", the
                            // same format onCreate splits when restoring.
                            String healthCardNumber = loginActivity.cardNoEdit1.getText() + "-" + loginActivity.cardNoEdit2.getText() + "-" + loginActivity.cardNoEdit3.getText();

                            final String alias = "HEALTH_CARD_NUMBER";

                            // Initialising GCM without parameters lets the provider create the IV,
                            // which getIV returns and which decryption needs again.
                            Cipher inputCipher = Cipher.getInstance("AES/GCM/NoPadding");
                            inputCipher.init(Cipher.ENCRYPT_MODE, SecureStore.getSecretKey());

                            // The IV is handed to PrefsStore before encrypting so it is stored
                            // alongside the hex text.
                            PrefsStore.getInstance().putBytes(inputCipher.getIV());

                            // GCM output holds the ciphertext with its authentication tag
                            // appended; it is stored as hex under the alias.
                            byte[] encodedBytes = inputCipher.doFinal(healthCardNumber.getBytes("UTF-8"));
                            String enStr = PrefsStore.bytesToHex(encodedBytes);
                            PrefsStore.getInstance().putString(alias, enStr);

                            enStr = PrefsStore.getInstance().getString(alias);
                            PrefsStore.hexToBytes(enStr);
                        } catch (Exception e) {
                            // 保存失敗時清除已保存的卡號
                            PrefsStore.getInstance().putString("HEALTH_CARD_NUMBER", "");
                        }
                    } else {
                        // Unchecking remember wipes any previously stored card number at the next
                        // successful login.
                        PrefsStore.getInstance().putString("HEALTH_CARD_NUMBER", "");
                    }

                    Intent intent = new Intent();
                    intent.setClass(loginActivity.activity, PlanSelectActivity.class);
                    // The result of PlanSelectActivity comes back to onActivityResult, which
                    // clears MHB login fields and closes or relaunches this screen.
                    loginActivity.activity.startActivityForResult(intent, requestCode);
                    return;
                }
            } catch (Exception ignored) {
            }
            // Reached only when parsing or processing threw, since every other path returns
            // earlier.
            DialogUtils.showMessageDialog(loginActivity.activity,
                    loginActivity.getString(R.string.nhisdk_error_code_095),
                    loginActivity.getString(R.string.nhisdk_login_failed_check),
                    new DialogUtils.DialogCallback() {
                    });
        }

        @Override
        public void onFailure() {
            // Used when the request itself fails, keeping it distinct from the 095 message shown
            // for replies that cannot be processed.
            DialogUtils.showMessageDialog(loginActivity.activity, loginActivity.getString(R.string.nhisdk_error_code_099),
                    loginActivity.getString(R.string.nhisdk_login_failed_check),
                    new DialogUtils.DialogCallback() {
                    });
        }

        // 解碼混淆字串
        private static String decodeText(int[] mark, boolean reverse, String input) throws UnsupportedEncodingException {
            // mark supplies four values: start in textTable, length, a per-character subtraction
            // and a rotation count.
            byte[] bytes = input != null ? input.getBytes("ISO-8859-1") : null;
            int position = mark[0];
            int length = mark[1];
            int depth = mark[2];
            long offset = mark[3];

            char[] block = new char[length];
            System.arraycopy(textTable, position, block, 0, length);
            // When input is given, each output char is twice the table char, plus one if the
            // matching input byte is 1, minus the previous output char, so each step depends on
            // the one before.
            if (bytes != null) {
                char[] encoded = new char[length];
                char prev = 0;

                for (int i = 0; i < length; ++i) {
                    if (bytes[i] == 1) {
                        encoded[i] = (char) ((block[i] << 1) + 1 - prev);
                    } else {
                        encoded[i] = (char) ((block[i] << 1) - prev);
                    }

                    prev = encoded[i];
                }

                block = encoded;
            }

            // Rotates left by offset: with length 5 and offset 2, [a,b,c,d,e] becomes [c,d,e,a,b].
            if (offset > 0L) {
                char[] temp = new char[length];
                System.arraycopy(block, 0, temp, 0, length);
                System.arraycopy(temp, 0, block, (int) ((long) length - offset), (int) offset);
                System.arraycopy(temp, (int) offset, block, 0, (int) ((long) length - offset));
            }

            if (reverse) {
                char[] reversed = new char[length];

                for (int i = 0; i < length; ++i) {
                    reversed[i] = block[length - i - 1];
                }

                block = reversed;
            }

            // The same amount, mark[2], is subtracted from every char after the rotation and
            // optional reversal.
            if (depth > 0) {
                for (int idx = 0; idx < length; ++idx) {
                    block[idx] = (char) (block[idx] - mark[2]);
                }
            }
            return new String(block);
        }
    }

    /**
     * Source characters read by decodeChars starting at its offset argument.
     */
    private static char[] cipherTable = {};
    private static long cipherSeed = -382200552066263394L;

    // 解碼混淆字串
    static String decodeChars(int length, char key, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Multiplication binds before XOR, so i*cipherSeed is a long mixed with the table char
            // and key, and the cast keeps the low 16 bits; at i = 0 the product is zero, so the
            // first char is just the table char XOR key.
            chars[i] = (char) (cipherTable[offset + i] ^ i * cipherSeed ^ key);
        }
        return new String(chars);
    }

}
