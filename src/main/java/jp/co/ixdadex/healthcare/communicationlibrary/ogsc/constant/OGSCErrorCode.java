/*
 * Turns an OGSC result code into an ErrorInfo that keeps the code and adds a fixed message; a code
 * with no fixed text still gets an ErrorInfo, with the number in its message.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant;

import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * The OGSC layer's result codes.
 */
public class OGSCErrorCode {
	/**
	 * 0 success, 1 missing or unreadable data or characteristic, 2 value out of range, 16 event
	 * not expected in the current state, 18 wrong command or malformed device data.
	 */
	public static ErrorInfo makeError(int code)
	{
		String message;
		switch (code) {
		case 0:
			message = "success";
			break;
		case 1:
			message = "data or characteristic not available";
			break;
		case 2:
			message = "value out of range";
			break;
		case 16:
			message = "event not expected in this state";
			break;
		case 18:
			message = "wrong command or data";
			break;
		default:
			// Any other code, negative ones included, keeps its number in the text, so 7 gives
			// "OGSC error 7"; the code itself is passed on unchanged.
			message = "OGSC error " + code;
			break;
		}
		// isSuccess() on the result is true only for code 0, since ErrorInfo decides success by
		// the code alone.
		return new ErrorInfo(code, message);
	}
}
