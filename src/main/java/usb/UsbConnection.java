/*
 * Adds the USB accessory layer to Connection: pollState and openAccessory either ask for
 * permission or open the accessory's file descriptor as the link's streams, then tell the
 * ConnectStateListener. cancel reports the closing, and release drops the receiver and listener so
 * later changes go unreported. A non-null output, inherited from Connection, is taken as the link
 * being open.
 */
package usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import accessory.UsbReceiver;
import core.Connection;
import listener.ConnectStateListener;

/**
 * The scanner's link as a USB accessory. It opens the attached accessory (asking for permission
 * with the "com.gs.USB_PERMISSION" broadcast first when needed) and reports the change of state.
 */
public class UsbConnection extends Connection {
    private final UsbManager usbManager;
    private UsbReceiver usbReceiver;
    private ConnectStateListener connectStateListener;
    /**
     * Set once permission has been asked for; pollState then stops trying to open anything.
     */
    private boolean permissionRequested;

    public UsbConnection(Context context, int connectionType, UsbReceiver usbReceiver) {
        super(context, connectionType);
        this.usbReceiver = usbReceiver;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public void setConnectStateListener(ConnectStateListener connectStateListener) {
        this.connectStateListener = connectStateListener;
    }

    /**
     * Returns 0 once the accessory is open or its permission has been asked for, 1 while no
     * accessory can be opened.
     */
    public int pollState() {
        // An open link and a pending permission request both count as fine, so repeated polls do
        // not ask the user again.
        if (output != null || permissionRequested) {
            return 0;
        }
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories == null || accessories.length == 0) {
            return 1;
        }
        // Only the first listed accessory is tried.
        return openAccessory(accessories[0]) ? 0 : 1;
    }

    /** Opens the accessory, or asks for permission to; true when open or asked. */
    public synchronized boolean openAccessory(UsbAccessory accessory) {
        // The method is synchronized together with this check, so two callers cannot both open the
        // accessory.
        if (output != null) {
            return true;
        }
        if (!usbManager.hasPermission(accessory)) {
            // This returns at once; the user's answer arrives later as a broadcast of this
            // intent's action, and true here means only that the question was asked.
            usbManager.requestPermission(accessory,
                    PendingIntent.getBroadcast(context, 0, new Intent("com.gs.USB_PERMISSION"), 0));
            permissionRequested = true;
            return true;
        }
        ParcelFileDescriptor descriptor = usbManager.openAccessory(accessory);
        // A null descriptor means the system did not open the accessory, which is reported as
        // false.
        if (descriptor == null) {
            return false;
        }
        FileDescriptor fd = descriptor.getFileDescriptor();
        // Both streams share one descriptor, and the ParcelFileDescriptor is passed along with
        // them.
        open(new FileInputStream(fd), new FileOutputStream(fd), descriptor);
        if (connectStateListener != null) {
            connectStateListener.onConnectChanged(true);
        }
        return true;
    }

    /** Stops reporting accessory and state changes; the link stays open for a last command. */
    public void release() {
        if (usbReceiver != null) {
            usbReceiver.setAccessoryListener(null);
            usbReceiver = null;
        }
        connectStateListener = null;
    }

    @Override
    public void cancel() {
        // This is read before super.cancel() runs, so the closed event goes out only when the link
        // was open beforehand.
        boolean wasOpen = output != null;
        super.cancel();
        if (wasOpen && connectStateListener != null) {
            connectStateListener.onConnectChanged(false);
        }
    }
}
