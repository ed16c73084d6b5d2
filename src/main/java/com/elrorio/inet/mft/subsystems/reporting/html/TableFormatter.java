/*
 * Builds the HTML markup for a Table as one string. format writes the opening piece and an
 * optional CSS class attribute, then the title, the header row and the body rows in that order,
 * and closes with strings[5]. The markup fragments all come from the static strings array, set
 * once at class load by toCharBuffer and decode. Cell text passes through escapeHtml, while the
 * title and column names are appended as given. The static HtmlMetricsFormatter.limitToOneRow flag
 * limits the header to its first column and the body to the first cell of its first row.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

/**
 * Class TableFormatter provides HTML table formatter.
 */
public class TableFormatter {

    /**
     * Either class may be null, in which case its attribute is left out.
     */
    private final String cssClass;
    private final String evenRowCssClass;

    private static final String[] strings = new String[]{
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))
    };

    public TableFormatter(String cssClass, String evenRowCssClass) {
        this.cssClass = cssClass;
        this.evenRowCssClass = evenRowCssClass;
    }

    public String format(Table table) {

        StringBuilder builder = new StringBuilder();
        builder.append(strings[4]);
        // The class attribute, opened by strings[6], is added only when a table class was given.
        if (cssClass != null) {
            builder.append(strings[6]).append(cssClass).append("");
        }
        builder.append("");

        // Order matters: title, then header, then body, all appended to the same builder.
        appendTitle(table, builder);
        appendHeader(table, builder);
        appendBody(table, builder);


        builder.append(strings[5]);
        return builder.toString();
    }

    private StringBuilder appendTitle(Table table, StringBuilder builder) {
        // The title text sits between strings[11] and strings[10].
        builder.append(strings[11]);
        builder.append(table.getTitle());
        builder.append(strings[10]);

        return builder;
    }

    private StringBuilder appendHeader(Table table, StringBuilder builder) {
        // Each column name is wrapped in strings[2] and strings[0] inside a row opened by
        // strings[3] and closed by strings[1], the same closing piece the body rows use.
        builder.append(strings[3]);
        for (int i = 0; i < table.getColumnCount(); ++i) {
            builder.append(strings[2]);
            builder.append(table.getColumnName(i));
            builder.append(strings[0]);
            if (HtmlMetricsFormatter.limitToOneRow) {
                break;
            }
        }
        builder.append(strings[1]);

        return builder;
    }

    private StringBuilder appendBody(Table table, StringBuilder builder) {
        // Row indices start at 0, so with an even-row class, rows 0, 2 and 4 (the first, third and
        // fifth) receive it.
        for (int i = 0; i < table.getRowCount(); ++i) {
            builder.append(strings[8]);
            if (evenRowCssClass != null && isEven(i)) {
                builder.append(strings[6]).append(evenRowCssClass).append("");
            }
            builder.append("");
            for (int j = 0; j < table.getColumnCount(); ++j) {
                builder.append(strings[7]);
                // getValueAt gives text for every column below the header count, so each row emits
                // exactly getColumnCount cells.
                builder.append(escapeHtml(table.getValueAt(i, j)));
                builder.append(strings[9]);
                if (HtmlMetricsFormatter.limitToOneRow) {
                    break;
                }
            }
            builder.append(strings[1]);

            if (HtmlMetricsFormatter.limitToOneRow) {
                break;
            }
        }
        return builder;
    }

    private boolean isEven(int num) {
        return num % 2 == 0;
    }

    /**
     * Replaces the five characters &, <, >, double quote and single quote with entities and copies
     * the rest unchanged; for example, a<b&c becomes a&lt;b&amp;c. A null input comes back as
     * null.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); ++k) {
            char c = s.charAt(k);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is pre-masked, using the constant decode applies at
            // indices 4, 9 and so on.
            chars[0] = (char) (chars[0] ^ 41);
        }
        return chars;
    }

    private static String decode(char[] master) {
        char[] key = null;
        int i = 0;
        // XORs each character in place with one of five constants chosen by index modulo 5, then
        // interns the result.
        for (; i < (key = master).length; i++) {
            switch (i % 5) {
                case 0:
                    key[i] = (char) (key[i] ^ 2);
                    break;
                case 1:
                    key[i] = (char) (key[i] ^ 37);
                    break;
                case 2:
                    key[i] = (char) (key[i] ^ 43);
                    break;
                case 3:
                    key[i] = (char) (key[i] ^ 90);
                    break;
                default:
                    key[i] = (char) (key[i] ^ 41);
            }
        }
        return new String(key).intern();
    }

}
