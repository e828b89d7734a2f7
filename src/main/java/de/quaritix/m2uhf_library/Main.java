package de.quaritix.m2uhf_library;

import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Java facade over the native UHF reader. Each public operation first asks LibContext for the
 * module status and returns that error unchanged if it is not SUCCESS, without touching the native
 * side.
 */
public class Main {

	private static final String TAG = "m2uhf_library";
	private static final String VERSION = "1.17";
	private static final String PROJECT_FLAVOR = "customer";

	// Native functions & library
	static {
		// Runs the first time the class is used. If the native library is missing, an
		// UnsatisfiedLinkError is thrown here and the class cannot be used.
		System.loadLibrary( "native-rfid-uhf-jni" );
		Log.d( TAG, "Version: " + VERSION );
	}

	private static native long initReader( String device );
    private static native long resetReader();
	private static native long deInitReader();
	private static native long startReader_jni();
	private static native long stopReader_jni(); 
	private static native long readTag_jni(int[] epc, boolean epc_is_tid, int memoryBank, int word_address, int read_length, long password);
	private static native long killTag_jni(int[] PC_and_EPC, boolean epc_is_tid, long password);
	private static native long lockTag_jni(int[] epc, boolean epc_is_tid, int memoryBank, int lockAction, long password);
	private static native boolean isInitialized_jni();
	private static native long receiveTags();
	private static native long writeTag_jni(int[] epc, boolean epc_is_tid, int[] tagData, int memoryBank, int word_address, long password);

	// Callback functions
	private native void SetCallback(JNIReporter reporter);
	private native void SetAdvancedCallback(JNIAdvancedReporter reporter);

	// Debug stuff
	private native void setDebugMode(boolean on);

	// Objects from-library
	private JNIReporter localReporter;

	// Get/Set Objects
	private Get getter = new Get();
	private Set setter = new Set();

	/**
	 * Controls the receive loop. It starts out true and only startReader() clears it;
	 * stopReader(), deInit(), reset() and the loop itself set it back to true.
	 */
	private volatile boolean stopReceiveTask = true;
	private receiveTask receiverTask;

	// Error object
	private Ipj_Error tempError;
	
	// Time management objects
	private Timer timer;
	private volatile boolean scanning;
	/**
	 * Counted in timer ticks of 1000 ms. See makeCooldownTask() for the exact timing.
	 */
	private int MAX_SCAN_TIME = 120; // Autostop time in seconds
	private int currScanTime;

	/**
	 * Public
	 **/

	public boolean isInitialized(){
		tempError = LibContext.INSTANCE.getModuleStatus();

		if( tempError != Ipj_Error.SUCCESS ) return false;

		// A running receive task counts as initialized without asking the native layer.
		if ( receiverTask != null )
			if ( receiverTask.getStatus() == AsyncTask.Status.RUNNING && !stopReceiveTask ) return true;

		return isInitialized_jni();
	}

	@Deprecated
	public String getVersion() {
		return VERSION;
	}

	public Main() {
		// Overwrites the reporter and the main instance held in LibContext, so the most recently
		// constructed Main is the one that gets module events. A power event resets the local scan
		// state.
		LibContext.internalModuleStatusReporter = new ModuleStatusReporter() {
			@Override
			public void onModulePlugged( boolean isPlugged ) {

			}

			@Override
			public void onModulePowered( boolean isPowered ) {
				Main.this.reset();
			}

			@Override
			public void onModuleError( Ipj_Error error ) {

			}
		};

		LibContext.main = this;
	}
	

