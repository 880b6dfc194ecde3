/*
 * Each constant pairs a stored preference name with the value read before anything is stored, and
 * its type parameter fixes the value type, so the getPref and setPref calls in the dialogs take
 * one pair instead of loose strings. Every stored name equals the constant's own name, and a null
 * default means no value at all, as for USERNAME or SERVER_PORT. Changing a name string leaves any
 * value stored under the old name unread, and the default applies again.
 */
package prefs;

import android.util.Pair;

import java.util.Set;

/**
 * Every preference of the app: the stored name and the value it has until one is stored.
 * Where the first code wrote a preference under one name and read it under another, the one
 * constant kept is named in the comment with the names it replaces.
 */
public final class PrefKeys {

    /**
     * Private so the class only holds constants.
     */
    private PrefKeys() {
    }

    /**
     * first is the name and second the default; for CSV_DELIMITER that gives the name
     * "CSV_DELIMITER" and the default ";". The default's type fixes T, so a Boolean key cannot
     * take an Integer default.
     */
    private static <T> Pair<String, T> key(String name, T defaultValue) {
        return new Pair<>(name, defaultValue);
    }

    // Account and server
    public static final Pair<String, String> USERNAME = key("USERNAME", null);
    /**
     * The user's own FTP server, for the product file and for sending documents (was also
     * USE_LOCAL_DATA, LOOKUP_BY_FILE_NAME, SEND_DIRECTLY).
     */
    public static final Pair<String, Boolean> SERVER_ENABLED = key("SERVER_ENABLED", false);
    /** FTP host (was also FTP_HOST). */
    public static final Pair<String, String> SERVER_URL = key("SERVER_URL", null);
    /** FTP login (was also FTP_LOGIN). */
    public static final Pair<String, String> SERVER_NAME = key("SERVER_NAME", null);
    /** FTP password (was also FTP_PASSWORD). */
    public static final Pair<String, String> SERVER_KEY = key("SERVER_KEY", null);
    /** FTP folder, with a trailing "/" (was also FTP_PATH). */
    public static final Pair<String, String> SERVER_PATH = key("SERVER_PATH", null);
    /** FTP port (was also FTP_PORT). */
    public static final Pair<String, Integer> SERVER_PORT = key("SERVER_PORT", null);
    /** Wi-Fi networks the app may be used in (was also BSSIDS). */
    public static final Pair<String, Set<String>> TRUSTED_BSSIDS = key("TRUSTED_BSSIDS", null);
    /** Demo limits; only the licence server lifts them (was also DEMO). */
    public static final Pair<String, Boolean> DEMO_MODE = key("DEMO_MODE", true);
    public static final Pair<String, Boolean> GENERAL_SCAN = key("GENERAL_SCAN", false);
    public static final Pair<String, Boolean> DATE_CHECK_ENABLED = key("DATE_CHECK_ENABLED", false);
    public static final Pair<String, Boolean> CRASH_REPORTING = key("CRASH_REPORTING", false);

    // Database
    /** Schema version of the local database (was also DB_VERSION). */
    public static final Pair<String, Integer> DB_STRUCTURE_VERSION = key("DB_STRUCTURE_VERSION", 0);

    // Product file
    /** Column separator of the product file (was also SEPARATOR). */
    public static final Pair<String, String> CSV_DELIMITER = key("CSV_DELIMITER", ";");
    /** Prices in the product file are in grosze (was also LOOKUP_CURRENCY_TYPE). */
    public static final Pair<String, Boolean> PRICE_IN_GROSZE = key("PRICE_IN_GROSZE", false);
    /** When the product file was last imported, "yyyy-MM-dd HH:mm:ss" (was also LAST_DATE_STRING). */
    public static final Pair<String, String> LAST_LOOKUP_DATE = key("LAST_LOOKUP_DATE", null);
    /**
     * LOOKUP_FILE and LOOKUP_FILE_NAME are stored under separate names, so setting one leaves the
     * other null.
     */
    public static final Pair<String, String> LOOKUP_FILE = key("LOOKUP_FILE", null);
    public static final Pair<String, String> LOOKUP_FILE_NAME = key("LOOKUP_FILE_NAME", null);
    public static final Pair<String, Boolean> LOOKUP_NEW_FILE = key("LOOKUP_NEW_FILE", false);
    /**
     * The server gave an encrypted product file; documents then go encrypted and the server
     * confirms each (was also SEND_WITH_CONFIRMATION).
     */
    public static final Pair<String, Boolean> LOOKUP_ENCRYPTED = key("LOOKUP_ENCRYPTED", false);
    /**
     * These four switches all start false, so each needs an explicitly stored true to take effect.
     */
    public static final Pair<String, Boolean> LOOKUP_LOADING = key("LOOKUP_LOADING", false);
    public static final Pair<String, Boolean> AUTO_DOWNLOAD_LOOKUP = key("AUTO_DOWNLOAD_LOOKUP", false);
    public static final Pair<String, Boolean> PUSH_NOTIFICATION = key("PUSH_NOTIFICATION", false);
    public static final Pair<String, Boolean> FILL_UPCA_ZERO = key("FILL_UPCA_ZERO", false);
    /** Products the last import stored. */
    public static final Pair<String, Integer> POSITION_COUNT = key("POSITION_COUNT", 0);

