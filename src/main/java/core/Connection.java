/*
 * A Connection is filled by open, started as a thread that reads, written to through write from
 * other threads, and ended with cancel, which also stops the read loop.
 */
package core;

import android.content.Context;
import android.content.Intent;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The open link to the scanner: commands are written to its output; run() reads the scanner's
 * replies and broadcasts each one (action ACTION_DATA, text in EXTRA_DATA).
 */
public class Connection extends Thread {
    public static final String ACTION_DATA = "com.gs.DATA";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TYPE = "connectionType";

    protected final Context context;
    protected final int connectionType;
    protected InputStream input;
    protected OutputStream output;
    /**
     * Closing this in cancel makes a read blocked in read fail with IOException, which ends the
     * loop.
     */
    protected Closeable link;

    public Connection(Context context, int connectionType) {
        this.context = context;
        this.connectionType = connectionType;
    }

    protected void open(InputStream input, OutputStream output, Closeable link) {
        this.input = input;
        this.output = output;
        this.link = link;
    }

    /** Writes the command to the link; false when the link is not open or the write fails. */
    public synchronized boolean write(String command) {
        // Copied to a local so a concurrent cancel, which nulls output and is not synchronized,
        // cannot turn the check into a null dereference.
        OutputStream out = output;
        if (out == null) {
            return false;
        }
        try {
            out.write(command.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void run() {
        read(context);
    }

    /** Reads replies until the link ends and broadcasts them with the given context. */
    public void read(Context context) {
        InputStream in = input;
        if (in == null) {
            return;
        }
        // Each read's bytes go out as their own broadcast, so one scanner reply may arrive in
        // several parts of at most 1024 bytes; a 1500-byte burst may come as 1024 and 476.
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (n > 0) {
                    context.sendBroadcast(new Intent(ACTION_DATA)
                            .putExtra(EXTRA_DATA, new String(buffer, 0, n, StandardCharsets.UTF_8))
                            .putExtra(EXTRA_TYPE, connectionType));
                }
            }
        } catch (IOException e) {
            // The link was closed.
        }
    }

    public void cancel() {
        try {
            if (link != null) {
                link.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
        // Nulled after closing so later writes return false and a new read returns at once.
        input = null;
        output = null;
        link = null;
        interrupt();
    }
}
