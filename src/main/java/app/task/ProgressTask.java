/*
 * Runs a subclass's work off the main thread behind a ProgressDialog. onPreExecute builds and
 * shows the dialog with the style, message, cancelable flag and maximum chosen so far. The final
 * doInBackground wraps the subclass work and turns any exception into a false result and an error
 * text in message. onPostExecute dismisses the dialog before handing the result to onFinished.
 */
package app.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import util.AppUtils;

/**
 * Background work behind a progress dialog. Subclasses do the work in {@link #doInBackground()}
 * and react in {@link #onFinished(Boolean)}; {@link #message} carries an error text back.
 */
public abstract class ProgressTask extends AsyncTask<Void, Integer, Boolean> {

    private final Context host;
    /**
     * Null until onPreExecute runs, which is why setMax and onProgressUpdate check it.
     */
    private ProgressDialog dialog;
    private int max;
    /**
     * Read as the dialog text when the task starts. Overwritten with the error text if the work
     * throws.
     */
    protected String message;

    public ProgressTask(Context host) {
        this.host = host;
    }

    public Context getHost() {
        return host;
    }

    protected abstract Boolean doInBackground() throws Exception;

    protected void onFinished(Boolean result) {
    }

    protected String getMessage() {
        return message;
    }

    protected boolean isCancelable() {
        return false;
    }

    /**
     * ProgressDialog.STYLE_SPINNER or STYLE_HORIZONTAL.
     */
    protected int getLoadingStyle() {
        return ProgressDialog.STYLE_HORIZONTAL;
    }

    /**
     * Can be called before execute, in which case the value is applied when the dialog is built,
     * or afterwards, in which case the dialog is updated directly.
     */
    public void setMax(int max) {
        this.max = max;
        if (dialog != null) {
            dialog.setMax(max);
        }
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(host);
        dialog.setProgressStyle(getLoadingStyle());
        dialog.setMessage(getMessage());
        dialog.setCancelable(isCancelable());
        dialog.setMax(max);
        dialog.show();
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            return doInBackground();
        } catch (Exception e) {
            AppUtils.logError(e);
            // Some exceptions carry no message, so toString supplies at least the exception's
            // class name.
            message = e.getMessage() == null ? e.toString() : e.getMessage();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (dialog != null && values.length > 0) {
            // Only the first value passed to publishProgress is shown.
            dialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // onFinished runs on the main thread after the dialog is gone, so it is free to show a new
        // dialog.
        onFinished(result);
    }
}
