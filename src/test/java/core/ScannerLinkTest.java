/*
 * Tests the scanner link services under Robolectric, using ScannerDevice to attach, detach or pair
 * a scanner and to read back what reached it. The USB test shows the service finding a device
 * attached after start, sending to it, losing it on detach, reconnecting on re-attach and sending
 * a closing command when unbound. The Bluetooth test shows sends failing until a scanner is
 * paired, and a reply coming back as a broadcast. The last test checks that UsbService starts and
 * binds the USB ATService and sets ConnectConstants.connectionState until destroyed.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dormezo.mobiclib.evrovan.UsbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import bluetooth.BluetoothBinder;
import connectconfig.ConnectConstants;
import hosts.ScannerDevice;
import usb.UsbBinder;

@RunWith(RobolectricTestRunner.class)
public class ScannerLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 50 times, 100 ms apart, so a condition set on a background thread gets about
     * five seconds to come true.
     */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usbServicePollsOpensReconnectsAndSaysGoodbye() throws Exception {
        ServiceController<com.evrovan.usb.connect.ATService> controller =
                Robolectric.buildService(com.evrovan.usb.connect.ATService.class).create();
        final ConnectService service = ((UsbBinder) controller.get().onBind(new Intent())).getService();
        // Gives the service time to poll with no device attached, so the first send has nothing to
        // reach and must fail.
        Thread.sleep(800);
        assertFalse(service.sendCommand("{G1066}"));

        // The service must find a device attached after it started. waitFor covers the delay until
        // it opens the link.
        ScannerDevice.attachUsb(false);
        assertTrue(waitFor(() -> service.sendCommand("{G1066}")));
        assertEquals("{G1066}", ScannerDevice.usbReceived());

        ScannerDevice.detachUsb();
        // Idling delivers the detach to the service on the main looper before the next send is
        // tried.
        idle();
        assertFalse(service.sendCommand("{G1064}"));
        ScannerDevice.attachUsb(true);
        idle();
        assertTrue(service.sendCommand("{G1064}"));

        controller.unbind();
        // The earlier {G1066} no longer appears, so each usbReceived call returns only what
        // arrived since the previous one. {G1} is what unbinding sent after the last command.
        assertEquals("{G1064}{G1}", ScannerDevice.usbReceived());
        controller.destroy();
    }

    @Test
    @Config(shadows = ScannerDevice.Radio.class)
    public void bluetoothServiceSendsToPairedScannerOrFailsPlainly() throws Exception {
        ServiceController<com.evrovan.bluetooth.connect.ATService> controller =
                Robolectric.buildService(com.evrovan.bluetooth.connect.ATService.class).create();
        ConnectService service = ((BluetoothBinder) controller.get().onBind(new Intent())).getService();
        // The Bluetooth binder hands back the service instance itself.
        assertSame(controller.get(), service);
        assertFalse(service.sendCommand("{G1064}"));

        ScannerDevice.pairBluetooth();
        assertTrue(service.sendCommand("{G1064}"));
        assertEquals("{G1064}", ScannerDevice.bluetoothReceived(7));
        ScannerDevice.bluetoothReply("G1064/1.02");
        // The reply is read on another thread and sent as a broadcast carrying EXTRA_DATA, so the
        // recorded broadcasts are polled until one holds it.
        assertTrue(waitFor(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if ("G1064/1.02".equals(i.getStringExtra(Connection.EXTRA_DATA))) {
                    return true;
                }
            }
            return false;
        }));
        controller.destroy();
        // Destroying the service clears its connection field.
        assertNull(service.connection);
    }

    @Test
    public void startedUsbServiceBindsTheLinkUntilStopped() {
        ServiceController<UsbService> controller = Robolectric.buildService(UsbService.class).create();
        // create moves connectionState to 1, and destroy sets it back to 0.
        assertEquals(1, ConnectConstants.connectionState);
        assertEquals(com.evrovan.usb.connect.ATService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        controller.destroy();
        assertEquals(0, ConnectConstants.connectionState);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
