/*
 * Drives Main against a powered reader module whose behaviour comes from port text. It covers init
 * reading type, certification and region, inventory and its automatic stop, tag operations with
 * their reports, and get() and set() keeping LibContext in step. It also covers deprecated
 * wrappers, power loss and unplugging during work, and argument checks. Each test builds its
 * reader through Handheld.reader(), which leaves events empty, so assertions see only the test's
 * own calls. The driver and LibContext outlive a test, which is why the @After method
 * de-initialises main. Timing tests rely on sleeps long enough for reports from reader threads.
 */
package de.quaritix.m2uhf_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.quaritix.m2moduleservice.AcdModuleService;
import de.quaritix.m2uhf_library.Enums.LockMode;
import de.quaritix.m2uhf_library.Enums.MemBank;
import de.quaritix.m2uhf_library.Enums.Regulatory_Region;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /** An RS1000 (product id 5) with SKU 2 (FCC) in region FCC, and two tags. */
    static final String FCC_READER = "key 0x0A 5\nkey 0x13 2\nkey 0x20 0x00\nkey 0x31 2000\nkey 0xD0 1\n"
            + "tag 300800000001 E2801160 -50 0000000000000000 0x11112222 0x33334444\n"
            + "tag 300800000002 E2801161 -60\n";
    /** An RS500 (product id 1) with SKU 1 (ETSI) in region ETSI. */
    static final String ETSI_READER = "key 0x0A 1\nkey 0x13 1\nkey 0x20 0x07\nkey 0xD0 2\nkey 0x42 1\n";
    /**
     * 300800000001 as 16-bit words, the EPC of the first tag in FCC_READER.
     */
    static final int[] TAG = {0x3008, 0x0000, 0x0001};
    /**
     * The start of that tag's TID, E2801160, used with the flag that selects by TID.
     */
    static final int[] TID = {0xE280, 0x1160};
    /**
     * The same two values as on the first tag's line of FCC_READER; the lock operations use ACCESS
     * and killTag uses KILL.
     */
    static final long ACCESS = 0x11112222L, KILL = 0x33334444L;

    private final Handheld handheld = new Handheld();
    private Main main;

    /**
     * Both flags are forced true before deInit, also after tests that powered off or unplugged the
     * module.
     */
    @After
    public void deInitDriver() {
        // the driver lives as long as the process, which the tests share
        LibContext.INSTANCE.setModulePlugged(true);
        LibContext.INSTANCE.setModulePowered(true);
        if (main != null) main.deInit();
    }

    @Test
    public void initReadsTheModuleAndLimitsAnFccRs1000() throws Exception {
        main = handheld.reader(FCC_READER);

        assertTrue(main.isInitialized());
        assertEquals(Enums.DeviceType.RS1000, LibContext.INSTANCE.getModuleType());
        assertEquals(Enums.DeviceCertification.FCC, LibContext.INSTANCE.getModuleCertification());
        assertEquals(Regulatory_Region.FCC_PART_15_247, LibContext.INSTANCE.getModuleRegionID());
        // init leaves 26.5 dBm for an RS1000 certified FCC; SetRulesTest refuses 26.8 for the same
        // module.
        assertEquals(26.5f, main.get().TxPower(), 0f);
    }

    @Test
    public void inventoryReportsEachTagWithAGrowingCountUntilStopped() throws Exception {
        main = handheld.reader(FCC_READER);
        assertEquals(Ipj_Error.SUCCESS, main.startReader());
        // 350 ms lets every tag be reported at least twice, with counts 1 and 2.
        Thread.sleep(350);
        assertEquals(Ipj_Error.SUCCESS, main.stopReader());
        // Reports already under way may still land in these 150 ms; after that the size must not
        // change for 250 ms, which shows the scan stopped.
        Thread.sleep(150);
        int reported = handheld.events.size();
        Thread.sleep(250);

        assertEquals(reported, handheld.events.size());
        // The last field is -1 because inventory reports read no memory bank.
        assertTrue(handheld.events.containsAll(Arrays.asList("tag 300800000001 E2801160 -50 1 -1",
                "tag 300800000002 E2801161 -60 1 -1", "tag 300800000001 E2801160 -50 2 -1", "tag 300800000002 E2801161 -60 2 -1")));
    }

    @Test
    public void scanningStopsItselfAfterTheScanTime() throws Exception {
        main = handheld.reader(FCC_READER);
        Field maxScanTime = Main.class.getDeclaredField("MAX_SCAN_TIME");
        maxScanTime.setAccessible(true);
        // MAX_SCAN_TIME is private, so it is set by reflection on this instance only; with 2 the
        // scan must be over by 1.5 s.
        maxScanTime.setInt(main, 2);

        main.startReader();
        Thread.sleep(1500);
        int reported = handheld.events.size();
        Thread.sleep(300);

        assertTrue(handheld.events.contains("autostop"));
        // No event in the 300 ms after 1.5 s, so autostop really ended the scan.
        assertEquals(reported, handheld.events.size());
    }

    @Test
    public void tagOperationsOnTheSelectedTag() throws Exception {
        main = handheld.reader(FCC_READER);
        List<String> events = handheld.events;

        // Selects by TID and writes 0xABCD at USER word 1; the report names the EPC of the tag
        // that matched.
        assertEquals(Ipj_Error.SUCCESS, main.writeTag(TID, true, new int[]{0xABCD}, MemBank.USER, 1, 0));
        // Word 0 is still zero, so the read gives 0000ABCD both in onTagUpdate, with bank 3, and
        // in the report's data.
        assertEquals(Ipj_Error.SUCCESS, main.readTag(TAG, false, MemBank.USER, 0, 2, 0));
        assertEquals(Ipj_Error.SUCCESS, main.setLockOnMemBank(TAG, false, MemBank.USER, LockMode.LOCK, ACCESS));
        // Without the access password the write is refused; the tag status arrives as a raw int,
        // the report as an Ipj_Error.
        assertEquals(Ipj_Error.GEN2_TAG_MEMORY_LOCKED, main.writeTag(TAG, false, new int[]{1}, MemBank.USER, 0, 0));
        assertEquals(Ipj_Error.SUCCESS, main.writeTag(TAG, false, new int[]{1}, MemBank.USER, 0, ACCESS));
        assertEquals(Ipj_Error.SUCCESS, main.setLockOnTag(TAG, false, LockMode.PERMA_LOCK, ACCESS));
        // Once the whole tag is perma-locked, even a read of the RESERVED bank with the password
        // is refused.
        assertEquals(Ipj_Error.GEN2_TAG_MEMORY_LOCKED, main.readTag(TAG, false, MemBank.RESERVED, 0, 4, ACCESS));
        assertEquals(Ipj_Error.SUCCESS, main.killTag(new int[]{0x1800, 0x3008, 0x0000, 0x0001}, false, KILL));
        // A killed tag no longer answers.
        assertEquals(Ipj_Error.MAC_NO_TAG_RESPONSE, main.readTag(TAG, false, MemBank.USER, 0, 1, 0));

        // Writes, locks and kills send onTagStatus before their report, reads send none, and only
        // a successful read carries data.
        assertEquals(Arrays.asList(
                "status 0", "report 2 SUCCESS 300800000001 ",
                "tag 0000ABCD 300800000001 -50 1 3", "report 1 SUCCESS 300800000001 0000ABCD",
                "status 0", "report 4 SUCCESS 300800000001 ",
                "status " + 0x01000003, "report 2 GEN2_TAG_MEMORY_LOCKED 300800000001 ",
                "status 0", "report 2 SUCCESS 300800000001 ",
                "status 0", "report 4 SUCCESS 300800000001 ",
                "report 1 GEN2_TAG_MEMORY_LOCKED 300800000001 ",
                "status 0", "report 3 SUCCESS 300800000001 ",
                "report 1 MAC_NO_TAG_RESPONSE 300800000001 "), events);
    }

    @Test
    public void getAndSetReachTheModuleAndKeepLibContextInStep() throws Exception {
        main = handheld.reader(ETSI_READER);
        Get get = main.get();
        Set set = main.set();

        assertEquals(Enums.DeviceType.RS500, get.DeviceType());
        assertEquals(Enums.DeviceCertification.ETSI, get.DeviceCert());
        assertEquals("1.17", get.Version());
        // DebugInfo lists port, product, SKU, region and tag count; ETSI_READER has no tag lines,
        // hence "tags 0", and region 7 is ETSI_EN_302_208's id.
        assertEquals(Arrays.asList("port /dev/ttyUSB0", "product 1", "sku 1", "region 7", "tags 0"), get.DebugInfo());
        assertEquals(Regulatory_Region.ETSI_EN_302_208, get.Region());
        assertEquals(1, get.Session());

        assertEquals(Ipj_Error.SUCCESS, set.TxPower(22.5f));
        assertEquals(Ipj_Error.SUCCESS, set.RFMode(4));
        assertEquals(Ipj_Error.SUCCESS, set.Session(3));
        assertEquals(Ipj_Error.SUCCESS, set.TagPopulation(0));
        assertEquals(Ipj_Error.SUCCESS, set.SearchMode(1));
        // Sets index 1 of the region channel table to 4; keyInfo then counts two values in that
        // key.
        assertEquals(Ipj_Error.SUCCESS, set.key(Ipj_Key.REGION_CHANNEL_TABLE, 0, 1, 4));
        // PRODUCT_ID is refused as read only.
        assertEquals(Ipj_Error.SET_KEY_READ_ONLY, set.keyValue(Ipj_Key.PRODUCT_ID, 5));
        assertEquals(22.5f, get.TxPower(), 0f);
        assertEquals(4, get.RFMode());
        assertEquals(3, get.Session());
        assertEquals(0, get.TagPopulation());
        assertEquals(1, get.SearchMode());
        assertEquals(4, get.key(Ipj_Key.REGION_CHANNEL_TABLE, 0, 1));
        assertEquals(2, get.keyInfo(Ipj_Key.REGION_CHANNEL_TABLE).count);

        // Only an ETSI module may change region, and only through EtsiRegion; LibContext follows
        // and REGION_ID reads 0x11, India's id.
        assertEquals(Ipj_Error.SUCCESS, set.EtsiRegion(Regulatory_Region.INDIA_865_867_MHZ));
        assertEquals(Regulatory_Region.INDIA_865_867_MHZ, LibContext.INSTANCE.getModuleRegionID());
        assertEquals(0x11, get.keyValue(Ipj_Key.REGION_ID));
        // Channel 4 lies outside India's three-channel plan, though ETSI allowed it above.
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.keyValue(Ipj_Key.REGION_CHANNEL_TABLE, 4));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deprecatedWrappersPassThroughToGetAndSet() throws Exception {
        main = handheld.reader(FCC_READER);

        // The old setters go through set(), so setFieldIntensity(20) shows up as 20 dBm TX power.
        assertEquals(Ipj_Error.SUCCESS, main.setRFMode(3));
        assertEquals(Ipj_Error.SUCCESS, main.setSession(2));
        assertEquals(Ipj_Error.SUCCESS, main.setRate(6));
        assertEquals(Ipj_Error.SUCCESS, main.setTarget(1));
        assertEquals(Ipj_Error.SUCCESS, main.setFieldIntensity(20));
        // getRegion gives 0, FCC_PART_15_247's id.
        assertEquals(Arrays.asList(3, 2, 6, 1, 0), Arrays.asList(main.getRFMode(), main.getSession(), main.getRate(),
                main.getTarget(), main.getRegion()));
        assertEquals(20f, main.get().TxPower(), 0f);
        // The fifth debug line counts the two tags in FCC_READER.
        assertEquals("tags 2", main.getDebugInfo().get(4));
        assertEquals("1.17", main.getVersion());
    }

    @Test
    public void powerOffDeInitialisesTheReader() throws Exception {
        main = handheld.reader(FCC_READER);
        // Switching off and on again without a new init leaves Main uninitialised, and
        // LibContext's flag agrees.
        handheld.module.powerOff();
        handheld.module.powerOn();
        Handheld.settle();

        assertFalse(LibContext.INSTANCE.getMainIsInit());
        assertFalse(main.isInitialized());
    }

    @Test
    public void unpluggingWhileScanningReachesOnStatusMessage() throws Exception {
        main = handheld.reader(FCC_READER);
        main.startReader();
        // Unplugging removes the serial port file under the running scan; the reader's error
        // reaches onStatusMessage within 300 ms.
        handheld.service.unplug("top");
        Thread.sleep(300);
        Handheld.settle();

        assertTrue(handheld.events.contains("message " + Ipj_Error.API_SERIAL_PORT_ERROR));
    }

    @Test
    public void initErrors() throws Exception {
        Main reader = new Main();
        // On the main thread init throws before it checks anything.
        assertThrows(IllegalStateException.class, reader::init);
        handheld.connect();
        // Connected, but no module plugged yet.
        assertEquals(Ipj_Error.MODULE_NOT_PLUGGED, Handheld.offMain(reader::init));
        handheld.service.plug("top", "rfidusb", "2.1", FCC_READER);
        Handheld.settle();
        // The plug event is delivered by settle(), but the module is not powered.
        assertEquals(Ipj_Error.MODULE_NOT_POWERED, Handheld.offMain(reader::init));

        // powered, but the module's serial port is gone
        LibContext.INSTANCE.setModulePowered(true);
        // The powered flag is forced while the port file is absent, so init fails to open the port
        // and does not create it.
        assertEquals(Ipj_Error.API_SERIAL_PORT_ERROR, Handheld.offMain(reader::init));
        assertFalse(new File(AcdModuleService.PORT).exists());
    }

    @Test
    public void argumentsRefusedBeforeTheDriver() throws Exception {
        main = handheld.reader(FCC_READER);

        // Each of these calls is refused before the driver is reached: null bank, negative offset,
        // oversized count, empty EPC.
        assertEquals(Ipj_Error.GENERAL_ERROR, main.readTag(TAG, false, null, 0, 1, 0));
        assertEquals(Ipj_Error.GENERAL_ERROR, main.readTag(TAG, false, MemBank.TID, -1, 1, 0));
        // A count of 33 words gives REPORT_SIZE_WOULD_OVERFLOW rather than GENERAL_ERROR, as does
        // writing 33 words.
        assertEquals(Ipj_Error.REPORT_SIZE_WOULD_OVERFLOW, main.readTag(TAG, false, MemBank.TID, 0, 33, 0));
        assertEquals(Ipj_Error.GENERAL_ERROR, main.readTag(new int[0], false, MemBank.TID, 0, 1, 0));
        // A selection of 17 words gives SET_KEY_OUT_OF_RANGE.
        assertEquals(Ipj_Error.SET_KEY_OUT_OF_RANGE, main.killTag(new int[17], false, KILL));
        assertEquals(Ipj_Error.GENERAL_ERROR, main.writeTag(TAG, false, new int[0], MemBank.USER, 0, 0));
        assertEquals(Ipj_Error.REPORT_SIZE_WOULD_OVERFLOW, main.writeTag(TAG, false, new int[33], MemBank.USER, 0, 0));
        assertEquals(Ipj_Error.GENERAL_ERROR, main.writeTag(TAG, false, new int[1], null, 0, 0));
        assertEquals(Ipj_Error.GENERAL_ERROR, main.setLockOnTag(TAG, false, null, ACCESS));
        assertEquals(Ipj_Error.GENERAL_ERROR, main.setLockOnMemBank(null, false, MemBank.USER, LockMode.LOCK, ACCESS));
        // Nothing reached the driver, so no status or report came back.
        assertTrue(handheld.events.isEmpty());
    }
}
