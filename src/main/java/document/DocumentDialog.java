/*
 * OK trims the name and, if any text is left, has invoiceFactory create a document of
 * documentType, then asks host to open PozycjeDokumentuActivity with the new document's id and the
 * name; Cancel only closes the dialog.
 */
package document;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.calbemex.activity.R;
import com.calbemex.activity.przegladanie.dokument.PozycjeDokumentuActivity;

import java.util.HashMap;
import java.util.Map;

import app.model.Document;
import app.model.DocumentType;
import app.remote.WifiBaseActivity;
import app.retail.InvoiceFactory;
import util.AppUtils;
import util.TextUtils;

/**
 * Asks for the name of a new document of one type, creates it and opens its lines screen from
 * the screen that showed the dialog. An empty name is refused.
 */
public class DocumentDialog extends Dialog implements View.OnClickListener {

    /**
     * host opens the next screen; the Activity passed to super only owns the dialog window.
     */
    private final WifiBaseActivity host;
    private final String title;
    private final DocumentType documentType;
    private final InvoiceFactory invoiceFactory;
    private EditText nameField;

    public DocumentDialog(Activity activity, WifiBaseActivity host, String title,
                          DocumentType documentType, InvoiceFactory invoiceFactory) {
        super(activity);
        this.host = host;
        this.title = title;
        this.documentType = documentType;
        this.invoiceFactory = invoiceFactory;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAkceptuj) {
            String name = nameField.getText().toString().trim();
            // Trimming first means a name of only spaces is refused too; the error shows on the
            // field and the return keeps the dialog open.
            if (TextUtils.isNullOrEmpty(name)) {
                nameField.setError(getContext().getString(R.string.err_nie_mozna_dodac_pustych_danych));
                return;
            }
            Document document = invoiceFactory.createInvoice(name, documentType);
            Map<String, String> params = new HashMap<>();
            // The id goes as text, so id 42 becomes "42", since every parameter value is a String.
            params.put("dokumentId", String.valueOf(document.getId()));
            params.put("tytulDokumentu", name);
            host.openPageWithParams(PozycjeDokumentuActivity.class, params);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.document_dialog);
        ((TextView) findViewById(R.id.tvTytul)).setText(title);
        nameField = (EditText) findViewById(R.id.etNazwa);
        findViewById(R.id.btnAkceptuj).setOnClickListener(this);
        findViewById(R.id.btnCofnij).setOnClickListener(this);
        AppUtils.applyDialogStyle(getWindow());
    }
}
