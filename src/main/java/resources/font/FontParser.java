/*
 * Reads a font-family XML resource into either a font provider request or a list of font files.
 * parse skips to the first start tag, and parseRoot requires that tag to be font-family.
 * parseFamily returns a ProviderFontResult when authority, package and query are all set, ignoring
 * child elements. Otherwise it collects each font child through parseFont into a FontFamilyResult,
 * or returns null when there are none. skip consumes a whole element subtree, and loadCertificates
 * turns string-array resources into Base64-decoded certificate lists.
 */
package resources.font;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.support.v4.provider.FontRequest;
import res.FontAttrs;

/**
 * A helper class to parse the font XML files.
 */
public class FontParser {
    /**
     * Throws XmlPullParserException when the document ends before any start tag.
     */
    public static FontResult parse(XmlPullParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Skip preamble.
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return parseRoot(parser, resources);
    }

    /**
     * Load the certificate from the resource.
     *
     * @param res      resources to load from
     * @param resource the resource to load from.
     * @return the loaded certificate array. It returns an empty list if there is no element in the
     * defined resource.
     */
    public static List<List<byte[]>> loadCertificates(Resources res, int resource) {
        // A zero resource id means no certificates and gives an empty list.
        if (resource == 0) {
            return Collections.<List<byte[]>>emptyList();
        }
        List<List<byte[]>> result = null;
        TypedArray array = res.obtainTypedArray(resource);
        if (array.length() > 0) {
            result = new ArrayList<>();
            // If the first entry is itself a resource reference, each entry is read as a string
            // array and becomes one certificate list. Otherwise the resource is read as one string
            // array giving a single list. E.g. two referenced arrays give a result with two lists.
            if (array.getResourceId(0, 0) != 0) {
                // Multi-array.
                for (int i = 0; i < array.length(); i++) {
                    int arrayId = array.getResourceId(i, 0);
                    String[] stringArray = res.getStringArray(arrayId);
                    result.add(decodeCertificates(stringArray));
                }
            } else {
                // Single-array for backward compatibility.
                String[] stringArray = res.getStringArray(resource);
                result.add(decodeCertificates(stringArray));
            }
        }
        array.recycle();
        // An empty typed array leaves result null, so this returns an empty list rather than null.
        return result != null ? result : Collections.<List<byte[]>>emptyList();
    }