    // Prices (codes of Product.PriceType)
    /** Price a document's lines and sum show (was also LIST_PRICE_TYPE, priceSettingKey). */
    public static final Pair<String, Integer> PRICE_TYPE = key("PRICE_TYPE", 0);
    /** Price the product search list shows. */
    public static final Pair<String, Integer> PRICE_TYPE_KEY = key("PRICE_TYPE_KEY", 0);
    /** Price the price dialog starts with (was also CURRENCY_TYPE). */
    public static final Pair<String, Integer> EDIT_PRICE_TYPE = key("EDIT_PRICE_TYPE", 0);

    // Document entry
    /** Offer to add an unknown code (was also SHOW_INVOICE). */
    public static final Pair<String, Boolean> ENTER_NEW_ITEM_FAKTURA = key("ENTER_NEW_ITEM_FAKTURA", false);
    /** (was also SHOW_LABELS) */
    public static final Pair<String, Boolean> ENTER_NEW_ITEM_ETYKIETY = key("ENTER_NEW_ITEM_ETYKIETY", false);
    /** (was also SHOW_INVENTORY) */
    public static final Pair<String, Boolean> ENTER_NEW_ITEM_INWENTARYZACJA = key("ENTER_NEW_ITEM_INWENTARYZACJA", false);
    /**
     * Off by default like the three ENTER_NEW_ITEM switches above.
     */
    public static final Pair<String, Boolean> ENTER_NEW_ITEM_PRZYWIESZKI = key("ENTER_NEW_ITEM_PRZYWIESZKI", false);
    /** Quantity always 1 on labels (was also ALWAYS_ONE_LABELS, alwaysOneLabelsKey). */
    public static final Pair<String, Boolean> ALWAYS_ONE_COUNT_ETYKIETY = key("ALWAYS_ONE_COUNT_ETYKIETY", false);
    /** Quantity always 1 on stocktaking (was also ALWAYS_ONE_INVENTORY, alwaysOneInventoryKey). */
    public static final Pair<String, Boolean> ALWAYS_ONE_COUNT_INWENTARYZACJA = key("ALWAYS_ONE_COUNT_INWENTARYZACJA", false);
    public static final Pair<String, Boolean> USE_TOAST = key("USE_TOAST", false);
    public static final Pair<String, Boolean> INPUT_ABC_KEY = key("INPUT_ABC_KEY", false);
    /**
     * The four VALIDATE switches start true, unlike the other switches in this group, so they are
     * on until the user turns them off.
     */
    public static final Pair<String, Boolean> VALIDATE_EAN8 = key("VALIDATE_EAN8", true);
    public static final Pair<String, Boolean> VALIDATE_EAN13 = key("VALIDATE_EAN13", true);
    public static final Pair<String, Boolean> VALIDATE_UPCA = key("VALIDATE_UPCA", true);
    public static final Pair<String, Boolean> VALIDATE_EIGHT_DIGITS = key("VALIDATE_EIGHT_DIGITS", true);
    public static final Pair<String, Boolean> ALLOW_ANY_CODE = key("ALLOW_ANY_CODE", false);
    /** Label printing offered: print templates exist (was also printEnabled, hasItems). */
    public static final Pair<String, Boolean> PRINT_ENABLED = key("PRINT_ENABLED", false);

    // Scan pages
    /** The scan pages let the screen go off (was also wakeLockKey, KEEP_SCREEN_ON). */
    public static final Pair<String, Boolean> SAVE_BATTERY_MODE = key("SAVE_BATTERY_MODE", false);
    /** (was also sensorOrientationKey) */
    public static final Pair<String, Boolean> LANDSCAPE_LOCK = key("LANDSCAPE_LOCK", false);
    /** Scanning with the camera (was also cameraEnabledKey, ENABLE_SCANNING). */
    public static final Pair<String, Boolean> CAMERA_ENABLED = key("CAMERA_ENABLED", true);
    /** Smart scanning: the camera reads with auto focus (was also autoFocusKey, SMART_SCAN). */
    public static final Pair<String, Boolean> SEARCH_ON_CAMERA = key("SEARCH_ON_CAMERA", true);

    // Settings screen
    /** Language of the app's texts: "pl" (its own) or "en". */
    public static final Pair<String, String> LANGUAGE = key("LANGUAGE", "pl");
}
