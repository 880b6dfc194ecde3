/*
 * Shows two language buttons; a tap stores the language and closes the dialog without changing the
 * texts already shown.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calbemex.activity.R;

import prefs.PrefKeys;
import util.AppUtils;

/**
 * Chooses the app's language. The screens opened afterwards show their texts in it (see
 * AppUtils.applyLanguage), so the caller reloads its screens once a language is chosen.
 */
public class LanguageDialog extends Dialog implements View.OnClickListener {

    public LanguageDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than btnEnglish stores "pl"; only the two buttons are wired, so
        // btnPolski gives "pl".
        AppUtils.setPref(getContext(), PrefKeys.LANGUAGE, v.getId() == R.id.btnEnglish ? "en" : "pl");
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language_dialog);
        findViewById(R.id.btnPolski).setOnClickListener(this);
        findViewById(R.id.btnEnglish).setOnClickListener(this);
        AppUtils.applyDialogStyle(getWindow());
    }
}
