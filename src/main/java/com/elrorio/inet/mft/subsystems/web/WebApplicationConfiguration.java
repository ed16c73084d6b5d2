/*
 * Holds the paths of one web application and moves its logo and login resources between memory and
 * the local filesystem. The logo is read and written whole as bytes at logoPath. Login resources
 * are the files in resourcePath whose names start with loginResourceName and end with the suffix
 * held in strings[0]. getLoginResources parses matching files through TaggedPropertiesFile.
 * setLoginResources first deletes matching files, then writes one file per TaggedProperties, named
 * from its tag by getResourceFilename so that the same filter finds it again.
 */
package com.elrorio.inet.mft.subsystems.web;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.TaggedPropertiesFile;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Web application configuration.
 */
public class WebApplicationConfiguration {

    //--------------------------------------------------------------------------
    // Fields

    /**
     * Web application context.
     */
    private final String urlPath;

    /**
     * Path to web module on local filesystem.
     */
    private final String modulePath;

    /**
     * Stored and returned by getTempPath only; none of the file operations in this class use it.
     */
    private final String tempPath;

    /**
     * Path to logo on local filesystem.
     */
    private final String logoPath;

    /**
     * Path to login page resources on local filesystem.
     */
    private final String resourcePath;

    /**
     * Name prefix of the login page resource files.
     */
    private final String loginResourceName;

    /**
     * Receives a warning from addResource for each resource file that fails to load; its name is
     * strings[7].
     */
    private final java.util.logging.Logger logger;

    //--------------------------------------------------------------------------
    // Constructors

    public WebApplicationConfiguration(String urlPath, String modulePath, String tempPath,
            String logoPath, String resourcePath, String loginResourceName) {
        // Each argument is checked by Assert.isValidString before it is stored, so bad input fails
        // at construction rather than at the first file access.
        Assert.isValidString(urlPath);
        this.urlPath = urlPath;

        Assert.isValidString(modulePath);
        this.modulePath = modulePath;

        Assert.isValidString(tempPath);
        this.tempPath = tempPath;

        Assert.isValidString(logoPath);
        this.logoPath = logoPath;

        Assert.isValidString(resourcePath);
        this.resourcePath = resourcePath;

        Assert.isValidString(loginResourceName);
        this.loginResourceName = loginResourceName;

        this.logger = java.util.logging.Logger.getLogger(strings[7]);
    }
    //--------------------------------------------------------------------------
    // properties

    public String getUrlPath() {
        return urlPath;
    }

    public String getModulePath() {
        return modulePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    /**
     * The file is read on every call and nothing is cached, so a setLogo is visible to the next
     * getLogo at once.
     */
    public byte[] getLogo() throws IOException {
        return IOTools.readFile(new File(logoPath));
    }

    public void setLogo(byte[] logo) throws IOException {
        IOTools.writeFile(logo, new File(logoPath));
    }

    public TaggedProperties[] getLoginResources() {
        boolean breakLoops = WebApplicationConfiguration.breakLoops;
        List resources = CollectionTools.newLinkedList();
        // File.listFiles returns null when resourcePath is not a directory or cannot be listed;
        // that case yields an empty array instead of an exception.
        File[] list = new File(resourcePath).listFiles(new WebApplicationConfiguration$SimpleFilenameFilter(loginResourceName, strings[0]));
        if (list == null) {
            return new TaggedProperties[0];
        }
        int i = 0;
        int length = list.length;
        while (i < length) {
            // addResource adds only the files that parse and logs the rest, so the returned array
            // can be shorter than list.
            addResource(list[i], resources);
            i++;
            if (breakLoops) {
                break;
            }
        }
        // The untyped list is turned into a TaggedProperties array sized to the number of files
        // that parsed.
        return (TaggedProperties[]) resources.toArray(new TaggedProperties[resources.size()]);
    }

    public void setLoginResources(TaggedProperties[] properties) throws IOException {
        boolean breakLoops = WebApplicationConfiguration.breakLoops;
        // Matching files are deleted before any write, so a resource whose tag is missing from the
        // new array disappears. If storeResource throws partway through, the old files are already
        // gone and only the earlier entries have been written.
        clearFiles();
        for (TaggedProperties property : properties) {
            storeResource(property);
            if (breakLoops) {
                break;
            }
        }
    }

    public String toString() {
        boolean breakLoops = WebApplicationConfiguration.breakLoops;
        // Joins the six path fields, each after a label from strings[1] to strings[6] and followed
        // by a single quote, and closes the text with a brace.
        String s = strings[1] + urlPath + '\'' +
                strings[3] + modulePath + '\'' +
                strings[4] + tempPath + '\'' +
                strings[5] + logoPath + '\'' +
                strings[6] + resourcePath + '\'' +
                strings[2] + loginResourceName + '\'' +
                '}';
        if (AbstractEvent.dispatchDepth != 0) {
            breakLoops = !breakLoops;
            WebApplicationConfiguration.breakLoops = breakLoops;
        }
        return s;
    }

    private void storeResource(TaggedProperties property) throws IOException {
        String filename = getResourceFilename(property);
        // The file goes into resourcePath under the name from getResourceFilename, so two
        // properties with equal tags target the same file.
        new TaggedPropertiesFile(new FileSource(new File(resourcePath, filename))).write(property);
    }

    private void clearFiles() {
        boolean breakLoops = WebApplicationConfiguration.breakLoops;
        File[] list = new File(resourcePath).listFiles(new WebApplicationConfiguration$SimpleFilenameFilter(loginResourceName, strings[0]));
        if (list == null) {
            return;
        }
        int i = 0;
        int length = list.length;
        while (i < length) {
            FileTools.delete(list[i], false);
            i++;
            if (breakLoops) {
                break;
            }
        }
    }

    private void addResource(File file, List<TaggedProperties> collection) {
        try {
            collection.add(new TaggedPropertiesFile(new FileSource(file)).read());
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[8], throwable);
        }
    }

    /**
     * The name is built from loginResourceName, then the tag if it is non-null and non-empty, then
     * the suffix in strings[0] that the listing filter matches. A null or empty tag leaves just
     * loginResourceName plus the suffix.
     */
    private String getResourceFilename(TaggedProperties property) {
        String tag = property.getTag();
        StringBuffer buffer = new StringBuffer();
        buffer.append(loginResourceName);
        if (tag != null && tag.length() != 0) {
            buffer.append("").append(tag);
        }
        buffer.append(strings[0]);
        return buffer.toString();
    }

    /**
     * When set, the file loops stop after the first entry; toggled by toString.
     */
    public static boolean breakLoops;

    /**
     * Indexed by the code above: 0 is the resource file suffix, 1 to 6 are the toString labels, 7
     * is the logger name and 8 is the read-failure message.
     */
    private static final String[] strings = {decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars(""))
    };

    /**
     * XORs the character of a one-character string with a fixed key; strings of any other length
     * pass through unchanged before decodeString runs.
     */
    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 103);
        }

        return chars;
    }

    /**
     * Changes the array in place, XORing each char with one of five keys chosen by index mod 5. It
     * interns the result so that equal constants share one String instance.
     */
    private static String decodeString(char[] chars) {
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 31 : i % 5 == 1 ? 122 : i % 5 == 2 ? 50 : i % 5 == 3 ? 96 : 103));
        }

        return (new String(chars)).intern();
    }
}
