/*
 * Checks Utility's conversions: JSON to Bundle, number and hex parsing, the local-name regex, the
 * MD5 user hash, and lookups against the shipped device list read through IxdadexConfigManager.
 * Each case checks both the normal result and the value returned on bad input, so any change to
 * those fallbacks shows up here.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexConfigManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Test
    public void jsonToBundle() {
        // One key per JSON type: a small int stays int, a number too big for int becomes long,
        // null stays a key with no value, an object becomes a nested Bundle and an array a list of
        // Bundles.
        Bundle b = Utility.jsonStringToBundle("{\"s\":\"x\",\"i\":3,\"l\":5000000000,\"t\":true,\"n\":null,"
                + "\"d\":1.5,\"o\":{\"k\":\"v\"},\"a\":[{\"k\":1},2]}");
        assertEquals("x", b.getString("s"));
        assertEquals(3, b.getInt("i"));
        assertEquals(5000000000L, b.getLong("l"));
        assertTrue(b.getBoolean("t"));
        assertTrue(b.containsKey("n"));
        assertNull(b.getString("n"));
        // The double is dropped rather than stored, so its key is absent.
        assertFalse(b.containsKey("d"));
        assertEquals("v", b.getBundle("o").getString("k"));
        ArrayList<Bundle> a = b.getParcelableArrayList("a");
        assertEquals(1, a.get(0).getInt("k"));
        // An array element that is not an object becomes null in the list.
        assertNull(a.get(1));
        // Empty or malformed JSON gives null rather than an empty Bundle, so callers have to check
        // for null.
        assertNull(Utility.jsonStringToBundle(""));
        assertNull(Utility.jsonStringToBundle("{bad"));
    }

    @Test
    public void numbersAndHex() {
        // The radix form takes the most negative long without overflow, and a leading plus before
        // hex digits: "+7f" is 127.
        assertEquals(Long.MIN_VALUE, Utility.parseLong("-9223372036854775808", 10));
        assertEquals(127L, Utility.parseLong("+7f", 16));
        // One past Long.MAX_VALUE overflows, a lone sign and the empty string have no digits, and
        // z is not a base-10 digit; each of them throws.
        for (String bad : new String[]{"9223372036854775808", "+", "", "1z"}) {
            assertThrows(NumberFormatException.class, () -> Utility.parseLong(bad, 10));
        }
        // Radix 1 is below the allowed range and throws as well.
        assertThrows(NumberFormatException.class, () -> Utility.parseLong("1", 1));
        assertEquals(12, Utility.parseInt("12"));
        // The one-argument forms do not throw: bad or null input gives -1 instead.
        assertEquals(-1, Utility.parseInt("x"));
        assertEquals(42L, Utility.parseLong("42"));
        assertEquals(-1L, Utility.parseLong(null));
        // convertToInt reads the leading digits and stops at the first other character, so "12abc"
        // is 12; with no leading digit it gives -1.
        assertEquals(12, Utility.convertToInt("12abc").intValue());
        assertEquals(-1, Utility.convertToInt("abc").intValue());
        assertEquals(31, Utility.parseIntHex("0x1F"));
        // 0xFFFFFFFF parses as all 32 bits set, which is -1, the same value the unparsable "zz"
        // gives.
        assertEquals(-1, Utility.parseIntHex("0xFFFFFFFF"));
        assertEquals(-1, Utility.parseIntHex("zz"));
        // The width is a minimum, padded with zeros in lower case; wider values are not cut, so
        // 0x12345 keeps five digits at width 2.
        assertEquals("0x001a", Utility.toHexString(26, 4));
        assertEquals("0x12345", Utility.toHexString(0x12345, 2));
    }

    @Test
    public void localNamePrefixBecomesRegex() {
        // The "IXDADEX_" prefix is replaced by LibraryConstants.SCAN_NAME_REPLACE and the rest of
        // the name is kept.
        String regex = Utility.convertRegexStringWithLocalName("IXDADEX_00020001");
        assertEquals(LibraryConstants.SCAN_NAME_REPLACE + "00020001", regex);
        // Both prefixes in either case match the regex, and converting any of them gives the same
        // regex, so one pattern covers all four spellings.
        for (String name : new String[]{"ixd_00020001", "IXD_00020001", "ixdadex_00020001", "IXDADEX_00020001"}) {
            assertTrue(name.matches(regex));
            assertEquals(regex, Utility.convertRegexStringWithLocalName(name));
        }
        // A name with neither prefix comes back unchanged.
        assertEquals("other_1", Utility.convertRegexStringWithLocalName("other_1"));
    }

    @Test
    public void userHashIsMd5() {
        // The hash bytes, read as an unsigned number and printed as 32 hex digits, must equal the
        // MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                String.format("%032x", new BigInteger(1, Utility.convertUserHashIdStringToByteArray("abc"))));
        // Empty or null input gives null instead of a hash.
        assertNull(Utility.convertUserHashIdStringToByteArray(""));
        assertNull(Utility.convertUserHashIdStringToByteArray(null));
    }

    @Test
    public void devicesByLocalNameFromShippedList() {
        List<HashMap<String, String>> list = new IxdadexConfigManager(RuntimeEnvironment.getApplication()).getDeviceList();
        // The lookup goes by local name; the shipped list's entry for this name is the meter in
        // group 2.
        HashMap<String, String> meter = Utility.deviceModelDetails("IXDADEX_00020001", list);
        assertEquals("Glucose Meter", meter.get("deviceName"));
        assertEquals("2", meter.get("deviceGroupIDKey"));
        assertEquals("1", meter.get("deviceGroupIncludedGroupIDKey"));
        // An unknown model number or a null name gives an empty map, not null.
        assertTrue(Utility.deviceModelDetails("IXDADEX_00990001", list).isEmpty());
        assertTrue(Utility.deviceModelDetails(null, list).isEmpty());
        // The category id, 4, differs from the group key, 2, so the two values cannot be swapped
        // for each other.
        assertEquals(4, Utility.deviceCategoryId("IXDADEX_00020001", list));
        // The short lower-case prefix finds entries in the same list.
        assertEquals(1, Utility.deviceCategoryId("ixd_00010002", list));
        // An unknown or empty name gives 0.
        assertEquals(0, Utility.deviceCategoryId("ixd_00990001", list));
        assertEquals(0, Utility.deviceCategoryId("", list));
        // Allowed users come back as a list of ints: one user for the meter, two for the other
        // model.
        assertEquals(Collections.singletonList(1), Utility.returnEquipmentAllowedUsers("IXDADEX_00020001", list));
        assertEquals(Arrays.asList(1, 2), Utility.returnEquipmentAllowedUsers("IXD_00010002", list));
        assertTrue(Utility.returnEquipmentAllowedUsers(null, list).isEmpty());
        // A name without "_" and eight hex digits throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Utility.deviceCategoryId("meter", list));
    }

    @Test
    public void categoryFromIndexId() {
        // 0x0203 gives 2 but 0xF002 gives 5, so the mapping is not simply taking the high byte.
        assertEquals(2, Utility.getCategoryIdFromIndexId(0x0203));
        assertEquals(5, Utility.getCategoryIdFromIndexId(0xF002));
    }

    @Test
    public void audioLibraryMissingGivesFalse() {
        // Under Robolectric the library is absent, and the method reports false instead of
        // throwing.
        assertFalse(Utility.loadAudioLibrary());
    }
}
