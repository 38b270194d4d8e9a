package jp.co.ixdadex.healthcare.communicationlibrary.ogsc.a;

/**
 * The commands that an OgscDevice runs.
 */
public enum DeviceCommand {
	/** Reads the device's settings; ends with GET_DEVICE_SETTING_OK. */
	GET_DEVICE_SETTING,
	/** Reads the stored records; ends with GET_VITAL_DATA_COMPLETED_OK. */
	GET_VITAL_DATA
}
