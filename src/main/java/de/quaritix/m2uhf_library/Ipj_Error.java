/*
 * Maps numeric status codes to named constants. Codes 0 to 30 are plain numbers and 256 to 259
 * cover module connection states. Higher codes put the group in the top byte and a running number
 * in the low bits. A static map built once from all constants lets ipj_error_valueOf turn a raw
 * code into a constant in a single lookup, and getValue gives the code back.
 */
package de.quaritix.m2uhf_library;

import java.util.HashMap;
import java.util.Map;

public enum Ipj_Error{
    SUCCESS(0L),
    GENERAL_ERROR(1L),
    SET_KEY_INVALID(2L),
    SET_KEY_READ_ONLY(3L),
    SET_KEY_OUT_OF_RANGE(4L),
    GET_KEY_INVALID(5L),
    GET_KEY_WRITE_ONLY(6L),
    COMMAND_INVALID(7L),
    COMMAND_START_FAILURE(8L),
    COMMAND_DECODE_FAILURE(9L),
    COMMAND_ENCODE_FAILURE(10L),
    COMMAND_STALLED(11L),
    VALUE_INVALID(12L),
    MORE_THAN_ONE_COMMAND_RECEIVED(13L),
    NOT_IMPLEMENTED(14L),
    INVALID_PRODUCT_CONFIGURATION(15L),
    INVALID_FACTORY_SETTINGS(16L),
    RESPONSE_ENCODE_FAILURE(17L),
    COMMAND_VERIFY_FAILURE(18L),
    INTERNAL_NON_RECOVERABLE(19L),
    TEMPLATE_DECODE_FAILURE(20L),
    SYSTEM_IN_ERROR_STATE(21L),
    TEST_ERROR(22L),
    STORED_SETTING_DECODE(23L),
    VALUE_INDEX_OUT_OF_RANGE(24L),
    BANK_INDEX_OUT_OF_RANGE(25L),
    INVALID_PRODUCT_CALIBRATION(26L),
    REPORT_SIZE_WOULD_OVERFLOW(27L),
    FIXED_HARDWARE_SETTINGS_LOAD_ERROR(28L),
    UNKNOWN_ERROR_CODE(29L),
    KEY_SET_NOT_ALLOWED(30L),
    MODULE_NOT_PLUGGED(256L),
    MODULE_NOT_POWERED(257L),
    MODULE_CONNECTION_ERROR(258L),
    MODULE_PERMISSION_ERROR(259),
    /**
     * Each name prefix shares one top byte, for example 0x02 for every API_ code. This keeps these
     * codes clear of the low range above.
     */
    GEN2_TAG_OTHER_ERROR(0x01000001),
    GEN2_TAG_MEMORY_OVERRUN(0x01000002),
    GEN2_TAG_MEMORY_LOCKED(0x01000003),
    GEN2_TAG_INSUFFICIENT_POWER(0x01000004),
    GEN2_TAG_NON_SPECIFIC_ERROR(0x01000005),
    API_DEVICE_NOT_INITIALIZED(0x02000001),
    API_SERIAL_PORT_ERROR(0x02000002),
    API_CONNECTION_READ_TIMEOUT(0x02000003),
    API_CONNECTION_WRITE_TIMEOUT(0x02000004),
    API_CONNECTION_WRITE_ERROR(0x02000005),
    API_RX_BUFF_TOO_SMALL(0x02000006),
    API_MESSAGE_INVALID(0x02000007),
    API_NO_HANDLER(0x02000008),
    API_INVALID_LOADER_BLOCK(0x02000009),
    API_RESPONSE_MISMATCH(0x0200000A),
    API_INVALID_PARAMETER(0x0200000B),
    API_NON_LT_PACKET_DETECTED(0x0200000C),
    API_COMMAND_STILL_RUNNING(0x0200000D),
    IRI_FRAME_DROPPED(0x03000001),
    IRI_FRAME_INVALID(0x03000002),
    MAC_GENERAL(0x04000001),
    MAC_CRC_MISMATCH(0x04000002),
    MAC_NO_TAG_RESPONSE(0x04000003),
    MAC_TAG_LOST(0x04000004),
    BTS_DEVICE_WATCHDOG_RESET(0x05000001),
    BTS_VALUE_INVALID(0x05000002),
    BTS_FLASH_WRITE(0x05000003),
    BTS_FLASH_READ(0x05000004),
    BTS_FLASH_ADDRESS(0x05000005),
    BTS_FLASH_ERASE(0x05000006),
    BTS_UNKNOWN_COMMAND(0x05000007),
    BTS_COMMAND_DECODE_FAILURE(0x05000008),
    TRANSCEIVER_FAILURE(0x06000001),
    LIMIT_PA_TEMPERATURE_MAX(0x07000001);

    private long value;
    /**
     * Keyed by Long because each constant stores its code as a long, with int literals widened in
     * the constructor. A long argument to ipj_error_valueOf therefore boxes to a matching key. All
     * codes are distinct, so no entry overwrites another.
     */
    private static Map<Long, Ipj_Error> map;

    static {
        // The static block runs after every constant has been constructed, so values() already
        // holds the full set when the map is filled.
        map = new HashMap<>();
        for (Ipj_Error errorCode : Ipj_Error.values()) {
            map.put(errorCode.value, errorCode);
        }
    }

    Ipj_Error(long value){
        this.value = value;
    }
    /**
     * For example, 0x02000003 gives API_CONNECTION_READ_TIMEOUT. A code with no entry, such as 31,
     * gives UNKNOWN_ERROR_CODE instead of null.
     */
    public static Ipj_Error ipj_error_valueOf(long errorCode){
        Ipj_Error res = map.get(errorCode);
        if(res == null){
            return UNKNOWN_ERROR_CODE;
        }
        return res;
    }
    public long getValue(){
        return value;
    }
}
