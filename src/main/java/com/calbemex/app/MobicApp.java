/*
 * Application class that starts ACRA crash reporting only when AppUtils reports crash reporting as
 * enabled for this context.
 */
package com.calbemex.app;

import android.app.Application;

import com.calbemex.activity.R;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import util.AppUtils;

/**
 * ACRA posts each report to the form URI and shows the user a toast with the unexpected-error
 * text.
 */
@ReportsCrashes(
        formUri = "https://crash-reports.example/app/admin/php/acra_config.php",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.err_unexpected_error_text
)
public class MobicApp extends Application {
    @Override
    public void onCreate() {
        if (AppUtils.isCrashReportingEnabled(getApplicationContext())) {
            ACRA.init(this);
        }
        super.onCreate();
    }
}