    private static FontResult parseRoot(XmlPullParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        // Throws unless the current event is a font-family start tag.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (parser.getName().equals("font-family")) {
            return parseFamily(parser, resources);
        }
        skip(parser);
        return null;
    }

    /**
     * Read families from xml file.
     */
    private static FontResult parseFamily(XmlPullParser parser, Resources resources)
            throws IOException, XmlPullParserException {

        // Attributes are read while the parser still sits on the family's start tag, before any
        // call to next.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        TypedArray array = resources.obtainAttributes(attrs, FontAttrs.FONT_FAMILY);
        String authority = array.getString(FontAttrs.FONT_FAMILY_AUTHORITY);
        String providerPackage = array.getString(FontAttrs.FONT_FAMILY_PACKAGE);
        String query = array.getString(FontAttrs.FONT_FAMILY_QUERY);
        int resourceId = array.getResourceId(FontAttrs.FONT_FAMILY_CERTIFICATES, 0);
        // Defaults used when the attributes are absent: fetch strategy 1 (async), timeout 500 ms.
        int fetchStrategy = array.getInteger(FontAttrs.FONT_FAMILY_FETCH_STRATEGY, 1);
        int fetchTimeout = array.getInteger(FontAttrs.FONT_FAMILY_FETCH_TIMEOUT, 500);
        array.recycle();
        // All three attributes are needed for a provider request; the children are skipped up to
        // the family's end tag.
        if (authority != null && providerPackage != null && query != null) {
            while (parser.next() != XmlPullParser.END_TAG) {
                skip(parser);
            }
            List<List<byte[]>> certs = loadCertificates(resources, resourceId);
            FontRequest request = new FontRequest(authority, providerPackage, query, certs);
            return new ProviderFontResult(request, fetchStrategy, fetchTimeout);
        }
        List<FontFile> fonts = new ArrayList<>();
        // Ends at the family's end tag; events other than start tags are ignored, and unknown
        // child elements are skipped whole.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("font")) {
                fonts.add(parseFont(parser, resources));
            } else {
                skip(parser);
            }
        }

        if (fonts.isEmpty()) {
            // Empty families are not allowed.
            return null;
        }

        return new FontFamilyResult(fonts.toArray(new FontFile[fonts.size()]));
    }

    /**
     * Read fonts from xml file.
     */
    private static FontFile parseFont(XmlPullParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        // Each attribute uses its primary form if present and otherwise its fallback form. The
        // weight defaults to 400, and the font is italic only when the style value is exactly 1.
        // With no file attribute, the resource id is 0 and the file name is null.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        TypedArray array = resources.obtainAttributes(attrs, FontAttrs.FONT);
        int weight = array.getInt(
                array.hasValue(FontAttrs.FONT_WEIGHT)
                        ? FontAttrs.FONT_WEIGHT : FontAttrs.FONT_WEIGHT_FALLBACK, 400);
        boolean isItalic = 1 == array.getInt(
                array.hasValue(FontAttrs.FONT_STYLE)
                        ? FontAttrs.FONT_STYLE : FontAttrs.FONT_STYLE_FALLBACK, 0);
        int resourceId = array.getResourceId(
                array.hasValue(FontAttrs.FONT_FILE)
                        ? FontAttrs.FONT_FILE : FontAttrs.FONT_FILE_FALLBACK, 0);
        String filename = array.getString(
                array.hasValue(FontAttrs.FONT_FILE)
                        ? FontAttrs.FONT_FILE : FontAttrs.FONT_FILE_FALLBACK);
        array.recycle();
        // Consumes any children up to the font's own end tag, so the family loop resumes after
        // this element.
        while (parser.next() != XmlPullParser.END_TAG) {
            skip(parser);
        }
        return new FontFile(filename, weight, isItalic, resourceId);
    }

    /**
     * Expects the parser to be on a start tag: depth starts at 1, rises on each nested start tag
     * and falls on each end tag. It returns just after the matching end tag. E.g. from <a> over
     * <a><b/></a>, <b> gives 2, </b> gives 1 and </a> gives 0. Text events leave the depth
     * unchanged.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }

    private static List<byte[]> decodeCertificates(String[] certificates) {
        List<byte[]> result = new ArrayList<>();
        for (int i = 0; i < certificates.length; i++) {
            // Base64.decode throws IllegalArgumentException on malformed input; the order of the
            // strings is kept.
            result.add(Base64.decode(certificates[i], Base64.DEFAULT));
        }
        return result;
    }

    /**
     * Result of FontParser.
     */
    public interface FontResult {
    }

    /**
     * Result holding a font provider request.
     */
    public static final class ProviderFontResult implements FontResult {
        private final FontRequest mRequest;
        /**
         * Taken from the family attributes or from the defaults in parseFamily.
         */
        private final int mFetchStrategy;
        private final int mTimeout;

        public ProviderFontResult(FontRequest request, int fetchStrategy, int timeout) {
            mRequest = request;
            mFetchStrategy = fetchStrategy;
            mTimeout = timeout;
        }

        public int getFetchStrategy() {
            return mFetchStrategy;
        }

        public FontRequest getRequest() {
            return mRequest;
        }

        public int getTimeout() {
            return mTimeout;
        }
    }

    /**
     * Result holding the font files listed in XML.
     */
    public static final class FontFamilyResult implements FontResult {
        /**
         * Never empty when built by parseFamily, which returns null for a family without font
         * children.
         */
        private final FontFile[] mFonts;

        public FontFamilyResult(FontFile[] fonts) {
            mFonts = fonts;
        }

        public FontFile[] getFonts() {
            return mFonts;
        }
    }

    /**
     * A class represents a font file entry in XML.
     */
    public static final class FontFile {
        /**
         * Null when the font element has neither file attribute.
         */
        private final String fileName;

        private int weight;

        private boolean italic;

        private int resourceId;

        public FontFile(String fileName, int weight, boolean italic,
                        int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getResourceId() {
            return resourceId;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }
    }
}
