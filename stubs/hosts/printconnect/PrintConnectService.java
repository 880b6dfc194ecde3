package printconnect;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.android.internal.os.IResultReceiver;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for Zebra PrintConnect, the other app (with a printer) that the app's zebra.print code
 * starts: its GetPrinterStatusService, TemplatePrintService and TemplatePrintWithContentService.
 * Each label printed is written to a numbered file in outputDir: the template name or the ZPL
 * received, then the variable data. A template print needs the template in templatesDir, as the
 * real app needs it stored on the device. Every answer goes back through the intent's
 * ResultReceiver. Under Robolectric, deliver() does the host's part of handing it the intents.
 */
public class PrintConnectService extends Service {
    static final String PACKAGE = "com.zebra.printconnect";
    static final String EXTRA = "com.zebra.printconnect.PrintService.";

    /** Templates stored on the printer's device, one file each. */
    public static File templatesDir;
    /** Where the printed labels go. */
    public static File outputDir;

    /**
     * Runs every intent the app has started for PrintConnect through this service; returns how
     * many there were.
     */
    public static int deliver(Application app) {
        int count = 0;
        Intent intent;
        while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if (PACKAGE.equals(intent.getComponent().getPackageName())) {
                Robolectric.buildService(PrintConnectService.class, intent).create().startCommand(0, ++count);
            }
        }
        return count;
    }

    /** The labels printed so far, oldest first. */
    public static File[] printed() {
        File[] files = outputDir.listFiles();
        java.util.Arrays.sort(files);
        return files;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA + "RESULT_RECEIVER");
        String service = intent.getComponent().getClassName();
        Bundle result = new Bundle();
        int code = 0;
        try {
            if (service.endsWith(".GetPrinterStatusService")) {
                HashMap<String, String> status = new HashMap<>();
                status.put("labels printed", String.valueOf(outputDir.isDirectory() ? outputDir.list().length : 0));
                result.putSerializable("PrinterStatusMap", status);
            } else if (service.endsWith(".TemplatePrintService")) {
                String name = intent.getStringExtra(EXTRA + "TEMPLATE_FILE_NAME");
                if (name == null || !new File(templatesDir, name).isFile()) {
                    throw new IOException("Template not found: " + name);
                }
                print("TEMPLATE " + name + "\n", intent);
            } else if (service.endsWith(".TemplatePrintWithContentService")) {
                byte[] zpl = intent.getByteArrayExtra(EXTRA + "TEMPLATE_DATA");
                if (zpl == null || zpl.length == 0) {
                    throw new IOException("No template data");
                }
                print(new String(zpl, StandardCharsets.UTF_8), intent);
            } else {
                throw new IOException("Unknown service " + service);
            }
        } catch (IOException e) {
            code = 1;
            result.putString(EXTRA + "ERROR_MESSAGE", e.getMessage());
        }
        if (receiver != null) {
            reply(receiver, code, result);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Answers the app as from another process: through the binder the receiver carries.
     * Robolectric's ResultReceiver.send would only call the parcelled copy's own, empty,
     * onReceiveResult.
     */
    private static void reply(ResultReceiver receiver, int code, Bundle result) {
        Parcel parcel = Parcel.obtain();
        try {
            receiver.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            IResultReceiver.Stub.asInterface(parcel.readStrongBinder()).send(code, result);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            parcel.recycle();
        }
    }

    private void print(String label, Intent intent) throws IOException {
        StringBuilder text = new StringBuilder(label);
        Map<String, String> variables = (Map<String, String>) intent.getSerializableExtra(EXTRA + "VARIABLE_DATA");
        if (variables != null) {
            for (Map.Entry<String, String> variable : new TreeMap<>(variables).entrySet()) {
                text.append(variable.getKey()).append('=').append(variable.getValue()).append('\n');
            }
        }
        if (!outputDir.isDirectory() && !outputDir.mkdirs()) {
            throw new IOException("Cannot write to " + outputDir);
        }
        File file = new File(outputDir, String.format("label-%04d.txt", outputDir.list().length + 1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
