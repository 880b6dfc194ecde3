/*
 * Runs Connection.read on a thread of its own, so the blocking read stays off the caller's thread.
 */
package usb;

import android.content.Context;

import core.Connection;

/**
 * Reads the scanner's replies from an open USB link in a thread of its own (read modes 1 and 2).
 */
public class UsbReadThread extends Thread {
    private final Context context;
    private final Connection connection;

    public UsbReadThread(Context context, Connection connection) {
        this.context = context;
        this.connection = connection;
    }

    @Override
    public void run() {
        // The thread ends when read returns.
        connection.read(context);
    }
}
