/*
 * Declares the callbacks through which plugged, powered and error events reach the caller.
 */
package de.quaritix.m2uhf_library;

public interface ModuleStatusReporter
{
    void onModulePlugged(boolean plugged);
    void onModulePowered(boolean powered);
    void onModuleError(Ipj_Error moduleError);
}
