/*
 * Sends a file's bytes as the whole response body, under a content type decoded at class load.
 * render copies the file with FileChannel.transferTo into a channel over the servlet output
 * stream. A null file, or a path that is not a regular file, gets an empty 404. An IOException is
 * logged and answered with 500 after a reset. The model inherited from AbstractView is not used.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileView extends AbstractView {

    /**
     * Null is possible only through FileView(File), and render treats it as not found.
     */
    private final File file;
    private static final String[] messages =
            new String[]{decodeString(prepareChars("")),
                    decodeString(prepareChars(""))};


    public FileView(String path) {
        this(new File(path));
    }

    public FileView(File file) {
        this.file = file;
        setContentType(messages[0]);
    }


    // View
    public void render(
            HttpServletRequest request,
            HttpServletResponse response) {
        if (file != null && file.isFile()) {
            FileChannel sourceChannel = null;
            WritableByteChannel destChannel = null;
            try {
                // Clears buffered body output while keeping headers and status, so the body holds
                // only the file's bytes.
                response.resetBuffer();
                sourceChannel = new FileInputStream(file).getChannel();
                destChannel = Channels.newChannel(response.getOutputStream());
                long position = 0;
                long size = sourceChannel.size();
                response.setStatus(HttpServletResponse.SC_OK);
                // The size is cast to int here, so sizes above Integer.MAX_VALUE wrap.
                response.setContentLength((int) size);
                sourceChannel.transferTo(position, size, destChannel);
            } catch (IOException e) {
                logger.log(Level.WARNING, messages[1], e);
                // reset drops headers as well as buffered data, so the 500 carries none of the
                // setup for the file.
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } finally {
                // Closing in finally releases the file and output channels on both the success and
                // failure paths.
                IOTools.close(sourceChannel);
                IOTools.close(destChannel);
            }
        } else {
            // Not-found responses are reset and given an explicit zero length, so no body is sent.
            response.reset();
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.setContentLength(0);
        }
    }


    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'z';
        }
        return chars;
    }

    private static String decodeString(char[] text) {
        char[] chars = text;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 27 :
                    i % 5 == 1 ? 'X' :
                    i % 5 == 2 ? 'i' :
                    i % 5 == 3 ? 'U' :
                    'z';
        }
        return new String(chars).intern();
    }

}
