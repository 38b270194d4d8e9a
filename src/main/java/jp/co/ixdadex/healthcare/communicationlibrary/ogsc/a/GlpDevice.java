/*
 * Drives a blood glucose meter over BLE through two state machines: settingState for the
 * device-setting command and vitalDataState for reading stored records. Each start method picks
 * the first state, and the constructor registers this object as observer of both state objects, so
 * update can issue the BLE operation that matches each new state: a notification registration, a
 * record-access write or a feature read. Characteristic values come back through
 * onCharacteristicValue as GLP_CHANGE_* events carrying the raw bytes under "data". The
 * handle*Event methods check those events against the current state, parse them, and then either
 * move to the next state or dispatch a follow-up event. Record counts, sequence numbers and
 * half-received records live in shared public fields that reset returns to -1, false, 0 or empty
 * bundles. Failed count, feature and RACP replies and failed BLE calls store lastError and
 * dispatch CONNECT_CANCEL, while events that do not fit the current state return error 16.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Observable;

import jp.co.ixdadex.healthcare.communicationlibrary.ble.BLECharacteristic;
import jp.co.ixdadex.healthcare.communicationlibrary.ble.constant.BLEUuids;
import jp.co.ixdadex.healthcare.communicationlibrary.ogsc.constant.OGSCErrorCode;
import jp.co.ixdadex.healthcare.communicationlibrary.ohq.OHQDevice;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DataConvert;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.DebugLog;
import jp.co.ixdadex.healthcare.communicationlibrary.utility.ErrorInfo;

/**
 * <pre>
 * OGSCに通信で接続する、血糖値測定機器を扱うクラス
 * </pre>
 */
public class GlpDevice extends OgscDevice {

	/**
	 * 機器の設定で使用する状態を表す列挙型
	 */
	public enum DeviceSettingState implements Parcelable {
		/** 初期状態 */
		NONE,
		/** measurement Notifyの登録処理状態 */
		SETTING_NOTIFICATION_OF_MESUREMENT,
		/** measurement context Notifyの登録処理状態 */
		SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT,
		/** RACP　Indicateの登録処理状態 */
		SETTING_NOTIFICATION_OF_RACP,
		/** 保存データ数の確認処理状態 */
		CHECKING_STORED_RECORD_NUM;
		
		/**
		 * The enum travels in a Parcel as its ordinal only, and createFromParcel maps it back
		 * through values(). The order of the constants above is therefore part of the parcelled
		 * form: reordering or inserting one changes what an already written value decodes to.
		 */
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			out.writeInt(this.ordinal());
		}

