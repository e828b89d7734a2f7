package de.quaritix.m2uhf_library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is for getting available keys.
 */

public class Get {

    private final static String TAG = "m2uhf_library_get";

    private final Helperfunctions helperfunctions;

    Get(){
        helperfunctions = new Helperfunctions();
    }
    /** get the device model from the product id
     * @return DeviceType e.g. RS500, RS1000 or UNKNOWN
     */
    public Enums.DeviceType DeviceType(){

        int productId = keyValue(Ipj_Key.PRODUCT_ID);

        // Product id 1 maps to RS500 and 5 to RS1000; every other value yields UNKNOWN. The result
        // is stored in LibContext because the tx power check reads the module type from there.
        if (productId == 1){
            LibContext.INSTANCE.setModuleType(Enums.DeviceType.RS500);
        }else if(productId == 5){
            LibContext.INSTANCE.setModuleType(Enums.DeviceType.RS1000);
        }else{
            LibContext.INSTANCE.setModuleType(Enums.DeviceType.UNKNOWN);
        }

        return LibContext.INSTANCE.getModuleType();
    }

    /** Get the certification of the connected device
     * @return certification e.g. ETSI | FCC
     */
    public Enums.DeviceCertification DeviceCert(){
        return LibContext.INSTANCE.getModuleCertification();
    }


    /**
     * ***********************************************************************************************
     * @return library version
     */
    public String Version(){
        return BuildConfig.VERSION_NAME;
    }

    /**
     * ***********************************************************************************************
     * @return debug info
     */
    public List<String> DebugInfo(){

        String mainString = jni_getInfo();

        // The pipe is escaped because split takes a regex. The list is copied into an ArrayList
        // because Arrays.asList is fixed-size. An empty info string yields a one-element list
        // holding "".
        return new ArrayList<>(Arrays.asList(mainString.split("\\|")));
    }



    public float TxPower(){
        // The key holds hundredths, e.g. 2350 reads as 23.5. The set check in Helperfunctions uses
        // the same scale.
        return (float) keyValue(Ipj_Key.ANTENNA_TX_POWER) / 100;
    }

    public int RFMode(){
        return keyValue(Ipj_Key.RF_MODE);
    }

    public int Session(){
        return keyValue(Ipj_Key.INVENTORY_SESSION);
    }

    public Enums.Regulatory_Region Region(){
        // Reads the region without the accessibility check.
        return Enums.Regulatory_Region.valueOf(keyValueUnfiltered(Ipj_Key.REGION_ID));
    }

    public int TagPopulation(){
        return keyValue(Ipj_Key.INVENTORY_TAG_POPULATION);
    }

    public int SearchMode(){
        return keyValue(Ipj_Key.INVENTORY_SEARCH_MODE);
    }

    /**
     * This method get the info about the available key
     * @param keyToGet the key to get
     * @return Enums.KeyInfo class object
     */
    public Enums.KeyInfo keyInfo(Ipj_Key keyToGet) {
        Enums.KeyInfo emptyKeyInfo = new Enums.KeyInfo();
        // The native call receives this pre-filled object and returns an Object that is cast back
        // to KeyInfo.
        emptyKeyInfo.count = 122;
        emptyKeyInfo.length = 132;

        Enums.KeyInfo keyInfo = null;
        try {
            keyInfo = (Enums.KeyInfo)jni_getKeyInfo(keyToGet.getValue(), emptyKeyInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
        return keyInfo;
    }

    /**
     * This method get an key
     * @param keyToGet the key to get
     * @return the desired value of the key, or -2 if the key is not accessible
     */
    public int keyValue(Ipj_Key keyToGet){
        if (helperfunctions.isKeyAccessible(keyToGet,false, null) == Ipj_Error.SUCCESS) {
            return keyValueUnfiltered(keyToGet);
        }else{
            return -2;
        }
    }

    private int keyValueUnfiltered(Ipj_Key keyToGet){
        // Reads bank 0, value 0.
        return keyUnfiltered(keyToGet,0 ,0);
    }

    /**
     * This method get a special individual index of an key
     * @param keyToGet the key to get
     * @param bankIndex the bank index to read
     * @param valueIndex the value index to read
     * @return the desired value of the key, or -2 if the key is not accessible
     */
    public int key(Ipj_Key keyToGet, int bankIndex, int valueIndex) {
        if (helperfunctions.isKeyAccessible(keyToGet,false, null) == Ipj_Error.SUCCESS) {
            return keyUnfiltered(keyToGet, bankIndex, valueIndex);
        }else{
            return -2;
        }
    }

    private int keyUnfiltered(Ipj_Key keyToGet, int bankIndex, int valueIndex ) {
        return jni_getKey(keyToGet.getValue(), bankIndex, valueIndex);
    }

    private static native Object jni_getKeyInfo(long keyId, Enums.KeyInfo keyInfo);
    private static native int jni_getKey(long key, int bankIndex, int valueIndex);
    private static native String jni_getInfo();

}
