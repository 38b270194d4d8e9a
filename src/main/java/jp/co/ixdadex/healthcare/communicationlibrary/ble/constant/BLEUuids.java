/*
 * Builds the standard 128-bit UUIDs from 16-bit assigned numbers and groups the ones for the
 * glucose service by kind.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ble.constant;

import java.util.UUID;

/**
 * Bluetooth SIG assigned numbers in the Bluetooth base UUID (0000xxxx-0000-1000-8000-00805f9b34fb).
 */
public class BLEUuids {
    private static UUID sig(int number) {
        // %08x pads the number to eight hex digits, so 0x2902 becomes
        // 00002902-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", number));
    }

    public static class Service {
        public static final UUID GLUCOSE = sig(0x1808);
    }

    public static class Characteristic {
        public static final UUID GLUCOSE_MEASUREMENT = sig(0x2A18);
        public static final UUID GLUCOSE_MEASUREMENT_CONTEXT = sig(0x2A34);
        public static final UUID GLUCOSE_FEATURE = sig(0x2A51);
        public static final UUID RECORD_ACCESS_CONTROL_POINT = sig(0x2A52);
    }

    public static class Descriptor {
        public static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = sig(0x2902);
    }
}
