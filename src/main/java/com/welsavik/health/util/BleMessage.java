/*
 * Builds the byte frames the app sends to its BLE devices and checks the devices' replies. Most
 * outgoing frames share one layout: byte 0 is a sequence number or a fixed 0, byte 1 is a command
 * code from the constants below, and any payload follows. The sequence number lives in ConfigMain.
 * Builders that call getMessageCount advance it and then write it, some builders read it without
 * advancing it, and the rest write 0. Each check method takes a reply already split into hex
 * strings: element 0 is only logged, element 1 is the echoed command, and a later element holds
 * the status.
 */
package com.welsavik.health.util;

import java.util.ArrayList;

public class BleMessage {

	private static final String TAG = "BleMessage";

	public static final String SCAN_DEVICE_STR = "CG3";

	/**
	 * Status strings compared with the status element of a reply. SUCC_STRING is what most check
	 * methods here accept as success; the period-data check accepts "01" instead.
	 */
	public static final String SUCC_STRING = "00";
	public static final String FALSE_STRING = "01";
	public static final String ECG_DEVICE_TEST_NOW = "07";
	public static final String ECG_DEVICE_BUSY = "06";

	public static final int RefreshTime = 6;
	public static final int CheckTime = 120;
	public static final int MeasureTime = 615;

	/**
	 * Each command exists as a byte, written into position 1 of outgoing frames, and as a
	 * two-digit hex string, compared with element 1 of a reply. Both must hold the same value,
	 * e.g. 0x0A and "0A".
	 */
	public static final byte m_tell_ble_to_update_hardware_program = (byte) 0x09;
	public static final String m_tell_ble_to_update_hardware_program_string = "09";
	
	public static final byte m_tell_ble_bin_file_info = 10;
	public static final String m_tell_ble_bin_file_info_string = "0A";
	
	
	public static final byte m_tell_ble_bin_file_content = 0x0B;
	public static final String m_tell_ble_bin_file_content_string = "0B";
	
	public static final byte m_stop_send_warning_message = 12;
	public static final String m_stop_send_waring_message_string = "0C";

	public static final byte m_turn_speed_message = 13;
	public static final String m_turn_speed_message_string = "0D";

	public static final byte m_request_once_all_senser_data = 0;
	public static final String m_request_once_all_senser_data_string = "00";

	public static final byte m_request_once_pulse_senser_data = 2;
	public static final String m_request_once_pulse_senser_data_string = "02";

	public static final byte SEND_UID_COMMAND = (byte) 0x01;
	public static final String SEND_UID_COMMAND_STRING = "01";
	
	public static final byte SEND_TIME_COMMAND = (byte) 0x02;
	public static final String SEND_TIME_COMMAND_STRING = "02";

	public static final byte SEND_UNBIND_COMMAND = (byte) 0x03;
	public static final String SEND_UNBIND_COMMAND_STRING = "03";

	/**
	 * Byte values repeat across groups. 0x01 is both the UID and the temperature request. 0x04 is
	 * both real data and steps. 0x06 is power, humidity, once-data and BG result. A code byte
	 * alone therefore does not identify a command.
	 */
	public static final byte SEND_REQUEST_TEMPERATURE_SENSER_DATA_COMMAND = (byte) 0x01;
	public static final String SEND_REQUEST_TEMPERATURE_SENSER_DATA_COMMAND_STRING = "01";

	public static final byte SEND_BEGIN_REQUEST_ECG_REAL_DATA_COMMAND = (byte) 0x0F;
	public static final String SEND_BEGIN_REQUEST_ECG_REAL_DATA_COMMAND_STRING = "0F";

	public static final byte COMMAND_REQUEST_POWER = (byte) 6;
	public static final String COMMAND_REQUEST_POWER_STRING = "06";
	
	public static final byte COMMAND_BEGIN_IS = (byte) 18;
	public static final String COMMAND_BEGIN_IS_STRING = "12";

	public static final byte COMMAND_STOP_IS = (byte) 19;
	public static final String COMMAND_STOP_IS_STRING = "13";

	public static final byte COMMAND_SEND_REQUEST_UVB_SENSER_DATA = (byte) 0x03;
	public static final String COMMAND_SEND_REQUEST_UVB_SENSER_DATA_STRING = "03";

	public static final byte COMMAND_SEND_REQUEST_REAL_SENSER_DATA = (byte) 0x04;
	public static final String COMMAND_SEND_REQUEST_SENSER_REAL_DATA_STRING = "04";
	
	public static final byte COMMAND_SEND_REQUEST_STEPS_SENSER_DATA = (byte) 0x04;
	public static final String COMMAND_SEND_REQUEST_STEPS_SENSER_DATA_STRING = "04";

	public static final byte COMMAND_SEND_ONCE_SENSER_DATA = (byte) 0x06;
	public static final String COMMAND_SEND_ONCE_SENSER_DATA_STRING = "06";

	public static final byte COMMAND_BATTERY_LEVEL = (byte) 0x05;   
	public static final String COMMAND_BATTERY_LEVEL_STRING = "05";

	public static final byte COMMAND_STOP_SEND_ECG_REAL_DATA = (byte) 0x10;
	public static final String COMMAND_STOP_SEND_ECG_REAL_DATA_STRING = "10";

	public static final byte COMMAND_ECG_REAL_DATA = (byte) 0xA0;
	public static final String COMMAND_ECG_REAL_DATA_STRING = "A0";

	public static final byte COMMAND_ECG_MISS_DATA = (byte) 0x11;
	public static final String COMMAND_ECG_MISS_DATA_STRING = "11";

	public static final byte m_request_data = 7;
	public static final String m_request_data_string = "07";

	public static final byte COMMAND_RETURN_PERIOD_SENSER_DATA = (byte) 0xAA;
	public static final String COMMAND_RETURN_PERIOD_SENSER_DATA_STRING = "AA";

