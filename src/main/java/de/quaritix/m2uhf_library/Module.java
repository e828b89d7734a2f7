/*
 * Exposes the module's plugged, powered, firmware-version and status values, read from the shared
 * LibContext singleton. It forwards power and teardown requests to a ModuleConnection that it
 * creates. The constructor must run off the main thread or it throws.
 */
package de.quaritix.m2uhf_library;

import android.content.Context;
import android.os.Looper;

public class Module
{
    private final ModuleConnection moduleConnection;

    public boolean isPlugged()
    {
        return LibContext.INSTANCE.getModulePlugged();
    }
    public boolean isPowered()
    {
        return LibContext.INSTANCE.getModulePowered();
    }
    public String  getMconVersion() {return LibContext.INSTANCE.getModuleMconVersion(); }
    public Ipj_Error getStatus() { return LibContext.INSTANCE.getModuleStatus(); }

    //Module manager for module service communication
    public Module(Context context, ModuleStatusReporter moduleStatusReporter)
    {
        LibContext.INSTANCE.setModuleStatusReporter(moduleStatusReporter);

        // The reporter is stored before this check, so it stays registered in LibContext even when
        // the constructor throws here.
        if(Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Cannot init the module on the main thread since it may potentially lock the UI for a long period of time.");

        moduleConnection = new ModuleConnection(context);
    }

    public void deInit() {moduleConnection.deInit();}
    public void powerOn()
    {
        moduleConnection.setPowerStatus(true);
    }
    public void powerOff()
    {
        moduleConnection.setPowerStatus(false);
    }
    public void checkPowerStatus() {moduleConnection.getPowerStatus();}
}
