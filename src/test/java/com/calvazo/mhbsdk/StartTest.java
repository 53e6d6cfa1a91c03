/*
 * Starts the library from a bare host activity and follows its screens. With a B010 entry in
 * MHB.messages, MHB.start opens ServiceDescriptionActivity. That screen shows the message with the
 * escaped "\n" turned into a line break and one clickable span over the service name; continue
 * opens LoginActivity without finishing, and exit finishes without opening anything. The other
 * tests round-trip text through SecureStore's RSA after the AndroidKeyStore provider is installed,
 * and check that MHB.hasQuota counts only the last day's tickets.
 */
package com.calvazo.mhbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.calvazo.mhbsdk.ui.PrefsStore;
import com.calvazo.mhbsdk.ui.SecureStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import keystore.AndroidKeyStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensServiceDescriptionThenLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> about = new HashMap<>();
        about.put("oType", "B010");
        // The Java text holds a backslash followed by 'n', which the screen must turn into a real
        // line break (see the text check below).
        about.put("oMsg", "本服務由健保快易通提供\\n歡迎使用");
        // messages is static, so entries left by earlier tests are removed before this one is
        // added.
        MHB.messages.clear();
        MHB.messages.add(about);
        // Installed before MHB.start, so key store lookups from start onward find the
        // "AndroidKeyStore" provider.
        AndroidKeyStoreStandIn.install();
        MHB.start(host);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ServiceDescriptionActivity.class.getName(), started.getComponent().getClassName());
        // Building the screen from the started intent gives it the same extras MHB.start put
        // there.
        ServiceDescriptionActivity screen = Robolectric.buildActivity(ServiceDescriptionActivity.class, started).setup().get();
        TextView content = screen.findViewById(R.id.nhisdk_service_desc_txt_content02);
        assertEquals("本服務由健保快易通提供\n歡迎使用", content.getText().toString());
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("健保快易通", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        screen.findViewById(R.id.nhisdk_about_continue_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Continue leaves this screen in place under the login screen.
        assertFalse(screen.isFinishing());

        // A second instance, so exit is checked on a screen that has not started login.
        ServiceDescriptionActivity again = Robolectric.buildActivity(ServiceDescriptionActivity.class, started).setup().get();
        again.findViewById(R.id.nhisdk_about_exit_btn).performClick();
        assertTrue(again.isFinishing());
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void secureStoreRsaRoundTripsTextsAndGivesEmptyForNoCipher() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidKeyStoreStandIn.install();
        MHB.start(host);

        for (String text : new String[]{"A123456789", "王小明"}) {
            String encrypted = SecureStore.encryptWithRsa(host, text);
            assertFalse(encrypted.isEmpty());
            // The ciphertext must not contain the plain text.
            assertFalse(encrypted.contains(text));
            assertEquals(text, SecureStore.decryptWithRsa(encrypted));
        }
        // Input that is not this key's ciphertext gives an empty string rather than an exception.
        assertEquals("", SecureStore.decryptWithRsa("QTEyMzQ1Njc4OQ=="));
    }

    @Test
    public void quotaCountsTicketsOfTheDayAndRemovesOlderOnes() {
        PrefsStore.init(RuntimeEnvironment.getApplication());
        PrefsStore prefs = PrefsStore.getInstance();
        long now = System.currentTimeMillis();
        // The first of the old tickets, 25 hours back, used later to check that it was removed.
        String old = "File_Ticket_" + (now - 25 * 3600 * 1000L);
        for (int i = 0; i < MHB.DAILY_LIMIT; i++) {
            // DAILY_LIMIT tickets, all more than a day old.
            prefs.putString("File_Ticket_" + (now - 25 * 3600 * 1000L - i), "T" + i);
        }
        // DAILY_LIMIT-1 tickets at 1, 2, … hours back, one short of the limit. With a limit of 5
        // there are four, at 1 to 4 hours back.
        for (int i = 1; i < MHB.DAILY_LIMIT; i++) {
            prefs.putString("File_Ticket_" + (now - i * 3600 * 1000L), "T" + i);
        }
        // The old tickets do not count. The same call removes them from the store.
        assertTrue(MHB.hasQuota());
        assertFalse(prefs.getAll().containsKey(old));

        // One ticket at now brings the day to the limit, so the quota is gone.
        prefs.putString("File_Ticket_" + now, "T");
        assertFalse(MHB.hasQuota());
    }
}
