/*
 * Talks to an external module service over Android Messenger IPC. The constructor checks storage
 * permission and the background APK, then on the main looper builds a reply Messenger and binds
 * the service. Once bound, a hello and an all-modules query are sent. Replies update plugged,
 * powered and firmware-version state in LibContext and are passed to the internal and user status
 * reporters. Power set and query requests go out as module messages, and deInit says goodbye and
 * unbinds. Only a module at position "top" whose class contains "rfidusb" is tracked.
 */
package de.quaritix.m2uhf_library;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.File;

class ModuleConnection {
    // #########################################      ---PRIVATE VARIABLES---        ##################################

    private Helperfunctions helperfunctions;
    private Context context;

    /**
     * Computed once when the class loads by joining the external storage root and the fixed
     * subpath with the platform separator.
     */
    public static final String BACKGROUND_AMSP_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "ACD/ModulePlugins";

    /**
     * Sent in the bundle's "Command" entry, and matched on incoming replies to recognise
     * power-supply answers.
     */
    private static final String COMMAND_UHFRFIDSUPPLY = "COMMAND_UHFRFIDSUPPLY";

    //Whathandler for message communication
    private static final int WHAT_ERROR = 0;
    private static final int WHAT_OK = 1;
    /**
     * Sent as the first message after binding, ahead of the all-modules query.
     */
    private static final int WHAT_HELLO = 2;

    //Servicereference for receiving Service data
    private Messenger moduleReceiver;

    // #########################################      ---PACKAGE ACCESS VARIABLES---        ##################################

    //Varibles for distinguishing when the information came from the management os the modules itself
    static final int WHAT_MODULE_MESSAGE = 4;
    /**
     * These codes are matched on replies in the receiver handler; 4, 6 and 8 are also sent to the
     * service by the send helpers.
     */
    static final int WHAT_NEW_MODULE_PLUGGED = 5;
    static final int WHAT_ALL_MODULES_PLUGGED = 6;
    static final int WHAT_MODULESERVICE_INFO = 7;
    static final int WHAT_MODULESERVICE_BYE = 8;

