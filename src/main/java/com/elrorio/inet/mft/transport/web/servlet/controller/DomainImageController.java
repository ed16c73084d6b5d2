/*
 * Serves images that belong to the caller's domain, taking the image name from the request path
 * within the servlet mapping. Every request method goes through service into processRequest. That
 * method finds the image by firing a GetDomainImageRequest on a shared EventContext, and answers
 * 404 when the name, the authentication or the data is missing. It answers 304 when the client's
 * validators still match, and otherwise streams the bytes with the content type, length,
 * last-modified, ETag and one further header set. The ETag is built from the image's last-modified
 * time, so cache validation depends only on that timestamp.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DomainImageController extends HttpServlet {
   
    /**
     * Static, so every image lookup in every instance fires on the same event context.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();
    
    private MimetypesFileTypeMap mimeTypes; 

    private static final String[] encodedStrings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        mimeTypes = new MimetypesFileTypeMap();
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Overriding service rather than doGet means every HTTP method, HEAD included, runs the
        // same lookup and write.
        processRequest(request, response);
    }

    private void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        int count = AbstractController.controllerCount;
        DomainImage image = findImage(request);
        if (image == null) {
            response.sendError(404);
            if (count == 0) {
                return;
            }
        }

        if (!isBrowserCacheExpired(image, request)) {
            response.setStatus(304);
            if (count == 0) {
                return;
            }
        }

        writeImage(image, response);
    }

    private DomainImage findImage(HttpServletRequest request) {
        String imageName = getImageName(request);
        RequestContext ctx = new RequestContext(request);
        AuthToken authentication = ctx.getAuthentication();

        // A request with no image name or no authentication is answered as not found, not as an
        // authorisation error.
        if (imageName == null || authentication == null) {
            return null;
        }

        // The domain comes from the caller's token, so the lookup asks for the image within the
        // authenticated user's domain.
        byte[] imageContent = new GetDomainImageRequest(EVENT_CONTEXT, authentication.getDomain(), imageName).fire().getImageData();
        return imageContent != null ? new DomainImage(imageName, imageContent) : null;
    }

    private String getImageName(HttpServletRequest request) {
        String imageName = new UrlPathHelper(request).getPathWithinServletMapping();

        if (imageName.startsWith("")) {
            imageName = imageName.substring(1);
        }

        // 46 is the character code of '.', so the extension after the last dot is removed. For
        // example, "logo.png" becomes "logo", while ".png" keeps its dot because index 0 is not
        // greater than 0.
        int index = imageName.lastIndexOf(46);

        if (index > 0) {
            imageName = imageName.substring(0, index);
        }

        // Names that StringTools.isValidString rejects become null, which findImage treats as not
        // found.
        return StringTools.isValidString(imageName) ? imageName : null;
    }

    private String getETag(DomainImage image) {
        StringBuilder builder = new StringBuilder();
        // Example: a last-modified value of 12345 gives the quoted tag "12345".
        builder.append('"').append(image.getLastModified()).append('"');
        return builder.toString();
    }

    private boolean isBrowserCacheExpired(DomainImage image, HttpServletRequest request) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(image.getLastModified());
        // Field 14 is Calendar.MILLISECOND. Zeroing it matches the whole-second precision of HTTP
        // date headers, so a client that echoes the Last-Modified value it was sent compares
        // equal.
        calendar.set(14, 0);
        long ifModifiedSince = request.getDateHeader(encodedStrings[7]);
        String etag = request.getHeader(encodedStrings[6]);
        // If either validator is missing or differs, the cached copy counts as stale; 304 is sent
        // only when the date and the ETag both match exactly. getDateHeader returns -1 when the
        // header is absent.
        return ifModifiedSince == -1L
                || ifModifiedSince != calendar.getTimeInMillis()
                || etag == null
                || !getETag(image).equals(etag);
    }

    private void writeImage(DomainImage image, HttpServletResponse response) throws IOException {
        response.setContentType(encodedStrings[1]);
        response.setHeader(encodedStrings[0], String.valueOf(image.getData().length));
        // The full millisecond value is passed and the date header drops the milliseconds, which
        // is why isBrowserCacheExpired truncates before comparing.
        response.setDateHeader(encodedStrings[5], image.getLastModified());
        response.setHeader(encodedStrings[3], getETag(image));
        response.setHeader(encodedStrings[2], encodedStrings[4]);
        response.setStatus(200);

        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            // The bytes are already in memory; the streams only feed IOTools.copy, and the finally
            // block closes both even if copying fails.
            input = new BufferedInputStream(new ByteArrayInputStream(image.getData()));
            output = new BufferedOutputStream(response.getOutputStream());
            IOTools.copy(input, output);
        } finally {
            IOTools.close(input);
            IOTools.close(output);
        }
    }

   private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 1;
      }
      return chars;
   }

   private static String decodeString(char[] str) {
      int e = str.length;
      for (int i = 0; e > i; i++) {
         str[i] ^= (char) switch (i % 5) {
            case 0 -> (char) 118;
            case 1 -> (char) 58;
            case 2 -> (char) 78;
            case 3 -> (char) 104;
            default -> (char) 1;
         };
      }
      return new String(str).intern();
   }

}
