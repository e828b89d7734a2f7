/*
 * Gathers the shared checks and utilities used by the rest of the library. It decides whether a
 * key write is allowed, using the module type, region and certification cached in
 * LibContext.INSTANCE, so those must be set before a write is checked. It also keeps the cached
 * region in step after a region write, computes the XOR checksum of a command packet, and copies
 * the background amsp asset into ModuleConnection.BACKGROUND_AMSP_PATH. A read check (setKey
 * false), as done by Get.keyValue, always returns SUCCESS.
 */
package de.quaritix.m2uhf_library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * This class has some small functionality which is important.
 */

class Helperfunctions {

    /**
     * A file counts as the background file when its name contains both this text and
     * AMSP_FILE_EXTENSION anywhere, checked by substring rather than by exact prefix or suffix.
     */
    private static final String AMSP_FILE_NAME = "m2uhf-background";
    private static final String AMSP_FILE_EXTENSION =".amsp";

    /**
     * This method verifies the OM rules
     * @param ipj_key the parameter to set in normal mode
     * @return Parameter is setting allowed or not
     */
    public Ipj_Error isKeyAccessible(Ipj_Key ipj_key, boolean setKey, Object value){

        //give all keys
        if (BuildConfig.FLAVOR.equals(LibContext.FLAVOR_INTERNAL)){
            return Ipj_Error.SUCCESS;
        }

        //--VERIFY OM RULES--//
        List<Ipj_Key> setKeysToCheck = Arrays.asList(Ipj_Key.REGION_ID, Ipj_Key.RF_MODE,
                Ipj_Key.REGION_CHANNEL_TABLE, Ipj_Key.REGION_CHANNEL_TABLE_SIZE, Ipj_Key.ANTENNA_TX_POWER);

        // Reads, and writes of any key outside this list, are allowed. A listed key being written
        // needs a non-null value and passes only where a case below returns SUCCESS.
        if(setKey && setKeysToCheck.contains(ipj_key)) {
            if(value != null) {
                try {
                    // REGION_ID is in the list but has no case here, so writing it leaves the
                    // switch and gets KEY_SET_NOT_ALLOWED. A value that is not an Integer throws
                    // ClassCastException on the cast, which is logged and ends the same way.
                    switch (ipj_key) {
                        case REGION_CHANNEL_TABLE_SIZE://verify channel table size is less or equal then max. channel count
                            // The table entry is chosen by the ordinal of the cached region. Its
                            // second list holds that region's channels, so a size of at most that
                            // list's length is accepted.
                            if ((int) value <= Enums.CHANNEL_TABLE.get(LibContext.INSTANCE.getModuleRegionID().ordinal()).second.size()) {
                                return Ipj_Error.SUCCESS;
                            } else {
                                return Ipj_Error.KEY_SET_NOT_ALLOWED;
                            }
                        case REGION_CHANNEL_TABLE://verify channel values of same region
                            // A single channel value is accepted only when it appears in the
                            // channel list of the cached region.
                            if ((Enums.CHANNEL_TABLE.get(LibContext.INSTANCE.getModuleRegionID().ordinal())).second.contains(value)) {
                                return Ipj_Error.SUCCESS;
                            } else {
                                return Ipj_Error.KEY_SET_NOT_ALLOWED;
                            }
                        case ANTENNA_TX_POWER:// verify power is within tx limits
                            // Key values are in hundredths, so 2650 becomes 26.5 before the limit
                            // check.
                            return isTxPowerOk((int) value / 100f);
                        case RF_MODE: //ETSI devices only allow RF modes 2 and 4
                            // For example, ETSI with mode 4 passes and ETSI with mode 3 fails. FCC
                            // with mode 3 passes and FCC with mode 2 fails. Any other
                            // certification rejects every mode.
                            if((((int)value == 2) || ((int)value == 4))&&LibContext.INSTANCE.getModuleCertification() == Enums.DeviceCertification.ETSI){
                                return Ipj_Error.SUCCESS;
                            } else //FCC devices allow every RF mode except 2
                                if((!(((int)value == 2))&&LibContext.INSTANCE.getModuleCertification() == Enums.DeviceCertification.FCC)){
                                    return Ipj_Error.SUCCESS;
                                }else{
                                    return Ipj_Error.KEY_SET_NOT_ALLOWED;
                                }
                    }
                }catch (Exception e){
                    Log.e(LibContext.TAG, "Exception while checking Key", e);
                }
            }
            return Ipj_Error.KEY_SET_NOT_ALLOWED;
        }
        return Ipj_Error.SUCCESS;
    }

    /**
     * Below 10 is rejected for every module. RS500 allows up to 23, and RS1000 allows up to 27, or
     * up to 26.5 in FCC_PART_15_247. Other module types get only the lower bound. For example,
     * 27.0 on an RS1000 passes outside FCC_PART_15_247 but fails inside it.
     */
    public Ipj_Error isTxPowerOk(float power){
        if (power < 10){
            return Ipj_Error.SET_KEY_OUT_OF_RANGE;
        }
        if ((LibContext.INSTANCE.getModuleType() == Enums.DeviceType.RS500 && power > 23)) {
            return Ipj_Error.SET_KEY_OUT_OF_RANGE;
        }
        if ((LibContext.INSTANCE.getModuleType() == Enums.DeviceType.RS1000 && power > 27) && LibContext.INSTANCE.getModuleRegionID() != Enums.Regulatory_Region.FCC_PART_15_247) {
            return Ipj_Error.SET_KEY_OUT_OF_RANGE;
        }
        if ((LibContext.INSTANCE.getModuleType() == Enums.DeviceType.RS1000 && power > 26.5) && LibContext.INSTANCE.getModuleRegionID() == Enums.Regulatory_Region.FCC_PART_15_247) {
            return Ipj_Error.SET_KEY_OUT_OF_RANGE;
        }
        return Ipj_Error.SUCCESS;
    }

