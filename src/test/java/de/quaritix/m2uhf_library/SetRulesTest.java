/*
 * Tests the checks Set makes from LibContext alone, before any module is asked: TX power limits by
 * device type and certification, RF modes a certification forbids, channels outside the region's
 * plan, and region changes. Each test writes type, certification and region into LibContext
 * through module() and expects a refusal code from a bare Set, with no Handheld, Module or Main.
 */
package de.quaritix.m2uhf_library;

import static org.junit.Assert.assertEquals;

import de.quaritix.m2uhf_library.Enums.DeviceCertification;
import de.quaritix.m2uhf_library.Enums.DeviceType;
import de.quaritix.m2uhf_library.Enums.Regulatory_Region;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The refusals of set() that come before the module is asked. */
@RunWith(RobolectricTestRunner.class)
public class SetRulesTest {

    /**
     * A Set with nothing behind it, so only refusals can be checked this way.
     */
    private final Set set = new Set();

    /**
     * LibContext outlives each test, so all three values are written every time, not only the one
     * that changes.
     */
    private static void module(DeviceType type, DeviceCertification cert, Regulatory_Region region) {
        LibContext.INSTANCE.setModuleType(type);
        LibContext.INSTANCE.setModuleCertification(cert);
        LibContext.INSTANCE.setModuleRegionID(region);
    }

    @Test
    public void txPowerOutsideTheDeviceAndRegionLimitsIsRefused() {
        // Type UNKNOWN still has a lower limit, and 9.9 dBm falls below it.
        module(DeviceType.UNKNOWN, DeviceCertification.ETSI, Regulatory_Region.ETSI_EN_302_208);
        assertEquals(Ipj_Error.SET_KEY_OUT_OF_RANGE, set.TxPower(9.9f));
        module(DeviceType.RS500, DeviceCertification.ETSI, Regulatory_Region.ETSI_EN_302_208);
        // 23.5 dBm is too much for an RS500, 27.5 for an RS1000 in ETSI and 26.8 for one in FCC.
        assertEquals(Ipj_Error.SET_KEY_OUT_OF_RANGE, set.TxPower(23.5f));
        module(DeviceType.RS1000, DeviceCertification.ETSI, Regulatory_Region.ETSI_EN_302_208);
        assertEquals(Ipj_Error.SET_KEY_OUT_OF_RANGE, set.TxPower(27.5f));
        module(DeviceType.RS1000, DeviceCertification.FCC, Regulatory_Region.FCC_PART_15_247);
        assertEquals(Ipj_Error.SET_KEY_OUT_OF_RANGE, set.TxPower(26.8f));
        // the key itself takes cdBm under the same limits
        assertEquals(Ipj_Error.SET_KEY_OUT_OF_RANGE, set.keyValue(Ipj_Key.ANTENNA_TX_POWER, 2680));
    }

    @Test
    public void rfModesTheCertificationForbidsAreRefused() {
        module(DeviceType.RS1000, DeviceCertification.ETSI, Regulatory_Region.ETSI_EN_302_208);
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.RFMode(3));
        // ETSI refuses mode 3 as not allowed but mode 5 as out of range, so the two codes separate
        // a forbidden mode from an unknown one.
        assertEquals(Ipj_Error.SET_KEY_OUT_OF_RANGE, set.RFMode(5));
        module(DeviceType.RS1000, DeviceCertification.FCC, Regulatory_Region.FCC_PART_15_247);
        // FCC forbids mode 2.
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.RFMode(2));
        module(DeviceType.RS1000, DeviceCertification.NONE, Regulatory_Region.ETSI_EN_302_208);
        // With certification NONE even modes 4 and 0 are refused, through RFMode and through the
        // raw key alike.
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.RFMode(4));
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.keyValue(Ipj_Key.RF_MODE, 0));
    }

    @Test
    public void channelsOutsideTheRegionsPlanAreRefused() {
        module(DeviceType.RS1000, DeviceCertification.ETSI, Regulatory_Region.ETSI_EN_302_208);
        // ETSI's plan has four channels, so a table of five and channel 5 are refused; India
        // allows neither four entries nor channel 4, and FCC's 50 channels end before 51.
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.keyValue(Ipj_Key.REGION_CHANNEL_TABLE_SIZE, 5));
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.key(Ipj_Key.REGION_CHANNEL_TABLE, 0, 0, 5));
        module(DeviceType.RS1000, DeviceCertification.ETSI, Regulatory_Region.INDIA_865_867_MHZ);
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.keyValue(Ipj_Key.REGION_CHANNEL_TABLE_SIZE, 4));
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.keyValue(Ipj_Key.REGION_CHANNEL_TABLE, 4));
        module(DeviceType.RS1000, DeviceCertification.FCC, Regulatory_Region.FCC_PART_15_247);
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.keyValue(Ipj_Key.REGION_CHANNEL_TABLE, 51));
    }

    @Test
    public void regionChangesOnlyThroughEtsiRegionOfAnEtsiModule() {
        module(DeviceType.RS1000, DeviceCertification.ETSI, Regulatory_Region.ETSI_EN_302_208);
        // REGION_ID cannot be set directly, even on an ETSI module.
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.keyValue(Ipj_Key.REGION_ID, 0x11));
        // EtsiRegion will not move an ETSI module to FCC, nor change the region of an FCC module.
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.EtsiRegion(Regulatory_Region.FCC_PART_15_247));
        module(DeviceType.RS1000, DeviceCertification.FCC, Regulatory_Region.FCC_PART_15_247);
        assertEquals(Ipj_Error.KEY_SET_NOT_ALLOWED, set.EtsiRegion(Regulatory_Region.INDIA_865_867_MHZ));
        // A refused change leaves LibContext's region as it was.
        assertEquals(Regulatory_Region.FCC_PART_15_247, LibContext.INSTANCE.getModuleRegionID());
    }
}
