/*
 * Drives printing through an external print service by intents and result receivers, and turns
 * barcode data into ZPL graphics. printTemplates starts a PrintTask, which calls getPrinterStatus,
 * fillTemplate and startPrintService. All the result receivers and waiting loops here and in
 * PrintTask meet on printLock: answers are counted or flagged under that lock and the waiting
 * thread is woken with notifyAll. The barcode path runs getBarcodeFormat, then ZXing to a bitmap,
 * then ZplImageEncoder to a compressed ^GFA field.
 */
package zebra.print;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import res.StringIds;

import util.AppUtils;
import util.ChecksumValidator;

public class ZebraPrintUtils {
    /**
     * The one monitor shared by the print loop, the status query and the receivers; waiters hold
     * it across send and wait, so no answer is signalled before they wait.
     */
    public static Object printLock = new Object();

    /**
     * How long, in milliseconds, each wait for an answer from PrintConnect lasts at most.
     */
    static long answerTimeout = 30000;

    // Round-trips the receiver through a Parcel so it can be handed to another process
    static ResultReceiver parcelReceiver(ResultReceiver receiver) {
        Parcel parcel = Parcel.obtain();
        receiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver newReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return newReceiver;
    }

    /**
     * Blocks the caller for up to answerTimeout and returns the status entries as text, or an
     * empty string when the query fails or goes unanswered. The arrays of length one let the
     * anonymous receiver write values this method reads.
     */
    static String getPrinterStatus(final Context context) {
        final String[] printerStatus = {""};
        final int[] isFinished = {0};

        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                "com.zebra.printconnect",
                "com.zebra.printconnect.print.GetPrinterStatusService"));

        intent.putExtra("com.zebra.printconnect.PrintService.RESULT_RECEIVER",
                parcelReceiver(new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // A failed query still sets the flag below, so the caller stops waiting
                        // with an empty status.
                        if (resultCode == 0) {
                            HashMap<String, String> statuses =
                                    (HashMap<String, String>) resultData.getSerializable("PrinterStatusMap");
                            for (String key : statuses.keySet()) {
                                // A map holding paper=ok yields "; key - paper: ok"; entries
                                // follow the map's iteration order.
                                printerStatus[0] += "; key - " + key + ": " + statuses.get(key);
                            }
                        }

                        synchronized (printLock) {
                            isFinished[0] = 1;
                            printLock.notifyAll();
                        }
                    }
                }));

        try {
            synchronized (printLock) {
                // The intent is resent after every wakeup until the receiver sets the flag. wait()
                // releases printLock so the receiver can take it. Without an answer within
                // answerTimeout, the status stays empty.
                long end = System.currentTimeMillis() + answerTimeout;
                long left = answerTimeout;
                while (isFinished[0] != 1 && left > 0) {
                    startPrintService(context, intent);
                    printLock.wait(left);
                    left = end - System.currentTimeMillis();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // PrintTask appends this text to its error like any status.
            printerStatus[0] = context.getString(StringIds.printInterrupted);
        }

        return printerStatus[0];
    }

    /**
     * Checks run in this order and the first match wins, so data passing several validators gets
     * the earlier format; anything else falls back to CODE_128.
     */
    public static BarcodeFormat getBarcodeFormat(String data) {
        if (ChecksumValidator.isEan13(data)) {
            return BarcodeFormat.EAN_13;
        } else if (ChecksumValidator.isEan8(data)) {
            return BarcodeFormat.EAN_8;
        } else if (ChecksumValidator.isUpcA(data)) {
            return BarcodeFormat.UPC_A;
        } else if (ChecksumValidator.isEightDigits(data)) {
            return BarcodeFormat.UPC_E;
        } else if (ChecksumValidator.isGtin14(data)) {
            return BarcodeFormat.ITF;
        } else {
            return BarcodeFormat.CODE_128;
        }
    }

    /**
     * Returns null when ZXing cannot encode the data in the chosen format. No label header is
     * added, so the caller positions the field.
     */
    public static String barcodeToZpl(String data, int width, int height) {
        MultiFormatWriter barcodeWriter = new MultiFormatWriter();
        BarcodeFormat format = getBarcodeFormat(data);
        String zpl = null;
        try {
            BitMatrix bitMatrix = barcodeWriter.encode(data, format, width, height);
            Bitmap bitmap = new BarcodeEncoder().createBitmap(bitMatrix);
            zpl = bitmapToZpl(bitmap, false);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return zpl;
    }

    /**
     * Threshold 50 becomes 50 * 768 / 100 = 384 in the encoder, so a pixel prints when its R+G+B
     * sum is at most 384.
     */
    public static String bitmapToZpl(Bitmap bitmap, Boolean header) {
        ZplImageEncoder zplEncoder = new ZplImageEncoder();
        zplEncoder.setCompress(true);
        zplEncoder.setThreshold(50);
        return zplEncoder.toZpl(bitmap, header);
    }

    /**
     * One label job: variableData goes to the service unchanged, fileData maps template keys to
     * barcode text for fillTemplate, and copies bounds how many sends PrintTask makes.
     */
    public static class PrintJob {
        HashMap<String, String> variableData;
        HashMap<String, String> fileData;
        int copies;

        public PrintJob(HashMap<String, String> variableData, HashMap<String, String> plainFileData, int copies) {
            this.variableData = variableData;
            this.fileData = plainFileData;
            this.copies = copies;
        }

        public HashMap<String, String> getFileData() {
            return fileData;
        }

        public int getCopies() {
            return copies;
        }

        public HashMap<String, String> getVariableData() {
            return variableData;
        }
    }

    // Replaces template lines containing a data key with a barcode image placed at the line's ^FO position
    static String fillTemplate(String templateFileName, Map<String, String> data) throws FileNotFoundException {
        BufferedReader br = new BufferedReader(new FileReader(templateFileName));
        StringBuilder template = new StringBuilder();
        String line;
        try {
            line = br.readLine();
            while (line != null) {
                // Only the first key found in the line counts, in the set's iteration order.
                String foundKey = findMatchingKey(line, data.keySet());
                if (foundKey != null) {
                    // For a key line holding ^FO50,100, ^FB400, and ACN,60, the patterns aim at
                    // 400 as barcode width, 60 as height and ^FO50,100 as the origin.
                    String fb = AppUtils.findFirstGroup(line, "\\^FB([0-9]*?)\\,");
                    String ac = AppUtils.findFirstGroup(line, "AC[NRIB],([0-9]*?)\\,");
                    String fo = AppUtils.findFirstGroup(line, "(\\^FO[0-9]+,[0-9]+)");
                    if (fb != null && ac != null && fo != null) {
                        String barcodeZpl = ZebraPrintUtils.barcodeToZpl(data.get(foundKey), Integer.valueOf(fb), Integer.valueOf(ac));
                        // The rest of the original line, key text included, is dropped.
                        template.append(fo + barcodeZpl);
                    } else {
                        template.append(line);
                    }
                } else {
                    template.append(line);
                }
                // Every line, the last one too, ends with a newline.
                template.append('\n');
                line = br.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error gives null rather than a partial template; a missing file throws
            // instead.
            return null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return template.toString();
    }

    private static String findMatchingKey(String line, Set<String> keys) {
        for (String key : keys) {
            if (line.contains(key)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Returns at once; the jobs print in list order on the task's background step, and errors show
     * in a dialog.
     */
    public static void printTemplates(Context context, String templateName, List<PrintJob> jobs) {
        // The same context serves for the dialog and the work.
        PrintTask task = new PrintTask(context, context, jobs, templateName);
        task.execute();
    }

    /**
     * From API 26 on, starting a service from the background needs startForegroundService.
     */
    static void startPrintService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Vibrates for time milliseconds; PrintTask passes 1000 after an error.
     */
    @SuppressLint("MissingPermission")
    protected static void vibrate(Context context, int time) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(time);
    }
}
