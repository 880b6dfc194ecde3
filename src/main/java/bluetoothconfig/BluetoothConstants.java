/*
 * Holds the connection type value used for the Bluetooth link.
 */
package bluetoothconfig;

/**
 * The Bluetooth (SPP) scanner link.
 */
public final class BluetoothConstants {
    public static final int CONNECTION_TYPE = 2;
}
