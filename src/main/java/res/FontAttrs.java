/*
 * Collects the styleable arrays and attribute indexes needed to read a font-family XML resource:
 * one set for the family element and its font-provider fields, and one for each font child.
 */
package res;

import com.calbemex.activity.R;

/**
 * Styleable arrays and indexes of the support library's font-family XML attributes.
 */
public final class FontAttrs {
    /**
     * Each index constant is a position inside the array declared above it, so it is only valid on
     * a TypedArray obtained with that same array.
     */
    public static final int[] FONT_FAMILY = R.styleable.FontFamily;
    public static final int FONT_FAMILY_AUTHORITY = R.styleable.FontFamily_fontProviderAuthority;
    public static final int FONT_FAMILY_PACKAGE = R.styleable.FontFamily_fontProviderPackage;
    public static final int FONT_FAMILY_QUERY = R.styleable.FontFamily_fontProviderQuery;
    public static final int FONT_FAMILY_CERTIFICATES = R.styleable.FontFamily_fontProviderCerts;
    public static final int FONT_FAMILY_FETCH_STRATEGY = R.styleable.FontFamily_fontProviderFetchStrategy;
    public static final int FONT_FAMILY_FETCH_TIMEOUT = R.styleable.FontFamily_fontProviderFetchTimeout;

    public static final int[] FONT = R.styleable.FontFamilyFont;
    /**
     * Each font attribute comes twice, once in the app namespace and once as its android: twin;
     * the _FALLBACK constant holds the android: one.
     */
    public static final int FONT_WEIGHT = R.styleable.FontFamilyFont_fontWeight;
    public static final int FONT_WEIGHT_FALLBACK = R.styleable.FontFamilyFont_android_fontWeight;
    public static final int FONT_STYLE = R.styleable.FontFamilyFont_fontStyle;
    public static final int FONT_STYLE_FALLBACK = R.styleable.FontFamilyFont_android_fontStyle;
    public static final int FONT_FILE = R.styleable.FontFamilyFont_font;
    public static final int FONT_FILE_FALLBACK = R.styleable.FontFamilyFont_android_font;
}
