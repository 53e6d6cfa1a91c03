/*
 * Plain rule checks on several helpers, run under Robolectric because the adapter test needs a
 * real activity, its colours and a TextView. The rules covered are selection in
 * BaseRequest.checkSelection and MedicalDataAdapter, how SelectionData copies a parsed
 * CategoryResponse, masking and JSON parsing in MaskingTransformationMethod, span limits in
 * DateUtils, hex conversion in PrefsStore, and one CharMixer step. The group helper builds the
 * MedicalInfoData trees that the first two tests share.
 */
package com.calvazo.mhbsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.calvazo.mhbsdk.adapter.MedicalDataAdapter;
import com.calvazo.mhbsdk.crypto.CharMixer;
import com.calvazo.mhbsdk.domain.CategoryResponse;
import com.calvazo.mhbsdk.domain.DataYearMonth;
import com.calvazo.mhbsdk.domain.MedicalDataHistory;
import com.calvazo.mhbsdk.domain.MedicalInfoData;
import com.calvazo.mhbsdk.domain.SelectionData;
import com.calvazo.mhbsdk.ui.DateUtils;
import com.calvazo.mhbsdk.ui.MaskingTransformationMethod;
import com.calvazo.mhbsdk.ui.PrefsStore;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** A group whose one year holds months with the given checks (none: a year with no months). */
    private static MedicalInfoData group(boolean allSelect, Boolean... checks) {
        List<DataYearMonth> months = new ArrayList<>();
        for (int i = 0; i < checks.length; i++) {
            DataYearMonth m = new DataYearMonth();
            // Months are named "110", "111", … by index, all under year "112".
            m.setYearMonth("11" + i);
            m.setCheck(checks[i]);
            months.add(m);
        }
        MedicalDataHistory year = new MedicalDataHistory();
        year.setoYear("112");
        year.setDataYearMonthList(months);
        MedicalInfoData g = new MedicalInfoData();
        g.setAllSelect(allSelect);
        // The single-year list is copied into an ArrayList so a test can append further years;
        // Collections.singletonList alone would reject add.
        g.setoDataHistory(new ArrayList<>(Collections.singletonList(year)));
        return g;
    }

    @Test
    public void checkSelectionIsTrueOnlyWhenNothingIsSelected() {
        // True means nothing is chosen. That holds for null, for an empty list, and for groups
        // with no checked month and no allSelect flag.
        assertTrue(BaseRequest.checkSelection(null));
        assertTrue(BaseRequest.checkSelection(new ArrayList<>()));
        assertTrue(BaseRequest.checkSelection(Arrays.asList(group(false, false, false), group(false, false))));
        // A single checked month in any group is enough to give false.
        assertFalse(BaseRequest.checkSelection(Arrays.asList(group(false, false), group(false, false, true))));
        // The group flag alone also gives false, even when all of its months are unchecked.
        assertFalse(BaseRequest.checkSelection(Arrays.asList(group(false, false), group(true, false))));
    }

    @Test
    public void allSelectionTogglesEverythingAndCountsFlaggedGroupsAndEmptyYears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView button = new TextView(activity);
        int white = activity.getColor(android.R.color.white);
        MedicalInfoData a = group(false, false, true);
        MedicalInfoData b = group(false, false);
        MedicalDataAdapter adapter = new MedicalDataAdapter(activity, Arrays.asList(a, b), button);

        // Group a has one of two months checked and b has none, so not everything is selected yet.
        // The first toggle therefore selects all and turns the button white.
        adapter.toggleAllSelection();
        assertTrue(adapter.isAllSelected());
        assertEquals(white, button.getCurrentTextColor());
        for (MedicalInfoData g : Arrays.asList(a, b)) {
            assertTrue(g.isAllSelect());
            for (DataYearMonth m : g.getoDataHistory().get(0).getDataYearMonthList()) assertTrue(m.getCheck());
        }
        // Now everything is selected, so the second toggle clears every flag and month and greys
        // the button.
        adapter.toggleAllSelection();
        assertFalse(adapter.isAllSelected());
        assertEquals(activity.getColor(android.R.color.darker_gray), button.getCurrentTextColor());
        for (MedicalInfoData g : Arrays.asList(a, b)) {
            assertFalse(g.isAllSelect());
            for (DataYearMonth m : g.getoDataHistory().get(0).getDataYearMonthList()) assertFalse(m.getCheck());
        }

        // A flagged group counts as selected whatever its months: toggling clears it.
        MedicalInfoData flagged = group(true, false, false);
        new MedicalDataAdapter(activity, Arrays.asList(flagged), button).toggleAllSelection();
        assertFalse(flagged.isAllSelect());

        // A year with no months counts as unselected: toggling selects all.
        MedicalInfoData withEmptyYear = group(false, true);
        // Adds a second year with no months, next to a year whose only month is checked.
        withEmptyYear.getoDataHistory().add(group(false).getoDataHistory().get(0));
        MedicalDataAdapter partial = new MedicalDataAdapter(activity, Arrays.asList(withEmptyYear), button);
        // The empty year leaves the group short of full selection, so the toggle selects rather
        // than clears.
        partial.toggleAllSelection();
        assertTrue(withEmptyYear.isAllSelect());
        assertTrue(withEmptyYear.getoDataHistory().get(0).getDataYearMonthList().get(0).getCheck());
        assertTrue(partial.isAllSelected());
    }

    @Test
    public void selectionDataCopiesSubCategoriesOnlyForAPartialChoice() {
        Gson gson = new Gson();
        String sub = "\"sub\":[{\"sCtgy\":\"A1\",\"sAllData\":\"N\",\"sDataYM\":[\"11201\",\"11202\"]}]";
        // Each pair is input JSON and the expected serialised SelectionData. Sub-categories
        // survive only when sAllCtgy is "N"; the empty and "Y" cases drop them.
        String[][] cases = {
                {"{\"sAllCtgy\":\"\"," + sub + "}", "{\"sAllCtgy\":\"\"}"},
                {"{\"sAllCtgy\":\"Y\"," + sub + "}", "{\"sAllCtgy\":\"Y\"}"},
                {"{\"sAllCtgy\":\"N\"," + sub + "}", "{\"sAllCtgy\":\"N\"," + sub + "}"},
        };
        for (String[] c : cases) {
            CategoryResponse response = gson.fromJson(c[0], CategoryResponse.class);
            // The input is used as the failure message. The exact string is compared, so field
            // order and Gson's default omission of null fields both matter.
            assertEquals(c[0], c[1], gson.toJson(new SelectionData(response)));
        }
    }

    @Test
    public void maskingAndJsonParsing() {
        MaskingTransformationMethod method = new MaskingTransformationMethod();
        // The ten-character value keeps its first six characters and shows the last four as '*'.
        // The six-character value comes back unchanged. A null view is accepted.
        assertEquals("A12345****", new StringBuilder(method.getTransformation("A123456789", null)).toString());
        assertEquals("A12345", new StringBuilder(method.getTransformation("A12345", null)).toString());

        // Every value comes back as a string: the number 7 as "7", and the array as its own JSON
        // text. Non-JSON input gives null rather than throwing.
        HashMap<String, String> map = MaskingTransformationMethod.MaskedCharSequence
                .parseJsonObject("{\"code\":\"000\",\"n\":7,\"sub\":[{\"k\":\"v\"}]}");
        assertEquals("000", map.get("code"));
        assertEquals("7", map.get("n"));
        assertEquals("[{\"k\":\"v\"}]", map.get("sub"));
        assertNull(MaskingTransformationMethod.MaskedCharSequence.parseJsonObject("<html>error</html>"));

        List<HashMap<String, String>> list = MaskingTransformationMethod.MaskedCharSequence
                .parseJsonArray("[{\"a\":\"1\"},{\"b\":\"2\"}]");
        assertEquals(2, list.size());
        assertEquals("1", list.get(0).get("a"));
        assertEquals("2", list.get(1).get("b"));
    }

    @Test
    public void timeLimitsAreStrictlyOverTheirSpan() {
        long t = 1_700_000_000_000L;
        // One day is 86,400,000 ms. The checks take the later time as the second argument.
        long day = 24 * 3600 * 1000L;
        // Exactly one day apart is not over, one more millisecond is. A second time that lies two
        // days earlier is not over either, so only forward spans count.
        assertFalse(DateUtils.isOverDay(t, t + day));
        assertTrue(DateUtils.isOverDay(t, t + day + 1));
        assertFalse(DateUtils.isOverDay(t, t - 2 * day));
        // The same boundary at 60,000 ms: equal is not over, 60,001 is, and 1,000 is well under.
        assertFalse(DateUtils.isOverMinute(t, t + 60_000));
        assertTrue(DateUtils.isOverMinute(t, t + 60_001));
        assertFalse(DateUtils.isOverMinute(t, t + 1000));
    }

    @Test
    public void hexRoundTripKeepsHighBytes() {
        // Includes bytes of 0x80 and above, which are negative as Java bytes. Each byte must come
        // out as two upper-case hex digits and convert back unchanged.
        byte[] bytes = {0x00, 0x0F, 0x7F, (byte) 0x80, (byte) 0xAB, (byte) 0xFF};
        assertEquals("000F7F80ABFF", PrefsStore.bytesToHex(bytes));
        assertArrayEquals(bytes, PrefsStore.hexToBytes("000F7F80ABFF"));
    }

    @Test
    public void charMixerTakesValueAndCarryFromTheSameProduct() {
        char[] x = {1, 2, 3, 4};
        char[] y = {0, 0, 5, 0};
        CharMixer.scramble(x, y, 0);
        // 4 * 32718 + 5 = 130877 = 1 * 65535 + 65342
        assertEquals(65342, x[3]);
        assertEquals(1, y[3]);
    }
}
