/*
 * Runs the library once the way an app would, inside Robolectric. It grants storage permissions,
 * binds the module service and plugs a reader module into the top slot. It then builds a Module,
 * powers it, initialises Main, scans for two seconds, reads and writes one tag, and tears down in
 * reverse order. The class is its own reporter for module status, tag updates and tag operation
 * reports, and each callback prints one line, so the console interleaves calls and callbacks.
 * Module construction and Main.init run on a worker thread because on the main thread they throw
 * IllegalStateException, as the tests show.
 */
package de.quaritix.m2uhf_library.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import de.quaritix.m2moduleservice.AcdModuleService;
import de.quaritix.m2uhf_library.Enums;
import de.quaritix.m2uhf_library.Ipj_Error;
import de.quaritix.m2uhf_library.JNIAdvancedReporter;
import de.quaritix.m2uhf_library.JNIReporter;
import de.quaritix.m2uhf_library.Main;
import de.quaritix.m2uhf_library.Module;
import de.quaritix.m2uhf_library.ModuleStatusReporter;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One run of the library as an app uses it, on the stand-ins in stubs/, with Robolectric as the
 * handheld's Android. Run it alone: mvn -B test -Dtest=M2UhfExample
 */
@RunWith(RobolectricTestRunner.class)
public class M2UhfExample implements ModuleStatusReporter, JNIReporter, JNIAdvancedReporter {

    /** The reader module: an RS1000 (product id 5) with SKU 2 (FCC) in region FCC, and three tags in its field. */
    private static final String READER_MODULE = "key 0x0A 5\nkey 0x13 2\nkey 0x20 0\nkey 0x31 2000\n"
            + "tag 300800000001 E2801160 -48 0000000000000000\n"
            + "tag 300800000002 E2801161 -55\n"
            + "tag 300800000003 E2801162 -61\n";

    @Test
    public void run() throws Exception {
        // The handheld: the app's storage permissions, the module service, a reader module in the top slot
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are needed: with READ_EXTERNAL_STORAGE denied, ModuleTest sees
        // MODULE_PERMISSION_ERROR instead of a plugged module.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AcdModuleService service = Robolectric.setupService(AcdModuleService.class);
        // Robolectric hands the service's Messenger binder to any bindService call for this
        // component, which is how the library reaches the service, so package and class name must
        // stay exactly as written.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("de.quaritix.m2moduleservice",
                "de.quaritix.m2moduleservice.AcdModuleService"), service.onBind(null));
        // No client is bound yet, so the service drops this plug event and the Module learns of
        // the reader from its all-modules query instead; the port text becomes the serial port's
        // contents once the module is powered.
        service.plug("top", "rfidusb", "2.1", READER_MODULE);

        // The app, which calls the library off the main thread
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // get() blocks until the constructor returns and rethrows any failure wrapped in
        // ExecutionException, so the run stops here if no Module can be built.
        Module module = worker.submit(() -> new Module(app, this)).get();
        mainThread();
        // Only the request goes out here; the answer that marks the module powered arrives with
        // the next mainThread(), and init before that would give MODULE_NOT_POWERED.
        module.powerOn();
        mainThread();
        Main main = new Main();
        print("init", worker.submit(main::init).get());
        main.setCallback(this);
        main.setAdvancedCallback(this);

        print("startReader", main.startReader());
        // Tag reports arrive during this sleep without the main looper being idled, each tag again
        // and again with a rising count.
        Thread.sleep(2000);
        print("stopReader", main.stopReader());

        // The EPC as 16-bit words: 0x3008, 0x0000, 0x0001 spell 300800000001, the first tag in
        // READER_MODULE, which the following calls select.
        int[] epc = {0x3008, 0x0000, 0x0001};
        // false selects the tag by EPC; ReaderTest passes true with TID words to select by TID.
        // Reads two words from word 0 of the TID bank with access password 0.
        print("readTag TID", main.readTag(epc, false, Enums.MemBank.TID, 0, 2, 0));
        print("writeTag USER", main.writeTag(epc, false, new int[]{0xCAFE, 0xF00D}, Enums.MemBank.USER, 0, 0));
        // Reading four words shows the two just written and the two after them in the report's
        // data.
        print("readTag USER", main.readTag(epc, false, Enums.MemBank.USER, 0, 4, 0));
        print("get().DeviceType", main.get().DeviceType());
        // ReaderTest expects 26.5 dBm for an RS1000 certified FCC in region FCC, as set up here.
        print("get().TxPower", main.get().TxPower());

        print("deInit", main.deInit());
        module.powerOff();
        mainThread();
        // Says bye to the service, which then forgets its client, so later plug events no longer
        // reach the library.
        module.deInit();
        mainThread();
        // The executor's thread is not a daemon, so without shutdown it would outlive the test.
        worker.shutdown();
    }

    /** The handheld's main thread delivers what is due: the module service's answers and the library's reports. */
    private static void mainThread() {
        // Advances the main looper's clock by 100 ms and runs every message due by then; Messenger
        // replies posted to the main looper are handled only here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    @Override
    public void onModulePlugged(boolean plugged) {
        print("  onModulePlugged", plugged);
    }

    @Override
    public void onModulePowered(boolean powered) {
        print("  onModulePowered", powered);
    }

    @Override
    public void onModuleError(Ipj_Error moduleError) {
        print("  onModuleError", moduleError);
    }

    @Override
    public void onStatusMessage(Ipj_Error errorCode) {
        print("  onStatusMessage", errorCode);
    }

    @Override
    public void onTagUpdate(String epc, String tidOrGivenTag, int rssi, int count, int memBank) {
        // memBank is -1 for inventory reports and the bank's ordinal, such as 3 for USER, after a
        // read, as ReaderTest shows.
        print("  onTagUpdate", epc + " " + tidOrGivenTag + " rssi " + rssi + " count " + count + " bank " + memBank);
    }

    @Override
    public void onTagStatus(int tagStatus) {
        print("  onTagStatus", Ipj_Error.ipj_error_valueOf(tagStatus));
    }

    @Override
    public void onAutostop() {
        print("  onAutostop", "reader stopped");
    }

    @Override
    public void onTagOperationReport(Enums.IpjTagOperationReport report) {
        print("  onTagOperationReport", "operation " + report.tagOperation + " " + report.error + " EPC " + report.epc
                + " data " + report.data);
    }
}
