/*
 * Renders a LastUserLogon metric as a two-column HTML table of user key and formatted logon time,
 * sorted by key. No chart hook is overridden, so HtmlMetricsFormatter.format emits only the table.
 * The logons map must hold String keys and Date values, or the casts in createTable fail. Labels
 * and the date pattern are built once at class load by toCharBuffer and decode.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.LastUserLogon;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class LastUserLogonFormatter provides HTML version of formatted
 * last user logons.
 */
public class LastUserLogonFormatter extends HtmlMetricsFormatter {

    private static final String[] strings = new String[]{
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))
    };

    public LastUserLogonFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
        super(chartFormat, tableFormat);
    }

    public boolean supports(Metrics metrics) {
        // Exact class equality, so a subclass of LastUserLogon is not accepted.
        return LastUserLogon.class.equals(metrics.getClass());
    }

    @Override
    protected Table createTable(Metrics metrics) {
        LastUserLogon lastUserLogon = (LastUserLogon) metrics;
        String title = strings[1];

        Map logons = lastUserLogon.getLogons();
        // Copying the keys into a list lets them be sorted without touching the map; for example,
        // keys bob and alice give rows alice then bob. The keys must be mutually comparable.
        List keys = new LinkedList(logons.keySet());
        Collections.sort(keys);

        // One row per entry, so an empty map gives a header with no rows. Under limitToOneRow only
        // row 0 is filled, and Table.asList skips the empty pre-sized rows after it.
        Object[][] values = new Object[logons.size()][2];
        // A new SimpleDateFormat is built per call from the strings[0] pattern, so no formatter
        // instance is shared between calls.
        DateFormat df = new SimpleDateFormat(strings[0]);
        int i = 0;

        for(Iterator iter = keys.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            values[i][0] = key;
            values[i][1] = df.format((Date)logons.get(key));
            ++i;
            if (limitToOneRow) {
                break;
            }
        }
        return new Table(title, new String[] {strings [2], strings [3]}, values);
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is pre-masked, with the constant decode uses at indices
            // 4, 9 and so on.
            chars[0] = (char) (chars[0] ^ 115);
        }
        return chars;
    }

    private static String decode(char[] master) {
        char[] key = null;
        int i = 0;
        // Each character is XORed in place with one of five constants chosen by index modulo 5,
        // and the result is interned.
        for (; i < (key = master).length; i++) {
            switch (i % 5) {
                case 0:
                    key[i] = (char) (key[i] ^ 119);
                    break;
                case 1:
                    key[i] = (char) (key[i] ^ 88);
                    break;
                case 2:
                    key[i] = (char) (key[i] ^ 94);
                    break;
                case 3:
                    key[i] = (char) (key[i] ^ 55);
                    break;
                default:
                    key[i] = (char) (key[i] ^ 115);
            }
        }
        return new String(key).intern();
    }

}
