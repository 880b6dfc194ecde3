/*
 * Receives the scanner link's state changes as one boolean.
 */
package listener;

/**
 * Told when the scanner link opens (true) or closes (false).
 */
public interface ConnectStateListener {
    void onConnectChanged(boolean isConnect);
}
