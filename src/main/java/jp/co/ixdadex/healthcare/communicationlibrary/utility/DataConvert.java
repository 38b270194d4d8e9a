/*
 * Turns raw characteristic bytes into Java ints and back, reading the first two bytes of an array
 * in a byte order the caller names. byteToSFloat16 builds on byteToUint16 and splits the 16 bits
 * into the two signed SFloat fields.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

/**
 * Reads and writes the integer and float fields of Bluetooth characteristic values.
 */
public class DataConvert {
    public enum DataConvertByteOrder { BIG_ENDIAN, LITTLE_ENDIAN }

    /**
     * An IEEE 11073 16-bit SFLOAT: the value is mantissa * 10^exponent. The reserved values (NaN
     * 0x07FF, NRes 0x0800, +INFINITY 0x07FE, -INFINITY 0x0802) are not told apart: they come out
     * as their raw mantissa with exponent 0.
     */
    public static class SFloat {
        public int mantissa;
        public int exponent;
    }

    public static int byteToUint8(byte b) {
        // Masking undoes sign extension: byte -1 becomes 255.
        return b & 0xFF;
    }

    public static int byteToInt8(byte b) {
        // Widening keeps the sign: -1 stays -1.
        return b;
    }

    /** The first two bytes of data, in the given order, as 0 to 65535. */
    public static int byteToUint16(byte[] data, DataConvertByteOrder order) {
        // Arrays shorter than two bytes throw ArrayIndexOutOfBoundsException, and bytes past the
        // second are ignored; for {0x34, 0x12} little endian gives 0x1234 and big endian 0x3412.
        return order == DataConvertByteOrder.LITTLE_ENDIAN
                ? (data[0] & 0xFF) | (data[1] & 0xFF) << 8
                : (data[1] & 0xFF) | (data[0] & 0xFF) << 8;
    }

    /** The first two bytes of data, in the given order, as -32768 to 32767. */
    public static int byteToInt16(byte[] data, DataConvertByteOrder order) {
        // The short cast reads bit 15 as the sign: 0xFFFE becomes -2.
        return (short) byteToUint16(data, order);
    }

    /** The low 16 bits of value as two bytes in the given order. */
    public static byte[] uint16ToByte(int value, DataConvertByteOrder order) {
        // Bits above 16 are dropped, so 0x12345 is written as 0x2345.
        byte low = (byte) value;
        byte high = (byte) (value >> 8);
        return order == DataConvertByteOrder.LITTLE_ENDIAN ? new byte[]{low, high} : new byte[]{high, low};
    }

    /**
     * The 16 bits hold a 4-bit exponent (the top nibble) and a 12-bit mantissa, both two's
     * complement: 0xF064 is 100 * 10^-1.
     */
    public static SFloat byteToSFloat16(byte[] data, DataConvertByteOrder order) {
        int raw = byteToUint16(data, order);
        SFloat value = new SFloat();
        // Shifting the low 12 bits to the top of the int and back arithmetically sign-extends
        // them: for 0xF064 the mantissa is 0x064, 100, and 0xFFF gives -1.
        value.mantissa = (raw << 20) >> 20;
        // Bits 12 to 15 are moved to the top and shifted down by 28 with their sign kept: 0xF
        // gives -1.
        value.exponent = (raw << 16) >> 28;
        return value;
    }
}
