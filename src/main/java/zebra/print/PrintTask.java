/*
 * Prints a list of jobs through an external print service while a progress dialog shows. The
 * background step first queries the printer status, then handles each job in order. It builds an
 * intent that carries either a filled template or just the template name, attaches a parcelled
 * result receiver tied to a per-job counter, and sends it until every copy is answered or the
 * tries run out. Receivers and loop share the task's error field and meet on
 * ZebraPrintUtils.printLock. onFinished shows any error in a dialog and vibrates.
 */
package zebra.print;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import res.StringIds;

import app.task.ProgressTask;

import util.TextUtils;

class PrintTask extends ProgressTask {
    /**
     * Either a file name under the external storage zebra folder, read for content jobs, or the
     * name the service looks up for template jobs.
     */
    String templateName;
    final Context context;

    /**
     * Null or empty means no failure so far; receivers keep the first message, and any non-empty
     * value stops the job loop.
     */
    String error = null;
    /**
     * Each entry is cast to ZebraPrintUtils.PrintJob in doInBackground.
     */
    final List items;

    PrintTask(Context dialogContext, Context context, List items, String template) {
        super(dialogContext);
        this.context = context;
        this.items = items;
        this.templateName = template;
    }

    /**
     * The service merges the variable data into its own copy of the named template.
     */
    private Intent createTemplateIntent(ZebraPrintUtils.PrintJob job) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.zebra.printconnect",
                "com.zebra.printconnect.print.TemplatePrintService"));
        intent.putExtra("com.zebra.printconnect.PrintService.TEMPLATE_FILE_NAME",
                templateName);
        intent.putExtra("com.zebra.printconnect.PrintService.VARIABLE_DATA", job.getVariableData());
        return intent;
    }

    /**
     * Reads the template from external storage, for example templateName label.zpl gives
     * <external>/zebra/label.zpl, swaps key lines for barcode graphics and sends the result as
     * UTF-8 bytes. A missing file throws out of doInBackground.
     */
    private Intent createContentIntent(ZebraPrintUtils.PrintJob job)
            throws FileNotFoundException, UnsupportedEncodingException {
        Intent intent = new Intent();

        byte[] data = ZebraPrintUtils.fillTemplate(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zebra/" + templateName,
                job.getFileData()).getBytes("UTF-8");
        intent.setComponent(new ComponentName("com.zebra.printconnect",
                "com.zebra.printconnect.print.TemplatePrintWithContentService"));
        intent.putExtra("com.zebra.printconnect.PrintService.TEMPLATE_DATA", data);
        intent.putExtra("com.zebra.printconnect.PrintService.VARIABLE_DATA",
                job.getVariableData());

        return intent;
    }

    @Override
    protected void onFinished(Boolean status) {
        super.onFinished(status);

        // An exception in the background step leaves its text in message.
        if (TextUtils.isNullOrEmpty(error)) {
            error = message;
        }
        // A run without any error ends with no dialog.
        if (!TextUtils.isNullOrEmpty(error)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(StringIds.printErrorTitle);
            builder.setMessage(error);
            builder.setCancelable(true);
            builder.setPositiveButton(context.getString(StringIds.dismissLabel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
            // Vibrates for 1000 ms after the dialog appears.
            ZebraPrintUtils.vibrate(context, 1000);
        }
    }

    @Override
    protected String getMessage() {
        return context.getString(StringIds.printingInProgress);
    }

    /**
     * Returns true on every path; onFinished learns of failure only through error, or through
     * message when an exception escapes.
     */
    @Override
    protected Boolean doInBackground() throws FileNotFoundException, UnsupportedEncodingException {
        // Blocks until the printer reports its status or answerTimeout passes. The returned text
        // is discarded.
        ZebraPrintUtils.getPrinterStatus(context);
        Intent intent;
        if (items.size() > 0) {
            for (Object item : items) {
                // A one-element array lets the receiver, on another thread, raise the count this
                // loop reads; a fresh array starts each job at zero.
                int[] counts = new int[1];
                counts[0] = 0;
                ZebraPrintUtils.PrintJob job = (ZebraPrintUtils.PrintJob) item;

                // fileData must be non-null; jobs with barcode fields send the filled content, the
                // others only the template name.
                if (job.getFileData().size() > 0) {
                    intent = createContentIntent(job);
                } else {
                    intent = createTemplateIntent(job);
                }
                intent.putExtra("com.zebra.printconnect.PrintService.RESULT_RECEIVER", ZebraPrintUtils.parcelReceiver(new ErrorReceiver(this,
                        null, counts, job)));
                try {
                    // Holding printLock from the first send until wait releases it means a
                    // receiver cannot count and notify before this thread is waiting.
                    synchronized (ZebraPrintUtils.printLock) {
                        int tries = 0;
                        // Each pass sends the intent once and waits for one result, at most
                        // answerTimeout. The loop stops when counts reaches the copy count or
                        // after that many sends. For example, copies 3 means at most 3 sends;
                        // copies 0 means none. A copy still unanswered then counts as failed.
                        while (counts[0] != job.getCopies() && tries < job.getCopies()) {
                            ZebraPrintUtils.startPrintService(context, intent);
                            tries++;
                            ZebraPrintUtils.printLock.wait(ZebraPrintUtils.answerTimeout);
                        }
                        // A timeout leaves counts below the copy count; a message already set by
                        // the receiver is kept instead of the generic one.
                        if (counts[0] != job.getCopies() && TextUtils.isNullOrEmpty(error)) {
                            error = context.getString(StringIds.printFailed);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupted text replaces any earlier message.
                    error = context.getString(StringIds.printInterrupted);
                }

                // Printing stops at the first job with an error, adds the printer status text such
                // as "; key - k: v" entries, and sends none of the later jobs.
                if (!TextUtils.isNullOrEmpty(error)) {
                    error += ZebraPrintUtils.getPrinterStatus(context);
                    return true;
                }
            }
        } else {
            for (Object item : items) {
                int[] counts = new int[1];
                counts[0] = 0;
                ZebraPrintUtils.PrintJob job = (ZebraPrintUtils.PrintJob) item;

                intent = createTemplateIntent(job);
                intent.putExtra("com.zebra.printconnect.PrintService.RESULT_RECEIVER", ZebraPrintUtils.parcelReceiver(new CountingReceiver(this,
                        null, counts, job)));
                try {
                    synchronized (ZebraPrintUtils.printLock) {
                        int tries = 0;
                        while (counts[0] != job.getCopies() && tries < job.getCopies()) {
                            ZebraPrintUtils.startPrintService(context, intent);
                            tries++;
                            ZebraPrintUtils.printLock.wait(ZebraPrintUtils.answerTimeout);
                        }
                        if (counts[0] != job.getCopies() && TextUtils.isNullOrEmpty(error)) {
                            error = context.getString(StringIds.printFailed);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    error = context.getString(StringIds.printInterrupted);
                }

                if (!TextUtils.isNullOrEmpty(error)) {
                    error += ZebraPrintUtils.getPrinterStatus(context);
                    return true;
                }
            }
        }
        return true;
    }
}
