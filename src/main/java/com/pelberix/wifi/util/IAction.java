/*
 * Holds the string constants that components use as Intent action names and extra keys; as
 * interface fields they are all implicitly public static final. Most actions are ACTION_PREFIX
 * followed by a suffix, which gives them a common namespace. Many KEY constants are bare names
 * whose values equal the suffix of a related action. Intents are matched by exact string value, so
 * changing any value here changes which Intents a receiver matches.
 */
package com.pelberix.wifi.util;

/**
 * * Defines values for Intent actions and their keys.
 * */
public interface IAction {
	/**
	 * Every constant built from this prefix changes with it; e.g. ACTION_GENERIC_DATA is
	 * "com.pelberix.wificar.player_generic_data".
	 */
	String ACTION_PREFIX = "com.pelberix.wificar.player_";
	String ACTION_GENERIC_DATA = ACTION_PREFIX + "generic_data";
	String ACTION_SPECIAL_DATA = ACTION_PREFIX + "special_data";

	String ACTION_GET_VERSION_INFO = ACTION_PREFIX + "get_version_info";
	String ACTION_REVERSING_STATE = ACTION_PREFIX + "action_reversing_state";
	/**
	 * Unlike most KEY constants, this one carries ACTION_PREFIX too.
	 */
	String KEY_REVERSING_STATE = ACTION_PREFIX + "key_reversing_state";

	String ACTION_GET_DEVICE_INFO = ACTION_PREFIX + "get_device_info";
	/**
	 * The literals split across lines are joined at compile time, so the constant's value is the
	 * full concatenation.
	 */
	String ACTION_GET_SOSSTORAGE_INFO = ACTION_PREFIX
			+ "get_sos_storege_info";
	String ACTION_SET_SOSSTORAGE_INFO = ACTION_PREFIX
			+ "get_set_sos_storege_info";
	String ACTION_RELEASE_SOSSTORAGE_INFO = ACTION_PREFIX
			+ "get_relsese_sos_storege_info";
	
	String ACTION_GET_SOS_SHAKE_STATUS = ACTION_PREFIX
			+ "get_sos_shake_status";
	// get the photo
	String ACTION_REQUEST_THUMBNAIL = ACTION_PREFIX + "request_thumbnail";
	// Get the OSD
	String ACTION_REQUEST_UI_DESCRIPTION = ACTION_PREFIX
			+ "request_ui_description";
	/**
	 * Same text as the action's suffix, without the prefix.
	 */
	String KEY_REQUEST_UI_DESCRIPTION = "request_ui_description";
	/**
	 * Intent action to create a TCP connection to a remote TCP socket.
	 */
	String ACTION_INIT_CTP_SOCKET = ACTION_PREFIX + "init_ctp_socket";
	String ACTION_INIT_CTP_SOCKET_SUCCESS = ACTION_PREFIX + "init_ctp_socket_success";
	/**
	 * state sdcard card plug/unplug
	 */
	String ACTION_SDCARD_STATE = ACTION_PREFIX + "sdcard_state";
	String KEY_SDCARD_STATE = "sdcard_state";
	/**
	 * special state. use ACTION_SPECIAL_DATA
	 */
	String KEY_SPECIAL_STATE = "special_state";
	/**
	 * state generic. use ACTION_GENERIC_DATA
	 */
	String KEY_GENERIC_STATE = "generic_state";
	/**
	 * Intent action to update devices selected.
	 */
	String ACTION_UPDATE_LIST = ACTION_PREFIX + "update_list";

	/**
	 * change fragemnt
	 */

	String ACTION_CHANGE_FRAGMENT = ACTION_PREFIX + "change_fragment";

	String ACTION_GET_WHITE_BALANCE_STATUS = ACTION_PREFIX
			+ "get_whitebalance_status";
	String ACTION_GET_LANGUNE_STATUS = ACTION_PREFIX
			+ "get_langunesetting_status";
	String ACTION_GET_SCREENSAVE_STATUS = ACTION_PREFIX
			+ "get_screensave_status";
	String ACTION_GET_VIDEO_SIZE_STATUS = ACTION_PREFIX
			+ "get_video_size_status";
	String ACTION_GET_AUTOCLOSE_STATUS = ACTION_PREFIX
			+ "get_autoclose_status";
	String ACTION_GET_CAPTURE_FILE_NAME = ACTION_PREFIX
			+ "get_capture_file_name";
	String ACTION_GET_ALL_VIDEO_FILE_NAME = ACTION_PREFIX
			+ "get_all_video_file_name";

