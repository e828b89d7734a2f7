package de.quaritix.m2uhf_library;

/**
 * Main callback for reader events, registered through Main.setCallback(), which also stores it.
 */
public interface JNIReporter {
	void onStatusMessage( Ipj_Error errorCode );
	void onTagUpdate( String epc, String tidOrGivenTag, int rssi, int count, int memBank );
	void onTagStatus( int tagStatus );
	/**
	 * Called by Main's cooldown timer after the scan time limit has stopped the reader.
	 */
	void onAutostop(); // Just a status. Read this as: !!!Warning!!!: Stopping reader...
}