	// initialization and setting/getting the status callback passthru
	public Ipj_Error init() throws IllegalStateException {
        // Port probing, native init and the 50 ms sleep below all block, so calling this on the UI
        // thread is rejected.
        if ( Looper.myLooper() == Looper.getMainLooper() ) {
            throw new IllegalStateException( "Cannot init the reader on the main thread since it may potentially lock the UI for a long period of time." );
        }

		tempError = LibContext.INSTANCE.getModuleStatus();
		if( tempError != Ipj_Error.SUCCESS ) return tempError;

		// search modules and init it with the right interface
		Ipj_Error res = Ipj_Error.API_SERIAL_PORT_ERROR;
		// Probes /dev/ttyUSB0 up to /dev/ttyUSB143 and stops at the first port that initializes.
		// If no port exists, the method returns API_SERIAL_PORT_ERROR; otherwise it returns the
		// last native error, or GENERAL_ERROR when the queries after a native init throw.
		int trials = 0;
	    while( trials < 144 & !isInitialized() ) {
			String portNumber = ( LibContext.MODULE_PORT + trials );
			File portAsFile = new File( portNumber );

			if( !portAsFile.exists() ) {
				// No port found. Increase trials and go on with next step
				trials++;
				continue;
			}
			// Because `|` is used, both permission checks run every time. Either one failing is
			// enough to skip the port.
			if( !portAsFile.canRead() | !portAsFile.canWrite() ) {
				// Port was found but it was not read/writeable
				Log.e( TAG, "Port found: " + portNumber + ", but it is not read/writeable!" );
				trials++;
				continue;
			}

			// At this point we know that the configured port is readable, writeable and existing -> Try initializing the reader here
			try {
				res = Ipj_Error.ipj_error_valueOf( initReader( portNumber ) ); // set port here
				if ( res == Ipj_Error.SUCCESS ) {
					// Set before the reset and the queries below, because those go through Get and
					// Set while the init is still in progress.
					LibContext.INSTANCE.setMainIsInit( true );

					// Reset the reader after init, errors are ignored
					try { resetReader(); } catch ( Exception e ) {}

					// re-new instances of getter and setter
					getter = new Get();
					// Callers that kept earlier get() or set() results still hold the old
					// instances.
					setter = new Set();

					// sleep for 50ms to finish init
					Thread.sleep( 50 );

					// get now the device type
					this.getter.DeviceType();

					// get also production SKU
					int sku = this.getter.keyValue( Ipj_Key.PRODUCT_SKU );
					// A negative SKU (a failed read) is clamped to 0 so it can index values(). An
					// SKU past the end of the enum throws; the catch below logs it and init
					// returns GENERAL_ERROR.
					if ( sku < 0 ) sku = 0;
					LibContext.INSTANCE.setModuleCertification( Enums.DeviceCertification.values()[ sku ] ); // Set production key

					// get also regions
					LibContext.INSTANCE.setModuleRegionID( this.getter.Region() ); // Set region

					// RS1000 in the FCC region gets a fixed TX power
					if( LibContext.INSTANCE.getModuleType() == Enums.DeviceType.RS1000 && LibContext.INSTANCE.getModuleRegionID() == Enums.Regulatory_Region.FCC_PART_15_247 ) {
						this.setter.keyValue( Ipj_Key.ANTENNA_TX_POWER, 2650 );
					}

					return res;
				}
			} catch ( Exception e ) {
				// All other exceptions (aka unhandled exceptions). Simply log it to the console
				Log.e( TAG, "Error while init the reader", e );
				// An exception after a successful native init is no success
				if ( res == Ipj_Error.SUCCESS ) res = Ipj_Error.GENERAL_ERROR;
			}
			trials++;
		}

		return res;
	}
	
	// Deinitialize the reader with finish all open connections
	public Ipj_Error deInit() {
		// Reset before the status check, so the receive loop and the autostop timer stop even when
		// the module is not ready.
		reset();
		LibContext.INSTANCE.setMainIsInit( false );

		tempError = LibContext.INSTANCE.getModuleStatus();
		if( tempError != Ipj_Error.SUCCESS ) return tempError;


		Ipj_Error res = Ipj_Error.GENERAL_ERROR;
		try{
			res = Ipj_Error.ipj_error_valueOf( deInitReader() );
		}catch( Exception e ) {
			Log.e( TAG, "Error while deInit the reader", e );
		}
		return res;
	}

