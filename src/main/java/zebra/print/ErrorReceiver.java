/*
 * Handles the answer to one send to the external print service. On a nonzero code it stores the
 * first error text on the task, or the generic print-failed string when none came, and forces the
 * counter to its last step. Any answer then raises the counter and wakes the thread waiting on
 * printLock.
 */
package zebra.print;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import res.StringIds;

import util.TextUtils;

class ErrorReceiver extends ResultReceiver {
    private final PrintTask printTask;
    private final int[] counts;
    private final ZebraPrintUtils.PrintJob printJob;

    ErrorReceiver(PrintTask printTask, Handler handler, int[] counts, ZebraPrintUtils.PrintJob printJob) {
        super(handler);
        this.printTask = printTask;
        this.counts = counts;
        this.printJob = printJob;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode != 0) {
            String error = resultData.getString("com.zebra.printconnect.PrintService.ERROR_MESSAGE");
            if (TextUtils.isNullOrEmpty(printTask.error)) {
                printTask.error = error;
                // Ends the copy loop after this result
                counts[0] = printJob.getCopies() - 1;
                if (TextUtils.isNullOrEmpty(printTask.error)) {
                    printTask.error = printTask.context.getString(StringIds.printFailed);
                }
            }
        }

        synchronized (ZebraPrintUtils.printLock) {
            counts[0] += 1;
            ZebraPrintUtils.printLock.notifyAll();
        }
    }
}
