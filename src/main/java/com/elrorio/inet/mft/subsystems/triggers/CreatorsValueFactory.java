/*
 * Builds a typed value from a text template. Placeholders found by a regular expression are
 * replaced with values from an expression context. The resulting text then goes to the creator
 * registered for the requested class. The public static stop field is read by loops here and in
 * the other trigger classes, which end early when it is nonzero.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreatorsValueFactory implements ValueFactory {

    private final Map<Class, CreatorsValueFactory$Creator> creators;

    private static final String VARIABLE_PATTERN;
    private static final String prefix;
    public static int stop;
    static {
        prefix = xorString(xorChars(""));
        VARIABLE_PATTERN = xorString(xorChars(""));
    }

    protected CreatorsValueFactory(Map<Class, CreatorsValueFactory$Creator> creators) {
        Assert.notNull(creators);
        this.creators = creators;
    }

    /**
     * Lookup uses the exact Class key, so int and Integer are different keys. An unregistered type
     * throws CreationException naming the type. Parse errors thrown by a creator are not caught
     * here.
     */
    public Object create(Class valueType, String valueTemplate, ExpressionContext expressionContext) throws ValueFactory$CreationException {
        CreatorsValueFactory$Creator creator = creators.get(valueType);
        if (creator == null) {
            throw new ValueFactory$CreationException(prefix + valueType);
        }
        return creator.create(prepareData(valueTemplate, expressionContext));
    }

    /**
     * String.replace is literal and replaces every occurrence, so each distinct placeholder needs
     * only one pass.
     */
    private String prepareData(String value, ExpressionContext context) {
        for (String each : getVariables(value)) {
            value = value.replace(each, getValue(each, context));
            if (stop != 0) break;
        }
        return value;
    }

    /**
     * The pattern is compiled again on each call. Matches are kept in first-seen order with
     * duplicates dropped.
     */
    private List<String> getVariables(String value) {
        Matcher matcher = Pattern.compile(VARIABLE_PATTERN).matcher(value);
        List<String> result = CollectionTools.newLinkedList();
        while (matcher.find()) {
            String group = matcher.group();
            if (!result.contains(group)) {
                result.add(group);
            }
            if (stop != 0) break;
        }
        return result;
    }

    /**
     * Drops the first and last character of the match to get the name, so a five-character match
     * looks up a three-character name. An unbound or null variable yields an empty string, which
     * removes the placeholder from the text.
     */
    private String getValue(String key, ExpressionContext context) {
        key = key.substring(1, key.length() - 1);
        final StringBuilder sb = new StringBuilder();
        if (context.getValue(key) != null)
            sb.append(context.getValue(key).toString());

        return sb.toString();
    }

    // Decodes the obfuscated string constants.
    private static String xorString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 14; break;
                case 1: key = 43; break;
                case 2: key = 18; break;
                case 3: key = 30; break;
                default: key = 52; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 52);
        }
        return chars;
    }
}