	// Start the reader and returns SUCCESS, if the reader is successfully started
	public Ipj_Error startReader() {
		tempError = LibContext.INSTANCE.getModuleStatus();
		if( tempError != Ipj_Error.SUCCESS ) return tempError;

		Ipj_Error res = Ipj_Error.GENERAL_ERROR;
		try{
			res = Ipj_Error.ipj_error_valueOf( startReader_jni() );

			// Start the reader in general
            currScanTime = 0;
            scanning = true;

			// The receive task and the cooldown timer start only when the native start succeeded.
			if( res == Ipj_Error.SUCCESS ) {
                // Start the receive task
				stopReceiveTask = false;
				receiverTask = new receiveTask();
				// Runs on the thread pool rather than through execute(), whose default serial
				// executor would hold up other AsyncTasks for as long as scanning lasts.
				receiverTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );

				// only start the timer task, if the config is needed
                if( PROJECT_FLAVOR.equals( LibContext.FLAVOR_CUSTOMER ) ) {
                    timer = new Timer();
                    // The first tick runs at once and raises the count to 1, so the stop arrives
                    // at tick 120, about 119 s after start.
                    timer.schedule( makeCooldownTask(), 0, 1000 );
                }
			} else {
				Log.e( TAG, "Error occurred while starting the reader (" + res.toString() + ")" );
			}
		} catch( Exception e ) {
			Log.e( TAG, "Error while starting the reader", e );
		}
		
