package de.quaritix.m2uhf_library;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each module configuration key to its numeric ID, the value sent to and received from the
 * module. The IDs have gaps (for example, nothing sits at 0x0044 or 0x008A), so a key's ordinal
 * never equals its ID. Convert with getValue() and valueOf(long).
 */
public enum Ipj_Key {
    //------------------  SYSTEM  ------------------
    BOOTSTRAP_VERSION                    (0x0001L), /*!< M2 UHF RFID Module - Read Only - variable length - bootstrap version */
    BOOTSTRAP_CRC                        (0x0002L), /*!< M2 UHF RFID Module - Read Only - 32 bit - bootstrap CRC */
    APPLICATION_VERSION                  (0x0003L), /*!< M2 UHF RFID Module - Read Only - variable length - application version */
    APPLICATION_CRC                      (0x0004L), /*!< M2 UHF RFID Module - Read Only - 32 bit - application CRC */
    SECONDARY_IMAGE_VERSION              (0x0005L), /*!< M2 UHF RFID Module - Read Only - variable length - the application stored in secondary image (IN_BOOTSTRAP = true: running, IN_BOOTSTRAP = false: in DFU mode loaded image) */
    SECONDARY_IMAGE_CRC                  (0x0006L), /*!< M2 UHF RFID Module - Read Only - 32bit - CRC calculated over the secondary image. So the running bootstrap, when secondary image is in bootstrap mode or the loaded application, when secondary image is in dfu mode. */
    SECONDARY_IMAGE_TYPE                 (0x0007L), /*!< M2 UHF RFID Module - Read Only - 8 bit - the image type (IN_BOOTSTRAP = true: running, IN_BOOTSTRAP = false: in DFU mode digital signet image ) */
    APPLICATION_REVISION_ID              (0x0008L), /*!< M2 UHF RFID Module - Read Only - 32 bit - application revision ID */
    APPLICATION_BUILD_ID                 (0x0009L), /*!< M2 UHF RFID Module - Read Only - 32 bit - application build ID */
    PRODUCT_ID                           (0x000AL), /*!< M2 UHF RFID Module - Read Only - variable length - product specific identification string like "RS1000" (see also DeviceID) */
    SERIAL_NUMBER                        (0x000BL), /*!< M2 UHF RFID Module - Read Only - 16 bytes - serial number (if present) in octet order */
    TRANSCEIVER_ID                       (0x000CL), /*!< M2 UHF RFID Module - Read Only - 32 bit - transceiver ID */
    MICROPROCESSOR_ID                    (0x000DL), /*!< M2 UHF RFID Module - Read Only - 32 bit - microprocessor ID */
    CUSTOMER_VERSION                     (0x000EL), /*!< M2 UHF RFID Module - Read Only - 32 bit - 32-bit value encoded in a custom manner */
    CUSTOMER_ID                          (0x000FL), /*!< M2 UHF RFID Module - Read Only - 32 bit - 32-bit value for customer ID */
    CUSTOMER_PRODUCT_ID                  (0x0010L), /*!< M2 UHF RFID Module - Read Only - 32 bit - 32-bit value for the product specific ID */
    CALIBRATION_INFO                     (0x0011L), /*!< M2 UHF RFID Module - Read Only - variable - Pcal version followed by the IDTP_CAL respones. */
    TEST_INFO                            (0x0012L), /*!< M2 UHF RFID Module - Read Only - variable - All test responses. Last 16 bits is a LE unsigned short of the number of responses. This will be constant if no tests changed since boot. */
    PRODUCT_SKU                          (0x0013L), /*!< M2 UHF RFID Module - Read Only - 8 bits - Product SKU of the module. */
    LOT_DATE_CODE                        (0x0014L), /*!< M2 UHF RFID Module - Read Only - 16 bits - LSB is YYYY & MSB is WW. Ex: 0x20104312 (Year=2010 Work week=43). */
    PRODUCT_KEY                          (0x0015L), /*!< M2 UHF RFID Module - Read Only - 256 bits - SKI length is 16 or 24 bytes. Unused bytes get 0 values. Last 16 bits are reserved. */
    SECONDARY_IMAGE_LOCATION             (0x0016L), /*!< M2 UHF RFID Module - Read Only - Ascii location bootstrap, Application */
    SECONDARY_IMAGE_SIZE                 (0x0017L), /*!< M2 UHF RFID Module - Read Only - Maximum size of the secondary flash image. */
    UNIQUE_ID                            (0x0018L), /*!< M2 UHF RFID Module - Read Only - 64 bit - Unique ID */
    HARDWARE_REVISION                    (0x0019L), /*!< M2 UHF RFID Module - Read Only - 8 bit - Revision of the hardware  0 = Proto1, 1 = Proto2, etc */
    /**
     * The counter is 32 bits of milliseconds, so it wraps after 2^32 ms, about 49.7 days.
     */
    SYSTEM_TIMESTAMP_MS                  (0x001AL), /*!< M2 UHF RFID Module - Read Only - 32 bit - System timestamp in milliseconds (wraps every 50 days ) */
    ACTIVE_ACTIONS                       (0x001BL), /*!< M2 UHF RFID Module - Read Only - 8 bit Bit 0 - Inventory Active (On or Off) Bit 1 - Inventory Loop Running Bit 2 - Operation On Tag Active Bit 7-3 - Reserved */
    /**
     * This is the fallback that valueOf(long) returns for any ID not listed here. It also has its
     * own ID, 0x001C, so a real key 0x001C from the module resolves to the same constant and can't
     * be told apart.
     */
    UNKNOWN_KEY                          (0x001CL), /*!< this key exists only internally to handle unknown keys if the library has not been updated */

