/*
 * Plays the handheld and the app for the library's tests. The constructor grants storage
 * permissions, binds the module service and resets the process-wide LibContext flags and the port
 * file. connect() builds a Module off the main thread, and reader() goes on to plug, power and
 * initialise a Main. As reporter it turns every callback into one string in events, which tests
 * compare against exact lists. Answers from the service arrive only when settle() idles the main
 * looper.
 */
package de.quaritix.m2uhf_library;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;

import de.quaritix.m2moduleservice.AcdModuleService;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The handheld around the library in the tests: the app's permissions, the module service, the app's reporter. */
class Handheld implements ModuleStatusReporter, JNIReporter, JNIAdvancedReporter {

    /**
     * Callbacks come from reader threads during inventory while the test thread reads the list, so
     * a copy-on-write list lets both sides work without locking.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();
    final AcdModuleService service = Robolectric.setupService(AcdModuleService.class);
    /**
     * Set only by reader(); connect() returns its Module without storing it.
     */
    Module module;

    Handheld() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("de.quaritix.m2moduleservice",
                "de.quaritix.m2moduleservice.AcdModuleService"), service.onBind(null));
        // the library's state lives as long as the process, which the tests share
        LibContext.INSTANCE.setModulePlugged(false);
        LibContext.INSTANCE.setModulePowered(false);
        LibContext.INSTANCE.setMainIsInit(false);
        // The service creates this file when a module is powered; deleting it keeps a port left by
        // an earlier test from being found.
        new File(AcdModuleService.PORT).delete();
    }

    Module connect() throws Exception {
        // On the main thread the constructor throws IllegalStateException, so it runs on its own
        // thread; settle() then delivers the service's answers.
        Module module = offMain(() -> new Module(app, this));
        settle();
        return module;
    }

    /** A reader module with the given port text, plugged, powered and initialised, reporting here. */
    Main reader(String portText) throws Exception {
        service.plug("top", "rfidusb", "2.1", portText);
        module = connect();
        module.powerOn();
        // Without this settle the power answer is still queued and init would return
        // MODULE_NOT_POWERED.
        settle();
        Main main = new Main();
        Ipj_Error init = offMain(main::init);
        // Fails the test right here instead of letting later calls fail for an unrelated reason.
        if (init != Ipj_Error.SUCCESS) throw new AssertionError("init: " + init);
        main.setCallback(this);
        main.setAdvancedCallback(this);
        // Plug and power events are dropped so each test sees only what its own calls cause.
        events.clear();
        return main;
    }

    /** Lets the main looper deliver what is due, as the handheld's main thread would. */
    static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A fresh thread per call, shut down in finally so it ends even when the job throws; a failure
     * reaches the caller wrapped in ExecutionException.
     */
    static <T> T offMain(Callable<T> job) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        try {
            return thread.submit(job).get();
        } finally {
            thread.shutdown();
        }
    }

    @Override
    public void onModulePlugged(boolean plugged) {
        events.add("plugged " + plugged);
    }

    @Override
    public void onModulePowered(boolean powered) {
        events.add("powered " + powered);
    }

    @Override
    public void onModuleError(Ipj_Error moduleError) {
        events.add("error " + moduleError);
    }

    @Override
    public void onStatusMessage(Ipj_Error errorCode) {
        events.add("message " + errorCode);
    }

    @Override
    public void onTagUpdate(String epc, String tidOrGivenTag, int rssi, int count, int memBank) {
        // Space-separated "tag", EPC, TID or read data, rssi, count and bank, as in "tag
        // 300800000002 E2801161 -60 1 -1".
        events.add(String.join(" ", "tag", epc, tidOrGivenTag, "" + rssi, "" + count, "" + memBank));
    }

    @Override
    public void onTagStatus(int tagStatus) {
        events.add("status " + tagStatus);
    }

    @Override
    public void onAutostop() {
        events.add("autostop");
    }

    @Override
    public void onTagOperationReport(Enums.IpjTagOperationReport report) {
        // Empty data still leaves a trailing space, as in "report 2 SUCCESS 300800000001 ".
        events.add(String.join(" ", "report " + report.tagOperation, "" + report.error, report.epc, report.data));
    }
}
