package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.IxdadexUtility;

import android.os.Bundle;

import com.elvodor.IxdadexConnectivityLibrary.OHQ.utility.DebugLog;
import com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.LibraryManager.IxdadexConfigManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Utility class used for some common actions in the SDK.
 *
 */

public class Utility {
    private static final String TAG = DebugLog.getLogTag(IxdadexConfigManager.class);

    private static final int SHIFT_NUMBER_INDEXID_TO_CATEGORYID = 8;

    /**
     * Converts JSON String to Bundle object.
     *
     * @param jsonString Input JSON string object.
     * @return Bundle Bundle object.
     */
    @SuppressWarnings("unused")
    public static Bundle jsonStringToBundle(String jsonString) {
        JSONObject jsonObject = null;

        // Null or empty input returns null without any attempt to parse.
        if (jsonString != null && !jsonString.isEmpty()) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                // invalid JSON yields a null bundle
            }
            return jsonObjectToBundle(jsonObject);
        } else {
            return null;
        }
    }

    /**
     * Converts JSONObject object to Bundle object.
     *
     * @param jsonObject JSONObject input object.
     * @return Bundle Bundle Object.
     */
    @SuppressWarnings("unused")
    public static Bundle jsonObjectToBundle(JSONObject jsonObject) {
        Bundle bundle;
        if (jsonObject != null) {
            bundle = new Bundle();

            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // isNull is true both for JSONObject.NULL and for missing keys. Such keys are
                // stored as a null String so the key stays present in the bundle.
                if (jsonObject.isNull(key)) {
                    bundle.putString(key, null);
                } else {
                    // Any other value type, such as Double, matches no branch below and its key is
                    // left out of the bundle.
                    Object subObject = jsonObject.opt(key);
                    if (subObject instanceof JSONObject) {
                        Bundle mySubBundle = jsonObjectToBundle((JSONObject) subObject);
                        if (mySubBundle != null)
                            bundle.putBundle(key, mySubBundle);
                    } else if (subObject instanceof JSONArray) {
                        ArrayList<Bundle> mySubArrayBundle = jsonArrayToBundle((JSONArray) subObject);
                        if (mySubArrayBundle != null)
                            bundle.putParcelableArrayList(key, mySubArrayBundle);
                    } else if (subObject instanceof Boolean) {
                        bundle.putBoolean(key, (boolean) subObject);
                    } else if (subObject instanceof String) {
                        bundle.putString(key, (String) subObject);
                    } else if (subObject instanceof Integer) {
                        bundle.putInt(key, (int) subObject);
                    } else if (subObject instanceof Long) {
                        bundle.putLong(key, (long) subObject);
                    }
                }
            }
        } else {
            bundle = null;
        }

        return bundle;
    }

    /**
     * Converts JSONArray object to Bundle object.
     *
     * @param jsonArray JSONArray input object.
     * @return Bundle Bundle Object.
     */
    @SuppressWarnings("unused")
    public static ArrayList<Bundle> jsonArrayToBundle(final JSONArray jsonArray) {
        ArrayList<Bundle> bundleArray = null;
        Bundle myBundle;
        if (jsonArray != null) {
            bundleArray = new ArrayList<Bundle>();
            int arrLen = jsonArray.length();
            for (int i = 0; i < arrLen; i++) {

                // optJSONObject returns null for elements that are not objects. A null bundle is
                // added in their place, which keeps list indexes aligned with the array.
                myBundle = jsonObjectToBundle(jsonArray.optJSONObject(i));
                bundleArray.add(myBundle);
            }

        }
        return bundleArray;
    }

    /**
     * Converts Given Long based on Radix Value
     *
     * @param s     String To Be converter
     * @param radix Radix Value
     * @return long Converted Long
     * @throws NumberFormatException Throws NumberFormatException
     */
    public static long parseLong(String s, int radix)
            throws NumberFormatException {
        if (radix < Character.MIN_RADIX
                || radix > Character.MAX_RADIX) {
            throw new NumberFormatException("Invalid radix: " + radix);
        }
        boolean negative = false;
        int i = 0;
        // Null or empty input, and a lone "-" or "+", are rejected with NumberFormatException.
        if (s == null || s.isEmpty()) {
            throw invalidLong(s);
        } else {
            char firstChar = s.charAt(0);
            if (firstChar == '-') {
                negative = true;
                i++;
            } else if (firstChar == '+')
                i++;
        }
        if (i == s.length())
            throw invalidLong(s);
        return parse(s, i, radix, negative);
    }

    /**
     * Internal Use To Convert String TO Long
     *
     * @param s String To Convert
     * @return NumberFormatException Throws NumberFormatException
     */
    private static NumberFormatException invalidLong(String s) {
        throw new NumberFormatException("Invalid long: \"" + s + "\"");
    }

    /**
     * Used For Parsing
     *
     * @param s        String
     * @param i        i Value
     * @param radix    input Radix
     * @param negative Negative Operator
     * @return long Parsed Long
     */
    private static long parse(String s, int i, int radix, boolean negative) {
        // Digits are accumulated as a negative number so Long.MIN_VALUE, whose magnitude has no
        // positive long, can still be parsed. The sign is flipped only at the end.
        long max = Long.MIN_VALUE / radix;
        long result = 0, next;
        int digit, len = s.length();
        while (i < len) {
            digit = Character.digit(s.charAt(i++), radix);
            if (digit == -1)
                throw invalidLong(s);
            // If result is already below MIN_VALUE / radix, multiplying by radix would overflow,
            // so the input is rejected before that happens.
            if (max > result)
                throw invalidLong(s);
            next = result * radix - digit;
            // Subtracting the digit can still pass MIN_VALUE. A wrap shows up as next becoming
            // greater than result.
            if (next > result)
                throw invalidLong(s);
            result = next;
        }
        // A positive input must still fit after negation. In radix 10, "9223372036854775808"
        // accumulates to MIN_VALUE, negates to itself, stays negative and is rejected.
        // "-9223372036854775808" is accepted.
        if (!negative) {
            result = -result;
            if (result < 0)
                throw invalidLong(s);
        }
        return result;
    }

    /**
     * Converts given String to int
     *
     * @param s String To Convert
     * @return int Converted int
     */
    public static int parseInt(String s) {
        // -1 is both the failure value and a valid result, so the text "-1" cannot be told apart
        // from bad input. The long is narrowed to int, keeping only its low 32 bits.
        int retVal = -1;
        try {
            retVal = (int) Long.parseLong(s, 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * convert string to int using NumberFormat
     *
     * @param s string source
     * @return Number
     */
    public static Number convertToInt(String s) {
        Number retVal = -1;

        try {
            // This uses the default locale, so separators follow the device. Parsing stops at the
            // first unusable character, so "12abc" gives 12, and text with a fraction can yield a
            // Double.
            NumberFormat format = NumberFormat.getInstance();
            retVal = format.parse(s);
        }
        catch(NumberFormatException n) {
            n.printStackTrace();
        }
        catch(ParseException p) {
            p.printStackTrace();
        }
        return retVal;
    }

    /**
     * Converts given String to long
     *
     * @param s String To Convert
     * @return long Converted long
     */
    public static long parseLong(String s) {
        // Returns -1 on null or non-numeric input, the same as for the text "-1".
        long retVal = -1;
        try {
            retVal = Long.parseLong(s, 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Converts given String to int based on Hex.
     *
     * @param s String To Convert
     * @return int Converted int
     */
    public static int parseIntHex(String s) {
        Pattern regex = Pattern.compile("^0x");
        Matcher m = regex.matcher(s);
        String hexString = m.replaceAll("");

        int retVal = -1;
        try {
            // Parsing as a long and then narrowing keeps the full 32-bit pattern, so "0xFFFFFFFF"
            // gives -1 and "0x80000000" gives Integer.MIN_VALUE. Only a lowercase "0x" at the very
            // start is stripped, and a failure also returns -1.
            retVal = (int) Long.parseLong(hexString, 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Converts a long value to hex value
     *
     * @param value long value
     * @param size  value size
     * @return String Hex String
     */
    public static String toHexString(long value, int size) {
        StringBuilder retVal = new StringBuilder("0x");
        String hexString = Long.toHexString(value);
        // Longer values are never truncated to size. For example, (26, 4) gives "0x001a", and a
        // negative value prints all 16 two's-complement digits.
        int restZero = size - hexString.length();

        if (0 < restZero) {
            for (int i = 0; i < restZero; i++) {
                retVal.append("0");
            }
        }
        retVal.append(hexString);
        return retVal.toString();
    }

    /**
     * @return String Returns Time Zone
     */
    public static String getTimeZone() {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // Returns the ID of the device's current default zone, not an offset.
        return tz.getID();
    }

    public static String convertRegexStringWithLocalName(String localName)
    {
        String convertedNm = localName;
        // Only the first matching prefix is replaced, so this check order decides the result when
        // one prefix also begins another. replaceFirst treats the constant as a regular
        // expression.
        if(localName.startsWith(LibraryConstants.SCAN_NAME_LOWER)) {
            convertedNm = convertedNm.replaceFirst(LibraryConstants.SCAN_NAME_LOWER, LibraryConstants.SCAN_NAME_REPLACE);
        }else if(localName.startsWith(LibraryConstants.SCAN_NAME_UPPER)){
            convertedNm = convertedNm.replaceFirst(LibraryConstants.SCAN_NAME_UPPER, LibraryConstants.SCAN_NAME_REPLACE);
        }else if(localName.startsWith(LibraryConstants.SCAN_NAME_FULL_LOWER)) {
            convertedNm = convertedNm.replaceFirst(LibraryConstants.SCAN_NAME_FULL_LOWER, LibraryConstants.SCAN_NAME_REPLACE);
        }else if(localName.startsWith(LibraryConstants.SCAN_NAME_FULL_UPPER)) {
            convertedNm = convertedNm.replaceFirst(LibraryConstants.SCAN_NAME_FULL_UPPER, LibraryConstants.SCAN_NAME_REPLACE);
        }
        return convertedNm;
    }

    /**
     * @param userHashId User HashID
     * @return Byte Array Converted Valued
     */
    public static byte[] convertUserHashIdStringToByteArray(String userHashId) {
        // A null or empty ID returns null instead of a digest.
        if (userHashId == null || userHashId.length() == 0) {
            return null;
        }

        MessageDigest hashEngine = null;
        try {
            // MD5(userHashId)
            hashEngine = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the 16-byte MD5 of a non-ASCII ID
            // depends on that charset.
            hashEngine.update(userHashId.getBytes());
            byte[] hashValue = hashEngine.digest();
            return hashValue;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get device model details from model prefix number
     *
     * @return HashMap details of Model Name and Data Bits Format
     */
    public static HashMap<String, String> deviceModelDetails(String localName, List<HashMap<String, String>> mAbstractDeviceList) {
        String deviceNumberAsString;
        int deviceGroupID;
        int deviceGroupIncludedGroupID;

        HashMap<String, String> model = new HashMap<String, String>();
        if (localName == null)
            return model;

        if (localName.length() == 0)
            return model;

        // localName must contain an underscore followed by at least eight hex digits. The first
        // four digits give the group ID and the next four give the included group ID, so
        // "X_00020005" yields 2 and 5. Any other shape throws an index exception.
        deviceNumberAsString = localName.split("_")[1];
        deviceGroupID = Integer.decode("0x" + deviceNumberAsString.substring(0, 4));
        deviceGroupIncludedGroupID = Integer.decode("0x" + deviceNumberAsString.substring(4, 8));

        // List entries hold both IDs as decimal strings. The first entry matching both wins, and
        // that same map instance is returned, not a copy.
        for (HashMap<String, String> deviceDetailsMap : mAbstractDeviceList) {
            if (Integer.parseInt(deviceDetailsMap.get("deviceGroupIDKey")) == deviceGroupID) {
                if (Integer.parseInt(deviceDetailsMap.get("deviceGroupIncludedGroupIDKey")) == deviceGroupIncludedGroupID) {
                    model = deviceDetailsMap;
                    break;
                }
            }
        }
        return model;
    }

    /**
     * get the details for category id
     *
     * @param localName Device local name
     * @return Returns CategoryId for the given localName
     */
    public static int deviceCategoryId(String localName, List<HashMap<String, String>> mAbstractDeviceList) {
        // Returns 0 for a null, empty or unmatched name. The category is read as a decimal string.
        if (localName == null)
            return 0;

        if (localName.length() == 0)
            return 0;

        String deviceNumberAsString;
        int deviceGroupID;
        int deviceGroupIncludedGroupID;

        deviceNumberAsString = localName.split("_")[1];
        deviceGroupID = Integer.decode("0x" + deviceNumberAsString.substring(0, 4));
        deviceGroupIncludedGroupID = Integer.decode("0x" + deviceNumberAsString.substring(4, 8));

        for (HashMap<String, String> deviceDetailsMap : mAbstractDeviceList) {
            if (Integer.parseInt(deviceDetailsMap.get("deviceGroupIDKey")) == deviceGroupID) {
                if (Integer.parseInt(deviceDetailsMap.get("deviceGroupIncludedGroupIDKey")) == deviceGroupIncludedGroupID) {
                    return Integer.parseInt(deviceDetailsMap.get("category"));
                }
            }
        }
        return 0;
    }

    /**
     * get the allowed user ids for the matching device
     *
     * @param localName Device local name
     * @return Array List of allowed users
     */
    public static ArrayList<Integer> returnEquipmentAllowedUsers(String localName, List<HashMap<String, String>> mAbstractDeviceList) {
        ArrayList<Integer> allowedUsersArray = new ArrayList<Integer>();
        if (localName == null)
            return allowedUsersArray;

        String deviceNumberAsString;
        int deviceGroupID;
        int deviceGroupIncludedGroupID;

        deviceNumberAsString = localName.split("_")[1];
        deviceGroupID = Integer.decode("0x" + deviceNumberAsString.substring(0, 4));
        deviceGroupIncludedGroupID = Integer.decode("0x" + deviceNumberAsString.substring(4, 8));
        for (HashMap<String, String> deviceDetailsMap : mAbstractDeviceList) {
            if (Integer.parseInt(deviceDetailsMap.get("deviceGroupIDKey")) == deviceGroupID) {
                if (Integer.parseInt(deviceDetailsMap.get("deviceGroupIncludedGroupIDKey")) == deviceGroupIncludedGroupID) {
                    // There is no break here, so every entry matching both IDs appends its own run
                    // 1..noOfUsers. A value of "4" gives [1, 2, 3, 4], and "0" adds nothing.
                    for (int i = 1; i <= Integer.parseInt(deviceDetailsMap.get("noOfUsers")); i++) {
                        allowedUsersArray.add(i);
                    }
                }
            }
        }
        return allowedUsersArray;
    }

    public static boolean loadAudioLibrary() {
        boolean retVal;
        try {
            // The platform maps this name to libsoniccommunicationlibrary.so in the app's native
            // library path.
            System.loadLibrary("soniccommunicationlibrary");
            retVal = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            DebugLog.v(TAG, "WARNING: Could not load library");
            retVal = false;
        }
        return retVal;
    }

    /**
     * Returns the category ID for specific @param indexId
     *
     * @param indexId Given index ID to be calculated
     * @return Calculated Category ID for specific index ID
     */
    public static int getCategoryIdFromIndexId(int indexId) {
        if (indexId == 61442) {
            // Index ID 0xF002 is a special case mapped to category 5
            return 5;
        } else {
            // The category sits in the high byte of the index ID, so 0x0203 gives 2. Under this
            // rule 0xF002 would give 0xF0, which is why it is handled above.
            return indexId >> SHIFT_NUMBER_INDEXID_TO_CATEGORYID;
        }
    }
}
