/*
 * Renders a view through InternalResourceView after installing a JSTL localization context for the
 * request. render first collects the request's domain resources, or an empty TaggedProperties when
 * there are none, and turns them into JSTL-aware properties with WebTools. It sets those as the
 * localization context and then lets the parent render, using a URL wrapped in a fixed prefix and
 * suffix. Both affixes are decoded once into a static array when the class loads.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JstlView extends InternalResourceView {

    /**
     * Index 1 is the prefix and index 0 the suffix that getUrl applies; both are built at class
     * load by prepareChars and then decodeString.
     */
    private static final String[] urlParts = new String[] {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    public JstlView(String url) {
        super(url);
    }

    @Override
    public String getUrl() {
        // The wrapping happens on every call and the stored URL stays bare: for a stored url
        // "home" the result is urlParts[1] + "home" + urlParts[0].
        return urlParts[1] + super.getUrl() + urlParts[0];
    }

    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        // This must run before super.render so that the localization context is already on the
        // request when the resource renders.
        setDomainMessages(request);
        super.render(request, response);
    }

    private void setDomainMessages(HttpServletRequest request) {
        TaggedProperties domainResources = createRequestContext(request).getDomainResources();
        if (domainResources == null) {
            // An empty TaggedProperties takes the place of missing resources, so WebTools always
            // gets a non-null source.
            domainResources = new TaggedProperties();
        }
        WebTools.setLocalizationContext(request, WebTools.getJstlAwareProperties(request, domainResources));
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        // Only a single-character input is XORed here, with 0x17; empty or longer input passes
        // through unchanged to decodeString.
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        // result is the same array as the input, so the array passed in is overwritten in place;
        // every caller passes a fresh one from toCharArray.
        char[] result = chars;
        for (int i = 0; length > i; i++) {
            char c = result[i];
            int k;
            // The key repeats every five chars: index 7 gives 7 % 5 = 2, so that char is XORed
            // with 111.
            switch (i % 5) {
                case 0:
                    k = 31;
                    break;
                case 1:
                    k = 42;
                    break;
                case 2:
                    k = 111;
                    break;
                case 3:
                    k = 75;
                    break;
                default:
                    k = 23;
                    break;
            }
            result[i] = (char) (c ^ k);
        }
        return new String(result).intern();
    }
}
