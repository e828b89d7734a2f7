/*
 * Main.setAdvancedCallback passes an implementation of this one-method interface to native code to
 * receive tag operation reports.
 */
package de.quaritix.m2uhf_library;

public interface JNIAdvancedReporter {

	void onTagOperationReport( Enums.IpjTagOperationReport tagOperationStatus );

}
