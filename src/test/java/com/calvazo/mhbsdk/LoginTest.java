/*
 * Robolectric tests for the login screen and its help screen. setUp fills MHB.messages with an
 * account text, an about text and a blank-type maintenance text, and sets serviceStatus to "1". It
 * then builds LoginActivity and draws it once at 1080 by 1920. The helpers type into fields by id,
 * press login and read back the latest dialog's message. They also read ValidationCodeView's
 * private fields by reflection to learn the current code.
 */
package com.calvazo.mhbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvazo.mhbsdk.ui.MaskingTransformationMethod;
import com.calvazo.mhbsdk.ui.PrefsStore;
import com.calvazo.mhbsdk.ui.ValidationCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        MHB.messages.clear();
        // The type codes pick where each text appears: A040 in the help screen's account view,
        // B010 in its about view.
        message("A040", "帳號說明");
        // The text holds a backslash and an n, not a newline; the help screen shows it as a real
        // line break.
        message("B010", "請下載健保快易通\\n使用");
        // The blank type is the text shown on the maintenance layout when serviceStatus is empty.
        message("", "系統維護中");
        // With "1" the input form is shown and the maintenance layout hidden.
        MHB.serviceStatus = "1";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PrefsStore.init(host);
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(host, LoginActivity.class)).setup().get();
        // Measures, lays out and draws the window once so every view, the code image among them,
        // has a real size.
        drawAt(login.getWindow().getDecorView(), 1080, 1920);
    }

    /**
     * Adds one message map with the "oType" and "oMsg" keys the screens read.
     */
    private static void message(String type, String text) {
        HashMap<String, String> m = new HashMap<>();
        m.put("oType", type);
        m.put("oMsg", text);
        MHB.messages.add(m);
    }

    private <T extends View> T view(int id) {
        return login.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String s) {
        ((EditText) view(id)).setText(s);
    }

    /**
     * Each failed check shows an alert dialog, so its message tells which check stopped the login;
     * it throws if no dialog was shown at all.
     */
    private String clickLogin() {
        view(R.id.nhisdk_login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Reads the code currently expected, kept in the private field "code".
     */
    private static String code(ValidationCodeView v) throws Exception {
        return (String) field(v, "code");
    }

    /**
     * getDeclaredField finds only fields declared in ValidationCodeView itself and throws
     * NoSuchFieldException for a wrong name; setAccessible opens private ones.
     */
    private static Object field(ValidationCodeView v, String name) throws Exception {
        Field f = ValidationCodeView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(v);
    }

    /**
     * Exact measure specs force the given size; drawing onto an ARGB_8888 bitmap of that size runs
     * onDraw as a screen would.
     */
    private static void drawAt(View v, int width, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
        v.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    private LoginDescriptionActivity openHelp() {
        // Clears earlier starts first, because the login screen opens the help screen by itself on
        // a first visit.
        shadowOf(login).clearNextStartedActivities();
        view(R.id.nhisdk_help_btn).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginDescriptionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginDescriptionActivity.class, started).setup().get();
    }

    @Test
    public void helpShowsMessagesSwitchesTabsAndCloses() {
        LoginDescriptionActivity help = openHelp();
        TextView account = help.findViewById(R.id.nhisdk_login_desc_account_view);
        TextView about = help.findViewById(R.id.nhisdk_login_desc_about_txt_content02);
        View aboutView = help.findViewById(R.id.nhisdk_login_desc_about_view);
        View openApp = help.findViewById(R.id.nhisdk_login_desc_open_app_btn_layout);
        assertEquals("帳號說明", account.getText().toString());
        assertEquals("請下載健保快易通\n使用", about.getText().toString());
        Spanned s = (Spanned) about.getText();
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("健保快易通", s.subSequence(s.getSpanStart(links[0]), s.getSpanEnd(links[0])).toString());

        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(View.GONE, aboutView.getVisibility());
        assertEquals(View.VISIBLE, openApp.getVisibility());
        help.findViewById(R.id.nhisdk_login_desc_tab_about).performClick();
        assertEquals(View.GONE, account.getVisibility());
        assertEquals(View.VISIBLE, aboutView.getVisibility());
        assertEquals(View.GONE, openApp.getVisibility());
        help.findViewById(R.id.nhisdk_login_desc_tab_account_help).performClick();
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(View.GONE, aboutView.getVisibility());
        assertEquals(View.VISIBLE, openApp.getVisibility());

        help.findViewById(R.id.nhisdk_login_desc_close_btn).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void openAppButtonOpensStoreOrInstalledApp() throws Exception {
        LoginDescriptionActivity help = openHelp();
        String pkg = help.getString(R.string.open_app_package_name);
        help.findViewById(R.id.nhisdk_login_desc_open_app_btn).performClick();
        Intent store = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + pkg, store.getDataString());

        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(help.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(help.getPackageManager()).addIntentFilterForActivity(main, filter);
        help.findViewById(R.id.nhisdk_login_desc_open_app_btn).performClick();
        Intent app = shadowOf(help).getNextStartedActivity();
        assertEquals(main, app.getComponent());
        assertEquals(Intent.ACTION_MAIN, app.getAction());
    }

    @Test
    public void loginButtonChecksFormInOrderThenSends() throws Exception {
        ConnectivityManager cm = login.getSystemService(ConnectivityManager.class);
        // With no active network the network check fails first, even with every field empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(login.getString(R.string.msg_no_network), clickLogin());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        assertEquals(login.getString(R.string.nhisdk_error_id_number), clickLogin());
        // IISIADMIN gets past the ID check, as does A123456789: each next error is the card one.
        type(R.id.nhisdk_identity_card_no, "IISIADMIN");
        assertEquals(login.getString(R.string.nhisdk_error_card), clickLogin());
        type(R.id.nhisdk_identity_card_no, "A123456789");
        assertEquals(login.getString(R.string.nhisdk_error_card), clickLogin());
        // The card number is three parts; a 3-digit middle part still fails, while 4, 4 and 4
        // digits pass.
        type(R.id.nhisdk_card_no_edit1, "1234");
        type(R.id.nhisdk_card_no_edit2, "123");
        type(R.id.nhisdk_card_no_edit3, "1234");
        assertEquals(login.getString(R.string.nhisdk_error_card), clickLogin());
        type(R.id.nhisdk_card_no_edit2, "5678");
        assertEquals(login.getString(R.string.nhisdk_error_card_password), clickLogin());
        type(R.id.nhisdk_card_password, "pw");

        ValidationCodeView codeView = view(R.id.nhisdk_validation_code);
        String before = code(codeView);
        // A wrong code clears its input and draws a new code, so the old code no longer verifies.
        type(R.id.nhisdk_validation_code_input, before + "x");
        assertEquals(login.getString(R.string.nhisdk_login_validation_code_error), clickLogin());
        assertEquals("", text(R.id.nhisdk_validation_code_input));
        assertFalse(codeView.verify(before));

        // A lower-cased copy of the new code passes, so a case difference does not fail it; the
        // request then fails with 099.
        type(R.id.nhisdk_validation_code_input, code(codeView).toLowerCase());
        assertEquals(login.getString(R.string.nhisdk_error_code_099), clickLogin());
    }

    @Test
    public void validationCodeRefreshesBeforeItsFirstDrawAndKeepsItsOwnSize() throws Exception {
        ValidationCodeView small = new ValidationCodeView(login);
        ValidationCodeView large = new ValidationCodeView(login);
        small.refresh();
        drawAt(small, 100, 50);
        drawAt(large, 300, 90);
        small.refresh();
        Bitmap bitmap = (Bitmap) field(small, "codeBitmap");
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());
    }

    @Test
    public void firstVisitOpensHelpAndEmptyStatusShowsMaintenance() {
        // On a first visit the screen opens the help screen by itself.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginDescriptionActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(View.GONE, view(R.id.maintenance_period_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.nhisdk_login_input_layout).getVisibility());

        // An empty serviceStatus on a fresh login screen hides the form and shows the blank-type
        // message on the maintenance layout.
        MHB.serviceStatus = "";
        login = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup().get();
        assertEquals(View.VISIBLE, view(R.id.maintenance_period_layout).getVisibility());
        assertEquals(View.GONE, view(R.id.nhisdk_login_input_layout).getVisibility());
        assertEquals("系統維護中", text(R.id.maintenance_msg));
    }

    @Test
    public void cardInputsShowOnHintHideOnClearAndToggleMasking() throws Exception {
        View hint = view(R.id.nhisdk_card_no_hint);
        View inputs = view(R.id.nhisdk_card_no_input_layout);
        assertEquals(View.GONE, inputs.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, inputs.getVisibility());

        EditText[] card = {view(R.id.nhisdk_card_no_edit1), view(R.id.nhisdk_card_no_edit2), view(R.id.nhisdk_card_no_edit3)};
        ImageView icon = view(R.id.nhisdk_card_no_show_hide_img);
        for (EditText e : card) {
            assertTrue(e.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        // Each press flips the icon and switches all three card parts between password masking and
        // plain text with no transformation.
        view(R.id.nhisdk_card_no_show_hide_btn).performClick();
        assertEquals(R.drawable.nhisdk_icon_no_see, shadowOf(icon.getDrawable()).getCreatedFromResId());
        for (EditText e : card) {
            assertNull(e.getTransformationMethod());
        }
        view(R.id.nhisdk_card_no_show_hide_btn).performClick();
        assertEquals(R.drawable.nhisdk_icon_see, shadowOf(icon.getDrawable()).getCreatedFromResId());
        for (EditText e : card) {
            assertTrue(e.getTransformationMethod() instanceof PasswordTransformationMethod);
        }

        int[] fields = {R.id.nhisdk_identity_card_no, R.id.nhisdk_card_no_edit1, R.id.nhisdk_card_no_edit2,
                R.id.nhisdk_card_no_edit3, R.id.nhisdk_card_password, R.id.nhisdk_validation_code_input};
        for (int id : fields) {
            type(id, "1234");
        }
        // Clear empties all six fields and folds the card inputs back under the hint.
        view(R.id.nhisdk_clear_btn).performClick();
        for (int id : fields) {
            assertEquals("", text(id));
        }
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(View.GONE, inputs.getVisibility());
    }

    @Test
    public void idFieldMaskedWithoutFocus() {
        EditText id = view(R.id.nhisdk_identity_card_no);
        id.requestFocus();
        view(R.id.nhisdk_card_password).requestFocus();
        assertTrue(id.getTransformationMethod() instanceof MaskingTransformationMethod);
        id.requestFocus();
        assertTrue(id.getTransformationMethod() instanceof HideReturnsTransformationMethod);
    }

    @Test
    public void resultFromNextScreenFinishesAndClearsLogin() {
        MHB.loginId = "A123456789";
        MHB.loginToken = "token";
        // A RESULT_OK under LoginActivity.requestCode finishes the screen and empties the saved
        // login ID and token.
        shadowOf(login).callOnActivityResult(LoginActivity.requestCode, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals("", MHB.loginId);
        assertEquals("", MHB.loginToken);
    }
}
