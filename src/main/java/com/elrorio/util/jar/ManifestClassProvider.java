/*
 * Builds classes from the manifests of jar files. getClasses lists files through the filter and
 * reads the configured attribute from each file's manifest. It then splits each value on commas,
 * trims the pieces and drops blanks, and merges all the names. Finally it loads each name as a
 * class and keeps the non-null results. Each stage is a UnaryFunction joined with then, and the
 * nested classes supply these steps.
 */
package com.elrorio.util.jar;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.CollectionsAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.file.ListFiles;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.ClassForName;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

@SuppressWarnings("JavaDoc")
public class ManifestClassProvider implements ClassProvider {

    private static final FileFilter FILTER = new JarFileFilter();

    private static final String SEPARATOR = "";

    private final String file;

    private final String attribute;

    private final FileFilter filter;

    /**
     * All three arguments must be non-null; each assert rejects null before its field is set.
     */
    public ManifestClassProvider(String file, String attribute, FileFilter filter) {
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(attribute);
        this.attribute = attribute;
        Assert.notNull(filter);
        this.filter = filter;
    }

    public ManifestClassProvider(String file, String attribute) {
        this(file, attribute, FILTER);
    }

    public Collection<Class> getClasses() throws ProviderException {
        try {
            Collection<Class> cls;
            File file = new File(this.file);
            // Created with rethrowError false, so a jar whose manifest cannot be read is logged
            // and contributes an empty value, which TrimValues later drops, instead of failing the
            // whole call.
            UnaryFunction<File, String> getAttribute = new GetManifestAttribute(attribute, false);
            UnaryFunction<String, Collection<String>> split = new Split();
            UnaryFunction<Collection<String>, Collection<String>> trimValues = new TrimValues();
            // Per file the value goes through attribute read, comma split, then trim; for example
            // " a.B, ,c.D" becomes "a.B" and "c.D", the blank piece being dropped.
            UnaryFunction<File, Collection<String>> strings =
              new ListFiles(filter).then(new CollectData(getAttribute.then(
                split).then(trimValues)));
            cls = new GetClasses().evaluate(strings.evaluate(file));
            return cls;
        } catch (Exception e) {
            // Any exception from listing, reading or class loading is wrapped, so callers handle
            // only ProviderException.
            throw new ProviderException(e);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder().append(strings[0]).append(
          file).append('\'').append(strings[1]).append(
                attribute).append('\'').append('}').toString();
    }

    public static int tally;
    private static final String[] strings = new String[] {decodeChars(stringToChars("")), decodeChars(stringToChars(""))};

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x51);
        return chars;
    }

    private static String decodeChars(char[] array) {
        char[] arr = array;
        for (int k = 0, l = arr.length; k < l; k++)
            arr[k] = (char)(arr[k] ^ (k % 5 == 0 ? 0x42 : (k % 5 == 1 ? 0x02 : (k % 5 == 2 ? 0x04 : (k % 5 == 3 ? 0x12 : 0x51)))));
        return new String(arr).intern();
    }

    /**
     * Loads each name with ClassForName(false) and gathers the results into a set appender's
     * collection. It then copies out only the non-null entries, so names that yield null do not
     * appear in the result.
     */
    public static class GetClasses
      extends UnaryFunction<Collection<String>, Collection<Class>> {
        @Override
        public Collection<Class> evaluate(Collection<String> names) {
            return Algorithms.copyIf(Algorithms.forEach(TransformIterator.iterator(
              names, new ClassForName(false)), CollectionAppender.setAppender()).
              getCollection(), UnaryPredicate.not(new IsNull<>()));
        }
    }

    /**
     * Applies the per-file function to every file and merges the returned collections into one
     * collection through a set appender.
     */
    public static class CollectData
      extends UnaryFunction<Collection<File>, Collection<String>> {
        private final UnaryFunction<File, Collection<String>> function;
        public CollectData(UnaryFunction<File, Collection<String>> function) {
            this.function = function;
        }

        @Override
        public Collection<String> evaluate(Collection<File> files) {
            return Algorithms.forEach(TransformIterator.iterator(
              files, function), CollectionsAppender.setAppender()).
              getCollection();
        }
    }

    /**
     * Splits on commas only; whitespace around each piece is left for TrimValues, and an empty
     * text yields one empty piece.
     */
    public static class Split
      extends UnaryFunction<String, Collection<String>> {
        @Override
        public Collection<String> evaluate(String text) {
            return CollectionTools.set(text.split(","));
        }
    }

    public static class Trim extends UnaryFunction<String, String> {
        @Override
        public String evaluate(String s) {
            return s.trim();
        }
    }

    /**
     * Trims every value and keeps only the non-empty results, so blank or whitespace-only pieces
     * are removed.
     */
    public static class TrimValues
      extends UnaryFunction<Collection<String>, Collection<String>> {
        @Override
        public Collection<String> evaluate(Collection<String> strings) {
            return Algorithms.copyIf(TransformIterator.iterator(
              strings, new Trim()), new NotEmpty());
        }
    }

    public static class NotEmpty extends UnaryPredicate<String> {
        @Override
        public boolean evaluate(String s) {
            return s.length() > 0;
        }
    }
}