    //#########################################      ---CONSTRUCTOR---        ##################################
    public ModuleConnection(Context _context) {
        context = _context;
        helperfunctions = new Helperfunctions();

        // Without storage read permission this returns before anything is bound, leaving
        // moduleReceiver and moduleMessenger null; later power calls then fail inside the send
        // helpers and report MODULE_CONNECTION_ERROR, and deInit does nothing.
        if(context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            Log.e(LibContext.TAG, "Permission READ_EXTERNAL_STORAGE is not granted");
            // Relies on the status reporter already being stored in LibContext before this
            // constructor runs, as Module's constructor does.
            LibContext.INSTANCE.getModuleStatusReporter().onModuleError(Ipj_Error.MODULE_PERMISSION_ERROR);
            return;
        }

        Ipj_Error ipj_error;
        //Check the background apk; an error is reported but the connection is still set up
        if((ipj_error = helperfunctions.checkBackgroundApk(context)) != Ipj_Error.SUCCESS)
        {
            LibContext.INSTANCE.getModuleStatusReporter().onModuleError(ipj_error);
        }

        //Handler for the main looper of the passed context
        Handler mainHandler = new Handler(context.getMainLooper());

        //Creates the message receiver and binds the service
        Runnable createReceiverAndBind = () ->
        {
            //Reference to the own service
            moduleReceiver = new Messenger(new Handler(msg ->
            {
                // This handler is created inside the posted runnable, so it is bound to the main
                // looper and every reply is handled on the main thread; each branch below tests
                // msg.what on its own.
                Log.i(LibContext.TAG, msg.toString());
                //---------------------------Messages---------------------
                if (msg.what == WHAT_MODULE_MESSAGE) {
                    Bundle data = msg.getData();
                    // Only accepted replies to the power-supply command change state; a missing
                    // QUERY_POWER_STATE key reads as false.
                    boolean accepted = data.getBoolean("accepted");
                    if (accepted && data.getString("Command").equals(COMMAND_UHFRFIDSUPPLY))
                    {
                        //Power status
                        boolean response = data.getBoolean("QUERY_POWER_STATE");
                        LibContext.INSTANCE.setModulePowered(response);
                        // A power reply updates and reports only the powered flag, leaving plugged
                        // untouched.
                        reportModuleStatus(REPORT_STATE.NO_REPORT, response ? REPORT_STATE.REPORT_TRUE : REPORT_STATE.REPORT_FALSE);
                    }
                }

                //---------------------------New module plugged---------------------
                if (msg.what == WHAT_NEW_MODULE_PLUGGED) {
                    Bundle data = msg.getData();
                    String address = data.getString("MODULE_ADDRESS");
                    String position = data.getString("MODULE_POSITION");
                    String module_name = data.getString("MODULE_NAME");
                    String module_class = data.getString("MODULE_CLASS");
                    String module_mcon = data.getString("MODULE_MCON_VERSION");
                    boolean plugged_state = data.getBoolean("MODULE_PLUGGED_STATE", false);

                    // Any event for the tracked slot resets powered to false, but on plug that
                    // reset is stored without being reported.
                    if (position.equals("top") && module_class.contains("rfidusb")) {
                        LibContext.INSTANCE.setModulePlugged(plugged_state);
                        LibContext.INSTANCE.setModulePowered(false);
                        // A null or empty version string takes the else branch and stores
                        // MCON_VERSION_UNKNWON.
                        if (module_mcon != null && module_mcon.length() > 0)
                            LibContext.INSTANCE.setModuleMconVersion(module_mcon);
                        else
                            LibContext.INSTANCE.setModuleMconVersion(LibContext.MCON_VERSION_UNKNWON);

                        // On unplug the version is overwritten with NO_MODULE_PLUGGED and both
                        // plugged and powered are reported false; on plug only plugged=true is
                        // reported.
                        if (!plugged_state) {
                            LibContext.INSTANCE.setModuleMconVersion(LibContext.NO_MODULE_PLUGGED);
                            reportModuleStatus(REPORT_STATE.REPORT_FALSE, REPORT_STATE.REPORT_FALSE);
                        }
                        else
                        {
                            reportModuleStatus(REPORT_STATE.REPORT_TRUE, REPORT_STATE.NO_REPORT);
                        }
                    }
                }
                //---------------------------All module plugged---------------------
                if (msg.what == WHAT_ALL_MODULES_PLUGGED) {
                    Bundle data = msg.getData();
                    String[] position_a = data.getStringArray("MODULE_POSITION");
                    String[] module_id_a = data.getStringArray("MODULE_ID");
                    String[] module_name_a = data.getStringArray("MODULE_NAME");
                    String[] module_class_a = data.getStringArray("MODULE_CLASS");
                    String[] module_mcon_a = data.getStringArray("MODULE_MCON_VERSION");

                    for (int i = 0; i < position_a.length; i++) {
                        // The arrays are read as parallel lists indexed by i. Each matching entry
                        // stores its version, sets plugged, clears powered and reports
                        // plugged=true, so with several matches each is reported and the last
                        // version wins.
                        if (position_a[i].equals("top") && module_name_a.length > 0 && module_class_a[i].contains("rfidusb")) {
                            if (module_mcon_a != null && module_mcon_a[i] != null && module_mcon_a[i].length() > 0)
                                LibContext.INSTANCE.setModuleMconVersion(module_mcon_a[i]);
                            else
                                LibContext.INSTANCE.setModuleMconVersion(LibContext.MCON_VERSION_UNKNWON);
                            LibContext.INSTANCE.setModulePlugged(true);
                            LibContext.INSTANCE.setModulePowered(false);
                            reportModuleStatus(REPORT_STATE.REPORT_TRUE, REPORT_STATE.NO_REPORT);
                        }
                    }
                    // Not plugged is reported only when the stored flag is still false after the
                    // loop. This branch never clears the flag, so a value left true by an earlier
                    // event also suppresses the report.
                    if (!LibContext.INSTANCE.getModulePlugged())
                        reportModuleStatus(REPORT_STATE.REPORT_FALSE, REPORT_STATE.NO_REPORT);
                }
                //---------------------------Service info module---------------------
                if (msg.what == WHAT_MODULESERVICE_INFO) {
                    Bundle data = msg.getData();
                    String version = data.getString("MODULESERVICE_VERSION", "---");
                    String pcon_version = data.getString("PCON_VERSION", "---");
                }

                // Returning true marks the message as handled, so the Handler does not also pass
                // it to handleMessage.
                return true;
            }));

            // Binding comes after moduleReceiver is created, so the first outgoing messages can
            // name it as replyTo; because the runnable is posted, the constructor returns before
            // the bind happens.
            bindService();
        };

        //Run on the main looper of the passed context
        mainHandler.post(createReceiverAndBind);

    }

