/*
 * Lists the events an OgscDevice queues through dispatchEvent. handleEvent handles the first four
 * itself and passes every other event to the handler of the running command. Each constant's
 * position is fixed, as the numbered comments show, so inserting, removing or reordering a
 * constant moves every one after it.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a;

/**
 * The events that drive an OgscDevice's command. The RESERVED ones stand for events that no
 * device class here uses and keep every other constant at its position.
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
	/**
	 * These take ordinals 4 to 12; dropping any one would move NOTIFICATION_REGISTERED off 13.
	 */
	RESERVED_4, RESERVED_5, RESERVED_6, RESERVED_7, RESERVED_8,
	RESERVED_9, RESERVED_10, RESERVED_11, RESERVED_12,
	/** 13: a notification or indication has been registered with the device. */
	NOTIFICATION_REGISTERED,
	RESERVED_14,
	/** 15: the device asked for the same request again; the current step is repeated. */
	RETRY_SAME_STEP,
	/**
	 * These take ordinals 16 to 23, so the glucose events start at 24.
	 */
	RESERVED_16, RESERVED_17, RESERVED_18, RESERVED_19,
	RESERVED_20, RESERVED_21, RESERVED_22, RESERVED_23,
	/** 24: the count of all stored records has been read. */
	GLP_CHECK_STORED_RECORD_NUM_OK,
	/** 25: the count of the records not yet sent has been read. */
	GLP_CHECK_UNSEND_STORED_RECORD_NUM_OK,
	/** 26: the glucose feature has been read. */
	GLP_CHECK_FEATURE_OK,
	/** 27: a glucose measurement has come; params "data" holds its value. */
	GLP_CHANGE_MEASUREMENT,
	/** 28: a glucose measurement context has come; params "data" holds its value. */
	GLP_CHANGE_MEASUREMENT_CONTEXT,
	/** 29: the glucose feature value has come; params "data" holds it. */
	GLP_CHANGE_FEATURE,
	/** 30: a record access control point response has come; params "data" holds it. */
	GLP_CHANGE_RACP
}