		return res;
	}

	public Ipj_Error stopReader() {
		tempError = LibContext.INSTANCE.getModuleStatus();
		// Even when the module is not ready, the local scan state and timer are still cleared.
		if( tempError != Ipj_Error.SUCCESS ) {
            reset();
            return tempError;
        }

		Ipj_Error res = Ipj_Error.GENERAL_ERROR;
		// Set before the native stop, so the receive loop exits after its current receiveTags()
		// call returns.
		stopReceiveTask = true;
		try{
			res = Ipj_Error.ipj_error_valueOf( stopReader_jni() );
            reset();
		}catch( Exception e ) {
            Log.e( TAG, "Error while stopping the reader", e );
        }
		
		return res;
	}

	// Read a tag
	public Ipj_Error readTag(int[] tagToSelect, boolean selectedTagIsTID, Enums.MemBank memBankToRead, int index, int count, long password) {
		tempError = LibContext.INSTANCE.getModuleStatus();
		if( tempError != Ipj_Error.SUCCESS ) return tempError;

		// Check some preconditions
		if( memBankToRead == null || index < 0 ) return Ipj_Error.GENERAL_ERROR;
        // At most 32 words. The lower bound on count is left to the native side.
        if( count > 32 ) return Ipj_Error.REPORT_SIZE_WOULD_OVERFLOW;

		// Lets check the selected tag
		Ipj_Error selectTagResult = checkSelectedTag(tagToSelect);
		if( selectTagResult != Ipj_Error.SUCCESS ) return selectTagResult;

		// Let try reading here
		Ipj_Error res = Ipj_Error.GENERAL_ERROR;
		try{
			// The bank is sent as its ordinal, so reordering Enums.MemBank changes which bank is
			// read.
			res = Ipj_Error.ipj_error_valueOf( readTag_jni( tagToSelect, selectedTagIsTID, memBankToRead.ordinal(), index, count, password ) );
		}catch( Exception e ) {
            Log.e( TAG, "Error while starting readTag", e );
        }
		
		return res;
	}

    public Ipj_Error killTag( int[] tagToSelect, boolean selectedTagIsTID, long password ) {
        tempError = LibContext.INSTANCE.getModuleStatus();
        if( tempError != Ipj_Error.SUCCESS ) return tempError;

        // Lets check the selected tag
		Ipj_Error selectTagResult = checkSelectedTag(tagToSelect);
		if( selectTagResult != Ipj_Error.SUCCESS ) return selectTagResult;
		
        Ipj_Error res = Ipj_Error.GENERAL_ERROR;
		try{
            res = Ipj_Error.ipj_error_valueOf( killTag_jni( tagToSelect, selectedTagIsTID, password ) );
		}catch( Exception e ) {
            Log.e( TAG, "Error while starting killTag", e );
        }
		
		return res;
	}

	public Ipj_Error setLockOnTag(int[] tagToSelect, boolean selectedTagIsTID, Enums.LockMode lockMode, long password){
		if ( lockMode == null ) return Ipj_Error.GENERAL_ERROR;

		tempError = LibContext.INSTANCE.getModuleStatus();
		if( tempError != Ipj_Error.SUCCESS ) return tempError;

		// Lets check the selected tag
		Ipj_Error selectTagResult = checkSelectedTag(tagToSelect);
		if( selectTagResult != Ipj_Error.SUCCESS ) return selectTagResult;

		// Let try locking here
		Ipj_Error res = Ipj_Error.GENERAL_ERROR;
		try {
			// Passes -1 where a bank ordinal would go; setLockOnMemBank() passes a real bank
			// ordinal at this position.
			res = Ipj_Error.ipj_error_valueOf( lockTag_jni( tagToSelect, selectedTagIsTID, -1, lockMode.ordinal(), password ) );
		}catch( Exception e ) {
            Log.e( TAG, "Error while starting setLockOnTag", e );
        }

		return res;
	}

	public Ipj_Error setLockOnMemBank(int[] tagToSelect, boolean selectedTagIsTID, Enums.MemBank memBankToLock, Enums.LockMode lockMode, long password) {
		// Check some preconditions
		if( memBankToLock == null || lockMode == null ) return Ipj_Error.GENERAL_ERROR;
		
		tempError = LibContext.INSTANCE.getModuleStatus();
		if( tempError != Ipj_Error.SUCCESS ) return tempError;
		
		// Lets check the selected tag
		Ipj_Error selectTagResult = checkSelectedTag(tagToSelect);
		if( selectTagResult != Ipj_Error.SUCCESS ) return selectTagResult;
		
		// Let try locking here
		Ipj_Error res = Ipj_Error.GENERAL_ERROR;
		try{
			res = Ipj_Error.ipj_error_valueOf( lockTag_jni( tagToSelect, selectedTagIsTID, memBankToLock.ordinal(), lockMode.ordinal(), password ) );
		}catch( Exception e ) {
            Log.e( TAG, "Error while starting setLockOnMemBank", e );
        }
		
		return res;
	}

	// Write data to a tag
	public Ipj_Error writeTag(int[] tagToSelect, boolean selectedTagIsTID, int[] dataToWrite, Enums.MemBank memBankToWrite, int index, long password) {
		// Check some preconditions
		if( dataToWrite == null || dataToWrite.length == 0 || index < 0 ) return Ipj_Error.GENERAL_ERROR;
        // At most 32 words of data. Argument checks come before the module status check in this
        // method.
        if( dataToWrite.length > 32 ) return Ipj_Error.REPORT_SIZE_WOULD_OVERFLOW;

		// Lets check the selected tag
		Ipj_Error selectTagResult = checkSelectedTag(tagToSelect);
		if( selectTagResult != Ipj_Error.SUCCESS ) return selectTagResult;

		// Let try writing here
		Ipj_Error res = Ipj_Error.GENERAL_ERROR;
		tempError = LibContext.INSTANCE.getModuleStatus();
		if( tempError != Ipj_Error.SUCCESS ) return tempError;
		try{
			// A null bank throws inside the try, which leaves res at GENERAL_ERROR.
			res = Ipj_Error.ipj_error_valueOf( writeTag_jni( tagToSelect, selectedTagIsTID, dataToWrite, memBankToWrite.ordinal(), index, password ) );
		}catch( Exception e ) {
            Log.e( TAG, "Error while starting writeTag", e );
        }
		
		return res;
	}

	// Callback initializer
	public void setCallback( JNIReporter reporter ) {
		// Must be called before startReader(): both the autostop and receive errors call
		// localReporter directly.
		SetCallback( reporter );
		localReporter = reporter;
		Log.d( TAG, "Set status callback" );
	}

	// Callback initializer
	public void setAdvancedCallback( JNIAdvancedReporter reporter ) {
		SetAdvancedCallback( reporter );
        Log.d( TAG, "Set advStatus callback" );
	}

    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    // Public special Get and Set function
    public Get get(){
		return getter;
	}

	public Set set(){
		return setter;
	}

    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    // Privates
	private Ipj_Error checkSelectedTag( int[] tagToSelect ) {
		// Lets check the selected tag
		if( tagToSelect == null || tagToSelect.length == 0 ) {
			return Ipj_Error.GENERAL_ERROR;
		} else if ( tagToSelect.length > 16 ) { // Too much tags to select were selected
			return Ipj_Error.SET_KEY_OUT_OF_RANGE;
		}

		return Ipj_Error.SUCCESS;
	}

	// Resets several flags. Differs from Deinit and Init. Used by stopReader(), deInit() and the module status reporter
    private void reset() {
		stopReceiveTask = true;

        try {
            scanning = false;
            currScanTime = 0;

            if( timer != null ) {
                timer.cancel();
                timer.purge();
                timer = null;
            }

        } catch ( Exception e ) {
			Log.e( TAG, "Error while reset", e );
		}
    }
	
	/**
	 * Each one-second tick adds one while scanning. On reaching MAX_SCAN_TIME it stops the reader,
	 * then notifies the reporter.
	 */
	private TimerTask makeCooldownTask() { // Stops the reader after MAX_SCAN_TIME seconds of scanning
        return new TimerTask() {
            @Override
            public void run() {
                if(scanning) { // stop scanning when max time reached
                    currScanTime++; // increase time every step by one sec || currentTime is initialized by 0

                    if(currScanTime >= MAX_SCAN_TIME){                      // if max time reached

						Log.i( TAG, "Reader was stopped by timeout" );
                        // stopReader() already cancels the timer through reset() and sets it to
                        // null, so the block below normally finds it null.
                        stopReader();
                        localReporter.onAutostop();
                        if ( timer != null) {
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }

                    }
                }
            }
        };
	}

	/**
	 * Calls receiveTags() repeatedly until the flag is set, the task is cancelled, or a call
	 * returns something other than SUCCESS.
	 */
	private class receiveTask extends AsyncTask<Void, Void, Ipj_Error> {
		
		@Override
		protected Ipj_Error doInBackground(Void... args) {
			Ipj_Error ret = Ipj_Error.SUCCESS;
			
			while( !stopReceiveTask ){
				if ( isCancelled() ) {
					break;
				}
				
				if( ret == Ipj_Error.SUCCESS ) {
					ret = Ipj_Error.ipj_error_valueOf( Main.receiveTags() );
				} else {
					// Receiving failed, stop here
					break;
				}
			}
			
			// Set on every exit, so isInitialized() stops counting this task as running.
			stopReceiveTask = true;
			return ret;
		}

		@Override
		protected void onPostExecute( Ipj_Error ret  ) {
			// Runs on the main thread. Only a failed receive is reported; a normal stop stays
			// silent.
			if( ret != Ipj_Error.SUCCESS ) {
				Log.e( TAG, "Error occured while receiving tags (" + ret.toString() + ")" );
                localReporter.onStatusMessage( ret );
			}
		}
	}

    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------
    @Deprecated
    public Ipj_Error setRFMode( int mode ){
        // The deprecated methods below only delegate to get() and set().
        return set().RFMode( mode );
    }
    @Deprecated
    public int getRFMode(){
        return get().RFMode();
    }


    // Sets the session of the reader
    @Deprecated
    public Ipj_Error setSession( int _session ){
        return set().Session( _session );
    }
    @Deprecated
    public int getSession(){
        return get().Session();
    }

    // Get the region from the reader
    @Deprecated
    public int getRegion(){
        // Passes on the region's numeric value, narrowed to int.
        return (int) get().Region().getValue();
    }

    // Sets the tag population of the reader
    @Deprecated
    public Ipj_Error setRate( int rate ) {
        return set().TagPopulation( rate );
    }
    @Deprecated
    public int getRate(){
        return get().TagPopulation();
    }


    // Sets the search mode of the reader
    @Deprecated
    public Ipj_Error setTarget( int _target ) {
        return set().SearchMode( _target );
    }
    @Deprecated
    public int getTarget(){
        return get().SearchMode();
    }

    // Return debug information
    @Deprecated
    public List<String> getDebugInfo(){
        return get().DebugInfo();
    }

    // Sets transmit power of the reader
    @Deprecated
    public Ipj_Error setFieldIntensity( int _intensity ) {
        return set().TxPower( _intensity );
    }
}