	public static final byte m_get_warn_info = (byte) 0x55;
	public static final String m_get_warn_info_string = "55";

	public static final byte m_stop_send_real_data = (byte) 0x05;
	public static final String m_stop_send_real_data_string = "05";

	public static final byte COMMAND_REQUEST_BG_MEASURE_RESULT = (byte) 6;
	public static final String COMMAND_REQUEST_BG_MEASURE_RESULT_STRING = "06";

	public static final byte COMMAND_START_BG_MEASURE = (byte) 01;
	public static final String COMMAND_START_BG_MEASURE_STRING = "01";

	public static final byte COMMAND_STOP_BG_MEASURE = (byte) 02;
	public static final String COMMAND_STOP_BG_MEASURE_STRING = "02";

	/**
	 * The CK3BAO string forms mix letter case ("2a", "2e", "1b" next to "2C", "2F"). String.equals
	 * is case sensitive, so a match with it succeeds only when the reply uses the same case.
	 */
	public static final byte COMMAND_CK3BAO_PM25 = (byte) 0x09;
	public static final String COMMAND_CK3BAO_PM25_STR = "09";
	public static final byte COMMAND_CK3BAO_CO2 = (byte) 0x13;
	public static final String COMMAND_CK3BAO_CO2_STR = "13";
	public static final byte COMMAND_CK3BAO_PM10 = (byte) 0x11;
	public static final String COMMAND_CK3BAO_PM10_STR = "11";
	public static final byte COMMAND_CK3BAO_READ_SCAN_WIFI = (byte) 0x29;
	public static final String COMMAND_CK3BAO_READ_SCAN_WIFI_STR = "29";
	public static final byte COMMAND_CK3BAO_READ_SCAN_WIFI_SSID = (byte) 0x2A;
	public static final String COMMAND_CK3BAO_READ_SCAN_WIFI_SSID_STR = "2a";
	public static final byte COMMAND_CK3BAO_READ_WIFI_STATE = 36;
	public static final String COMMAND_CK3BAO_READ_WIFI_STATE_STR = "24";
	public static final byte COMMAND_CK3BAO_READ_USB_STATE = 38;
	public static final String COMMAND_CK3BAO_READ_USB_STATE_STR = "26";
	public static final byte COMMAND_CK3BAO_SET_WIFI_MAC = 39;
	public static final String COMMAND_CK3BAO_SET_WIFI_MAC_STR = "27";
	public static final byte COMMAND_CK3BAO_START_SCAN_WIFI = 40;
	public static final String COMMAND_CK3BAO_START_SCAN_WIFI_STR = "28";
	public static final byte COMMAND_CK3BAO_READ_WIFI_CURRENT_STATE = 25;
	public static final String COMMAND_CK3BAO_READ_WIFI_CURRENT_STATE_STR = "19";
	public static final byte COMMAND_CK3BAO_ACTIVATE_WIFI = 46;
	public static final String COMMAND_CK3BAO_ACTIVATE_WIFI_STR = "2e";
	public static final byte COMMAND_CK3BAO_READ_WIFI_SSID = 44;
	public static final String COMMAND_CK3BAO_READ_WIFI_SSID_STR = "2C";
	public static final byte COMMAND_CK3BAO_START_READ_WIFI_SET = 43;
	public static final String COMMAND_CK3BAO_START_READ_WIFI_SET_STR = "2B";
	public static final byte COMMAND_CK3BAO_READ_PLACEID = 0x23;
	public static final String COMMAND_CK3BAO_READ_PLACEID_STR = "23";
	public static final byte COMMAND_CK3BAO_UPDATE_WIFI = 64;
	public static final byte COMMAND_CK3BAO_UPDATE_WIFI_RETURN = 66;
	public static final String COMMAND_CK3BAO_UPDATE_WIFI_STR = "40";
	public static final byte COMMAND_CK3BAO_READ_WIFI_VERSION = 65;
	public static final String COMMAND_CK3BAO_READ_WIFI_VERSION_STR = "41";
	public static final byte COMMAND_CK3BAO_READ_BLE_VERSION = 61;
	public static final String COMMAND_CK3BAO_READ_BLE_VERSION_STR = "3d";
	public static final byte COMMAND_CK3BAO_READ_CONNECTION_PARAMETERS = 63;
	public static final byte COMMAND_CK3BAO_SET_CONNECTION_PARAMETERS = 62;
	public static final byte COMMAND_CK3BAO_READ_SN = 21;
	public static final String COMMAND_CK3BAO_READ_SN_STR = "15";
	public static final byte COMMAND_CK3BAO_SET_SN = 20;
	public static final String COMMAND_CK3BAO_SET_SN_STR = "14";
	public static final byte COMMAND_CK3BAO_SUPPLY_POWER = 47;
	public static final String COMMAND_CK3BAO_SUPPLY_POWER_STR = "2F";
	public static final byte COMMAND_CK3BAO_START_PAIR = 27;
	public static final String COMMAND_CK3BAO_START_PAIR_STR = "1b";
	public static final byte COMMAND_CK3BAO_REQUEST_PAIR_STATUS = 28;
	public static final String COMMAND_CK3BAO_REQUEST_PAIR_STATUS_STR = "1c";
	public static final byte COMMAND_CK3BAO_STOP_PAIR = 29;
	public static final String COMMAND_CK3BAO_STOP_PAIR_STR = "1d";
	public static final byte COMMAND_CK3BAO_SET_URL = 33;
	public static final String COMMAND_CK3BAO_SET_URL_STR = "21";
	public static final byte COMMAND_CK3BAO_SET_PLACEID = 34;
	public static final String COMMAND_CK3BAO_SET_PLACEID_STR = "22";
	public static final byte COMMAND_CK3BAO_SHUTDOWN_DEVICE = (byte) 0xF7;
	public static final String COMMAND_CK3BAO_SHUTDOWN_DEVICE_STR = "F7";
	public static final byte COMMAND_CK3BAO_GET_MAC = 81;
	public static final String COMMAND_CK3BAO_GET_MAC_STR = "51";
	public static final byte COMMAND_CK3BAO_SET_UID = 31;
	public static final String COMMAND_CK3BAO_SET_UID_STR = "1f";
	public static final byte COMMAND_CK3BAO_READ_UID = 32;
	public static final String COMMAND_CK3BAO_READ_UID_STR = "20";
	public static final byte COMMAND_CK3BAO_BUZZER = 80;
	public static final String COMMAND_CK3BAO_BUZZER_STR = "50";
	public static final byte COMMAND_CK3BAO_OVER_SET_WIFI = 0x2D;
	public static final String COMMAND_CK3BAO_OVER_SET_WIFI_STR = "2d";
	public static final byte COMMAND_CK3BAO_TVOC = 0x12;
	public static final String COMMAND_CK3BAO_TVOC_STR = "12";
	public static final byte COMMAND_CK3BAO_TVOC_AVOID_CONFILICK = (byte) 0xC8;
	public static final byte COMMAND_CK3BAO_CO2_AVOID_CONFILICK = (byte) 0xC9;
	
