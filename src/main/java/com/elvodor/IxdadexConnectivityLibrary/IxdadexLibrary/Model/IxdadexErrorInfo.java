/*
 * Carries the outcome of each manager operation to its listener as an immutable pair of an int
 * code and a message; SUCCESS 0 is the only success code.
 */
package com.elvodor.IxdadexConnectivityLibrary.IxdadexLibrary.Model;

/**
 * Result of a manager operation: a result code (0 is success) and a message.
 */
public class IxdadexErrorInfo {
    public static final int SUCCESS = 0;
    /** The scan found no peripheral matching the device filters. */
    public static final int NO_PERIPHERAL_FOUND = 1;
    /** The Bluetooth layer could not connect; the message is the layer's. */
    public static final int CONNECT_FAILED = 2;
    /** A command of the transfer failed; the message is the layer's. */
    public static final int TRANSFER_FAILED = 3;
    /** No peripheral is connected. */
    public static final int NOT_CONNECTED = 4;

    private final int resultCode;
    private final String messageInfo;

    /**
     * Any int is accepted; the manager tests getResultCode() == SUCCESS to decide whether a
     * connect goes on into a transfer.
     */
    public IxdadexErrorInfo(int resultCode, String messageInfo) {
        this.resultCode = resultCode;
        this.messageInfo = messageInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessageInfo() {
        return messageInfo;
    }
}