    // ########################################      ---PUBLIC MODULE METHODS---        #################################

    public void setPowerStatus(boolean bOn)
    {
        // Powering off while the main reader is initialised first calls LibContext.main.deInit(),
        // so the reader is shut down before its supply is cut.
        if((!bOn) && LibContext.INSTANCE.getMainIsInit()) {
            Log.d(LibContext.TAG, "DeInit before powerOff");
            LibContext.main.deInit();
        }
        Log.d(LibContext.TAG, "setPowerStatus" + bOn);

        Bundle bundle = new Bundle();
        // The requested state is not stored here; powered changes only when a power-supply reply
        // arrives in the receiver handler.
        bundle.putString("Receiver" , "top");
        bundle.putBoolean("SET_POWER_STATE", bOn);
        bundle.putString("Command", COMMAND_UHFRFIDSUPPLY);
        // A failed send, for example before the service is connected while moduleMessenger is
        // still null, is reported as MODULE_CONNECTION_ERROR rather than thrown.
        if(!sendModuleMessage(bundle))
            LibContext.INSTANCE.getModuleStatusReporter().onModuleError(Ipj_Error.MODULE_CONNECTION_ERROR);
    }
    public void getPowerStatus()
    {
        Bundle bundle = new Bundle();
        bundle.putString("Receiver" , "top");
        // The answer arrives asynchronously through the receiver handler, which stores it and
        // calls onModulePowered.
        bundle.putBoolean("QUERY_POWER_STATE", true);
        bundle.putString("Command", COMMAND_UHFRFIDSUPPLY);
        if(!sendModuleMessage(bundle))
            LibContext.INSTANCE.getModuleStatusReporter().onModuleError(Ipj_Error.MODULE_CONNECTION_ERROR);
    }
    public void deInit() {unbindService();}

    /**
     * A three-way flag lets a caller report plugged, powered, or both in one call; NO_REPORT skips
     * that callback.
     */
    private enum REPORT_STATE
    {
        REPORT_FALSE,
        REPORT_TRUE,
        NO_REPORT
    }

    /**
     * Powered is reported before plugged, and for each of them the internal reporter is called
     * before the user reporter; each reporter is called only if it is set.
     */
    private void reportModuleStatus(REPORT_STATE plugged, REPORT_STATE powered)
    {
        if(powered != REPORT_STATE.NO_REPORT)
        {
            if (LibContext.INSTANCE.isInternalModuleStatusReporterSet())
            {
                LibContext.INSTANCE.getInternalModuleStatusReporter().onModulePowered(powered == REPORT_STATE.REPORT_TRUE);
            }
            if (LibContext.INSTANCE.isModuleStatusReporterSet())
            {
                LibContext.INSTANCE.getModuleStatusReporter().onModulePowered(powered == REPORT_STATE.REPORT_TRUE);
            }
        }
        if(plugged != REPORT_STATE.NO_REPORT)
        {
            if (LibContext.INSTANCE.isInternalModuleStatusReporterSet()) {
                LibContext.INSTANCE.getInternalModuleStatusReporter().onModulePlugged(plugged == REPORT_STATE.REPORT_TRUE);
            }
            if (LibContext.INSTANCE.isModuleStatusReporterSet()) {
                LibContext.INSTANCE.getModuleStatusReporter().onModulePlugged(plugged == REPORT_STATE.REPORT_TRUE);
            }
        }
    }