	public static final byte COMMAND_GO_SELLP_HCHO = (byte) 0x03;
	public static final String COMMAND_GO_SELLP_HCHO_STRING = "03";
	
	public static final byte COMMAND_REQUEST_HCHO_STATE = (byte) 0x00;
	public static final String COMMAND_REQUEST_HCHO_STATE_STRING = "00";
	
	
	public static final byte COMMAND_START_HCHO = (byte) 0x01;
	public static final String COMMAND_START_HCHO_STRING = "01";
	
	public static final byte COMMAND_START_CHECK_HCHO = (byte) 0x02;
	public static final String COMMAND_START_CHECK_HCHO_STRING = "02";
	
	public static final byte COMMAND_HAZARDOUNS_GAS = (byte) 0x0A;
	public static final String COMMAND_HAZARDOUNS_GAS_STRING = "0A";
	
	public static final byte COMMAND_HUMIDITY = (byte) 0x06;
	public static final String COMMAND_HUMIDITY_STRING = "06";
	
	public static final byte COMMAND_PM = (byte) 0x09;
	public static final String COMMAND_PM_STRING = "09";
	
	public static final byte COMMAND_NOISE = (byte) 0x08;
	public static final String COMMAND_NOISE_STRING = "08";
	
	public static final byte COMMAND_AIR_PRESSURE = (byte) 0x07;
	public static final String COMMAND_AIR_PRESSURE_STRING = "07";
	
	public static final byte COMMAND_HCHO_MEASURE = (byte) 0x27;
	public static final String COMMAND_HCHO_MEASURE_STR = "27";
	
	public static final byte COMMAND_HCHO_MEASURE_CYCLE = (byte) 0x29;
	public static final String COMMAND_HCHO_MEASURE_CYCLE_STR = "29";
	
	public static final byte COMMAND_REQUEST_HCHO = (byte) 0x2A;
	public static final String COMMAND_REQUEST_HCHO_STRING = "2A";
	
	public static final byte COMMAND_SET_LEVE = (byte) 0x28;
	public static final String COMMAND_SET_LEVE_STR = "28";
	
	public static final byte COMMAND_WIFI_SSID_SET = (byte) 0x17;
	public static final String COMMAND_WIFI_SSID_SET_STR = "17";
	
	public static final byte COMMAND_WIFI_PWD_SET = (byte) 0x18;
	public static final String COMMAND_WIFI_PWD_SET_STR = "18";
	

	/**
	 * Builds the bind frame carrying the user ID in a fixed 16-byte field.
	 */
	public static byte[] message_send_uid_to_device(byte pMsgCount,
			byte[] m_UID) {
		// 18 bytes: one sequence byte, one command byte, then the 16-byte ID field.
		byte m_send_uid_command[] = new byte[18];
		// The sequence byte comes from the caller, so the shared counter in ConfigMain is neither
		// read nor advanced here.
		m_send_uid_command[0] = pMsgCount;
		m_send_uid_command[1] = SEND_UID_COMMAND;
		int _length = m_UID.length;
		CLog.d(TAG, "_length:" + _length);
		// Shorter IDs are right-aligned, with leading zero bytes. For a 10-byte ID, _index2 runs
		// from 6 to 15, so the bytes land at positions 8..17 and positions 2..7 stay 0.
		if (_length < 16) {
			for (int _index = 0; _index < _length; _index++) {
				int _index2 = _index + (16 - _length);
				m_send_uid_command[_index2 + 2] = m_UID[_index];
				CLog.d(TAG, "_index:" + (_index2 + 2));
			}
		} else {
			// A 16-byte ID is copied whole. A longer one keeps only its first 16 bytes, and the
			// rest is dropped.
			for (int _index = 0; _index < 16; _index++) {
				m_send_uid_command[_index + 2] = m_UID[_index];
			}
		}
		return m_send_uid_command;
	}

	/**
	 * Builds the unbind frame from a device ID of at least 16 bytes. A shorter array throws
	 * ArrayIndexOutOfBoundsException in the copy loop.
	 */
	public static byte[] message_unbind_uid_to_device(byte m_device_uid[]) {
		// Advances the shared counter before it is read, so this frame carries a new sequence
		// value.
		getMessageCount();
		byte sSEND_Unbind_COMMAND[] = new byte[18];
		// The cast keeps only the low 8 bits, so a counter of 257 is sent as 1.
		sSEND_Unbind_COMMAND[0] = (byte) ConfigMain.getM_Message_count();
		sSEND_Unbind_COMMAND[1] = SEND_UNBIND_COMMAND;
		for (int _index = 0; _index < 16; _index++) {
			sSEND_Unbind_COMMAND[_index + 2] = m_device_uid[_index];
		}
		return sSEND_Unbind_COMMAND;
	}