    //------------------  REGION  ------------------
    REGION_ID                            (0x0020L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Region ID. */
    REGION_CHANNEL_TABLE                 (0x0021L), /*!< M2 UHF RFID Module - Read/Write - Variable - List of all channels the reader hops through. Each channel number is defined as LE int. When this is set, ON and OFF time get validated */
    REGION_CHANNEL_TABLE_SIZE            (0x0022L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Size of channel table (Max 31). Write clears the table. */
    REGION_ON_TIME_NOMINAL               (0x0023L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - Nominal transmit on time to use for determining Tx cycle length */
    REGION_ON_TIME_ACCESS                (0x0024L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - On time used for determining Tx cycle length during EPC Gen 2 Access state when Tag Focus is enabled (0 to disable Tx cycle management during access). */
    REGION_OFF_TIME                      (0x0025L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - Minimum time after transmitting on any channel to go into off state */
    REGION_OFF_TIME_SAME_CHANNEL         (0x0026L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - Minimum time after transmitting on a channel before re-transmitting on the same channel */
    REGION_START_FREQUENCY_KHZ           (0x0027L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - Starting Frequency for the module in KHz */
    REGION_CHANNEL_SPACING_KHZ           (0x0028L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - Channel spacing for the module in KHz */
    REGION_RANDOM_HOP                    (0x0029L), /*!< M2 UHF RFID Module - Read/Write - FALSE: Reader uses channel table hopping algorithm */
    REGION_INDY_PLL_R_DIVIDER            (0x002AL), /*!< M2 UHF RFID Module -  Read/Write - 8 bit - INDY r divider */
    REGION_RF_FILTER                     (0x002BL), /*!< M2 UHF RFID Module -  Read/Write - 8 bit - Enable or disable optional RF filter 0=disable 1=enable */

    //------------------  ANTENNA  ------------------
    ANTENNA_TX_POWER                     (0x0031L), /*!< M2 UHF RFID Module - Read/Write - 16 bit LSB to MSB - Sets transmit power 0-330 for 0 to +33 dBm */
    ANTENNA_SEQUENCE                     (0x0032L), /*!< M2 UHF RFID Module - Read/Write - Variable - List of logical antennas to loop through */

    //------------------  INVENTORY  ------------------
    INVENTORY_TAG_POPULATION             (0x0040L), /*!< M2 UHF RFID Module - Read/Write - 16 bit LSB to MSB - Range of 2-15 */
    INVENTORY_SELECT_FLAG                (0x0041L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0 = All, 1 = Sl (See also SELECT_TARGET.) */
    INVENTORY_SESSION                    (0x0042L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Range of 0-3 (See also SELECT_TARGET.) */
    INVENTORY_SEARCH_MODE                (0x0043L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0 = Selected_State, 1 = toggle_target (See also SELECT_TARGET.) */
    FAST_ID_ENABLE                       (0x0045L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - BOOL */
    TAG_FOCUS_ENABLE                     (0x0046L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - BOOL  */
    TAG_OPERATION_ENABLE                 (0x0047L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - BOOL  */
    TAG_OPERATION_RETRIES                (0x0048L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Range of 1-5 */

    //------------------  SELECT  ------------------
    SELECT_ENABLE                        (0x0050L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - BOOL */
    SELECT_TARGET                        (0x0051L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0=S0, 1=S1, 2=S2, 3=S3, 4=Sl */
    SELECT_ACTION                        (0x0052L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0=Assert SL or Inventoried S0/S1, 1=Assert Inventoried S0/S1 or Deassert SL, 2=Assert Inv S2/S3, 3=DeAssert Inv S2/S3 */
    SELECT_MEM_BANK                      (0x0053L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0=Reserved, 1=EPC, 2=TID, 3=USER */
    /**
     * 33 554 431 is 2^25 - 1, the largest value a 25-bit pointer can hold.
     */
    SELECT_POINTER                       (0x0054L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - Range 0 - 33 554 431 (25 bit MAX) */
    SELECT_MASK_LENGTH                   (0x0055L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - MAX 128 for EPC5 */
    SELECT_MASK_VALUE                    (0x0056L), /*!< M2 UHF RFID Module - Read/Write - Variable - MAX 127 bits for EPC5 */
    // Tag operations
    TAG_OPERATION                        (0x0060L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0=None, 1=Read, 2=Write, 3=Kill, 4=lockTag, 5=stayQuiet, 6=selectInventoryMode(This one should never be used, it is for debug only) */
    ACCESS_PASSWORD                      (0x0061L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - Access password of the Tag */
    KILL_PASSWORD                        (0x0062L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - Kill password of the Tag */
    READ_MEM_BANK                        (0x0063L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0 = Reserved 1 = EPC 2 = TID 3 = USER */
    READ_WORD_POINTER                    (0x0064L), /*!< M2 UHF RFID Module - Read/Write - 32 bit */
    READ_WORD_COUNT                      (0x0065L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Range of 2-32 for EPC5 */
    WRITE_MEM_BANK                       (0x0066L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0 = Reserved 1 = EPC 2 = TID 3 = USER */
    WRITE_WORD_POINTER                   (0x0067L), /*!< M2 UHF RFID Module - Read/Write - 32 bit */
    WRITE_WORD_COUNT                     (0x0068L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Range of 1-32 for EPC5 */
    WRITE_DATA                           (0x0069L), /*!< M2 UHF RFID Module - Read/Write - Variable  - max 64 Bytes for EPC5*/
    LOCK_PAYLOAD                         (0x006AL), /*!< M2 UHF RFID Module - Read/Write - 16 bit - ACTION[19:10], MASK[9:0] */
    BLOCKPERMALOCK_ACTION                (0x006BL), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Range of 0-1 */
    BLOCKPERMALOCK_MEM_BANK              (0x006CL), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0 = Reserved 1 = EPC 2 = TID 3 = USER */
    BLOCKPERMALOCK_BLOCK_POINTER         (0x006DL), /*!< M2 UHF RFID Module - Read/Write - 32 bit */
    BLOCKPERMALOCK_BLOCK_RANGE           (0x006EL), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Range of 1-31 */
    BLOCKPERMALOCK_MASK                  (0x006FL), /*!< M2 UHF RFID Module - Read/Write */
    WRITE_EPC_LENGTH_CONTROL             (0x0070L), /*!< M2 UHF RFID Module - Read/Write - 8 bit */
    WRITE_EPC_LENGTH_VALUE               (0x0071L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Range of 0-31 */
    WRITE_EPC_AFI_CONTROL                (0x0072L), /*!< M2 UHF RFID Module - Read/Write - 8 bit */
    WRITE_EPC_AFI_VALUE                  (0x0073L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Range of 0-255 */
    // Quiet tag handling
    QT_ACTION                            (0x0074L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0 = DISABLED, 1 = ENABLED_FOR_TX, 2 = ENABLED_FOR_TXRX */
    QT_PERSISTENCE                       (0x0075L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0 = persistent, 1 = non persitent */
    QT_DATA_PROFILE                      (0x0076L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0 = mask on only, 1 = unmask only, 2 = mask alternate */
    QT_ACCESS_RANGE                      (0x0077L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0 = short range, 1 = long range */
    QT_TAG_OPERATION                     (0x0078L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0 = single operation, 1 = 2 operations (filter on same MemBank and Pointer) */

    //------------------  AUTOSTOP  ------------------
    AUTOSTOP_DURATION_MS                 (0x0089L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - Sets duration to run autoStop in MS */
    AUTOSTOP_TAG_COUNT                   (0x008BL), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Sets unique tag count to run to before autoStopping */
    AUTOSTOP_ROUND_COUNT                 (0x008CL), /*!< M2 UHF RFID Module - Read/Write - 16 bit - Sets number of inventory rounds (default: 1) */

    //------------------  REPORT CONTROL  ------------------
    REPORT_CONTROL_TAG                   (0x00A1L), /*!< M2 UHF RFID Module - Read/Write - variable - Bitmap of tag data items to report (bit0 is tag data). */
    REPORT_CONTROL_STATUS                (0x00A2L), /*!< M2 UHF RFID Module - Read/Write - variable - Bitmap of status to report (bit0 is status 6-7 unsupported at this time). */
    REPORT_CONTROL_TIMESTAMP             (0x00A3L), /*!< M2 UHF RFID Module - Read/Write - variable - Bitmap of timestamp data items to report (bit0 is timestamp data). */

    //------------------  RESPONSE CONTROL  ------------------
    RESPONSE_CONTROL_TIMESTAMP           (0x00A4L), /*!< M2 UHF RFID Module Read/Write, 8 bit 0 - Absolute timestamp to report MS Epoch time. 1 - Relative timestamp from when inventory started. */

    //------------------  TEMPERATURE  ------------------
    TEMPERATURE_INTERNAL                 (0x00B0L), /*!< M2 UHF RFID Module - Read Only - 8 bit - signed char - in degree celsius */
    TEMPERATURE_EXTERNAL                 (0x00B1L), /*!< M2 UHF RFID Module - Read Only - 8 bit - signed char - in degree celsius */
    TEMPERATURE_PA                       (0x00B2L), /*!< M2 UHF RFID Module - Read Only - 8 bit - signed char - in degree celsius */

    //------------------  GPIO_  ------------------
    GPIO_MODE                            (0x00C0L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - 0=Input 1=Output */
    /**
     * This is a bit mask with one bit per pin. For example, 0x05 has bits 0 and 2 set, which means
     * pins 1 and 3.
     */
    GPIO_STATE                           (0x00C1L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - State of the output pins if GPIO state is output. State of input pins if GPIO state is input. Bit 0 = Pin 1, Bit1 = Pin 2, Bit2 = Pin 3, Bit 3 = Pin 4 */
    GPIO_HI_ACTION                       (0x00C2L), /*!< M2 UHF RFID Module - Read/Write - 8 bit 0 No Action 1 Turn output pin on 2 Turn Output pin off */
    GPIO_LO_ACTION                       (0x00C3L), /*!< M2 UHF RFID Module - Read/Write - 8 bit 0 No Action 1 Turn output pin on 2 Turn Output pin off */
    GPIO_PULSE_DURATION                  (0x00C4L), /*!< M2 UHF RFID Module - Read/Write - 32 bit MSB to LSB Duration in milliseconds. Valid range 1 to 65535 */
    GPIO_DEBOUNCE_MS                     (0x00C5L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - GPIO input pin debounce interval in millisecond. */
    GPIO_CURRENT_STATE                   (0x00C6L), /*!< M2 UHF RFID Module Read Only Bits[3:0] - Current state GPIOA[3:0] Bits[7:4] - Reserved */

    //------------------  RF  ------------------
    RF_MODE                              (0x00D0L), /*!< M2 UHF RFID Module - Read/Write - 16 bit - Mode of the reader */

    //------------------  ERROR  ------------------
    FIRST_ERROR                          (0x00E0L), /*!< M2 UHF RFID Module - Read Only - 16 bit */
    LAST_ERROR                           (0x00E1L), /*!< M2 UHF RFID Module - Read Only - 16 bit */
    SYSTEM_ERROR                         (0x00E2L), /*!< M2 UHF RFID Module - Read Only - 16 bit */

    //------------------  CALIBRATION DATA VALUES  ------------------
    CAL_DATA_1                           (0x00F0L), /*!< M2 UHF RFID Module - Read Only - variable - Last successful calibration point. */
    CAL_DATA_2                           (0x00F1L), /*!< M2 UHF RFID Module - Read Only - variable - Last successful calibration point. */
    CAL_DATA_3                           (0x00F2L), /*!< M2 UHF RFID Module - Read Only - variable - Last successful calibration point. */
    CAL_DATA_4                           (0x00F3L), /*!< M2 UHF RFID Module - Read Only - variable - Last successful calibration point. */
    CAL_DATA_5                           (0x00F4L), /*!< M2 UHF RFID Module - Read Only - variable - Last successful calibration point. */
    CAL_DATA_6                           (0x00F5L), /*!< M2 UHF RFID Module - Read Only - variable - Last successful calibration point. */
    CAL_DATA_7                           (0x00F6L), /*!< M2 UHF RFID Module - Read Only - variable - Last successful calibration point. */
    CAL_DATA_8                           (0x00F7L), /*!< M2 UHF RFID Module - Read Only - variable - Last successful calibration point. */

    //------------------  DEVICE SETTINGS  ------------------
    DEVICE_BAUDRATE                      (0x0100L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - baudrate */
    DEVICE_IDLE_POWER_MODE               (0x0101L), /*!< M2 UHF RFID Module - Read/Write - 8 bit  - List of avaliable low power modes for RS1000 see Enums::IpjDeviceIdlePowerModes for details */
    ONBOOT_START_ACTION                  (0x0102L), /*!< M2 UHF RFID Module - Read/Write - 8 bit  - On boot situation list see Enums::IpjOnBootActions for details */
    ENABLE_LT_REPORTS                    (0x0103L), /*!< M2 UHF RFID Module - Read/Write - 8 bit  - Enable or disable Latency reports see Enums::IpjLTReportEnables for details */
    IN_BOOTSTRAP                         (0x0104L), /*!< M2 UHF RFID Module - Read Only  - 8 bit  - Current loaded image of the module bootstrap value 1 */

    //------------------  EXTERNAL ANTENNA MUX  ------------------
    EXTERNAL_ANTENNA_MUX_ENABLE          (0x0200L), /*!< M2 UHF RFID Module - Read/Write - 8 bit  - Disabled / Enabled */
    EXTERNAL_ANTENNA_MUX_NUM_ANTENNAS    (0x0201L), /*!< M2 UHF RFID Module - Read/Write - 8 bit */
    EXTERNAL_ANTENNA_MUX_PHYSICAL_PORT   (0x0202L), /*!< M2 UHF RFID Module - Read/Write - variable  - NULL TERMINATED STRING */
    EXTERNAL_ANTENNA_MUX_DELAY_MICROSECONDS     (0x0203L), /*!< M2 UHF RFID Module - Read/Write - 32 bit */

    //------------------  ANTENNA_  ------------------
    ANTENNA_SEQUENCE_OPTION              (0x0220L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - zero and non zero values */
    ANTENNA_DESCRIPTORS                  (0x0221L), /*!< M2 UHF RFID Module - Read/Write - variable - List of logical antennas with associated physical port and metadata */
    ANTENNA_PHYSICAL_PORT                (0x0222L), /*!< M2 UHF RFID Module - Read/Write - variable - String representation of physical antenna port for user modification */

    //------------------  TEST KEY  ------------------
    TEST_ID                              (0x0400L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - ID of the test */
    TEST_PARAMETERS                      (0x0401L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - This is a key that requests many items. It is triggered from here and the request data is built unknown to the reader driver. A report with this is triggered under same key value.  */
    TEST_RESULT_1                        (0x0402L), /*!< M2 UHF RFID Module - Read/Write - LE Unsigned - 0.1 Return loss results. */
    TEST_RESULT_2                        (0x0403L), /*!< M2 UHF RFID Module - Read/Write - variable -  For IDTP_TEST_RX_CHANNELS, power measurements (in 0.1 dBm units) for channels 0-n, where n = 34, 57, 3+number of sub-band for EN 302 208. */
    TEST_RESULT_3                        (0x0404L), /*!< M2 UHF RFID Module - Read/Write - variable -  For IDTP_TEST_RX_CHANNELS, CRC16 of any received tags - Little endian format for upper and lower byte of the CRC16. */
    TEST_DATA                            (0x0405L), /*!< M2 UHF RFID Module - Read/Write - 16 bit - Test data used for test runs. */
    TEST_FREQUENCY                       (0x0406L), /*!< M2 UHF RFID Module - Read/Write - 32 bit - This is the frequency to test on in KHz. */
    TEST_POWER                           (0x0407L), /*!< M2 UHF RFID Module - Read/Write - 32 bit */
    TEST_RF_MODE                         (0x0408L), /*!< M2 UHF RFID Module - Read/Write - 8 bit */
    TEST_TIME                            (0x0409L), /*!< M2 UHF RFID Module - Read/Write - 8 bit */
    TEST_EVENT                           (0x040AL), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Test event to filter events to report */
    TEST_REPORTS                         (0x040BL), /*!< M2 UHF RFID Module - Read/Write - 8 bit - List of test report to receive */
    TEST_SYSTEM                          (0x040CL), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Request status 0 -   System Active 1 -   On Time elapsed (to check on time control) 2 - Pa mute flag */
    TEST_DEBUG_PORT                      (0x040DL), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Test Mode only - Pass-through access to debug console  */

    GENERIC_DATA                         (0x0C00L), /*!< M2 UHF RFID Module - Read/Write - variable - Key for app layer to use */
    OEM_DATA                             (0x0C01L), /*!< M2 UHF RFID Module - Read/Write - variable  - Key for oem to use */

    BLOCK_WRITE_OVERRIDE                 (0x1018L), /*!< M2 UHF RFID Module - Read/Write - 8 bit - Override setting to enable or disable the block write command @see Enums::Block_Write_Override */
    SJC_CONTROL                          (0x101BL), /*!< M2 UHF RFID Module - Read/Write - 8 bit - bits 7-0: Spur Jump Control: 00h = Automatic 01h = Spur jump off (skip spurs 3 to 6) 02h = spur jump on (skip spurs 3 and 6) */
    STORED_SETTINGS_LOAD_STATUS          (0x1021L), /*!< M2 UHF RFID Module - Read Only - 8 bit - @see Enums::Stored_Settings */
    PA_DIE_TEMPERATURE_TX_DUTY_CYCLE_LIMIT(0x1022L),   /*!< M2 UHF RFID Module - Read Only - 8 bit -  The Tx duty cycle applied when the PA die temperature is below a lower temperature limit that is set in module. The module limits the Tx duty cycle to a maximum of 33%. Range: 0 to 33 default 33 */
    TEMP_COMP_OFFSETS                    (0x1023L); /*!< M2 UHF RFID Module - Read Only - variable sized key - A variable length array containing the temperature offsets associated with temperature compensation. The number of elements in the array is programmed in the module (TPCompSteps). */

    /**
     * The numeric key ID given in the constant's declaration. It is set once in the constructor
     * and read through getValue().
     */
    private long value;

    /**
     * Maps boxed Long IDs to constants. Lookups must pass a long so the key boxes to Long.
     */
    private static Map<Long, Ipj_Key> map = new HashMap<>();
    static {
        // Filled once when the class loads. Every ID must be unique: a duplicate would silently
        // replace the earlier constant, and valueOf would return only the later one.
        for (Ipj_Key key : Ipj_Key.values()) {
            map.put(key.value, key);
        }
    }

    /**
     * Enum constructors run only for the constants declared above. The value is the ID written in
     * that constant's declaration.
     */
    Ipj_Key( final long value ) {
        this.value = value;
    }

    /**
     * This overloads the inherited valueOf(String), which looks up by name; this one looks up by
     * numeric ID. It never returns null.
     */
    public static Ipj_Key valueOf( long lvalue ) {
        Ipj_Key res = map.get( lvalue );
        // An ID missing from the map falls back to UNKNOWN_KEY, so callers can handle keys this
        // enum does not list yet without a null check.
        if( res == null ) return Ipj_Key.UNKNOWN_KEY;
        return res;
    }

    /**
     * Returns the numeric ID, which is what the native layer and the module use; the name and
     * ordinal are never sent.
     */
    public long getValue() {
        return this.value;
    }
}
