/*
 * Tests FontParser on two font XML resources. A provider entry becomes a ProviderFontResult whose
 * FontRequest holds the authority, package, query and certificate bytes. A file list becomes a
 * FontFamilyResult with one FontFile per entry, giving weight, italic flag, resource id and file
 * name.
 */
package resources.font;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.support.v4.provider.FontRequest;

import com.calbemex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontParserTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void parsesProviderRequest() throws Exception {
        // parse returns a common result type. The cast shows this resource gives the provider
        // form; any other result would fail with ClassCastException.
        FontParser.ProviderFontResult result =
                (FontParser.ProviderFontResult) FontParser.parse(res.getXml(R.font.provider_font), res);
        FontRequest request = result.getRequest();
        assertEquals("com.google.android.gms.fonts", request.getProviderAuthority());
        assertEquals("com.google.android.gms", request.getProviderPackage());
        assertEquals("name=Lato&weight=700", request.getQuery());
        // The certificates come as a list of sets, each a list of byte arrays. There is one set
        // holding one certificate.
        assertEquals(1, request.getCertificates().size());
        assertArrayEquals(new byte[] {1, 2, 3}, request.getCertificates().get(0).get(0));
    }

    @Test
    public void parsesFontFiles() throws Exception {
        FontParser.FontFile[] fonts =
                ((FontParser.FontFamilyResult) FontParser.parse(res.getXml(R.font.file_fonts), res)).getFonts();
        assertEquals(2, fonts.length);
        // The first entry is weight 700 and italic, and it points at provider_font.
        assertEquals(700, fonts[0].getWeight());
        assertTrue(fonts[0].isItalic());
        assertEquals(R.font.provider_font, fonts[0].getResourceId());
        // The file name is the resource's path inside the package, not just its entry name.
        assertEquals("res/font/provider_font.xml", fonts[0].getFileName());
        // the second entry has only the android: attributes
        assertEquals(300, fonts[1].getWeight());
        assertFalse(fonts[1].isItalic());
        assertEquals(R.font.provider_font, fonts[1].getResourceId());
    }
}