	/**
	 * Returns true only when the reply echoes the UID command and its status element is exactly
	 * "00". Every other shape returns false, including the explicit "01" branch.
	 */
	public static boolean check_device_return_send_uuid_message(String params[]) {

		// The counter string is used only in the log line and plays no part in the result.
		String pMessageCount = ConfigMain.getMessageCountString();

		CLog.i(TAG, params[0] + "<--check_device_return_send_uuid_message-->"
				+ pMessageCount);

		// Needs at least three elements. Both this comparison and the "00" check are case
		// sensitive, while the "01" check ignores case.
		if (params[1].equals(SEND_UID_COMMAND_STRING)) {

			if (params[2].equals(SUCC_STRING)) {

				return true;
			} else if (params[2].equalsIgnoreCase(FALSE_STRING)) {

				return false;
			}

		}

		return false;
	}

	/**
	 * Builds the 10-byte time frame: sequence byte, command byte, four start-time bytes, then four
	 * end-time bytes.
	 */
	public static byte[] message_send_time_to_device() {

		getMessageCount();

		int _message_count = 0;
		int m_send_time_command_length = 4;
		int m_send_time_header_length = 2;
		// 2 + 4 * 2 = 10 bytes.
		byte Send_Time_COMMAND[] = new byte[m_send_time_header_length
				+ (m_send_time_command_length * 2)];
		Send_Time_COMMAND[_message_count++] = (byte) ConfigMain
				.getM_Message_count();
		Send_Time_COMMAND[_message_count++] = SEND_TIME_COMMAND;


		// The list is raw, so each element is cast to byte[]. It needs at least two entries, each
		// at least 4 bytes long, or the cast or copy throws.
		ArrayList sTimeByteList = ConfigMain.getStandTime();

		byte[] _send_start_time_byte = (byte[]) sTimeByteList.get(0);
		byte[] _send_end_time_byte = (byte[]) sTimeByteList.get(1);

		for (int i = 0; i < m_send_time_command_length; i++) {
			Send_Time_COMMAND[m_send_time_header_length + i] = _send_start_time_byte[i];
		}

		// End-time bytes start after the header and the start time, at positions 6..9.
		for (int i = 0; i < m_send_time_command_length; i++) {
			Send_Time_COMMAND[m_send_time_header_length + i
					+ m_send_time_command_length] = _send_end_time_byte[i];
		}


		return Send_Time_COMMAND;
	}

	/**
	 * Increments the shared sequence counter by one. The read and the write are two separate
	 * ConfigMain calls.
	 */
	private static void getMessageCount() {
		ConfigMain
				.setM_Message_count(ConfigMain.getM_Message_count() + 1);
	}

	/**
	 * Accepts any reply whose element 1 is exactly "02". The status element is not examined.
	 */
	public static boolean check_device_return_send_time_message(String data[]) {
		String pMessageCount = ConfigMain.getMessageCountString();
		CLog.i(TAG, data[0] + "<--check_device_return_send_time_message-->"
				+ pMessageCount);
		if (data[1].equals(SEND_TIME_COMMAND_STRING)) {

			return true;
		}
		return false;
	}




	/**
	 * Once-data request: 3 bytes, where the type byte selects which sensor reading the device
	 * returns.
	 */
	public static byte[] request_once_x_senser_data(byte type) {
		getMessageCount();
		byte sSend_once_Request_Senser_Data_COMMAND[] = new byte[3];
		sSend_once_Request_Senser_Data_COMMAND[0] = (byte) ConfigMain
				.getM_Message_count();
		sSend_once_Request_Senser_Data_COMMAND[1] = COMMAND_SEND_ONCE_SENSER_DATA;
		sSend_once_Request_Senser_Data_COMMAND[2] = type;
		return sSend_once_Request_Senser_Data_COMMAND;
	}
	
	/**
	 * Real-data request (0x04) with a fixed payload byte of 1, and the counter advanced first.
	 */
	public static byte[] request_pulse_real_data() {
		getMessageCount();
		byte sSend_uvb_Request_Senser_Data_COMMAND[] = new byte[3];
		sSend_uvb_Request_Senser_Data_COMMAND[0] = (byte) ConfigMain
				.getM_Message_count();
		sSend_uvb_Request_Senser_Data_COMMAND[1] = COMMAND_SEND_REQUEST_REAL_SENSER_DATA;
		sSend_uvb_Request_Senser_Data_COMMAND[2] = 1;
		return sSend_uvb_Request_Senser_Data_COMMAND;
	}


	/**
	 * True only when element 1 is "04" and element 2 is "01" in either case. Any other command
	 * echo gives false.
	 */
	public static boolean check_device_return_request_senser_period_data_message(
			String data[]) {

		String pMessageCount = ConfigMain.getMessageCountString();
		CLog.i(TAG, data[0]
				+ "<--check_device_return_request_senser_real_data_message-->"
				+ pMessageCount);

		if (data[1].equals(COMMAND_SEND_REQUEST_SENSER_REAL_DATA_STRING)) {

			return data[2].equalsIgnoreCase("01");

		}

		return false;
	}

	/**
	 * Accepts any reply echoing the once-data command "06", whatever its status.
	 */
	public static boolean check_device_return_request_senser_data_message(
			String data[]) {

		String pMessageCount = ConfigMain.getMessageCountString();
		CLog.i(TAG, data[0]
				+ "<--check_device_return_request_all_senser_data_message-->"
				+ pMessageCount);

		if (data[1].equals(COMMAND_SEND_ONCE_SENSER_DATA_STRING)) {
			return true;
		}

		return false;
	}

	/**
	 * Two-byte stop frame with sequence byte 0. The shared counter is untouched.
	 */
	public static byte[] stop_return_ecg_period_data() {
		byte sStopSendRealECGDataCommand[] = new byte[2];
		sStopSendRealECGDataCommand[0] = 0;
		sStopSendRealECGDataCommand[1] = COMMAND_STOP_SEND_ECG_REAL_DATA;

		return sStopSendRealECGDataCommand;
	}