    //#########################################      ---SERVICE BINDER---       #################################
    boolean isConnected = false;
    /**
     * Null until onServiceConnected wraps the binder; sends made before then throw inside the send
     * helpers, which catch it and return false.
     */
    Messenger moduleMessenger;
    ServiceConnection moduleConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected( ComponentName name)
        { }
        @Override
        public void onServiceConnected( ComponentName name,  IBinder service)
        {
            try
            {
                moduleMessenger = new Messenger( service );

                // With no looper argument, new Handler() uses the thread that delivers this
                // callback, here the main thread. The hello and all-modules query are then sent 50
                // ms later.
                new Handler().postDelayed(() -> {
                    boolean success = sendServiceMessage( WHAT_HELLO, 0, 0 );
                    // The non-short-circuit &= makes sure both messages are always attempted, and
                    // either failure yields a single connection error.
                    success &= sendServiceMessage( WHAT_ALL_MODULES_PLUGGED, 0, 0 );

                    if(!success)
                        LibContext.INSTANCE.getModuleStatusReporter().onModuleError(Ipj_Error.MODULE_CONNECTION_ERROR);
                }, 50);
            }
            catch( Exception e )
            {
                Log.e(LibContext.TAG, "false, Error on init M2ModuleService" );
            }

        }
    };

    private void bindService()
    {
        // isConnected prevents a second bind. It turns true as soon as bindService returns true,
        // before onServiceConnected has run.
        if( !isConnected)
        {
            try
            {
                Intent intent = new Intent();
                // An explicit component is required, because the service lives in a separate
                // package.
                ComponentName name = new ComponentName( "de.quaritix.m2moduleservice", "de.quaritix.m2moduleservice.AcdModuleService" );
                intent.setComponent( name );
                if( context.bindService( intent, moduleConnection, Context.BIND_AUTO_CREATE ) )
                {
                    Log.i(LibContext.TAG, "M2ModuleService connect" );
                    isConnected = true;
                }
                else
                {
                    Log.i(LibContext.TAG, "false, can't connect to M2ModuleService" );
                }
            }
            catch( Exception e )
            {
                Log.e(LibContext.TAG, "false, can't connect to M2ModuleService | " + e.getMessage() );
            }
        }
    }

    private void unbindService()
    {
        if( isConnected)
        {
            // BYE is sent while moduleMessenger is still set, before unbinding; its result is
            // ignored.
            sendServiceMessage( WHAT_MODULESERVICE_BYE , 0, 0 );
            context.unbindService( moduleConnection );
            isConnected = false;
        }
    }

    //#########################################      ---MODULE COMMUNICATION MANAGER---       #################################

    private boolean sendServiceMessage(int what,int arg1, int arg2 )
    {
        boolean success = false;
        try
        {
            Message msg = Message.obtain( null, what, arg1, arg2 );
            // replyTo routes the service's answers into the receiver handler built in the
            // constructor.
            msg.replyTo = moduleReceiver;
            moduleMessenger.send( msg );
            success = true;
        }
        catch( Exception e )
        {
            Log.e(LibContext.TAG, "Error on M2ModuleService communication (send service )", e );
        }
        return success;
    }
    private boolean sendModuleMessage(Bundle bundle)
    {
        boolean success = false;
        try
        {
            // Module messages always use WHAT_MODULE_MESSAGE with zero arguments; the bundle
            // carries the receiver slot, command and values.
            Message msg = Message.obtain(null, WHAT_MODULE_MESSAGE, 0, 0 );
            msg.setData(bundle);
            msg.replyTo = moduleReceiver;
            moduleMessenger.send( msg );
            success = true;
        }
        catch( Exception e )
        {
            Log.e(LibContext.TAG, "Error on M2ModuleService communication (send module)", e );
        }
        return success;
    }

}
