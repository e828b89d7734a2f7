package de.quaritix.m2uhf_library

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
object LibContext {

    var mainIsInit: Boolean = false
    const val TAG: String = "m2uhf_library"
    const val NO_MODULE_PLUGGED: String = "NO_MODULE"
    const val MCON_VERSION_UNKNWON : String = "-"
    const val MODULE_PORT : String = "/dev/ttyUSB"
    const val FLAVOR_INTERNAL : String = "internal"
    const val FLAVOR_CUSTOMER : String = "customer"

    //======================= PROGRAM SETTINGS =======================
    var moduleType : Enums.DeviceType = Enums.DeviceType.UNKNOWN

    /**
     * Starts as NONE until a module is identified.
     */
    var moduleCertification : Enums.DeviceCertification = Enums.DeviceCertification.NONE

    var moduleRegionID : Enums.Regulatory_Region = Enums.Regulatory_Region.ETSI_EN_302_208

    // flag if the module is plugged or not
    var modulePlugged : Boolean = false

    // flag if the module is powered or not
    var modulePowered : Boolean = false

    // the mcon version of the current module
    var moduleMconVersion : String = NO_MODULE_PLUGGED

    // found modul address
    var moduleAddress: Int = 0x20

    /**
    * get's the current of the module, not plugged will cause MODULE_NOT_PLUGGED, not power causes MODULE_NOT_POWERED
    * @return the Ipj_Error indicating that the module is ready (SUCCESS) or wrong
    */
    fun getModuleStatus(): Ipj_Error {
        // Plugged is checked before powered, so an unplugged module always reports
        // MODULE_NOT_PLUGGED, even if modulePowered is still true.
        if(!modulePlugged) {
            return Ipj_Error.MODULE_NOT_PLUGGED
        } else if (!modulePowered) {
            return Ipj_Error.MODULE_NOT_POWERED
        }

        // SUCCESS only when both the plugged and the powered flag are true.
        return Ipj_Error.SUCCESS
    }

    //======================= FRAMEWORK OBJECTS =======================

    // the status reporters used throughout the lib
    lateinit var moduleStatusReporter: ModuleStatusReporter
    lateinit var internalModuleStatusReporter: ModuleStatusReporter

    // checks whether the reporters have been set
    fun isModuleStatusReporterSet(): Boolean = this::moduleStatusReporter.isInitialized
    fun isInternalModuleStatusReporterSet(): Boolean = this::internalModuleStatusReporter.isInitialized


    // the Main instance
    lateinit var main : Main

}
