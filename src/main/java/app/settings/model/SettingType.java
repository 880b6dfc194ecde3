/*
 * Builds the settings screen rows, one per SettingTypeCode constant in declaration order. Each
 * row's code is its ordinal plus one, so the code alone finds both its position and its constant.
 * The titles and subtitles are taken by ordinal from two string arrays that must follow the same
 * order and hold at least one entry per constant.
 */
package app.settings.model;

import android.content.Context;
import android.content.res.Resources;

import com.calbemex.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the settings screen, one per code in code order, so a row's position is its code
 * minus one. Titles and subtitles come from the string arrays settings_titles and
 * settings_subtitles, in the same order.
 */
public class SettingType {

    public enum SettingTypeCode {
        LANGUAGE_SETTINGS, RESET_DEFAULT, FTP_CONFIG, SEND_LOGCAT, SAVE_BATTERY_MODE, CHECK_UPDATE,
        ABOUT, USERNAME, LOOKUP_CONFIG, AUTO_DOWNLOAD_LOOKUP, LOOKUP, USUN_STARE_DOKUMENTY,
        PUSH_NOTIFICATION, ZEBRA_CONFIG, ENTER_NEW_ITEM, BARCODE_CONFIG, SMART_SCAN,
        ENABLE_SCANNING, FILL_UPCA_ZERO;

        /**
         * Codes start at 1. For example, LANGUAGE_SETTINGS is 1 and FILL_UPCA_ZERO, the nineteenth
         * constant, is 19. Reordering or inserting constants changes the codes.
         */
        public int getCode() {
            return ordinal() + 1;
        }

        public static SettingTypeCode fromCode(int code) {
            // The inverse of getCode. A code of 0, or one above the number of constants, throws
            // ArrayIndexOutOfBoundsException.
            return values()[code - 1];
        }

        /**
         * Only these three rows are built as checkable.
         */
        boolean isCheckable() {
            return this == AUTO_DOWNLOAD_LOOKUP || this == PUSH_NOTIFICATION || this == FILL_UPCA_ZERO;
        }
    }

    private final Resources resources;

    public SettingType(Resources resources) {
        this.resources = resources;
    }

    public List<SettingsRow> buildRows(Context context) {
        String[] titles = resources.getStringArray(R.array.settings_titles);
        String[] subtitles = resources.getStringArray(R.array.settings_subtitles);
        List<SettingsRow> rows = new ArrayList<>();
        for (SettingTypeCode code : SettingTypeCode.values()) {
            // The same ordinal indexes both arrays, so entry i of each belongs to the constant
            // whose code is i + 1.
            rows.add(new SettingsRow(titles[code.ordinal()], subtitles[code.ordinal()],
                    code.isCheckable(), code.getCode()));
        }
        return rows;
    }
}
