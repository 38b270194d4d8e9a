/*
 * An immutable pair of code and message: both fields are final and set only by the constructor,
 * and success is decided by the code alone, never by the message.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.utility;

/**
 * The result of a call: code 0 is success, any other code an error that the message describes.
 */
public class ErrorInfo {
    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
