/*
 * Checks DataConvert's 16-bit SFLOAT split and its 8- and 16-bit integer conversions against byte
 * pairs built by hand, in both byte orders, so each expected value can be traced from the hex
 * bytes.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert.DataConvertByteOrder;

public class DataConvertTest {
    /**
     * Decodes data with byteToSFloat16 and checks both fields of the returned SFloat, so each case
     * states its mantissa and exponent as plain ints.
     */
    private static void assertSFloat(int mantissa, int exponent, byte[] data, DataConvertByteOrder order) {
        DataConvert.SFloat value = DataConvert.byteToSFloat16(data, order);
        assertEquals(mantissa, value.mantissa);
        assertEquals(exponent, value.exponent);
    }

    @Test
    public void sfloatSplitsSignedExponentAndMantissa() {
        // Little-endian 0x64,0xF0 is the word 0xF064: the top nibble 0xF read as signed gives
        // exponent -1, and the low twelve bits 0x064 give mantissa 100; the next case stores the
        // same word big-endian.
        assertSFloat(100, -1, new byte[]{0x64, (byte) 0xF0}, DataConvertByteOrder.LITTLE_ENDIAN);
        assertSFloat(100, -1, new byte[]{(byte) 0xF0, 0x64}, DataConvertByteOrder.BIG_ENDIAN);
        assertSFloat(98, -5, new byte[]{0x62, (byte) 0xB0}, DataConvertByteOrder.LITTLE_ENDIAN);
        // The word 0x7FFF has a positive exponent nibble 7, while its mantissa 0xFFF sign-extends
        // from 12 bits to -1.
        assertSFloat(-1, 7, new byte[]{(byte) 0xFF, 0x7F}, DataConvertByteOrder.LITTLE_ENDIAN);
        assertSFloat(2047, 0, new byte[]{(byte) 0xFF, 0x07}, DataConvertByteOrder.LITTLE_ENDIAN); // NaN, raw
        // The word 0x8800 reaches both lower bounds: nibble 8 gives exponent -8 and mantissa 0x800
        // gives -2048.
        assertSFloat(-2048, -8, new byte[]{0x00, (byte) 0x88}, DataConvertByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void integersFollowTheByteOrderAndSign() {
        byte[] bytes = {0x34, (byte) 0xF2};
        assertEquals(0xF234, DataConvert.byteToUint16(bytes, DataConvertByteOrder.LITTLE_ENDIAN));
        assertEquals(0x34F2, DataConvert.byteToUint16(bytes, DataConvertByteOrder.BIG_ENDIAN));
        // Little-endian the bytes form 0xF234, whose top bit is set, so the signed read is 62004 -
        // 65536 = -3532; big-endian 0x34F2 is positive and reads the same either way.
        assertEquals(0xF234 - 0x10000, DataConvert.byteToInt16(bytes, DataConvertByteOrder.LITTLE_ENDIAN));
        assertEquals(0x34F2, DataConvert.byteToInt16(bytes, DataConvertByteOrder.BIG_ENDIAN));
        assertArrayEquals(bytes, DataConvert.uint16ToByte(0xF234, DataConvertByteOrder.LITTLE_ENDIAN));
        assertArrayEquals(new byte[]{(byte) 0xF2, 0x34}, DataConvert.uint16ToByte(0xF234, DataConvertByteOrder.BIG_ENDIAN));
        // 0xF2 is 242 unsigned and 242 - 256 = -14 signed.
        assertEquals(0xF2, DataConvert.byteToUint8((byte) 0xF2));
        assertEquals(-14, DataConvert.byteToInt8((byte) 0xF2));
    }
}
