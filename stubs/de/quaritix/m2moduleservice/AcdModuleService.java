/*
 * Stand-in for the handheld's module service (another app, not available here). It holds the modules
 * plugged into the handheld's slots, answers the library's Messenger requests (hello, all modules
 * plugged, module power, bye) and tells its client of plug events. Its plug() and unplug() calls take
 * the place of a person at the handheld. Powering a module on makes the module's serial port appear
 * as /dev/ttyUSB0, holding the text the module was plugged with; power off and unplug remove it.
 */
package de.quaritix.m2moduleservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AcdModuleService extends Service {

    public static final String PORT = "/dev/ttyUSB0";
    private static final String COMMAND_UHFRFIDSUPPLY = "COMMAND_UHFRFIDSUPPLY";
    private static final int WHAT_MODULE_MESSAGE = 4;
    private static final int WHAT_NEW_MODULE_PLUGGED = 5;
    private static final int WHAT_ALL_MODULES_PLUGGED = 6;
    private static final int WHAT_MODULESERVICE_INFO = 7;

    private static class PluggedModule {
        String position, moduleClass, mconVersion, portText;
        int address;
        boolean powered;
    }

    private final Map<String, PluggedModule> modules = new LinkedHashMap<>();
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handle));
    private Messenger client;
    private int nextAddress = 0x20;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** A module is plugged into the slot at position. */
    public void plug(String position, String moduleClass, String mconVersion, String portText) {
        PluggedModule module = new PluggedModule();
        module.position = position;
        module.moduleClass = moduleClass;
        module.mconVersion = mconVersion;
        module.portText = portText;
        module.address = nextAddress++;
        modules.put(position, module);
        reportPlugged(module, true);
    }

    /** The module in the slot at position is pulled out. */
    public void unplug(String position) {
        PluggedModule module = modules.remove(position);
        if (module == null) return;
        setPower(module, false);
        reportPlugged(module, false);
    }

    private void reportPlugged(PluggedModule module, boolean plugged) {
        Bundle data = new Bundle();
        data.putString("MODULE_ADDRESS", String.valueOf(module.address));
        data.putString("MODULE_POSITION", module.position);
        data.putString("MODULE_NAME", module.moduleClass);
        data.putString("MODULE_CLASS", module.moduleClass);
        data.putString("MODULE_MCON_VERSION", module.mconVersion);
        data.putBoolean("MODULE_PLUGGED_STATE", plugged);
        send(client, WHAT_NEW_MODULE_PLUGGED, data);
    }

    private void setPower(PluggedModule module, boolean on) {
        module.powered = on;
        File port = new File(PORT);
        if (!on) {
            port.delete();
            return;
        }
        try (FileWriter writer = new FileWriter(port)) {
            writer.write(module.portText);
        } catch (IOException e) {
            throw new IllegalStateException("cannot create " + PORT, e);
        }
    }

    private boolean handle(Message msg) {
        Bundle data = new Bundle();
        switch (msg.what) {
            case 2:
                client = msg.replyTo;
                data.putString("MODULESERVICE_VERSION", "1.0");
                data.putString("PCON_VERSION", "1.0");
                send(msg.replyTo, WHAT_MODULESERVICE_INFO, data);
                break;
            case WHAT_ALL_MODULES_PLUGGED:
                int count = modules.size(), i = 0;
                String[] position = new String[count], id = new String[count], name = new String[count],
                        moduleClass = new String[count], mcon = new String[count];
                for (PluggedModule module : modules.values()) {
                    position[i] = module.position;
                    id[i] = String.valueOf(module.address);
                    name[i] = moduleClass[i] = module.moduleClass;
                    mcon[i++] = module.mconVersion;
                }
                data.putStringArray("MODULE_POSITION", position);
                data.putStringArray("MODULE_ID", id);
                data.putStringArray("MODULE_NAME", name);
                data.putStringArray("MODULE_CLASS", moduleClass);
                data.putStringArray("MODULE_MCON_VERSION", mcon);
                send(msg.replyTo, WHAT_ALL_MODULES_PLUGGED, data);
                break;
            case WHAT_MODULE_MESSAGE:
                Bundle request = msg.getData();
                String command = request.getString("Command");
                if (!COMMAND_UHFRFIDSUPPLY.equals(command)) break;
                PluggedModule module = modules.get(request.getString("Receiver"));
                if (module != null && request.containsKey("SET_POWER_STATE")) {
                    setPower(module, request.getBoolean("SET_POWER_STATE"));
                }
                data.putBoolean("accepted", module != null);
                data.putString("Command", command);
                data.putBoolean("QUERY_POWER_STATE", module != null && module.powered);
                send(msg.replyTo, WHAT_MODULE_MESSAGE, data);
                break;
            case 8:
                client = null;
                break;
        }
        return true;
    }

    private static void send(Messenger to, int what, Bundle data) {
        if (to == null) return;
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        try {
            to.send(msg);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
