/*
 * Deletes stored invoices older than a date chosen on a calendar. On accept, onClick asks
 * InvoiceService for the ids older than that date. If there are none, it closes the dialog and
 * says so. Otherwise it opens a yes/no AlertDialog that shows the count, and only the yes button
 * deletes those ids, closes both dialogs and reports the count. The calendar listener keeps the
 * calendar's date in step with the tapped day, because onClick reads the cutoff from the calendar.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.LinearLayout;

import com.calbemex.activity.R;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;

import app.retail.InvoiceService;
import util.AppUtils;

public class RemoveOldDataDialog extends Dialog implements android.view.View.OnClickListener {
    public Button okButton;
    public Button cancelButton;
    private View anchorView;
    InvoiceService repository;
    public CalendarView calendar;
    public LinearLayout progressLayout;
    public LinearLayout contentLayout;

    public RemoveOldDataDialog(final View anchorView, final Context context) {
        super(context);
        this.anchorView = anchorView;
    }

    private void matchWidth() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(getWindow().getAttributes());
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
    }

    /**
     * Returns the repository field when it is set. Otherwise it builds a new InvoiceService from
     * the dialog context for that call, so the lookup and the later delete may each use a separate
     * instance.
     */
    public InvoiceService getRepository() {
        if (repository != null) return repository;

        return new InvoiceService(getContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAkceptuj:
                // calendar.getDate() gives the selected day in milliseconds, and java.sql.Date
                // wraps that value as the cutoff.
                Date toDate = new Date(calendar.getDate());
                List<Long> oldIds = getRepository().findIdsOlderThan(toDate);
                if (oldIds.size() > 0) {
                    // A final copy lets the anonymous listeners capture the list, so the ids that
                    // get deleted are the same ones counted in the title.
                    final List<Long> ids = oldIds;
                    AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                    ab.setTitle((String.format(getContext().getString(R.string.tv_remove_old_data_confirmation_title),
                            String.valueOf(ids.size()))));
                    ab.setMessage(getContext().getString(R.string.tv_remove_old_data_confirmation));
                    ab.setCancelable(true);
                    ab.setPositiveButton(getContext().getString(R.string.lbl_tak),
                            new DialogInterface.OnClickListener() {
                                // The ids deleted here are the ones found when accept was pressed,
                                // not the result of a fresh query.
                                public void onClick(DialogInterface dialog, int id) {
                                    getRepository().deleteInvoices(ids);
                                    dialog.dismiss();
                                    dismiss();
                                    AppUtils.showMessage(anchorView, String.format(getContext().getString(R.string.tv_remove_old_data_confirmation_info),
                                            String.valueOf(ids.size())));
                                }
                            });

                    ab.setNegativeButton(getContext().getString(R.string.lbl_nie),
                            new DialogInterface.OnClickListener() {
                                // The no button closes only the confirmation, so the date dialog
                                // stays open for another choice.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog d = ab.create();
                    d.show();

                } else {
                    dismiss();
                    dismiss();
                    AppUtils.showMessage(anchorView, String.valueOf(getContext().getString(R.string.tv_remove_old_data_empty)));
                }
                break;
            case R.id.btnCofnij:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ustawienia_remove_outdated_data);
        okButton = (Button) findViewById(R.id.btnAkceptuj);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnCofnij);
        cancelButton.setOnClickListener(this);
        calendar = (CalendarView) findViewById(R.id.calendarView);
        progressLayout = (LinearLayout) findViewById(R.id.llProgressBar);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // Calendar.getInstance() starts at the current moment and set changes only the
                // year, month and day, so the stored date keeps the current time of day. The month
                // is zero-based, as CalendarView passes it.
                Calendar c = Calendar.getInstance();
                c.set(year, month, dayOfMonth);
                calendar.setDate(c.getTimeInMillis());
            }
        });
        // On API level 22 and below, the calendar's layout height is set to 500 pixels before the
        // view is laid out.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            calendar.getLayoutParams().height = 500;
        }
        matchWidth();
    }
}
