/*
 * Callbacks, fired by UsbReceiver, for when the scanner accessory can be opened and for when it
 * has been detached.
 */
package accessory;

import android.hardware.usb.UsbAccessory;

/**
 * Told by UsbReceiver when the scanner accessory may be opened or is gone.
 */
public interface UsbAccessoryListener {
    void onAccessoryAttached(UsbAccessory accessory);

    void onAccessoryDetached();
}
