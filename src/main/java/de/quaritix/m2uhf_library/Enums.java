/*
 * Holds the enums and value types that the library's public classes, the native reader library and
 * the reporters share. Several carry numbers the module understands: ordinals for memory banks,
 * lock actions and certifications, explicit ids for regions, and a list of channel numbers per
 * region.
 */
package de.quaritix.m2uhf_library;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Types shared by the library's public classes and the native reader library.
 */
public class Enums {

    /**
     * The module model, read from its product id by Get.DeviceType().
     */
    public enum DeviceType {
        UNKNOWN,
        RS500,
        RS1000
    }

    /**
     * The module's certification; Main.init() indexes values() with the module's product SKU.
     */
    public enum DeviceCertification {
        /**
         * The ordinal is what counts: an SKU of 1 gives ETSI and 2 gives FCC, so adding or
         * reordering constants changes what init reports.
         */
        NONE,
        ETSI,
        FCC
    }

    /**
     * The regulatory regions with the ids the module uses for them.
     */
    public enum Regulatory_Region {
        /**
         * Keep each id unique, because the lookup map keeps only the last constant put for a
         * repeated id.
         */
        FCC_PART_15_247(0x00L),
        ETSI_EN_302_208(0x07L),
        INDIA_865_867_MHZ(0x11L),
        UNKNOWN_REGION(0xFFL); /*!< exists only internally, for region ids the library does not list */

        private long value;
        /**
         * Filled in the static block, since an enum constructor may not touch a non-constant
         * static field; the block runs only after all constants exist.
         */
        private static Map<Long, Regulatory_Region> map = new HashMap<>();
        static {
            for (Regulatory_Region region : Regulatory_Region.values()) {
                map.put(region.value, region);
            }
        }

        Regulatory_Region( final long value ) {
            this.value = value;
        }

        /**
         * Overloads the generated valueOf(String) with a lookup by id; an id not in the map, such
         * as 0x05, gives UNKNOWN_REGION instead of null or an exception.
         */
        public static Regulatory_Region valueOf( long lvalue ) {
            Regulatory_Region res = map.get( lvalue );
            if( res == null ) return Regulatory_Region.UNKNOWN_REGION;
            return res;
        }

        public long getValue() {
            return this.value;
        }
    }

    /**
     * Gen2 memory banks; the ordinal is the bank number sent to the reader.
     */
    public enum MemBank {
        /**
         * RESERVED is 0, EPC 1, TID 2 and USER 3; ReaderTest sees bank 3 in onTagUpdate after a
         * USER read.
         */
        RESERVED,
        EPC,
        TID,
        USER
    }

    /**
     * Gen2 lock actions; the ordinal is the two-bit action sent to the reader.
     */
    public enum LockMode {
        /**
         * UNLOCK is 0 and PERMA_LOCK is 3, so reordering would send a different action to the tag.
         */
        UNLOCK,         /*!< 00 - writable */
        PERMA_UNLOCK,   /*!< 01 - permanently writable */
        LOCK,           /*!< 10 - writable only with the access password */
        PERMA_LOCK      /*!< 11 - never writable */
    }

    /**
     * Filled by the reader library with the stored state of one key.
     */
    public static class KeyInfo {
        public int count;   /*!< number of values the key holds */
        public int length;  /*!< length of the key's values in bytes */
    }

    /**
     * The result of one tag operation, handed to JNIAdvancedReporter.onTagOperationReport().
     */
    public static class IpjTagOperationReport {
        public final int tagOperation;      /*!< 1=Read, 2=Write, 3=Kill, 4=lockTag, as in Ipj_Key.TAG_OPERATION */
        public final Ipj_Error error;
        public final String epc;            /*!< EPC of the selected tag */
        public final String data;           /*!< the words read, empty for other operations */

        public IpjTagOperationReport( int tagOperation, long error, String epc, String data ) {
            this.tagOperation = tagOperation;
            // The error arrives as a long and is converted once here, so reporters always get an
            // Ipj_Error.
            this.error = Ipj_Error.ipj_error_valueOf( error );
            this.epc = epc;
            this.data = data;
        }
    }

    /**
     * Channel numbers of each region's channel plan, indexed by Regulatory_Region ordinal.
     */
    public static final List<Pair<Regulatory_Region, List<Integer>>> CHANNEL_TABLE = Arrays.asList(
            new Pair<>(Regulatory_Region.FCC_PART_15_247, channels(50)),    // 902.75 - 927.25 MHz, 500 kHz apart
            new Pair<>(Regulatory_Region.ETSI_EN_302_208, channels(4)),     // 865.7, 866.3, 866.9, 867.5 MHz
            new Pair<>(Regulatory_Region.INDIA_865_867_MHZ, channels(3)),   // 865.7, 866.3, 866.9 MHz
            new Pair<>(Regulatory_Region.UNKNOWN_REGION, channels(0)));

    /**
     * Builds the channel numbers 1 to count: channels(4) gives [1, 2, 3, 4], channels(0) an empty
     * list, so UNKNOWN_REGION has no channel. SetRulesTest sees channel 5 refused in ETSI and 51
     * in FCC, one past each list. CHANNEL_TABLE rows must keep the enum's declaration order
     * because it is indexed by ordinal.
     */
    private static List<Integer> channels( int count ) {
        List<Integer> list = new ArrayList<>();
        for (int channel = 1; channel <= count; channel++) {
            list.add(channel);
        }
        return list;
    }
}
