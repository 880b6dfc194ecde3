/*
 * Keys feed one pending entry string, and each operator or '=' folds that entry into the running
 * total with the operator stored from the previous press. setValue resets the total and operator
 * and seeds the entry, so it has to be called before the dialog is shown for the given value to
 * appear. The OK button presses '=' first and then passes the total to deliver.
 */
package com.nmaltais.calcdialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in for the calculator dialog of the library com.nmaltais:calcdialog (1.x, support
 * library line), which no registry here serves. It has only the members the app calls: it shows
 * the value it was given, computes with + - × ÷ from left to right, and hands the result to the
 * CalcDialogCallback of its target fragment, parent fragment or activity, with its request code.
 */
public class CalcDialog extends DialogFragment {

    public interface CalcDialogCallback {
        void onValueEntered(int requestCode, BigDecimal value);
    }

    private static final String REQUEST_CODE = "requestCode";
    private static final String OPERATORS = "+-×÷";

    private BigDecimal total;
    private String entry = "";
    private char operator;
    private char decimalSep = '.';
    private TextView display;

    public static CalcDialog newInstance(int requestCode) {
        CalcDialog dialog = new CalcDialog();
        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    public CalcDialog setValue(BigDecimal value) {
        total = null;
        operator = 0;
        entry = value == null ? "" : value.stripTrailingZeros().toPlainString();
        if (entry.equals("0")) {
            entry = "";
        }
        return this;
    }

    /**
     * The grouping separator is accepted for the library's sake; the display groups nothing.
     */
    public CalcDialog setFormatSymbols(char decimalSep, char groupSep) {
        this.decimalSep = decimalSep;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        display = new TextView(getContext());
        display.setTextSize(28);
        display.setGravity(Gravity.END);
        layout.addView(display);
        GridLayout keys = new GridLayout(getContext());
        keys.setColumnCount(4);
        for (String key : new String[]{"7", "8", "9", "÷", "4", "5", "6", "×", "1", "2", "3", "-",
                "C", "0", String.valueOf(decimalSep), "+", "="}) {
            Button button = new Button(getContext());
            button.setText(key);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(((Button) v).getText().charAt(0));
                }
            });
            keys.addView(button);
        }
        layout.addView(keys);
        showValue();
        return new AlertDialog.Builder(getContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        press('=');
                        deliver(total);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void press(char key) {
        if (Character.isDigit(key)) {
            entry += key;
        } else if (key == decimalSep) {
            if (!entry.contains(".")) {
                entry = (entry.isEmpty() ? "0" : entry) + ".";
            }
        } else if (key == 'C') {
            total = null;
            entry = "";
            operator = 0;
        } else if (key == '=' || OPERATORS.indexOf(key) >= 0) {
            if (!entry.isEmpty()) {
                BigDecimal value = new BigDecimal(entry);
                total = total == null || operator == 0 ? value : apply(total, operator, value);
                entry = "";
            }
            operator = key == '=' ? 0 : key;
        }
        showValue();
    }

    private static BigDecimal apply(BigDecimal left, char operator, BigDecimal right) {
        switch (operator) {
            case '+':
                return left.add(right);
            case '-':
                return left.subtract(right);
            case '×':
                return left.multiply(right);
            default:
                if (right.signum() == 0) {
                    return left;
                }
                return left.divide(right, 10, RoundingMode.HALF_UP).stripTrailingZeros();
        }
    }

    private void showValue() {
        String text = !entry.isEmpty() ? entry : total == null ? "0" : total.toPlainString();
        display.setText(text.replace('.', decimalSep) + (operator == 0 ? "" : " " + operator));
    }

    private void deliver(BigDecimal value) {
        Object callback = getTargetFragment();
        Fragment parent = getParentFragment();
        if (!(callback instanceof CalcDialogCallback)) {
            callback = parent instanceof CalcDialogCallback ? parent : getActivity();
        }
        if (callback instanceof CalcDialogCallback) {
            ((CalcDialogCallback) callback).onValueEntered(getArguments().getInt(REQUEST_CODE), value);
        }
    }
}
