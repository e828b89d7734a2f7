/*
 * Checks Module against the module service: which plug events count, how the MCON version and
 * status follow them, power switching through the service, the bye on deInit, and the errors of a
 * wrong thread or a missing permission. Each test reads the reporter's events in order after
 * settling the main looper.
 */
package de.quaritix.m2uhf_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import de.quaritix.m2moduleservice.AcdModuleService;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own Handheld and with it reset
     * LibContext flags and no port file.
     */
    private final Handheld handheld = new Handheld();

    @Test
    public void connectingLearnsThePluggedModule() throws Exception {
        // Plugged before connect, so the plugged state comes from the all-modules answer.
        handheld.service.plug("top", "rfidusb", "2.1", "");
        Module module = handheld.connect();

        assertEquals(List.of("plugged true"), handheld.events);
        assertTrue(module.isPlugged());
        assertEquals("2.1", module.getMconVersion());
        // Plugged but not yet powered.
        assertEquals(Ipj_Error.MODULE_NOT_POWERED, module.getStatus());
    }

    @Test
    public void connectingInstallsTheBackgroundPluginAlone() throws Exception {
        File folder = new File(ModuleConnection.BACKGROUND_AMSP_PATH);
        folder.mkdirs();
        // A background plugin file under another name must be gone after connecting, while
        // m2uhf-background.amsp must exist with content.
        File other = new File(folder, "m2uhf-background-1.16.amsp");
        other.createNewFile();

        handheld.connect();

        assertTrue(new File(folder, "m2uhf-background.amsp").length() > 0);
        assertFalse(other.exists());
    }

    @Test
    public void onlyTheTopReaderModuleCountsInPlugEvents() throws Exception {
        Module module = handheld.connect();
        // Connecting with an empty slot reported plugged false; a reader in the bottom slot and a
        // barcode module in the top slot then add no event.
        handheld.service.plug("bottom", "rfidusb", "2.1", "");
        handheld.service.plug("top", "barcode", "1.0", "");
        Handheld.settle();
        assertEquals(List.of("plugged false"), handheld.events);

        // An empty MCON version still counts as a plugged reader, with MCON_VERSION_UNKNWON as its
        // version.
        handheld.service.plug("top", "rfidusb", "", "");
        Handheld.settle();
        assertTrue(module.isPlugged());
        assertEquals(LibContext.MCON_VERSION_UNKNWON, module.getMconVersion());

        handheld.service.unplug("top");
        Handheld.settle();
        // Unplugging reports powered false before plugged false, even for a module that was never
        // powered.
        assertEquals(Arrays.asList("plugged false", "plugged true", "powered false", "plugged false"), handheld.events);
        assertEquals(LibContext.NO_MODULE_PLUGGED, module.getMconVersion());
        assertEquals(Ipj_Error.MODULE_NOT_PLUGGED, module.getStatus());
    }

    @Test
    public void powerIsSwitchedAndQueriedThroughTheService() throws Exception {
        handheld.service.plug("top", "rfidusb", "2.1", "port text");
        Module module = handheld.connect();

        module.powerOn();
        Handheld.settle();
        assertEquals(Ipj_Error.SUCCESS, module.getStatus());
        // Powering on creates the serial port file, and powering off removes it.
        assertTrue(new File(AcdModuleService.PORT).exists());
        // Asks the service again and reports its answer, the second "powered true"; the reply is
        // handled with powerOff's at the next settle.
        module.checkPowerStatus();
        module.powerOff();
        Handheld.settle();

        assertEquals(Arrays.asList("plugged true", "powered true", "powered true", "powered false"), handheld.events);
        assertEquals(Ipj_Error.MODULE_NOT_POWERED, module.getStatus());
        assertFalse(new File(AcdModuleService.PORT).exists());
    }

    @Test
    public void deInitSaysByeSoNoMoreEventsArrive() throws Exception {
        Module module = handheld.connect();
        // After deInit the service has no client, so the later plug reaches nobody.
        module.deInit();
        Handheld.settle();
        handheld.service.plug("top", "rfidusb", "2.1", "");
        Handheld.settle();

        assertEquals(List.of("plugged false"), handheld.events);
    }

    @Test
    public void moduleErrors() throws Exception {
        // On the main thread the constructor throws before any event.
        assertThrows(IllegalStateException.class, () -> new Module(handheld.app, handheld));

        shadowOf(handheld.app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Module module = handheld.connect();
        module.powerOn();
        // With the permission denied, connect and powerOn give only these two errors and no plug
        // or power event.
        assertEquals(Arrays.asList("error MODULE_PERMISSION_ERROR", "error MODULE_CONNECTION_ERROR"), handheld.events);
    }
}