	String ACTION_GET_RECORDING_STATUS = ACTION_PREFIX
			+ "get_recording_status";
	String ACTION_GET_RECORDING_VOICE_STATUS = ACTION_PREFIX
			+ "get_recording_voice_status";
	/**
	 * add tab action browse mode
	 */
	String ACTION_SELECT_BROWSE_MODE = ACTION_PREFIX
			+ "select_browse_mode";

	/**
	 * download and delete 
	 */
	String ACTION_BROWSE_MODE_OPERATION = ACTION_PREFIX
			+ "browse_mode_operation";

	/**
	 * finish download
	 */
	String ACTION_FINISH_DOWNLOAD = ACTION_PREFIX + "action_finish_download";

	/**
	 * finish upload
	 */
	String ACTION_FINISH_UPLOAD = ACTION_PREFIX + "action_finish_upload";

	//video file end
	String ACTION_VIDEO_FILE_END = ACTION_PREFIX + "video_file_end";
	String KEY_VIDEO_FILE_END = "video_file_end";
	//finish connection device
	String ACTION_QUIT_APP = ACTION_PREFIX + "quit_application";
	//playback state change
	String ACTION_PLAYBACK_STATE_PLAY = ACTION_PREFIX + "playback_state_play";
	String ACTION_PLAYBACK_STATE_STOP = ACTION_PREFIX + "playback_state_stop";
	String ACTION_PLAYBACK_STATE_PAUSE = ACTION_PREFIX + "playback_state_pause";
    //encording success
	String ACTION_ENCORDING_SUCCESS= "action_encording_success";
	String ACTION_ENCORDING_CURRENT_START="action_encording_current_start";
	String ACTION_ENCORDING_CURRENT_END="action_encording_current_end";

	String ACTION_UPDATE_APK_SDK = ACTION_PREFIX + "update_apk_sdk";

	String SOFT_ID_STARTNAME = "R168-5201N84-";
	
	// reject connection
	String KEY_REJECT_CONNECTION = "reject_connection";
	/**
	 * Built from the key, so the action is ACTION_PREFIX followed by "reject_connection" and
	 * follows any change to the key's value.
	 */
	String ACTION_REJECT_CONNECTION = ACTION_PREFIX + KEY_REJECT_CONNECTION;
	String KEY_DEVICE_CONNECTION_ERROR = "device_connection_error";
	String ACTION_DEVICE_CONNECTION_ERROR = ACTION_PREFIX + KEY_DEVICE_CONNECTION_ERROR;
	String ACTION_DEVICE_CONNECTION_SUCCESS = ACTION_PREFIX + "device_connection_success";
	
	String CLOSE_DEV_WIFI = "close_dev_wifi";
	/**
	 * Same pattern: the action value is the prefix followed by the CLOSE_DEV_WIFI text.
	 */
	String ACTION_CLOSE_DEV_WIFI = ACTION_PREFIX + CLOSE_DEV_WIFI;
	String ACTION_CHANGE_PWD_FAILED =  ACTION_PREFIX + "change_pwd_failed";
	String ACTION_CHANGE_PWD_SUCCESS =  ACTION_PREFIX + "change_pwd_success";
	String ACTION_CHANGE_SSID_FAILED =  ACTION_PREFIX + "change_ssid_failed";
	String ACTION_CHANGE_SSID_SUCCESS =  ACTION_PREFIX + "change_ssid_success";
	/**
	 * Bare string with no prefix.
	 */
	String TIME_UPDATA_SUCESS = "time_updata_sucess";
	
	String KEY_GET_VERSION_INFO = "get_version_info";
	
	String KEY_GETDEVICE_INFO = "get_device_info";
	String KEY_GETSOSSTORAGE_INFO = "get_sos_storege_info";
	String KEY_SETSOSSTORAGE_INFO = "get_set_sos_storege_info";
	/**
	 * Unlike most pairs here, this value is not the suffix used by ACTION_RELEASE_SOSSTORAGE_INFO,
	 * so neither can be derived from the other.
	 */
	String KEY_RELEASESOSSTORAGE_INFO = "get_release_sos_storege_info";