		public static final Parcelable.Creator<DeviceSettingState> CREATOR
			= new Parcelable.Creator<DeviceSettingState>() {
				
				@Override
				public DeviceSettingState createFromParcel(Parcel in)
				{
					// An int outside 0 to values().length - 1 makes this array index throw
					// ArrayIndexOutOfBoundsException.
					return DeviceSettingState.values()[in.readInt()];
				}
				
				@Override
				public DeviceSettingState[] newArray(int size)
				{
					return new DeviceSettingState[size];
				}
			};
	}

	/**
	 * バイタルデータの取得で使用する状態を表す列挙型
	 */
	public enum VitalDataState implements Parcelable {
		/** 初期状態 */
		NONE,
		/** measurement Notifyの登録処理状態 */
		SETTING_NOTIFICATION_OF_MESUREMENT,
		/** measurement context Notifyの登録処理状態 */
		SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT,
		/** RACP　Indicateの登録処理状態 */
		SETTING_NOTIFICATION_OF_RACP,
		/** 機器に保存されているデータの数の確認処理状態 */
		CHECKING_STORED_RECORD_NUM,
		/** 未送信の機器に保存されているデータの数の確認処理状態 */
		CHECKING_UNSEND_STORED_RECORD_NUM,
		/** 機能の確認処理状態 */
		CHECKING_FEATURE,
		/** 機器に保存されているデータの取得処理状態 */
		READING_STORED_RECORD;
		
		/**
		 * Same ordinal-based parcelling as DeviceSettingState, so these constants must keep their
		 * order for written values to read back as the same state.
		 */
		@Override
		public int describeContents()
		{
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			out.writeInt(this.ordinal());
		}

		public static final Parcelable.Creator<VitalDataState> CREATOR
			= new Parcelable.Creator<VitalDataState>() {
				
				@Override
				public VitalDataState createFromParcel(Parcel in)
				{
					return VitalDataState.values()[in.readInt()];
				}
				
				@Override
				public VitalDataState[] newArray(int size)
				{
					return new VitalDataState[size];
				}
			};
	}

	/**
	 * 機器の設定処理の状態を保持するオブジェクト
	 */
	public ObservableState<DeviceSettingState> settingState = new ObservableState<>(DeviceSettingState.NONE);
	/**
	 * バイタルデータ取得の状態を保持するオブジェクト
	 */
	public ObservableState<VitalDataState> vitalDataState = new ObservableState<>(VitalDataState.NONE);

	// service UUID
	public static final String GLUCOSE_SERVICE_UUID =
			BLEUuids.Service.GLUCOSE.toString();

	// characteristic UUID
	public static final String GLUCOSE_MEASUREMENT_UUID =
			BLEUuids.Characteristic.GLUCOSE_MEASUREMENT.toString();
	/**
	 * These UUID strings are looked up inside GLUCOSE_SERVICE_UUID by findCharacteristic, and
	 * onCharacteristicValue matches incoming characteristics against them ignoring case.
	 */
	public static final String GLUCOSE_MEASUREMENT_CONTEXT_UUID =
			BLEUuids.Characteristic.GLUCOSE_MEASUREMENT_CONTEXT.toString();
	public static final String GLUCOSE_FEATURE_UUID =
			BLEUuids.Characteristic.GLUCOSE_FEATURE.toString();
	public static final String RACP_UUID =
			BLEUuids.Characteristic.RECORD_ACCESS_CONTROL_POINT.toString();



	// 保存データ数確認時にレコード数を保持
	public int recordCount = -1;
	// 取得開始レコードのシーケンス
	public int startSequenceNo = -1;
	// 取得が完了したレコード数
	public int receivedCount = -1;
	// 取得要求したシーケンス
	public int requestedSequenceNo = -1;
	// 最初に受信したシーケンス
	public int firstSeq = -1;
	// 受信したシーケンス内の最大値
	public int lastReceivedSeq = -1;
	// 次の取得先頭のシーケンス内
	public int nextSeqNo = -1;

	// Notify/Indicateの登録が完了しているかを保持
	public boolean countMode = false;

	// 機能を保持
	public int feature = 0;
	
	// バイタル 中間データを保持
	public Bundle measurementData = null;
	/**
	 * Both bundles hold raw measurement and context bytes keyed by the decimal sequence number,
	 * for example "12". completeRecord removes a key from both once the pair is complete, and
	 * reset replaces both with empty bundles.
	 */
	public Bundle contextData = null;

	/**
	 * 機器設定のsetDeviceSettingで起動された際に呼び出される設定処理の開始メソッド.
	 */
	@Override
	public ErrorInfo startDeviceSetting()
	{
		// Only the GET_DEVICE_SETTING command is accepted; any other current command returns error
		// 18 and leaves settingState untouched.
		ErrorInfo ret = OGSCErrorCode.makeError(0);

		if (currentCommand() == DeviceCommand.GET_DEVICE_SETTING) {
			// Once countMode is true, the three notification registrations are skipped and the
			// setting command starts straight at the record-count query.
			if (countMode) {
				settingState.setState(DeviceSettingState.CHECKING_STORED_RECORD_NUM);
			} else {
				settingState.setState(DeviceSettingState.SETTING_NOTIFICATION_OF_MESUREMENT);
			}
		} else {
			ret = OGSCErrorCode.makeError(18);
		}
		return ret;
	}

	/**
	 * 機器依存の設定処理の状態を変化させたイベントを処理するメソッド.
	 * 
	 * @param event DeviceEvent
	 * @param params Bundle
	 * @return コマンド応答時の戻り値を返す
	 */
	@Override
	public ErrorInfo handleSettingEvent(DeviceEvent event, Bundle params)
	{
		// Returns error 16 for an event the current state does not expect. Otherwise it returns
		// code 0, even when a count failure has been reported through lastError and
		// CONNECT_CANCEL.
		ErrorInfo ret = OGSCErrorCode.makeError(0);
		DeviceSettingState currentState;
		DeviceSettingState nextState;

		/** 機器の設定状態を取得 **/
		synchronized (settingState) {
			// The state is copied under the state object's lock and the switch works on that copy,
			// so a change made after this point is not seen in this call.
			currentState = settingState.state;
		}

		/** 機器の設定状態で処理の場合分け **/
		switch (currentState) {
		case SETTING_NOTIFICATION_OF_MESUREMENT:	/** measurement Notifyの登録処理状態 **/
			// NOTIFICATION_REGISTERED moves to the next registration step; RETRY_SAME_STEP keeps
			// the current step.
			if (event == DeviceEvent.NOTIFICATION_REGISTERED) {
				nextState = DeviceSettingState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT;
			} else if (event == DeviceEvent.RETRY_SAME_STEP) {
				nextState = DeviceSettingState.SETTING_NOTIFICATION_OF_MESUREMENT;
			} else {
				/** 状態遷移処理で想定していないイベント発生でエラー **/
				return OGSCErrorCode.makeError(16);
			}
			break;

		case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:	/** measurement context Notifyの登録処理状態 **/
			if (event == DeviceEvent.NOTIFICATION_REGISTERED) {
				nextState = DeviceSettingState.SETTING_NOTIFICATION_OF_RACP;
			} else if (event == DeviceEvent.RETRY_SAME_STEP) {
				nextState = DeviceSettingState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT;
			} else {
				/** 状態遷移処理で想定していないイベント発生でエラー **/
				return OGSCErrorCode.makeError(16);
			}
			break;

		case SETTING_NOTIFICATION_OF_RACP:					/** RACP　Indicateの登録処理状態 **/
			if (event == DeviceEvent.NOTIFICATION_REGISTERED) {
				// countMode is set only after the last registration succeeds, so a later start of
				// either command skips the registrations.
				countMode = true;
				nextState = DeviceSettingState.CHECKING_STORED_RECORD_NUM;
			} else if (event == DeviceEvent.RETRY_SAME_STEP) {
				nextState = DeviceSettingState.SETTING_NOTIFICATION_OF_RACP;
			} else {
				/** 状態遷移処理で想定していないイベント発生でエラー **/
				return OGSCErrorCode.makeError(16);
			}
			break;

		case CHECKING_STORED_RECORD_NUM:					/** 保存データ数の確認処理状態 **/
			// In the count-check state only GLP_CHANGE_RACP is accepted. Success ends the setting
			// command with GET_DEVICE_SETTING_OK and leaves the state unchanged.
			if (event == DeviceEvent.GLP_CHANGE_RACP) {
				// handleRecordCount parses the count reply into recordCount and sends the
				// follow-up request. The state stays CHECKING_STORED_RECORD_NUM, so a second count
				// reply would be handled the same way.
				ErrorInfo countRet = handleRecordCount(params);
				if (countRet.isSuccess()) {
					// 設定処理が正常に終了したのでGET_DEVICE_SETTING_OKイベント発生
					dispatchEvent(DeviceEvent.GET_DEVICE_SETTING_OK, null);
					return ret;
				}
				// lastError is written and CONNECT_CANCEL dispatched under the device lock, the
				// same pattern every failure path in this class uses.
				synchronized (this) {
					lastError = countRet;

					/** レコード数取得エラーでフレームワークにCONNECT_CANCELイベントを発生させ、  **/
					/** OGSC層のdisconnect、disconnectOKイベントを発生させる.  **/
					dispatchEvent(DeviceEvent.CONNECT_CANCEL, null);
					return ret;
				}
			}
			/** 状態遷移処理で想定していないイベント発生でエラー **/
			return OGSCErrorCode.makeError(16);

		default:
			// NONE also ends here, so setting events that arrive before startDeviceSetting return
			// error 16.
			DebugLog.e("[OGSC]", "OGSCGlpDevice", DebugLog.eLogKind.M, "unknown state");

			/** 状態遷移処理で想定していに不明な状態が取得されたのでエラー **/
			return OGSCErrorCode.makeError(16);
		}

		/** 遷移状態を更新 **/
		settingState.setState(nextState);

		return ret;
	}

	/**
	 * 機器のバイタルデータ取得で起動された際に呼び出されるバイタルデータ取得開始メソッド.
	 */
	@Override
	public ErrorInfo startVitalDataGet()
	{
		// Only GET_VITAL_DATA is accepted. With countMode already true, the registrations and the
		// total-count query are skipped and the flow starts at the unsent-record count, so
		// recordCount keeps the value from the earlier count.
		ErrorInfo ret = OGSCErrorCode.makeError(0);

		if (currentCommand() == DeviceCommand.GET_VITAL_DATA) {
			if (countMode) {
				vitalDataState.setState(VitalDataState.CHECKING_UNSEND_STORED_RECORD_NUM);
			} else {
				vitalDataState.setState(VitalDataState.SETTING_NOTIFICATION_OF_MESUREMENT);
			}
		} else {
			ret = OGSCErrorCode.makeError(18);
		}
		return ret;
	}

	/**
	 * 機器依存のバイタルデータ取得処理の状態を変化させたイベントを処理するメソッド.
	 * 
	 * @param event DeviceEvent
	 * @param params Bundle
	 * @return コマンド応答時の戻り値
	 */
	@Override
	public ErrorInfo handleVitalDataEvent(DeviceEvent event, Bundle params)
	{
		// confirmSeq stays 0 unless the RACP reply branch finds a non-negative next sequence; it
		// is the value passed to sendRequest there.
		int confirmSeq = 0;
		ErrorInfo ret = OGSCErrorCode.makeError(0);
		VitalDataState currentState;
		VitalDataState nextState;
		DeviceEvent nextEvent;

		/** 機器のバイタルデータ取得状態を取得 **/
		synchronized (vitalDataState) {
			currentState = vitalDataState.state;
		}

		/** 機器のバイタルデータ取得状態で処理の場合分け **/
		switch (currentState) {
		case SETTING_NOTIFICATION_OF_MESUREMENT:	/** measurement Notifyの登録処理状態 **/
			if (event == DeviceEvent.NOTIFICATION_REGISTERED) {
				nextState = VitalDataState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT;
			} else if (event == DeviceEvent.RETRY_SAME_STEP) {
				nextState = VitalDataState.SETTING_NOTIFICATION_OF_MESUREMENT;
			} else {
				/** 状態遷移処理で想定していないイベント発生でエラー **/
				return OGSCErrorCode.makeError(16);
			}
			break;

		case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:	/** measurement context Notifyの登録処理状態 **/
			if (event == DeviceEvent.NOTIFICATION_REGISTERED) {
				nextState = VitalDataState.SETTING_NOTIFICATION_OF_RACP;
			} else if (event == DeviceEvent.RETRY_SAME_STEP) {
				nextState = VitalDataState.SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT;
			} else {
				/** 状態遷移処理で想定していないイベント発生でエラー **/
				return OGSCErrorCode.makeError(16);
			}
			break;

		case SETTING_NOTIFICATION_OF_RACP:					/** RACP　Indicateの登録処理状態 **/
			if (event == DeviceEvent.NOTIFICATION_REGISTERED) {
				// Same registration chain as the setting flow. Here, reaching
				// CHECKING_STORED_RECORD_NUM makes update send the count query with sequence 0.
				countMode = true;
				nextState = VitalDataState.CHECKING_STORED_RECORD_NUM;
			} else if (event == DeviceEvent.RETRY_SAME_STEP) {
				nextState = VitalDataState.SETTING_NOTIFICATION_OF_RACP;
			} else {
				/** 状態遷移処理で想定していないイベント発生でエラー **/
				return OGSCErrorCode.makeError(16);
			}
			break;

		case CHECKING_STORED_RECORD_NUM:					/** 機器に保存されているデータ数の確認処理状態 **/
			// GLP_CHECK_STORED_RECORD_NUM_OK moves on to the unsent-record count; GLP_CHANGE_RACP
			// carries the RACP reply to the count of all records.
			if (event == DeviceEvent.GLP_CHECK_STORED_RECORD_NUM_OK) {
				// GLP_CHECK_STORED_RECORD_NUM_OK is dispatched by this same state after a good
				// count reply, so the state advances one dispatch later through the shared
				// setState below.
				nextState = VitalDataState.CHECKING_UNSEND_STORED_RECORD_NUM;
				break;
			}
			if (event == DeviceEvent.GLP_CHANGE_RACP) {
				ErrorInfo countRet = handleRecordCount(params);
				if (countRet.isSuccess()) {
					dispatchEvent(DeviceEvent.GLP_CHECK_STORED_RECORD_NUM_OK, null);
					return ret;
				}
				synchronized (this) {
					lastError = countRet;

					/** レコード数取得エラーでフレームワークにCONNECT_CANCELイベントを発生させ、  **/
					/** OGSC層のdisconnect、disconnectOKイベントを発生させる.  **/
					dispatchEvent(DeviceEvent.CONNECT_CANCEL, null);
					return ret;
				}
			}
			/** 状態遷移処理で想定していないイベント発生でエラー **/
			return OGSCErrorCode.makeError(16);

		case CHECKING_UNSEND_STORED_RECORD_NUM: {					/** 未送信の機器に保存されているデータの数の確認処理状態 **/
			// GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK sets the next state directly and returns,
			// bypassing the shared setState at the end of the switch.
			if (event == DeviceEvent.GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK) {
				vitalDataState.setState(VitalDataState.CHECKING_FEATURE);
				return ret;
			}
			if (event != DeviceEvent.GLP_CHANGE_RACP) {
				/** 状態遷移処理で想定していないイベント発生でエラー **/
				return OGSCErrorCode.makeError(16);
			}
			nextEvent = DeviceEvent.GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK;

			byte[] countReply = params.getByteArray("data");

			ErrorInfo parseRet = OGSCErrorCode.makeError(0);
			if (countReply != null) {
				try {
					// The reply must be exactly four bytes with first byte 5, the same shape
					// handleRecordCount accepts; bytes 2 and 3 hold the count as a little-endian
					// 16-bit value.
					if ((countReply.length == 4) && (countReply[0] == 5)) {
						int data = DataConvert.byteToUint16(Arrays.copyOfRange(countReply, 2, 4),
								DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
						// A count in 1..recordCount sets startSequenceNo, minus one when the query
						// started at requestedSequenceNo - 1 (requestedSequenceNo >= 1). Example:
						// recordCount 10, requestedSequenceNo 4, count 8 gives startSequenceNo 7.
						// A count of 0, or one above recordCount such as 12, gives startSequenceNo
						// 10 and requestedSequenceNo 0, so READING_STORED_RECORD later writes the
						// two-byte request.
						if (data != 0 && data <= recordCount) {
							startSequenceNo = ((requestedSequenceNo >= 1) ? (data - 1) : data);
						} else {
							startSequenceNo = recordCount;
							requestedSequenceNo = 0;
						}
					}
					else{
						DebugLog.e("[OGSC]", "OGSCGlpDevice", DebugLog.eLogKind.M, "data error ", countReply);
						parseRet = OGSCErrorCode.makeError(18);
					}
				} catch (Exception e) {
					// Any exception from the conversion is logged and turned into error 1.
					ErrorLogger.logException("OGSCGlpDevice", DebugLog.eLogKind.M, e, e.getMessage());
					parseRet = OGSCErrorCode.makeError(1);
				}
			} else {
				DebugLog.e("[OGSC]", "OGSCGlpDevice", DebugLog.eLogKind.M, "data null");
				parseRet = OGSCErrorCode.makeError(1);
			}

			if (parseRet.isSuccess()) {
				/** レコード数変換の結果OKであればGLP_CHECK_UNSEND_STORED_RECORD_NUM_OKイベント発行 **/
				dispatchEvent(nextEvent, null);
				return ret;
			}
			synchronized (this) {
				lastError = parseRet;

				/** レコード数取得エラーでフレームワークにCONNECT_CANCELイベントを発生させ、  **/
				/** OGSC層のdisconnect、disconnectOKイベントを発生させる.  **/
				dispatchEvent(DeviceEvent.CONNECT_CANCEL, null);
				return ret;
			}
		}

		case CHECKING_FEATURE: {						/** 機能の確認状態 **/
			// GLP_CHECK_FEATURE_OK, dispatched below after a good feature value, moves straight to
			// READING_STORED_RECORD, whose update writes the record request.
			if (event == DeviceEvent.GLP_CHECK_FEATURE_OK) {
				vitalDataState.setState(VitalDataState.READING_STORED_RECORD);
				return ret;
			}
			if (event != DeviceEvent.GLP_CHANGE_FEATURE) {
				/** 状態遷移処理で想定していないイベント発生でエラー **/
				return OGSCErrorCode.makeError(16);
			}
			nextEvent = DeviceEvent.GLP_CHECK_FEATURE_OK;

			byte[] featureValue = params.getByteArray("data");

			ErrorInfo parseRet = OGSCErrorCode.makeError(0);
			// The feature value must be exactly two bytes, read little-endian. parseMeasurement
			// later tests bit 0x0020 of it before reporting the status field.
			if ((featureValue != null) && (featureValue.length == 2)) {
				/** 機能保持 **/
				feature = DataConvert.byteToUint16(featureValue,
						DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
			} else {
				DebugLog.e("[OGSC]", "OGSCGlpDevice", DebugLog.eLogKind.M, "data error");
				parseRet = OGSCErrorCode.makeError(1);
			}

			if (parseRet.isSuccess()) {
				/** 機能の変換の結果OKであればGLP_CHECK_FEATURE_OKイベント発行 **/
				dispatchEvent(nextEvent, null);
				return ret;
			}
			synchronized (this) {
				lastError = parseRet;

				/** 機能の変換エラーでフレームワークにCONNECT_CANCELイベントを発生させ、  **/
				/** OGSC層のdisconnect、disconnectOKイベントを発生させる.  **/
				dispatchEvent(DeviceEvent.CONNECT_CANCEL, null);
				return ret;
			}
		}

		case READING_STORED_RECORD: {						/** 機器に保存されているデータの取得処理状態 **/
			// seq stays -1 when the payload is missing, too short or fails to convert;
			// completeRecord(-1) then finds nothing under "-1" and returns.
			int seq = -1;
			if (event == DeviceEvent.GLP_CHANGE_MEASUREMENT) {				/** measurementを受信したイベント **/
				if (params != null) {
					byte[] measurement = params.getByteArray("data");
					// Ten bytes is the shortest value parseMeasurement accepts: the flag, the
					// sequence and the seven-byte time. Bytes 1 and 2 are the little-endian
					// sequence number that pairs this measurement with its context.
					if ((measurement != null) && (measurement.length >= 10)) {
						try {
							seq = DataConvert.byteToUint16(Arrays.copyOfRange(measurement, 1, 3),
									DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
							// A second measurement with the same sequence replaces the one still
							// waiting for its context.
							measurementData.putByteArray(Integer.toString(seq), measurement);
						} catch (Exception e) {
							ErrorLogger.logException("OGSCGlpDevice", DebugLog.eLogKind.M, e, e.getMessage());
						}
					}
				}
			} else if (event == DeviceEvent.GLP_CHANGE_MEASUREMENT_CONTEXT) {			/** measurement contextを受信したイベント **/
				if (params != null) {
					byte[] context = params.getByteArray("data");
					// Three bytes cover the flag and the sequence number, which is all that
					// parseMeasurementContext requires before its optional fields.
					if ((context != null) && (context.length >= 3)) {
						try {
							seq = DataConvert.byteToUint16(Arrays.copyOfRange(context, 1, 3),
									DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
							contextData.putByteArray(Integer.toString(seq), context);
						} catch (Exception e) {
							ErrorLogger.logException("OGSCGlpDevice", DebugLog.eLogKind.M, e, e.getMessage());
						}
					}
				}
			} else if (event == DeviceEvent.GLP_CHANGE_RACP) {			/** RACPのレスポンスを受信したイベント **/
				nextEvent = DeviceEvent.GET_VITAL_DATA_COMPLETED_OK;

				byte[] racpReply = params.getByteArray("data");

				// A null data array is error 1, and a wrong shape or an unlisted byte 3 is error
				// 18; both lead to CONNECT_CANCEL below.
				ErrorInfo parseRet = OGSCErrorCode.makeError(0);
				if (racpReply != null) {
					// Only a four-byte reply with first byte 6 and third byte 1 is accepted. Byte
					// 3 then selects the branch: values 1 and 6 send a request, and any other
					// value is error 18.
					if ((racpReply.length == 4) && (racpReply[0] == 6) && (racpReply[2] == 1)) {
						byte opcode = racpReply[3];

						if (opcode == 1) {
							int nextSeq;
							// The next sequence is chosen from the counters that completeRecord
							// keeps. Example: startSequenceNo 7 with records 4..10 received gives
							// receivedCount 7, so nextSeq is lastReceivedSeq + 1 = 11. If only 4,
							// 5 and 7 arrived, receivedCount is 3 and lastReceivedSeq is 7. Then 7
							// - 7 + 1 = 1 is not firstSeq 4, and requestedSequenceNo 4 equals
							// firstSeq, so nextSeq is nextSeqNo, 6.
							if (receivedCount == startSequenceNo) {
								// 保存されていたmeasurementは全て読み出しをした状態
								// 最後に読み出したシーケンスの次を対象にする
								nextSeq = (lastReceivedSeq + 1);
							} else if (lastReceivedSeq - startSequenceNo + 1 == firstSeq) {
								nextSeq = nextSeqNo;
							} else {
								nextSeq = (requestedSequenceNo == firstSeq) ? nextSeqNo : requestedSequenceNo;
							}
							// Negative results, possible while nextSeqNo is still -1, leave
							// confirmSeq at 0.
							if (nextSeq >= 0) {
								confirmSeq = nextSeq;
							}
							sendRequest(1, 562069505, confirmSeq);
						} else if (opcode != 6) {
							DebugLog.e("[OGSC]", "OGSCGlpDevice", DebugLog.eLogKind.M, "data error 1 ", racpReply);
							parseRet = OGSCErrorCode.makeError(18);
						} else if (startSequenceNo == 0) {
							sendRequest(1, 562069505, requestedSequenceNo);
						} else {
							sendRequest(1, 562069505, confirmSeq);
						}
					} else {
						DebugLog.e("[OGSC]", "OGSCGlpDevice", DebugLog.eLogKind.M, "data error 2", racpReply);
						parseRet = OGSCErrorCode.makeError(18);
					}
				} else {
					DebugLog.e("[OGSC]", "OGSCGlpDevice", DebugLog.eLogKind.M, "data error 3", racpReply);
					parseRet = OGSCErrorCode.makeError(1);
				}

				// GET_VITAL_DATA_COMPLETED_OK follows every accepted reply, whether byte 3 was 1
				// or 6.
				if (parseRet.isSuccess()) {
					/** 取得処理が正常に終了したのでGET_VITAL_DATA_COMPLETED_OKイベント発行 **/
					dispatchEvent(nextEvent, null);
					return ret;
				}
				synchronized (this) {
					lastError = parseRet;

					/** RACPのレスポンスエラーでフレームワークにCONNECT_CANCELイベントを発生させ、  **/
					/** OGSC層のdisconnect、disconnectOKイベントを発生させる.  **/
					dispatchEvent(DeviceEvent.CONNECT_CANCEL, null);
					return ret;
				}
			} else {
				/** 状態遷移処理で想定していないイベント発生でエラー **/
				return OGSCErrorCode.makeError(16);
			}
			// Either half of a record may arrive first; completeRecord reports a record only once
			// both halves are held for the same sequence.
			completeRecord(seq);
			return ret;
		}

		// NONE lands here too, so vital-data events that arrive before startVitalDataGet return
		// error 16.
		default:
			DebugLog.e("[OGSC]", "OGSCGlpDevice", DebugLog.eLogKind.M, "unknown state");

			/** 状態遷移処理で想定していに不明な状態が取得されたのでエラー **/
			return OGSCErrorCode.makeError(16);
		}

		/** 遷移状態を更新 **/
		vitalDataState.setState(nextState);

		return ret;
	}

	/**
	 * 機器設定処理、バイタルデータ取得処理以外のイベントを処理するメソッド.
	 * 
	 * @param event DeviceEvent
	 * @param params Bundle
	 * @return コマンド応答時の戻り値
	 */
	@Override
	public ErrorInfo handleOtherEvent(DeviceEvent event, Bundle params)
	{
		// Events outside setting and vital-data retrieval are always rejected with error 16.
		return OGSCErrorCode.makeError(16);
	}

	/**
	 * OHQDeviceのupdateから受け取ったイベントを処理
	 * 
	 * @param observable Observable
	 * @param data オブザーバーと通知されるデータ(Object)
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		// super.update runs first, so the base class sees every notification before this class
		// issues the BLE operation for the new state.
		super.update(observable, data);

		ErrorInfo ret = OGSCErrorCode.makeError(0);

		if (data instanceof Bundle) {
			Bundle bundle = (Bundle) data;
			Parcelable oldState = bundle.getParcelable("oldState");
			Parcelable newState = bundle.getParcelable("newState");
			// oldState and newState must both be of the same enum type; notifications that are not
			// a Bundle, or that mix the two state types, are ignored here.
			if ((oldState instanceof DeviceSettingState) && (newState instanceof DeviceSettingState)) {
				/** 機器の設定状態:settingState更新通知で発生 **/
				switch ((DeviceSettingState) newState) {
				case NONE:
					break;
				case SETTING_NOTIFICATION_OF_MESUREMENT:
					ret = setNotification(GLUCOSE_MEASUREMENT_UUID, true);
					break;
				case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:
					ret = setNotification(GLUCOSE_MEASUREMENT_CONTEXT_UUID, true);
					break;
				case SETTING_NOTIFICATION_OF_RACP:
					ret = setNotification(RACP_UUID, true);
					break;
				case CHECKING_STORED_RECORD_NUM:
					// Sequence 0 makes requestRecordsFrom write its two-byte form, the one it uses
					// for any seq of 0 or below.
					ret = requestRecordsFrom(0);
					break;
				default:
					break;
				}

				// update returns nothing, so a failing BLE call is reported only through lastError
				// and CONNECT_CANCEL. NONE and unlisted states keep ret at code 0.
				if (!ret.isSuccess()) {
					synchronized (this) {
						lastError = ret;

						/** サービス取得でエラーでフレームワークにCONNECT_CANCELイベントを発生させ、  **/
						/** OGSC層のdisconnect、disconnectOKイベントを発生させる.  **/
						dispatchEvent(DeviceEvent.CONNECT_CANCEL, null);
					}
				}
			}
			// VitalDataStateのとき
			else if ((oldState instanceof VitalDataState) && (newState instanceof VitalDataState)) {
				/** バイタルデータ取得状態:vitalDataState更新通知で発生 **/
				switch ((VitalDataState) newState) {
				case NONE:
					break;
				case SETTING_NOTIFICATION_OF_MESUREMENT:
					ret = setNotification(GLUCOSE_MEASUREMENT_UUID, true);
					break;
				case SETTING_NOTIFICATION_OF_MESUREMENT_CONTEXT:
					ret = setNotification(GLUCOSE_MEASUREMENT_CONTEXT_UUID, true);
					break;
				case SETTING_NOTIFICATION_OF_RACP:
					ret = setNotification(RACP_UUID, true);
					break;
				case CHECKING_STORED_RECORD_NUM:
					ret = requestRecordsFrom(0);
					break;
				case CHECKING_UNSEND_STORED_RECORD_NUM:
					// start sequence no を格納
					// The stored sequence is read from resultBundle under the same "1" and
					// 562069505 keys passed to sendRequest in the RACP reply handling.
					Bundle userResult = (resultBundle != null) ? resultBundle.getBundle(Integer.toString(1)) : null;
					Bundle storedSequence = (userResult != null) ? userResult.getBundle(Integer.toHexString(562069505)) : null;
					String storedSequenceText = (storedSequence != null) ? storedSequence.getString("data") : null;

					int no = -1;
					if (storedSequenceText != null) {
						no = Integer.valueOf(storedSequenceText);
					}
					// Only 1..0xffff counts as a stored sequence. Example: "4" sets
					// requestedSequenceNo 4 and queries from 3, while missing text, "0" or "70000"
					// set requestedSequenceNo 0 and query from 0.
					if (no > 0 && (no <=  0xffff)) {
						requestedSequenceNo = no;
						
						ret = requestRecordsFrom(requestedSequenceNo - 1);
						
					} else {
						requestedSequenceNo = 0;
						
						ret = requestRecordsFrom(0);
					}
					break;
				case CHECKING_FEATURE:
					// The feature characteristic is read rather than notified; its value comes
					// back through onCharacteristicValue as GLP_CHANGE_FEATURE.
					BLECharacteristic characteristic = findCharacteristic(GLUCOSE_FEATURE_UUID, GLUCOSE_SERVICE_UUID);
					if (characteristic != null) {
						ret = bleDevice.readCharacteristic(characteristic);
					} else {
						ret = OGSCErrorCode.makeError(1);
					}
					break;
				case READING_STORED_RECORD:
					// A requestedSequenceNo above 0xffff cannot fit the two operand bytes written
					// below, so error 2 is returned, as in requestRecordsFrom.
					if (requestedSequenceNo > 0xffff) {
						ret = OGSCErrorCode.makeError(2);
					} else {
						byte[] command;
						// Same layout as requestRecordsFrom but with first byte 1:
						// requestedSequenceNo 4 gives {1, 3, 1, 0x04, 0x00}, while 0 or -1 gives
						// {1, 1}.
						if (requestedSequenceNo > 0) {
							command = new byte[5];
							command[0] = 1;
							command[1] = 3;
							command[2] = 1;
							System.arraycopy(DataConvert.uint16ToByte(
									requestedSequenceNo,
									DataConvert.DataConvertByteOrder.LITTLE_ENDIAN),
									0, command, 3, 2);

						} else {
							command = new byte[2];
							command[0] = 1;
							command[1] = 1;
						}

						BLECharacteristic racpCharacteristic = findCharacteristic(RACP_UUID, GLUCOSE_SERVICE_UUID);
						if (racpCharacteristic != null) {
							ret = bleDevice.writeCharacteristic(racpCharacteristic, command, 0);
						} else {
							ret = OGSCErrorCode.makeError(1);
						}
						// receivedCount is reset to 0 before any record arrives, so
						// completeRecord's increments count only records from this request; it is
						// set even when the write failed.
						receivedCount = 0;
					}
					break;
				default:
					break;
				}
				if (!ret.isSuccess()) {
					synchronized (this) {
						lastError = ret;

						/** サービス取得でエラーでフレームワークにCONNECT_CANCELイベントを発生させ、  **/
						/** OGSC層のdisconnect、disconnectOKイベントを発生させる.  **/
						dispatchEvent(DeviceEvent.CONNECT_CANCEL, null);
					}
				}
			}
		}
	}

	/**
	 * Characteristicの値変更通知メソッド.
	 * 
	 * @param characteristic 読み出した、またはNotifyやIndicateされたCharacteristic
	 * @param value Characteristicの値
	 * @param err GATTエラー
	 */
	@Override
	public void onCharacteristicValue(BLECharacteristic characteristic, byte[] value, ErrorInfo err)
	{
		DeviceEvent event;
		// The raw value goes into the event under "data" unchanged, and every parser in this class
		// reads it from that key.
		Bundle bundle = new Bundle();

		/** 入力値をイベントBundleの"data"キーに格納 **/
		bundle.putByteArray("data", value);

		if (err.isSuccess()) {
			/** Characteristicの通知されたUUIDの場合分け **/
			if (characteristic.getUuid().compareToIgnoreCase(RACP_UUID) == 0) {
				event = DeviceEvent.GLP_CHANGE_RACP;

				/** RACP Indicateで血糖値測定コントロールポイントにレスポンスを受信したイベント通知 **/
				dispatchEvent(event, bundle);
			} else if(characteristic.getUuid().compareToIgnoreCase(GLUCOSE_FEATURE_UUID) == 0) {
				event = DeviceEvent.GLP_CHANGE_FEATURE;

				/** FeatureData Notifyで血糖値測定機器の機能を受信したイベント通知 **/
				dispatchEvent(event, bundle);
			} else if(characteristic.getUuid().compareToIgnoreCase(GLUCOSE_MEASUREMENT_UUID) == 0) {
				event = DeviceEvent.GLP_CHANGE_MEASUREMENT;

				/** measurement Notifyで血糖値測定値を受信したイベント通知 **/
				dispatchEvent(event, bundle);
			} else if(
					characteristic.getUuid().compareToIgnoreCase(GLUCOSE_MEASUREMENT_CONTEXT_UUID) == 0) {
				event = DeviceEvent.GLP_CHANGE_MEASUREMENT_CONTEXT;

				/** measurement contextで血糖値測定情報を受信したイベント通知 **/
				dispatchEvent(event, bundle);
			} else {
				/** 予定外のCharacteristicであれば何もしない **/
			}
		} else {
			// A failed GATT read or notification cancels the connection instead of dispatching the
			// characteristic's event.
			synchronized (this) {
				lastError = err;

				/** GATT応答通知エラーでフレームワークにCONNECT_CANCELイベントを発生させ、  **/
				/** OGSC層のdisconnect、disconnectOKイベントを発生させる.  **/
				dispatchEvent(DeviceEvent.CONNECT_CANCEL, null);
			}
		}

		return;
	}

	/**
	 * Characteristicの通知受信後のエラー通知メソッド.
	 * 
	 * @param characteristic 読み出した、またはNotifyやIndicateされたCharacteristic
	 * @param err GATTエラー
	 */
	@Override
	public void onCharacteristicError(BLECharacteristic characteristic, ErrorInfo err)
	{
		// A successful err is ignored, so only real errors cancel the connection.
		if (!err.isSuccess()) {
			synchronized (this) {
				lastError = err;

				/** Characteristic受信エラーでフレームワークにCONNECT_CANCELイベントを発生させ、  **/
				/** OGSC層のdisconnect、disconnectOKイベントを発生させる.  **/
				dispatchEvent(DeviceEvent.CONNECT_CANCEL, null);
			}
		}

		return;
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param dev 機器に接続するOHQDevice
	 */
	public GlpDevice(OHQDevice dev)
	{
		// The state objects are created by field initializers before this body runs. reset then
		// fills the counters and bundles, and registering this object as observer of both state
		// objects is what lets update react to their changes.
		super(dev);

		reset();

		/** 血糖値測定機器の設定状態を保持するオブジェクトをオザーバーに登録 **/
		settingState.addObserver(this);

		/** バイタルデータ取得処理の状態を保持するオブジェクトをオザーバーに登録 **/
		vitalDataState.addObserver(this);
	}

	/**
	 * 保存データ数確認時のレコード数の取得・変換を処理する.
	 * 
	 * @param params Bundle
	 * @return コマンド応答時の戻り値
	 */
	public final ErrorInfo handleRecordCount(Bundle params)
	{
		ErrorInfo ret;
		// The reply must be four bytes with first byte 5, and bytes 2 and 3 give the count
		// little-endian; for example {5, 0, 0x0A, 0x00} yields recordCount 10.
		byte[] countReply = params.getByteArray("data");

		ret = OGSCErrorCode.makeError(0);
		if (countReply != null) {
			try {
				if ((countReply.length == 4) && (countReply[0] == 5)) {
					recordCount = DataConvert.byteToUint16(Arrays.copyOfRange(countReply, 2, 4),
							DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
					// The follow-up request carries 2 when at least one record is stored and 0
					// when none are, under the key pair 1 and 4111.
					if (recordCount > 0) {
						sendRequest(1, 4111, 2);
					} else {
						sendRequest(1, 4111, 0);
					}
				}
				else{
					DebugLog.e("[OGSC]", "OGSCGlpDevice", DebugLog.eLogKind.M, "data error ", countReply);
					ret = OGSCErrorCode.makeError(18);
				}
			} catch (Exception e) {
				// Exceptions from the conversion become error 1. Neither this path nor a malformed
				// reply (error 18) changes recordCount.
				ErrorLogger.logException("OGSCGlpDevice", DebugLog.eLogKind.M, e, e.getMessage());
				ret = OGSCErrorCode.makeError(1);
			}
		} else {
			DebugLog.e("[OGSC]", "OGSCGlpDevice", DebugLog.eLogKind.M, "data null");
			ret = OGSCErrorCode.makeError(1);
		}

		return ret;
	}

	/**
	 * ControlPointにsequence情報を送信する.
	 * 
	 * @param seq 取得開始のシーケンス(0以下で全件)
	 */
	public final ErrorInfo requestRecordsFrom(int seq)
	{
		ErrorInfo ret;
		byte[] command;

		// Sequences above 0xffff cannot be written as the two-byte operand, so they return error 2
		// with nothing sent. Example: seq 3 writes {4, 3, 1, 0x03, 0x00}, and seq 0 or a negative
		// seq writes {4, 1}.
		if (seq > 0xffff) {
			ret = OGSCErrorCode.makeError(2);
		} else {
			if (seq > 0) {
				command = new byte[5];
				command[0] = 4;
				command[1] = 3;
				command[2] = 1;
				System.arraycopy(DataConvert.uint16ToByte(
						seq,
						DataConvert.DataConvertByteOrder.LITTLE_ENDIAN),
						0, command, 3, 2);

			} else {
				command = new byte[2];
				command[0] = 4;
				command[1] = 1;
			}

			// A missing RACP characteristic in the glucose service gives error 1, as in
			// setNotification and the feature read.
			BLECharacteristic characteristic = findCharacteristic(RACP_UUID, GLUCOSE_SERVICE_UUID);
			if (characteristic != null) {
				ret = bleDevice.writeCharacteristic(characteristic, command, 0);
			} else {
				ret = OGSCErrorCode.makeError(1);
			}
		}

		return ret;
	}

	/**
	 * 指定したCharacteristicのNotify/Indicateの設定を行う.
	 * 
	 * @param uuid Notifyで設定を行うCharacteristic のUUID
	 * @param valid Notify設定の有無
	 */
	public final ErrorInfo setNotification(String uuid, boolean valid)
	{
		ErrorInfo ret;
		// Every characteristic is looked up within the glucose service only.
		BLECharacteristic characteristic = findCharacteristic(uuid, GLUCOSE_SERVICE_UUID);
		if (characteristic != null) {
			ret = bleDevice.setNotificationValue(characteristic, valid);
		} else {
			ret = OGSCErrorCode.makeError(1);
		}
		return ret;
	}

	/**
	 * 同じシーケンスのmeasurementとcontextが揃っていればバイタルデータを構築して
	 * バイタルデータ取得通知のイベントを発生
	 * 
	 * @param seq 処理の終了するレコードのシーケンシャル番号
	 */
	public final void completeRecord(int seq)
	{
		// Both halves are looked up under the decimal sequence key. If either is missing the
		// method returns, and the other half stays stored for a later call.
		byte[] measurement = measurementData.getByteArray(Integer.toString(seq));
		byte[] context = contextData.getByteArray(Integer.toString(seq));

		if ((measurement != null) && (context != null)) {
			// Both entries are removed before parsing, so a pair whose parsing throws is dropped
			// without any event.
			measurementData.remove(Integer.toString(seq));
			contextData.remove(Integer.toString(seq));
		} else {
			return;
		}

		Bundle measurementValues;
		Bundle contextValues;
		try {
			measurementValues = parseMeasurement(measurement);
			contextValues = parseMeasurementContext(context);

		} catch (Exception e) {
			ErrorLogger.logException("OGSCGlpDevice", DebugLog.eLogKind.M, e, e.getMessage());
			return;
		}

		Bundle vital = new Bundle();
		vital.putAll(measurementValues);
		vital.putAll(contextValues);

		Bundle results = new Bundle();
		// The merged measurement and context values travel under key "1" in the GET_VITAL_DATA_OK
		// payload.
		results.putBundle(Integer.toString(1), vital);

		/**
		 * 先頭シーケンスと最終シーケンスの記録
		 * RACPにconfirmシーケンスを送信する際にシーケンス数を調べるときに使用する
		 */
		if (firstSeq == -1) {
			firstSeq = seq;
		}
		if (lastReceivedSeq == -1 || lastReceivedSeq < seq) {
			lastReceivedSeq = seq;
		}

		/**
		 * 次に取得する先頭のシーケンス
		 */
		if (nextSeqNo == -1 || (nextSeqNo == seq)) {
			// nextSeqNo advances only while records complete in consecutive order: completing 4, 5
			// and 7 leaves it at 6, the first gap.
			nextSeqNo = seq + 1;
		}

		// receivedCount starts at -1 after reset and is set to 0 when the record request is
		// written, so from then on it counts completed records.
		receivedCount++;

		/** 1レコードの取得完了 **/
		dispatchEvent(DeviceEvent.GET_VITAL_DATA_OK, results);
	}

	/**
	 * measurementの値変換を行う
	 * 
	 * @param value 変換対象の値(byte[])
	 * @return 変換された値
	 */
	public final Bundle parseMeasurement(byte[] value)
	{
		// Fields are read in order from a moving index, each behind a length check that throws
		// IllegalArgumentException, which completeRecord catches. The layout is a flag byte, the
		// sequence at bytes 1-2, then the year as two little-endian bytes, month, day, hour,
		// minute and second.
		int index = 0;
		int flag;
		int intValue;
		Bundle result = new Bundle();
		byte nibbles;

		if (index + 1 > value.length) {
			throw new IllegalArgumentException("data is illegal");
		}
		flag = DataConvert.byteToUint8(value[index++]);

		if (index + 2 > value.length) {
			throw new IllegalArgumentException("data is illegal");
		}
		intValue = DataConvert.byteToUint16(Arrays.copyOfRange(value, index, index + 2),
				DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
		result.putInt("sequenceNo", intValue);
		index += 2;
	
		// All seven time bytes are checked at once. The month is one-based in the data and is
		// converted to Calendar's zero-based month.
		if (index + 7 > value.length) {
			throw new IllegalArgumentException("data is illegal");
		}
		intValue = DataConvert.byteToUint16(Arrays.copyOfRange(value, index, index + 2),
				DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
		index += 2;
		int month = DataConvert.byteToUint8(value[index++]);
		int day = DataConvert.byteToUint8(value[index++]);
		int hour = DataConvert.byteToUint8(value[index++]);
		int minute = DataConvert.byteToUint8(value[index++]);
		int second = DataConvert.byteToUint8(value[index++]);
		GregorianCalendar date = new GregorianCalendar(intValue, month - 1, day, hour, minute, second);

		// Flag bit 0x01 adds a signed little-endian 16-bit minute offset to the time. Example: a
		// base of 10:00 with bytes 0xC4 0xFF (-60) gives 09:00, and the calendar rolls the date
		// over when needed.
		if ((flag & 0x01) != 0) {
			if (index + 2 > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			intValue = DataConvert.byteToInt16(Arrays.copyOfRange(value, index, index + 2),
					DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
			date.add(Calendar.MINUTE,intValue);
			index += 2;
		}
		// startDate and endDate are the same instant. Locale.US keeps the formatted digits ASCII
		// whatever the default locale is.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		result.putString("startDate", dateFormat.format(date.getTime()));
		result.putString("endDate", dateFormat.format(date.getTime()));

		// Bit 0x02 needs three bytes: a two-byte SFLOAT value, then one byte split into two
		// nibbles. The exponent is raised by 3 with unit 0x6011 when bit 0x04 is set, and by 5
		// with unit 0x6001 otherwise; for example exponent -5 becomes -2 with the bit set and 0
		// without.
		if ((flag & 0x02) != 0) {
			if (index + 3 > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			DataConvert.SFloat glucose = DataConvert.byteToSFloat16(Arrays.copyOfRange(value, index, index + 2),
					DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
			index += 2;
			int unit;
			if ((flag & 0x04) != 0) {
				glucose.exponent += 3;
				unit = 0x6011;
			} else {
				glucose.exponent += 5;
				unit = 0x6001;
			}
			Bundle vital = new Bundle();
			vital.putLong("measurement", glucose.mantissa);
			vital.putInt("exponent", glucose.exponent);
			vital.putInt("unit",unit);
			result.putBundle("0901", vital);

			// Example: byte 0x5A gives 10 under "0903" from the low nibble and 5 under "0904" from
			// the high nibble.
			nibbles = value[index++];
			vital = new Bundle();
			vital.putLong("measurement", (nibbles & 0x0F));
			vital.putInt("exponent", 0);
			vital.putInt("unit", 0);
			result.putBundle("0903", vital);
			vital = new Bundle();
			vital.putLong("measurement", (nibbles & 0xF0) >> 4);
			vital.putInt("exponent", 0);
			vital.putInt("unit", 0);
			result.putBundle("0904", vital);
		}

		// Bit 0x08 adds a signed 16-bit word that is always consumed but reported only when
		// feature has bit 0x0020. "0905" is then 1 if the word has bit 0x0020, otherwise 2 if it
		// has 0x0040, otherwise 0, so with both bits set the result is 1.
		if ((flag & 0x08) != 0) {
			if (index + 2 > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			intValue = DataConvert.byteToInt16(Arrays.copyOfRange(value, index, index + 2),
					DataConvert.DataConvertByteOrder.LITTLE_ENDIAN);
			index += 2;

			if ((feature & 0x0020) != 0) {
				int data = 0;

				if ((intValue & 0x0020) != 0) {
					data = 1;
				} else if ((intValue & 0x0040) != 0) {
					data = 2;
				}
				Bundle vital = new Bundle();
				vital.putLong("measurement", data);
				vital.putInt("exponent", 0);
				vital.putInt("unit", 0);
				result.putBundle("0905", vital);
			}
		}

		return result;
	}

	/**
	 * context Notifyの値変換を行う
	 * 
	 * @param value 変換対象の値(byte[])
	 * @return 変換された値
	 */
	public final Bundle parseMeasurementContext(byte[] value)
	{
		// Only bit 0x02 produces output; every other flag bit just moves index past its field so
		// later fields are read at the right offset. The fields follow in this order: sequence,
		// then 0x80, 0x01, 0x02, 0x04, 0x08, 0x10 and 0x40. Example: flag 0x82 reads the "0902"
		// value from byte 4, after the flag, the sequence and the one 0x80 byte.
		int index = 0;
		int flag;
		int intValue;
		Bundle result = new Bundle();

		if (index + 1 > value.length) {
			throw new IllegalArgumentException("data is illegal");
		}
		flag = DataConvert.byteToUint8(value[index++]);

		if (index + 2 > value.length) {
			throw new IllegalArgumentException("data is illegal");
		}
		index += 2;

		if ((flag & 0x80) != 0) {
			if (index + 1 > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			index += 1;
		}

		if ((flag & 0x01) != 0) {
			if (index + 1 > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			// Three-byte fields first check that some bytes remain and then check the end again
			// after advancing, so a truncated field still throws.
			index += 3;
			if (index > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
		}

		if ((flag & 0x02) != 0) {
			if (index + 1 > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			intValue = DataConvert.byteToInt8(value[index++]);
			Bundle vital = new Bundle();
			vital.putLong("measurement", intValue);
			vital.putInt("exponent", 0);
			vital.putInt("unit", 0);
			result.putBundle("0902", vital);
		}

		if ((flag & 0x04) != 0) {
			if (index + 1 > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			index += 1;
		}

		if ((flag & 0x08) != 0) {
			if (index + 2 > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			index += 3;
			if (index > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
		}

		if ((flag & 0x10) != 0) {
			if (index + 1 > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			index += 3;
			if (index > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
		}

		if ((flag & 0x40) != 0) {
			if (index + 2 > value.length) {
				throw new IllegalArgumentException("data is illegal");
			}
			index += 2;
		}

		return result;
	}

	/**
	 * 血糖値測定機器で必要な値を初期化する
	 * 
	 */
	@Override
	public synchronized void reset()
	{
		// super.reset runs first. Then every counter returns to -1, countMode to false and feature
		// to 0, and both record bundles are replaced, discarding any half-received records.
		// settingState and vitalDataState are not changed here, and being synchronized, this
		// method shares the device lock with the lastError updates.
		super.reset();

		recordCount = -1;
		startSequenceNo = -1;
		receivedCount = -1;
		requestedSequenceNo = -1;
		firstSeq = -1;
		lastReceivedSeq = -1;
		nextSeqNo = -1;
		countMode = false;
		feature = 0;
		measurementData = new Bundle();
		contextData = new Bundle();
	}

}