    /**
     * Only a REGION_ID write refreshes the cached region, which the channel-table and tx-power
     * checks read. The value must be an Integer code that Regulatory_Region.valueOf accepts.
     */
    public void updateLibValues(Ipj_Key ipj_key, Object values){
        if (ipj_key == Ipj_Key.REGION_ID){
            LibContext.INSTANCE.setModuleRegionID(Enums.Regulatory_Region.valueOf((int)values));
        }
    }


    /**
     * ********************************************************************************************
     *
     * This method calculates the check sum of one command package
     *
     * @param msgBuff:      the command buffer
     * @param msgLength:    count of the command package length but the real length!!
     *                      e.g.
     *                      length = 8           <-- package length (all together)
     *                      length = 8 - 1 = 7   <-- count without checksum index
     * ********************************************************************************************
     */
    public byte calculateCheckSum(byte[] msgBuff, int msgLength){
        byte crc = 0;
        // With msgLength 7, bytes 0 to 6 are XORed together, leaving byte 7 for the checksum
        // itself. For command codes below 0x40 the result stays 0.
        if(msgBuff[6] >= (byte) 0x40) {//checksum only for command codes from 0x40 on
            for (int keyIndex = 0; keyIndex <= (msgLength-1); keyIndex++)//check all values except checksum value
            {
                crc ^= msgBuff[keyIndex];
            }
        }
        return crc;
    }

    //============================================================

    public boolean getBit(int bitPosition, byte byteValue)
    {
        // For example, position 3 of 0x08 gives true.
        return ((byteValue >> bitPosition) & 1) == 1;
    }

    /**
     * Returns SUCCESS only when the first asset whose name matches is already present in, or
     * copied into, BACKGROUND_AMSP_PATH. A missing permission gives MODULE_PERMISSION_ERROR, and
     * every other failure gives MODULE_CONNECTION_ERROR.
     */
    public Ipj_Error checkBackgroundApk(Context appContext){
        Ipj_Error error = Ipj_Error.MODULE_CONNECTION_ERROR;

        // Ensure runtime permission is granted
        if (appContext.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e(LibContext.TAG, "Permission WRITE_EXTERNAL_STORAGE is not granted");
            return Ipj_Error.MODULE_PERMISSION_ERROR;
        }


        AssetManager assetManager = appContext.getAssets();

        String[] fileList = null;
        try {
            // Only the asset root is listed. If listing fails, fileList stays null and the method
            // ends with MODULE_CONNECTION_ERROR.
            fileList = assetManager.list("");
        } catch (IOException e) {
            Log.e(LibContext.TAG, "Failed to get asset file list.", e);
        }

        if(fileList != null){
            for (String filename : fileList) {
                if(filename.contains(AMSP_FILE_EXTENSION) && filename.contains(AMSP_FILE_NAME)){

                    try{
                        // Other amsp files in the target folder whose names differ from the asset
                        // are removed, so only the current asset's file is kept. A failed deletion
                        // is logged and does not stop the copy.
                        File[] filesInFolder = new File(ModuleConnection.BACKGROUND_AMSP_PATH).listFiles();
                        if(filesInFolder != null && filesInFolder.length > 0){
                            for (File file : filesInFolder) {
                                if( file.getName().contains(AMSP_FILE_EXTENSION) &&
                                        file.getName().contains(AMSP_FILE_NAME) &&
                                        !file.getName().equals(filename)){

                                    Log.d(LibContext.TAG, "Deleting wrong amsp file:  " + file.getName());
                                    file.delete();
                                }
                            }
                        }
                    }catch (Exception e){
                        Log.e(LibContext.TAG, "Failed to delete wrong amsp file", e);
                    }

                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        File outputFile = new File(ModuleConnection.BACKGROUND_AMSP_PATH + File.separator + filename);

                        // Only existence is checked, so an existing file with the same name is
                        // kept without comparing its contents.
                        if(!outputFile.exists()){

                            if(!new File(ModuleConnection.BACKGROUND_AMSP_PATH).exists()){
                                if(!new File(ModuleConnection.BACKGROUND_AMSP_PATH).mkdirs()){
                                    Log.d(LibContext.TAG, "mkdir BACKGROUND_AMSP_PATH failed");
                                    // The break leaves the asset loop, so the method returns
                                    // MODULE_CONNECTION_ERROR at the end.
                                    break;
                                }
                            }

                            in = assetManager.open(filename);
                            // The asset is copied to a .tmp file that is then renamed onto the
                            // final name, so the final name appears only after the copy has run.
                            // If the rename fails, the error stays MODULE_CONNECTION_ERROR.
                            File tempFile = new File(outputFile.getPath() + ".tmp");
                            out = new FileOutputStream(tempFile);
                            copyFile(in, out);
                            Log.d(LibContext.TAG, "Copied amsp: " + tempFile.getName());

                            Thread.sleep(10);
                            if(tempFile.exists()){
                                if (tempFile.renameTo(outputFile)) {
                                    error = Ipj_Error.SUCCESS;
                                }
                            }
                        }else{
                            Log.d(LibContext.TAG, "amsp is fine");
                            error = Ipj_Error.SUCCESS;
                        }
                    } catch (Exception e) {
                        Log.e(LibContext.TAG, "Failed to copy asset file: " + filename, e);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ignored){}
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {}
                        }
                    }
                    // only the first matching asset is handled
                    return error;
                }
            }
        }

        return error;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The streams are not closed here, because
     * the caller's finally block closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
