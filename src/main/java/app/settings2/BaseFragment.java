/*
 * Base scan page shared by the pagers. Codes reach takeCode from the editor action of the code
 * field and from single camera decodes. Codes are dropped while paused or while a message, item or
 * preview dialog shows; otherwise subclasses look them up in findItem and act in onItemChosen.
 * Dismissing a dialog clears paused, empties the field and starts another single decode. The
 * camera view exists only on devices with a camera, and every camera call checks for it.
 */
package app.settings2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbemex.activity.R;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

import common.ProductInfo;
import common.TabListener;
import common.ViewMode;
import prefs.PrefKeys;
import util.AppUtils;

/**
 * The scan page of a pager. A code typed into the code field, or sent by a wedge scanner ending
 * with Enter, or decoded by the camera, goes through findItem to onItemChosen, which by default
 * hands a found item to selectItem. While one of the page's dialogs is open codes are ignored, and
 * its dismissal readies the page for the next code. Without a camera (or with the camera setting
 * off) the page takes typed codes only.
 */
public abstract class BaseFragment extends Fragment implements DialogInterface.OnDismissListener,
        TextView.OnEditorActionListener, BarcodeCallback {

    /** Pause before the camera reads again after a code that opened no dialog. */
    private static final int RESCAN_DELAY = 1000;

    protected View rootView;
    protected Context appContext;
    protected Dialog messageDialog;
    protected Dialog itemDialog;
    protected Dialog previewDialog;
    protected Menu optionsMenu;
    /** The code field: typed and wedge-scanner codes arrive here. */
    protected EditText codeField;
    /** Null where the device has no camera. */
    protected DecoratedBarcodeView barcodeView;
    /**
     * Receives each camera decode. It defaults to the page itself and is replaced through
     * setScanListener.
     */
    private BarcodeCallback scanListener = this;
    /**
     * Set by onCurrencyDialogShown; it makes isDialogOpen true until a dialog dismissal clears it.
     */
    private boolean paused;
    /**
     * Posts the delayed rescans and keyboard retries on the looper of the thread that created the
     * fragment.
     */
    private final Handler handler = new Handler();

    public BaseFragment() {
        super();
        setHasOptionsMenu(true);
    }

    protected abstract ProductInfo findItem(String code);

    public abstract void selectItem(ProductInfo item);

    /**
     * A looked-up code: a found item is selected, an unknown code is reported.
     */
    protected void onItemChosen(String code, ProductInfo item) {
        // An unknown code is shown as the not-found text followed by the code itself.
        if (item == null) {
            showAddItemDialog(code, getString(R.string.err_nie_znaleziono_symbolu) + code, null);
        } else {
            selectItem(item);
        }
    }

    public void showAddItemDialog(String barcode, String title, ProductInfo item) {
        messageDialog = new AlertDialog.Builder(getContext())
                .setMessage(title)
                .setPositiveButton(R.string.btn_accept, null)
                .create();
        // Closing the message dialog reaches onDialogDismissed, which readies the page for the
        // next code.
        messageDialog.setOnDismissListener(this);
        messageDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dodaj_pozycje_skaner, container, false);
        appContext = getContext().getApplicationContext();
        codeField = (EditText) rootView.findViewById(R.id.etKod);
        codeField.setOnEditorActionListener(this);
        // Without a camera, barcodeView stays null, which makes every camera hook below a no-op.
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            barcodeView = new DecoratedBarcodeView(getContext());
            ((FrameLayout) rootView.findViewById(R.id.flCamera)).addView(barcodeView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
        // A single decode is started on every resume. startCamera only resumes the preview when
        // the camera setting is on.
        startScanning();
        codeField.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A code is taken on the keyboard's Done action, or on an Enter key event from a wedge
        // scanner. Enter arrives as a key down and a key up; only the down event, or a null event,
        // takes the code, so one Enter yields one lookup. An empty or blank field is still
        // consumed but looks nothing up.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (actionId != EditorInfo.IME_ACTION_DONE && !enter) {
            return false;
        }
        String code = view.getText().toString().trim();
        if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) && !code.isEmpty()) {
            takeCode(code);
        }
        return true;
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // A camera left running behind the list page reads nothing for this page.
        if (getActivity() instanceof TabListener && ((TabListener) getActivity()).getCurrentTab() != ViewMode.CAMERA) {
            restartScanning();
            return;
        }
        // decodeSingle reads one code only, so scanning is restarted after each result. If the
        // code opened a dialog, the restart is skipped and the dialog's dismissal starts scanning
        // instead.
        takeCode(result.getText());
        restartScanning();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }

    private void takeCode(String code) {
        // Codes are dropped, not queued, while the page is paused or any of its dialogs shows.
        if (isDialogOpen()) {
            return;
        }
        onItemChosen(code, findItem(code));
    }

    private boolean isDialogOpen() {
        return paused || isShowing(messageDialog) || isShowing(itemDialog) || isShowing(previewDialog);
    }

    private static boolean isShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    private void restartScanning() {
        // The one-second delay keeps the camera from reading the same code again right away.
        if (!isDialogOpen()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startScanning();
                }
            }, RESCAN_DELAY);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        onDialogDismissed();
    }

    /**
     * The page takes the next code: the field is cleared and the camera reads again.
     */
    public void onDialogDismissed() {
        // Clearing paused here is what ends the pause set by onCurrencyDialogShown.
        paused = false;
        resetInput();
        startScanning();
    }

    public void resetInput() {
        codeField.setText("");
        codeField.requestFocus();
    }

    /**
     * Hides the keyboard the code field may have raised behind a dialog just shown, trying the
     * given number of times, delayMs apart, as the dialog takes the window's focus.
     */
    public void scheduleRetry(final int delayMs, final int times) {
        // Each run hides the keyboard and schedules one more, until times runs out or the activity
        // is gone. For example, scheduleRetry(100, 3) hides it at about 100, 200 and 300 ms.
        if (times <= 0 || getActivity() == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    AppUtils.hideKeyboard(getActivity().getWindow());
                    scheduleRetry(delayMs, times - 1);
                }
            }
        }, delayMs);
    }

    public void onCurrencyDialogShown() {
        // Blocks every code path: typed codes through paused, camera codes by stopping decoding.
        // Only a dismissal through onCurrencyDialogDismissed or onDialogDismissed resumes them.
        paused = true;
        if (barcodeView != null) {
            barcodeView.getBarcodeView().stopDecoding();
        }
    }

    public void onCurrencyDialogDismissed() {
        onDialogDismissed();
    }

    /**
     * Closes the product preview; its dismissal readies the page for the next code.
     */
    public void closeScreen() {
        if (isShowing(previewDialog)) {
            previewDialog.dismiss();
        }
    }

    public Context getHostContext() {
        return getContext();
    }

    // Hooks the pagers call as their pages change.

    /** Runs the camera preview when the device has a camera and the camera setting is on. */
    public void startCamera() {
        // The camera setting is read on every call, so a change takes effect on the next resume or
        // page change.
        if (barcodeView != null && AppUtils.getPref(getContext(), PrefKeys.CAMERA_ENABLED, Boolean.class)) {
            barcodeView.setVisibility(View.VISIBLE);
            barcodeView.resume();
        }
    }

    public void stopCamera() {
        if (barcodeView != null) {
            barcodeView.pause();
            barcodeView.setVisibility(View.GONE);
        }
    }

    /** The camera reads one code, handed to the scan listener. */
    public void startScanning() {
        if (barcodeView != null) {
            // The callback fires once per call, so each further read needs another call.
            barcodeView.decodeSingle(scanListener);
        }
    }

    /** Null sets the page's own listener back. */
    public void setScanListener(BarcodeCallback listener) {
        // A null listener restores the page as its own listener, and restarting the decode sends
        // the next code to whichever listener is now set.
        scanListener = listener == null ? this : listener;
        startScanning();
    }

    public void enableAutoFocus() {
        setAutoFocus(true);
    }

    public void disableAutoFocus() {
        setAutoFocus(false);
    }

    private void setAutoFocus(boolean enabled) {
        if (barcodeView != null) {
            // Changes the camera settings object. The change applies to the camera when it next
            // opens, such as on the next startCamera.
            barcodeView.getBarcodeView().getCameraSettings().setAutoFocusEnabled(enabled);
        }
    }

    /**
     * While the camera reads, the code field raises no keyboard over the preview; it keeps the
     * focus for a wedge scanner.
     */
    public void disableSearch() {
        codeField.requestFocus();
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity().getWindow());
        }
    }
}
