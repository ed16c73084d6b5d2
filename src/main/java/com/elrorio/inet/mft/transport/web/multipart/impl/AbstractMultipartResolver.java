/*
 * Holds the upload limit and temporary directory that resolver subclasses share, and supplies the
 * multipart check and the post-upload cleanup, leaving resolveMultipart to subclasses. Subclasses
 * read the two protected fields directly while parsing, so the values present at the time of that
 * call are the ones used.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements common resolver functionality.
 */
public abstract class AbstractMultipartResolver implements MultipartResolver {

    /**
     * Passed unchanged to the parser's size limit by CommonsMultipartResolver; it stays 0 if the
     * setter is never called.
     */
    protected long maxUploadSize;
    protected File uploadTempDir;

    public void setMaxUploadSize(long maxUploadSize) {
        this.maxUploadSize = maxUploadSize;
    }

    /**
     * Asserts a non-null path that is an existing directory, since isDirectory is false for a
     * missing path or a plain file. The assertion message is uploadDirMessage followed by the
     * path.
     */
    public void setUploadTempDir(File uploadTempDir) {
        boolean flag = CommonsMultipartFile.enabled;
        Assert.notNull(uploadTempDir);
        Assert.isTrue(uploadTempDir.isDirectory(), uploadDirMessage + uploadTempDir);
        this.uploadTempDir = uploadTempDir;
        if (AbstractEvent.flowCounter != 0) {
            CommonsMultipartFile.enabled = !flag;
        }
    }

    /**
     * True only when the content type is non-null, its lower-cased form starts with MULTIPART, and
     * the method matches POST_METHOD ignoring case. A request without a content type is never
     * multipart.
     */
    public boolean isMultipart(HttpServletRequest request) {
        Assert.notNull(request);
        String contentType = request.getContentType();
        return   contentType != null
              && contentType.toLowerCase().startsWith(MULTIPART)
              && request.getMethod().equalsIgnoreCase(POST_METHOD);
    }

    /**
     * Asks the files reached through the request's getFileMap to delete their stored data; a null
     * request fails the assertion first.
     */
    public void cleanupMultipart(MultipartHttpServletRequest request) {
        boolean flag = CommonsMultipartFile.enabled;
        Assert.notNull(request);
        for(MultipartFile[] file : request.getFileMap().values()){
            for(MultipartFile f : file){
                f.delete();
                if (flag) {
                    break;
                }
            }
            if (flag) {
                return;
            }
        }
    }

    /**
     * These constants are decoded once, when the class is initialised.
     */
    private static final String uploadDirMessage = (xorDecode(toXorChars("")));

    private static final String POST_METHOD = xorDecode(toXorChars(""));

    private static final String MULTIPART = xorDecode(toXorChars(""));

    /**
     * Only a one-character string is changed, by XOR with 32; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] src = str.toCharArray();

        if(src.length == 1){
            src[0] = (char) (src[0] ^ 32);
        }

        return src;
    }

    // XOR-decodes an embedded string with a five-entry rotating key
    private static String xorDecode(char[] src) {
        // Each character is XORed in place with a key picked by its index modulo 5, so index 7
        // uses 88; the string is interned.
        for(int i=0, len=src.length; i < len; i++){
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 32;
                    break;
            }
            src[i] = (char)(src[i] ^ key);
        }

        return new String(src).intern();
    }
}
