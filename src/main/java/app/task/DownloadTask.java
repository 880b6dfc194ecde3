package app.task;

import android.os.AsyncTask;

/**
 * A download running in the background; DownloadLookupService cancels it when a load fails to
 * start.
 */
public abstract class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
}
