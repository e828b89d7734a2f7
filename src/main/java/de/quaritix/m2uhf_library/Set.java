package de.quaritix.m2uhf_library;

import android.util.Log;

/**
 * Provide access to the JNI native methods to set values for the protocol and module initialisation
 */
public class Set
{
    private static final String TAG = "m2uhf_library_set";

    private Helperfunctions helperfunctions = new Helperfunctions();
    /**
     * Package-private: instances are created only inside the library package.
     */
    Set(){}

    @Deprecated
    public Ipj_Error TxPower(int dBm)
    {
        // Widened to float so both overloads share the same validation and conversion.
        return TxPower((float)dBm);
    }
    /*****************************************************************
     * -Sets the RFID TX power; the value in dBm is passed to the reader in cdBm (dBm * 100)
     * <ul>
     * <li>20dBm -> 0.1W</li>
     * <li>26dBm -> 0.4W</li>
     * </ul>
     * @param dBm Power in decibel-milliwatts
     * @return Error with status information
     *****************************************************************/
    public Ipj_Error TxPower(float dBm)
    {
        Ipj_Error ipj_error;
        // The range check runs on dBm, before conversion to cdBm.
        if((ipj_error = helperfunctions.isTxPowerOk(dBm)) != Ipj_Error.SUCCESS) { return ipj_error; }

        try
        {
            // Example: 26.5 dBm becomes 2650 cdBm. Math.round on a float yields the int that
            // keyValue expects.
            ipj_error = keyValue(Ipj_Key.ANTENNA_TX_POWER, Math.round(dBm*100));
        }
        catch (Exception e)
        {
            Log.e(TAG,"Error while setting field intensity",e);
            ipj_error = Ipj_Error.GENERAL_ERROR;
        }
        return ipj_error;
    }
    /*****************************************************************
     * Sets RFMode
     * @param rf_mode Value for the RFMode (0 to 4)
     * @return Error with status information
     *****************************************************************/

    public Ipj_Error RFMode(int rf_mode)
    {
        // The 0–4 range is enforced here, before the generic accessibility check.
        if(rf_mode < 0 || rf_mode > 4) { return Ipj_Error.SET_KEY_OUT_OF_RANGE; }

        Ipj_Error ipj_error;
        if((ipj_error = helperfunctions.isKeyAccessible(Ipj_Key.RF_MODE,true,rf_mode)) == Ipj_Error.SUCCESS)
        {
            return keyValueUnfiltered(Ipj_Key.RF_MODE,rf_mode);
        }
        else  return ipj_error;
    }

    /*****************************************************************
     * Sets the session for tag inventories
     * @param session Value for the session (0 to 3)
     * @return Error with status information
     *****************************************************************/
    public Ipj_Error   Session(int session)
    {
        if(session < 0 || session > 3) { return Ipj_Error.SET_KEY_OUT_OF_RANGE; }
        return (keyValue(Ipj_Key.INVENTORY_SESSION,session));
    }

    /*****************************************************************
     * Sets the TagPopulation
     * @param population Value for the number of expected tags
     * @return Error with status information
     *****************************************************************/
    public Ipj_Error   TagPopulation(int population)
    {
        // Zero is accepted. Negative values return GENERAL_ERROR rather than SET_KEY_OUT_OF_RANGE.
        if (population >= 0)
        {
            return keyValue(Ipj_Key.INVENTORY_TAG_POPULATION,population);
        }
        else { return  Ipj_Error.GENERAL_ERROR ;}
    }

    /*****************************************************************
     * Sets the SearchMode
     * @param search_mode Value for search mode for the inventory
     * @return Error with status information
     *****************************************************************/
    public Ipj_Error SearchMode(int search_mode)
    {
        return (keyValue(Ipj_Key.INVENTORY_SEARCH_MODE,search_mode));
    }

    /******************************************************************
     * Sets the ETSI region; only allowed for ETSI certified modules
     * @param rId Region to set (ETSI_EN_302_208 or INDIA_865_867_MHZ)
     * @return Error with status information
     *****************************************************************/
    public Ipj_Error EtsiRegion(Enums.Regulatory_Region rId)
    {
        // This skips isKeyAccessible. Only ETSI-certified modules and these two regions reach the
        // native call.
        if(LibContext.INSTANCE.getModuleCertification() == Enums.DeviceCertification.ETSI &&
           (rId == Enums.Regulatory_Region.ETSI_EN_302_208 || rId == Enums.Regulatory_Region.INDIA_865_867_MHZ))
            return keyValueUnfiltered(Ipj_Key.REGION_ID, (int)rId.getValue());
        else
            return Ipj_Error.KEY_SET_NOT_ALLOWED;
    }

    /*******************************************************************
     * Sets the value for the specified key without any key.bankIndex and key.valueIndex
     * @param keyToSet Key to set
     * @param value Value for the given key
     * @return Error with status information
     *******************************************************************/
    public Ipj_Error keyValue(Ipj_Key keyToSet, int value)
    {
        Ipj_Error ipj_error;
        if((ipj_error = helperfunctions.isKeyAccessible(keyToSet,true,value)) == Ipj_Error.SUCCESS)
        {
            return keyValueUnfiltered(keyToSet, value);
        }
        else return ipj_error;
    }
    /*******************************************************************
     * Sets the value for the specified key with bankIndex and valueIndex
     * @param keyToSet Key to set
     * @param value Value for the given key
     * @return Error with status information
     *******************************************************************/
    public Ipj_Error key(Ipj_Key keyToSet,int bankIndex, int valueIndex, int value)
    {
        Ipj_Error ipj_error;
        // Only the value is checked; bankIndex and valueIndex go to the reader unvalidated.
        if((ipj_error = helperfunctions.isKeyAccessible(keyToSet,true,value)) == Ipj_Error.SUCCESS)
        {
            return keyUnfiltered(keyToSet, bankIndex, valueIndex, value);
        }
        else return ipj_error;
    }

    /*****************************************************************
     * Private method of keyValue without key.bankIndex and key.valueIndex
     * @param keyToSet Key to set
     * @param value Value for the given key
     * @return Error with status information
     *****************************************************************/
    private Ipj_Error keyValueUnfiltered(Ipj_Key keyToSet, int value)
    {
        // Keys without banks are written at bank 0, index 0.
        return keyUnfiltered(keyToSet, 0, 0, value);
    }

    /*****************************************************************
     * Private method of key with key.bankIndex and key.valueIndex
     * @param keyToSet Key to set
     * @param value Value for the given key
     * @return Error with status information
     *****************************************************************/
    private Ipj_Error keyUnfiltered(Ipj_Key keyToSet, int bankIndex, int valueIndex, int value)
    {
        // The library's cached values are updated only on SUCCESS, so they never hold a value the
        // reader rejected.
        Ipj_Error ipj_error = Ipj_Error.ipj_error_valueOf(Set.jni_setKey(keyToSet.getValue(),bankIndex,valueIndex,value));
        if (ipj_error == Ipj_Error.SUCCESS)
        { helperfunctions.updateLibValues(keyToSet, value); }
        return ipj_error;
    }

    // JNI-Call to reader library
    private static native long jni_setKey(long key, int bankIndex, int valueIndex, int value);
}
