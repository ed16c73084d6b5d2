/*
 * Rewrites a string by replacing references to database columns with the values those columns hold
 * on the current row of a ResultSet. It finds references with one compiled pattern and replaces
 * each with a per-column regular expression built from a template. It chains to an optional next
 * StringFilter through the base class. The filter owns the result set and closes it on dispose.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.StringFilter;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbColumnFilter extends StringFilter {

    private static final String VALUE_REGEXP = xorDecode(toXorChars(""));
    private static final String COLUMN_REGEXP_TEMPLATE = xorDecode(toXorChars(""));
    private static final String COMMON_COLUMN_REGEXP = xorDecode(toXorChars(""));

    private final ResultSet resultSet;
    private final Pattern pattern;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[2];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        STRINGS = strings;
    }

    public DbColumnFilter(ResultSet resultSet) {
        // Same as passing no next filter.
        this(resultSet, null);
    }

    public DbColumnFilter(ResultSet resultSet, StringFilter next) {
        super(next);
        Assert.notNull(resultSet);
        this.resultSet = resultSet;
        // The pattern is compiled once per filter; group 1 of each match must hold the column
        // name.
        pattern = Pattern.compile(COMMON_COLUMN_REGEXP);
    }

    @Override
    protected String doApply(String str) throws ProcessException {
        try {
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                String column = matcher.group(1);
                String replacement = getValue(column);
                str = str.replaceAll(makeRegexp(column), replacement);
            }
        } catch (Exception e) {
            throw new ProcessException(this, e);
        }
        return str;
    }

    @Override
    protected void doDispose() {
        DBTools.close(resultSet);
    }

    /**
     * Reads the column by label from the current row. A SQL NULL becomes an empty string before
     * the value is rewritten with the fixed replacement from the string table.
     */
    private String getValue(String column) throws Exception {
        Object value = resultSet.getObject(column);
        String result = value != null ? value.toString() : "";
        result = result.replaceAll(STRINGS[0], STRINGS[1]);
        return result;
    }

    private String makeRegexp(String column) {
        // Substitutes the column name into the template wherever VALUE_REGEXP matches.
        return COLUMN_REGEXP_TEMPLATE.replaceAll(VALUE_REGEXP, column);
    }

    // Decoding of the encoded string constants: single chars get an extra XOR first
    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        // One-character arrays get an extra XOR with 0x67.
        if (data.length == 1)
            data[0] ^= 0x67;
        return data;
    }

    /**
     * The key index cycles with period five, and the results are interned.
     */
    private static String xorDecode(char[] data) {
        final int[] keys = {0x76, 0x30, 0x1d, 0x12, 0x67};
        int len = data.length;
        for (int i = 0; i < len; i++) {
            data[i] ^= keys[i % keys.length];
        }
        return new String(data).intern();
    }


}
