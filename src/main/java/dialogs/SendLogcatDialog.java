/*
 * OK reads the message, starts a thread that sends it through ServerHelper and reports the result,
 * and closes the dialog at once; Cancel only closes it.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.calbemex.activity.R;

import java.io.IOException;

import app.remote.ServerHelper;
import util.AppUtils;

/**
 * Sends the user's message with the app's log to the server. The send runs off the UI thread and
 * its outcome is shown on the anchor view after the dialog has closed.
 */
public class SendLogcatDialog extends Dialog implements View.OnClickListener {

    private final View anchorView;
    private EditText messageField;

    public SendLogcatDialog(View anchorView, Activity activity) {
        super(activity);
        this.anchorView = anchorView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAkceptuj) {
            // The context and the text are taken here, before dismiss, and captured by the thread.
            final Context context = getContext();
            final String message = messageField.getText().toString();
            new Thread() {
                @Override
                public void run() {
                    try {
                        new ServerHelper(context).sendLogcat(message);
                        AppUtils.showMessage(anchorView, context.getString(R.string.tv_logcat_sent));
                    } catch (IOException e) {
                        AppUtils.logError(e);
                        AppUtils.showMessage(anchorView, context.getString(R.string.err_no_internet_connection));
                    }
                }
            }.start();
        }
        // Both buttons close the dialog; for OK the send keeps running afterwards and its result
        // goes to anchorView, which outlives the dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_logcat_dialog);
        messageField = (EditText) findViewById(R.id.etMessage);
        findViewById(R.id.btnAkceptuj).setOnClickListener(this);
        findViewById(R.id.btnCofnij).setOnClickListener(this);
        AppUtils.applyDialogStyle(getWindow());
    }
}
