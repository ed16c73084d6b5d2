/*
 * Picks a stream-based ContentProvider by the extension of a virtual file's name and uses it to
 * read the file's text. One extension-to-provider map is shared by supports, getContent and
 * withProvider, so adding a provider changes which files are supported. getContent opens the
 * file's stream from offset 0, hands it to the chosen provider and closes it in a finally block.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileExtensionContentProvider implements FileContentProvider
{
    /**
     * Keys are extensions without the dot, matched exactly as getExtension returns them, so 'pdf'
     * does not match report.PDF.
     */
    private final Map<String, ContentProvider> providers;
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars(""))};

    public FileExtensionContentProvider(Map<String, ContentProvider> providers)
    {
        Assert.notNull(providers);
        // The map is stored as given, not copied, so later changes by the caller and by
        // withProvider affect the same map.
        this.providers = providers;
    }

    public FileExtensionContentProvider()
    {
        this(new HashMap<>());
    }

    public boolean supports(VfsFile file)
    {
        String extension = getExtension(file);
        return providers.containsKey(extension);
    }

    public String getContent(VfsFile file) throws FileContentProvider$ProviderException
    {
        // A file with no registered extension fails this assertion, whose message ends with the
        // file path, before any stream is opened.
        Assert.isTrue(supports(file), STRINGS[1] + file.getPath());

        InputStream input = null;
        try
        {
            input = file.getInputStream(0L);
            return providers.get(getExtension(file)).getContent(input);
        }
        catch (Exception e)
        {
            // Any failure, whether opening the stream or in the provider, is rethrown as the
            // file-level exception with the original as cause.
            throw new FileContentProvider$ProviderException(e);
        }
        finally
        {
            IOTools.close(input);
        }
    }

    /**
     * Registering an extension again replaces its earlier provider; returning this lets calls
     * chain.
     */
    public FileExtensionContentProvider withProvider(String extension, ContentProvider provider)
    {
        providers.put(extension, provider);
        return this;
    }

    @Override
    public String toString()
    {
        return STRINGS[0] + providers +
                '}';
    }

    private String getExtension(VfsFile file)
    {
        String name = file.getName();

        int index = name.lastIndexOf('.');
        // The dot must exist and must not be the last char: 'a.tar.gz' gives 'gz', while 'notes.'
        // and 'README' fall through to the empty result.
        if (index != -1 && index < name.length() - 1)
        {
            return name.substring(index + 1);
        }

       return "";
    }

    // First step of decoding the obfuscated string constants
    private static char[] toChars(String value)
    {
        // Only a one-character input is altered, by XOR with a fixed value.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars)
    {
        // XORs each char in place with a key chosen by its index modulo 5.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
