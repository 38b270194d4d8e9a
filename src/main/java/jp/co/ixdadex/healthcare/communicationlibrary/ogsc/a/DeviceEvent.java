package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a;

/**
 * The events that drive an OgscDevice's command.
 */
public enum DeviceEvent {
	/** The device-setting command has ended well. */
	GET_DEVICE_SETTING_OK,
	/** One record has been read; its bundle goes to the command listener. */
	GET_VITAL_DATA_OK,
	/** The vital-data command has ended well. */
	GET_VITAL_DATA_COMPLETED_OK,
	/** The command ends with lastError and the connection is closed. */
	CONNECT_CANCEL,
	/** A notification or indication has been registered with the device. */
	NOTIFICATION_REGISTERED,
	/** The device asked for the same request again; the current step is repeated. */
	RETRY_SAME_STEP,
	/** The count of all stored records has been read. */
	GLP_CHECK_STORED_RECORD_NUM_OK,
	/** The count of the records not yet sent has been read. */
	GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK,
	/** The glucose feature has been read. */
	GLP_CHECK_FEATURE_OK,
	/** A glucose measurement has come; params "data" holds its value. */
	GLP_CHANGE_MEASUREMENT,
	/** A glucose measurement context has come; params "data" holds its value. */
	GLP_CHANGE_MEASUREMENT_CONTEXT,
	/** The glucose feature value has come; params "data" holds it. */
	GLP_CHANGE_FEATURE,
	/** A record access control point response has come; params "data" holds it. */
	GLP_CHANGE_RACP
}