	String WIFI_NAME = "wifi_name";
	String WIFI_PASSWORD = "wifi_password";

	/**
	 * The double underscore appears only in these constant names; each value equals its action's
	 * suffix, e.g. both white-balance constants end in get_whitebalance_status.
	 */
	String KEY_GET_WHITE_BALANCE__STATUS = "get_whitebalance_status";
	String KEY_GET_LANGUNE__STATUS = "get_langunesetting_status";
	String KEY_GET_SCREENSAVE__STATUS = "get_screensave_status";
	String KEY_GET_VIDEO_SIZE_STATUS = "get_video_size_status";
	String KEY_GET_AUTOCLOSE__STATUS = "get_autoclose_status";
	String KEY_GET_CAPTURE_FILE_NAME = "get_capture_file_name";
	String KEY_GET_ALL_VIDEO_FILE_NAME = "get_all_video_file_name";

	String KEY_GET_RECORDING_STATUS = "get_recording_status";
	String KEY_GET_RECORDING_VOICE_STATUS = "get_recording_voice_status";

	//status
	String ACTION_GET_SUNNY_STATUS = ACTION_PREFIX + "get_sunny_status";
	/**
	 * Each status pair below shares one suffix: the action adds ACTION_PREFIX, the key is the bare
	 * suffix.
	 */
	String KEY_GET_SUNNY__STATUS = "get_sunny_status";

	String ACTION_GET_DEEPVOICE_STATUS = ACTION_PREFIX + "get_deepvoice_status";
	String KEY_GET_DEEPVOICE__STATUS = "get_deepvoice_status";

	String ACTION_GET_DETECTDV_STATUS = ACTION_PREFIX + "get_detectdv_status";
	String KEY_GET_DETECTDV__STATUS = "get_detectdv_status";

	String ACTION_GET_ADD_SUNNY_STATUS = ACTION_PREFIX + "get_addsunny_status";
	String KEY_GET_ADD_SUNNY__STATUS = "get_addsunny_status";

	String ACTION_GET_HEAVRY_STATUS = ACTION_PREFIX + "get_heary_status";
	String KEY_GET_HEAVRY__STATUS = "get_heary_status";

	String ACTION_GET_LOOPRECORD_STATUS = ACTION_PREFIX + "get_looprecord_status";
	String KEY_GET_LOOPRECORD__STATUS = "get_looprecord_status";

	String ACTION_ENTER_OFFLINE_MODE = ACTION_PREFIX + "enter_offline_mode";

	String ACTION_DEVICE_IN_USB_MODE = ACTION_PREFIX + "device_in_usb_mode";

	String ACTION_DEVICE_WIFI_DISABLED = ACTION_PREFIX + "device_wifi_disabled";

	String ACTION_SD_CARD_OFFLINE = ACTION_PREFIX + "sd_card_offline";

	String ACTION_DEVICE_LANG_CHANGED = ACTION_PREFIX + "device_language_changed";

	String ACTION_ALLOW_FIRMWARE_UPGRADE = ACTION_PREFIX + "allow_firmware_upgrade";

	String ACTION_FORMAT_SDCARD = ACTION_PREFIX + "format_sdcard";
	String ACTION_GET_ENCRYPTION_ERROR = ACTION_PREFIX + "get_encryption_error";

	String ACTION_RESET_DEVICE = ACTION_PREFIX + "reset_device";

	String ACTION_RESPONDING_VIDEO_DESC_REQUEST = ACTION_PREFIX + "responding_video_desc_request";

	// Rear Camera Plugged State
	String KEY_REAR_CAMERA_PLUG_STATE = ACTION_PREFIX + "rear_camera_plug_state";
	/**
	 * Holds exactly the same string as KEY_REAR_CAMERA_PLUG_STATE, so one value serves as both
	 * action and extra key.
	 */
	String ACTION_REAR_CAMERA_PLUG_STATE = ACTION_PREFIX + "rear_camera_plug_state";
}
