/*
 * Turns USB accessory broadcasts into calls on one UsbAccessoryListener. A detach broadcast, an
 * attach broadcast or a granted permission reply becomes a call on the listener; every other
 * broadcast is dropped.
 */
package accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

/**
 * Receives the "com.gs.USB_PERMISSION" answer and the accessory attach and detach broadcasts and
 * passes them to the listener.
 */
public class UsbReceiver extends BroadcastReceiver {
    private UsbAccessoryListener accessoryListener;

    public void setAccessoryListener(UsbAccessoryListener accessoryListener) {
        this.accessoryListener = accessoryListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setAccessoryListener is called are dropped, not queued.
        if (accessoryListener == null) {
            return;
        }
        UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
        String action = intent.getAction();
        // Detach is checked first and needs no accessory extra. Attach, or any reply carrying a
        // granted permission, also needs a non-null accessory, so a denied permission reply
        // notifies nothing.
        if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
            accessoryListener.onAccessoryDetached();
        } else if (accessory != null && (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)
                || intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))) {
            accessoryListener.onAccessoryAttached(accessory);
        }
    }
}
