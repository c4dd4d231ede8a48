/*
 * Pins down the conversion and formatting helpers of BaseUtils and Base64Utils. Each helper is
 * tried with a good input, then with null or bad input that must fall back to the default given.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {

    @Test
    public void base64DecodesOrGivesTheDefault() {
        // The é comes back whole, so the decoded bytes are read as UTF-8.
        assertEquals("héllo", Base64Utils.decode("aMOpbGxv", "def"));
        assertEquals("def", Base64Utils.decode(null, "def"));
        // A single character is not valid Base64, so the default is returned.
        assertEquals("def", Base64Utils.decode("a", "def"));
    }

    @Test
    public void conversionsFallBackToTheirDefaults() {
        // Surrounding spaces are trimmed before parsing.
        assertEquals(42, BaseUtils.toInt(" 42 ", -1));
        // A decimal does not parse as int, so the default is returned.
        assertEquals(-1, BaseUtils.toInt("4.2", -1));
        assertEquals(-1, BaseUtils.toInt(null, -1));
        // This value is above the int range but fits a long.
        assertEquals(5000000000L, BaseUtils.toLong("5000000000", -1));
        assertEquals(-1L, BaseUtils.toLong("x", -1));
        assertEquals(2.5, BaseUtils.toDouble(" 2.5", 0), 0);
        assertEquals(0.5, BaseUtils.toDouble("x", 0.5), 0);
        assertEquals("a", BaseUtils.toStr(" a ", "d"));
        assertEquals("d", BaseUtils.toStr(null, "d"));
        assertTrue(BaseUtils.isEmpty(null));
        // isEmpty does not trim: a lone space counts as content.
        assertFalse(BaseUtils.isEmpty(" "));
        assertTrue(BaseUtils.isNotEmpty("a"));
        assertTrue(BaseUtils.getBoolean(1));
        assertFalse(BaseUtils.getBoolean(0));
        assertTrue(BaseUtils.getBoolean("TRUE"));
        assertFalse(BaseUtils.getBoolean((String) null));
        assertTrue(BaseUtils.getBoolean(null, true));
        // The default applies only to null; a non-null string other than true gives false.
        assertFalse(BaseUtils.getBoolean("yes", true));
        assertEquals("d", BaseUtils.escapeNull(null, "d"));
        assertEquals("", BaseUtils.escapeNull((String) null));
        assertEquals("", BaseUtils.escapeNull((Object) null));
        // Objects are turned into text with their own string form.
        assertEquals("7", BaseUtils.escapeNull((Object) 7));
    }

    @Test
    public void formatDurationShowsHoursOnlyWhenThereAreSome() {
        // 3723000 ms is 1 h 2 min 3 s, and each part is padded to two digits.
        assertEquals("01:02:03", BaseUtils.formatDuration(3723000));
        // 125999 ms is 2 min 5.999 s. The fraction is dropped, and with no hours only minutes and
        // seconds show.
        assertEquals("02:05", BaseUtils.formatDuration(125999));
        // 43209000 ms is 12 h 0 min 9 s.
        assertEquals("12:00:09", BaseUtils.formatDuration(43209000));
    }

    @Test
    public void lettersUrlsAndHex() {
        assertTrue(BaseUtils.matchLetter("Q"));
        // Only a single ASCII letter matches.
        assertFalse(BaseUtils.matchLetter("ab"));
        assertFalse(BaseUtils.matchLetter("é"));
        assertFalse(BaseUtils.matchLetter(""));
        // Spaces become +, and reserved and non-ASCII characters become percent-escaped UTF-8
        // bytes.
        assertEquals("a+b%26c%3D%C3%A9", BaseUtils.encodeURL("a b&c=é", "d"));
        assertEquals("a b&c=é", BaseUtils.dencodeURL("a+b%26c%3D%C3%A9", "d"));
        // Each byte gives two lowercase digits, with the leading zero kept.
        assertEquals("00ab7f", BaseUtils.encodeHexString(new byte[] {0, (byte) 0xAB, 0x7F}));
    }
}