	/**
	 * Same two-byte shape as the ECG stop frame, but with the counter advanced and written, and
	 * command 0x05.
	 */
	public static byte[] stop_return_period_data() {

		getMessageCount();
		byte sStopSendRealECGDataCommand[] = new byte[2];
		sStopSendRealECGDataCommand[0] = (byte) ConfigMain.getM_Message_count();
		sStopSendRealECGDataCommand[1] = m_stop_send_real_data;

		return sStopSendRealECGDataCommand;
	}

	/**
	 * Looks only at element 2 and ignores which command was echoed. A reply with fewer than three
	 * elements throws.
	 */
	public static boolean check_device_return_sys_data_message(String data[]) {


		return data[2].equals(SUCC_STRING);

	}

	/**
	 * Two-byte frame asking the device to enter hardware-update mode, with the counter advanced
	 * first.
	 */
	public static byte[] tell_ble_to_update_hardware_program() {

		getMessageCount();
		byte pCommand[] = new byte[2];
		pCommand[0] = (byte) ConfigMain.getM_Message_count();
		pCommand[1] = m_tell_ble_to_update_hardware_program;

		return pCommand;
	}

	/**
	 * True only when the update command "09" is echoed and the status is "00" in either case.
	 */
	public static boolean check_device_return_update_hardware_program_message(
			String data[]) {

		String pMessageCount = ConfigMain.getMessageCountString();
		CLog.i(TAG, data[0]
				+ "<--check_device_return_update_hardware_program_message-->"
				+ pMessageCount);
		if (data[1].equals(m_tell_ble_to_update_hardware_program_string)) {

			return data[2].equalsIgnoreCase(SUCC_STRING);

		}

		return false;
	}

	/**
	 * Builds an 18-byte frame from the first 16 bytes of the given array. A shorter array throws,
	 * and bytes past 16 are ignored.
	 */
	public static byte[] tell_ble_bin_file_info(byte[] md5_content) {

		getMessageCount();
		byte pCommand[] = new byte[18];
		pCommand[0] = (byte) ConfigMain.getM_Message_count();
		pCommand[1] = m_tell_ble_bin_file_info;
		for (int i = 0; i < 16; i++) {
			pCommand[i + 2] = md5_content[i];
		}
		return pCommand;
	}

	/**
	 * True only for an echo of "0A" with status "00". The command comparison is case sensitive.
	 */
	public static boolean check_device_return_tell_bin_file_info_message(
			String data[]) {

		String pMessageCount = ConfigMain.getMessageCountString();
		CLog.i(TAG, data[0]
				+ "<--check_device_return_tell_bin_file_info_message-->"
				+ pMessageCount);

		if (data[1].equals(m_tell_ble_bin_file_info_string)) {

			return data[2].equalsIgnoreCase(SUCC_STRING);
		}

		return false;
	}

	/**
	 * Builds one 20-byte chunk frame: sequence, command 0x0B, chunk index, chunk total, then 16
	 * content bytes.
	 */
	public static byte[] send_content(byte pTotal, byte pCurr, byte[] pContent) {

		getMessageCount();
		byte pCommand[] = new byte[20];
		pCommand[0] = (byte) ConfigMain.getM_Message_count();
		pCommand[1] = m_tell_ble_bin_file_content;
		// The frame puts the current index before the total, the reverse of the parameter order.
		pCommand[2] = pCurr;
		pCommand[3] = pTotal;
		// Exactly 16 bytes are copied. A shorter final chunk must be padded by the caller, or this
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 16; i++) {
			pCommand[i + 4] = pContent[i];
		}

		return pCommand;
	}

	/**
	 * Confirms a chunk reply. The caller passes both counts, and the status is read from element 4
	 * rather than element 2.
	 */
	public static boolean check_device_return_tell_bin_file_content_message(
			int pReturnSum, int pCurrSum, String data[]) {

		String pMessageCount = ConfigMain.getMessageCountString();
		CLog.i(TAG, data[0]
				+ "<--check_device_return_tell_bin_file_content_message-->"
				+ pMessageCount);

		if (data[1].equals(m_tell_ble_bin_file_content_string)) {
			CLog.i(TAG, pReturnSum + "<--pReturnSum   pCurrSum-->" + pCurrSum);
			// Both conditions must hold. A mismatch between pReturnSum and pCurrSum fails even if
			// the device reports "00".
			if (pReturnSum == pCurrSum
					&& data[4].equalsIgnoreCase(SUCC_STRING)) {

				return true;
			}

		}

		return false;
	}

	/**
	 * Echoes bytes 2..5 of the given frame back under the stop-warning command. The input needs at
	 * least six bytes.
	 */
	public static byte[] stop_send_warning_info(byte[] pCommand) {

		byte Stop_Command[] = new byte[6];
		Stop_Command[0] = 0;
		Stop_Command[1] = m_stop_send_warning_message;
		Stop_Command[2] = pCommand[2];
		Stop_Command[3] = pCommand[3];
		Stop_Command[4] = pCommand[4];
		Stop_Command[5] = pCommand[5];

		return Stop_Command;
	}

	/**
	 * Four-byte data request whose last two bytes are the ID converted by getDataID.
	 */
	public static byte[] requestDataByID(int pCommandID) {
		byte sEcgFullRecordCommand[] = new byte[4];
		sEcgFullRecordCommand[0] = 0;
		sEcgFullRecordCommand[1] = m_request_data;
		byte dataId[] = getDataID(pCommandID);
		// Element 1 of the converted ID is written before element 0.
		sEcgFullRecordCommand[2] = dataId[1];
		sEcgFullRecordCommand[3] = dataId[0];
		return sEcgFullRecordCommand;
	}

	public static byte[] sendBeginRequestEcgDataCommand() {
		byte sSendBeginRequestECGDataCommand[] = new byte[2];
		sSendBeginRequestECGDataCommand[0] = 0;
		sSendBeginRequestECGDataCommand[1] = SEND_BEGIN_REQUEST_ECG_REAL_DATA_COMMAND;
		return sSendBeginRequestECGDataCommand;
	}

	/**
	 * Both this and the steps request use command 0x04 and differ only in the payload byte: 0x03
	 * here, 0x04 for steps.
	 */
	public static byte[] sendBeginRequest_UVB_DataCommand() {
		byte sSendUVBRequestCommand[] = new byte[3];
		sSendUVBRequestCommand[0] = 0;
		sSendUVBRequestCommand[1] = COMMAND_SEND_REQUEST_REAL_SENSER_DATA;
		sSendUVBRequestCommand[2] = COMMAND_SEND_REQUEST_UVB_SENSER_DATA;
		return sSendUVBRequestCommand;
	}

	public static byte[] sendBeginRequestStepsDataCommand() {
		byte sSendStepsRequestCommand[] = new byte[3];
		sSendStepsRequestCommand[0] = 0;
		sSendStepsRequestCommand[1] = COMMAND_SEND_REQUEST_REAL_SENSER_DATA;
		sSendStepsRequestCommand[2] = COMMAND_SEND_REQUEST_STEPS_SENSER_DATA;
		return sSendStepsRequestCommand;
	}


	/**
	 * Sends pCount as two bytes, low byte first. Bits above 16 are dropped.
	 */
	public static byte[] sendRequestMissECGDataCommand(int pCount) {
		byte sSendMissECGDataCommand[] = new byte[4];
		sSendMissECGDataCommand[0] = 0;
		sSendMissECGDataCommand[1] = COMMAND_ECG_MISS_DATA;

		// For pCount = 0x1234, byte 2 becomes 0x34 and byte 3 becomes (0x1200 >> 8) = 0x12.
		sSendMissECGDataCommand[2] = (byte) (pCount & 0x0ff);
		sSendMissECGDataCommand[3] = (byte) ((pCount & 0x0ff00) >> 8);

		return sSendMissECGDataCommand;
	}

	/**
	 * Left-pads the hex form of the ID to four digits before conversion. For ID 5, "5" becomes
	 * "0005", and for 0x1AB, "1ab" becomes "01ab". Hex forms of four or more digits pass
	 * unchanged, so values above 0xFFFF give longer strings and negatives give eight digits.
	 */
	private static byte[] getDataID(int Data_ID) {
		String data_id = Integer.toHexString(Data_ID);
		if (data_id.length() == 1) {
			data_id = "000" + data_id;
		} else if (data_id.length() == 2) {
			data_id = "00" + data_id;
		} else if (data_id.length() == 3) {
			data_id = "0" + data_id;
		}

		byte[] temByte = CHexConver.HexString2Bytes2(data_id);

		return temByte;
	}

	/**
	 * The int is cast to one byte, so only its low 8 bits are sent: 300 becomes 44.
	 */
	public static byte[] send_turn_high_speed_message(int bRate) {

		byte sSend_Turn_High_Sped_Message[] = new byte[3];
		sSend_Turn_High_Sped_Message[0] = 0;
		sSend_Turn_High_Sped_Message[1] = m_turn_speed_message;

		sSend_Turn_High_Sped_Message[2] = (byte) bRate;

		return sSend_Turn_High_Sped_Message;
	}

	/**
	 * Like the system-data check, this reads only the status in element 2.
	 */
	public static boolean check_device_return_turn_speed_message(String data[]) {

		return data[2].equals(SUCC_STRING);

	}

	public static byte[] tell_device_begin_is() {
		byte sSEND_BEGIN_IS_COMMAND[] = new byte[3];
		sSEND_BEGIN_IS_COMMAND[0] = 0;
		sSEND_BEGIN_IS_COMMAND[1] = COMMAND_BEGIN_IS;
		sSEND_BEGIN_IS_COMMAND[2] = 0;

		return sSEND_BEGIN_IS_COMMAND;
	}
	
	/**
	 * Power request with command 0x06 and a fixed payload byte of 5. Byte 0 is 0.
	 */
	public static byte[] requestPower() {
		byte sSEND_REQUEST_POWER_IS_COMMAND[] = new byte[3];
		sSEND_REQUEST_POWER_IS_COMMAND[0] = 0;
		sSEND_REQUEST_POWER_IS_COMMAND[1] = COMMAND_REQUEST_POWER;
		sSEND_REQUEST_POWER_IS_COMMAND[2] = 5;

		return sSEND_REQUEST_POWER_IS_COMMAND;
	}
	

	

	/**
	 * Stop frame using command 0x13 and the same fixed payload byte 5 as the power request.
	 */
	public static byte[] stopIS() {
		byte sSEND_BEGIN_IS_COMMAND[] = new byte[3];
		sSEND_BEGIN_IS_COMMAND[0] = 0;
		sSEND_BEGIN_IS_COMMAND[1] = COMMAND_STOP_IS;
		sSEND_BEGIN_IS_COMMAND[2] = 5;

		return sSEND_BEGIN_IS_COMMAND;
	}

	/**
	 * Builds a 19-byte start frame: sequence, 0x12, sub-command 0x01, then up to 16 content bytes.
	 * The counter is read but not advanced.
	 */
	public static byte[] getStartBGMeasureCommand(byte[] content) {
		int _index = 0;
		byte Command[] = new byte[19];
		Command[_index++] = (byte) ConfigMain.getM_Message_count();
		Command[_index++] = COMMAND_BEGIN_IS;
		Command[_index++] = COMMAND_START_BG_MEASURE;

		// Content longer than 16 bytes overruns the array and throws. Shorter content leaves the
		// trailing bytes 0.
		for (int i = 0; i < content.length; i++) {
			Command[i + _index] = content[i];
		}

		return Command;
	}

	/**
	 * Three-byte stop frame with the same header as the start frame but sub-command 0x02. The
	 * counter is read, not advanced.
	 */
	public static byte[] getStopBGMeasureCommand() {
		int _index = 0;
		byte Command[] = new byte[3];
		Command[_index++] = (byte) ConfigMain.getM_Message_count();
		Command[_index++] = COMMAND_BEGIN_IS;
		Command[_index++] = COMMAND_STOP_BG_MEASURE;
		return Command;
	}

	/**
	 * Result request: the sensor flag, then the delay as two bytes, low byte first. A delay of 500
	 * (0x1F4) gives 0xF4, 0x01.
	 */
	public static byte[] getBGMeasureResultCommand(byte sensorflag, int delay) {
		byte Command[] = new byte[5];
		Command[0] = (byte) ConfigMain.getM_Message_count();
		Command[1] = COMMAND_SEND_ONCE_SENSER_DATA;
		Command[2] = sensorflag;
		Command[3] = (byte) (delay & 0xff);
		Command[4] = (byte) ((delay & 0xff00) >> 8);
		return Command;
	}

	/**
	 * Sensor selectors passed as the flag byte after the once-data command. Command_Bg_Status
	 * sends BG_MEASURE_STATUS.
	 */
	public static final byte BG_MEASURE_TEM = (byte) 0x20;
	public static final byte BG_MEASURE_HUMIDITY = (byte) 0x21;
	public static final byte BG_MEASURE_NOISE = (byte) 0x22;
	public static final byte BG_MEASURE_PM = (byte) 0x23;
	public static final byte BG_MEASURE_TVOC = (byte) 0x24;
	public static final byte BG_MEASURE_STATUS = (byte) 0x25;

	public static final String BG_MEASURE_TEM_STRING = "20";
	public static final String BG_MEASURE_HUMIDITY_STRING = "21";
	public static final String BG_MEASURE_NOISE_STRING = "22";
	public static final String BG_MEASURE_PM_STRING = "23";
	public static final String BG_MEASURE_TVOC_STRING = "24";
	public static final String BG_MEASURE_STATUS_STR = "25";

	public static final int m_uv_warning_message_int = 0x02;
	public static final int m_pulse_warning_message_int = 0x01;
	public static final int m_temperature_warning_message_int = 0x00;

	public static final String m_uv_warning_message_string = "02";
	public static final String m_pulse_warning_message_string = "01";
	public static final String m_temperature_warning_message_string = "00";
	
	
	/**
	 * State query: once-data command, HCHO sub-command 0x27, and payload 0x00.
	 */
	public static byte[] Command_HCHO_State() {
		byte Command[] = new byte[4];
		Command[0] = (byte)0;
		Command[1] = COMMAND_SEND_ONCE_SENSER_DATA;
		Command[2] = COMMAND_HCHO_MEASURE;
		Command[3] = COMMAND_REQUEST_HCHO_STATE;
		return Command;
	}
	
	/**
	 * Same as the state query, but with sub-command 0x29.
	 */
	public static byte[] Command_Start_HCHO_CYCLE() {
		byte Command[] = new byte[4];
		Command[0] = (byte)0;
		Command[1] = COMMAND_SEND_ONCE_SENSER_DATA;
		Command[2] = COMMAND_HCHO_MEASURE_CYCLE;
		Command[3] = COMMAND_REQUEST_HCHO_STATE;
		return Command;
	}
	
	/**
	 * The cycle is converted by calculateNum and written as element 1 then element 0. The timer is
	 * cast to one byte, so only values 0..255 survive unchanged.
	 */
	public static byte[] Command_OperationHCHO(byte start,int pcycle,int ptimer) {
		byte []cycle = calculateNum(pcycle);
		byte Command[] = new byte[7];
		Command[0] = 0;
		Command[1] = COMMAND_SEND_ONCE_SENSER_DATA;
		Command[2] = COMMAND_HCHO_MEASURE;
		Command[3] = start;
		Command[4] = cycle[1];
		Command[5] = cycle[0];
		Command[6] = (byte)ptimer;
		return Command;
	}
	
	/**
	 * Stop uses the same 0x27 sub-command as the other operations, with action byte 3.
	 */
	public static byte[] Command_Stop_HCHO() {
		byte Command[] = new byte[4];
		Command[0] = (byte)0;
		Command[1] = COMMAND_SEND_ONCE_SENSER_DATA;
		Command[2] = COMMAND_HCHO_MEASURE;
		Command[3] = (byte)3;
		return Command;
	}
	
	
	/**
	 * The port goes through calculateNum and is stored as two bytes, element 1 first.
	 */
	public static byte[] Command_Request_HCHO(int httpPort) {
		byte []http = calculateNum(httpPort);
		byte []data = new byte[5];
		data[0] = 0;
		data[1] = COMMAND_SEND_ONCE_SENSER_DATA;
		data[2] = COMMAND_REQUEST_HCHO;
		data[3] = http[1];
		data[4] = http[0];
		return data;
	}
	
	/**
	 * Builds a 17-byte thresholds frame. The seven single-byte levels and power_leve are cast to
	 * byte, keeping their low 8 bits. CO2 level, CO2 port and TVOC port each take two bytes from
	 * calculateNum, element 1 first.
	 */
	public static byte[] Command_Set_Leve(int tem_leve,int hum_leve,int no2_leve,int co_leve,int hcho_leve,int tvoc_leve,int pm25_leve,int co2_leve,int co2_port,int tvoc_port,int power_leve) {
		byte []Co2_leve = calculateNum(co2_leve);
		byte []Co2_port = calculateNum(co2_port);
		byte []Tvoc_port = calculateNum(tvoc_port);
		byte []data = new byte[17];
		data[0] = 0;
		data[1] = COMMAND_SEND_ONCE_SENSER_DATA;
		data[2] = COMMAND_SET_LEVE;
		data[3] = (byte)tem_leve;
		data[4] = (byte)hum_leve;
		data[5] = (byte)no2_leve;
		data[6] = (byte)co_leve;
		data[7] = (byte)hcho_leve;
		data[8] = (byte)tvoc_leve;
		data[9] = (byte)pm25_leve;
		data[10] = Co2_leve[1];
		data[11] = Co2_leve[0];
		data[12] = Co2_port[1];
		data[13] = Co2_port[0];
		data[14] = Tvoc_port[1];
		data[15] = Tvoc_port[0];
		data[16] = (byte)power_leve;
		return data;
	}
	
	/**
	 * The array is 17 bytes, but only positions 0..5 are set: header, sub-command 0x27, action 5,
	 * control, speed. Positions 6..16 are sent as 0.
	 */
	public static byte[] Command_Control_Fan(byte Control, byte Speed) {
		byte data[] = new byte[17];
		byte END = 5;
		data[0] = (byte) 0;
		data[1] = COMMAND_SEND_ONCE_SENSER_DATA;
		data[2] = COMMAND_HCHO_MEASURE;
		data[3] = END;
		data[4] = Control;
		data[5] = Speed;
		return data;
	}
	
	/**
	 * Three-byte status query: once-data command with the BG_MEASURE_STATUS selector.
	 */
	public static byte[] Command_Bg_Status() {
		byte data[] = new byte[3];
		data[0] = (byte) 0;
		data[1] = COMMAND_SEND_ONCE_SENSER_DATA;
		data[2] = BG_MEASURE_STATUS;
		return data;
	}
	
	/**
	 * Pads the hex form of the value to four digits, then converts it. For 300, "12c" becomes
	 * "012c". Callers place element 1 of the result before element 0. Values of 0x1000 and above
	 * are not padded, and those above 0xFFFF or below zero give longer strings.
	 */
	public static byte[] calculateNum(int effectValue) {
		String getString = Integer.toHexString(effectValue);
		if (getString.length() == 1) {
			getString = "000" + getString;
		} else if (getString.length() == 2) {
			getString = "00" + getString;
		} else if (getString.length() == 3) {
			getString = "0" + getString;
		}
		byte[] temByte = CHexConver.HexString2Bytes2(getString);

		return temByte;
	}

	/**
	 * mLength is written as given and is not compared with data.length. The frame is data.length +
	 * 3 bytes long.
	 */
	public static byte[] Command_Ck3_Wifi_Set(byte Command, int mLength,
			byte[] data) {
		byte Data[] = new byte[data.length + 3];
		Data[0] = 0;
		Data[1] = Command;
		Data[2] = (byte) mLength;

		for (int i = 0; i < data.length; i++) {
			Data[i + 3] = data[i];
		}
		return Data;
	}
	
	/**
	 * Four-byte read request for a given index and length. The index is cast to one byte.
	 */
	public static byte[] Command_Ck3_Get_SSID_OR_PLACEID(byte Command, int pIndex, byte len) {
		byte Data[] = new byte[4];
		Data[0] = 0;
		Data[1] = Command;
		Data[2] = (byte) pIndex;
		Data[3] = len;
		return Data;
	}
	
	/**
	 * Three-byte frame whose last byte is the caller's argument.
	 */
	public static byte[] Command_Ck3_Pair(byte Command, byte BA) {
		byte Data[] = new byte[3];
		Data[0] = 0;
		Data[1] = Command;
		Data[2] = BA;
		return Data;
	}
	
	/**
	 * Fixed three-byte serial-number read with payload 0x00.
	 */
	public static byte[] Command_Ck3_Read_SN() {
		byte Data[] = new byte[3];
		Data[0] = 0;
		Data[1] = COMMAND_CK3BAO_READ_SN;
		Data[2] = 0x00;
		return Data;
	}
	
	/**
	 * Frame is the two-byte header followed by the whole payload, so its length is Data.length +
	 * 2.
	 */
	public static byte[] Command_Ck3_Set_SN(byte[] Data) {
		byte Command[] = new byte[Data.length + 2];
		Command[0] = 0;
		Command[1] = COMMAND_CK3BAO_SET_SN;
		for (int i = 2; i < Command.length; i++) {
			Command[i] = Data[i - 2];
		}
		return Command;
	}
	
	/**
	 * Generic command with no argument: header and a 0x00 payload.
	 */
	public static byte[] Command_Ck3_One(byte Command) {
		byte Data[] = new byte[3];
		Data[0] = 0;
		Data[1] = Command;
		Data[2] = 0x00;
		return Data;
	}
	
	/**
	 * Generic command with one argument, cast to a single byte.
	 */
	public static byte[] Command_Ck3_Two(byte Command, int BA) {
		byte Data[] = new byte[3];
		Data[0] = 0;
		Data[1] = Command;
		Data[2] = (byte) BA;
		return Data;
	}
	
	/**
	 * Each int is cast to one byte, so only its low 8 bits are sent. An empty array gives just the
	 * two-byte header.
	 */
	public static byte[] Command_Ck3_More(byte Command, int[] BA) {
		byte Command_Url[] = new byte[BA.length + 2];
		Command_Url[0] = 0;
		Command_Url[1] = Command;
		for (int i = 2; i < Command_Url.length; i++) {
			Command_Url[i] = (byte) BA[i - 2];
		}
		return Command_Url;
	}
	
	/**
	 * Copies every byte of mac after the header, with no length check, so the frame length follows
	 * the array.
	 */
	public static byte[] Command_Ck3_Set_Wifi_Mac(byte[] mac) {
		byte Command_mac[] = new byte[mac.length + 2];
		Command_mac[0] = 0;
		Command_mac[1] = COMMAND_CK3BAO_SET_WIFI_MAC;
		for (int i = 2; i < Command_mac.length; i++) {
			Command_mac[i] = mac[i - 2];
		}
		return Command_mac;
	}

}
