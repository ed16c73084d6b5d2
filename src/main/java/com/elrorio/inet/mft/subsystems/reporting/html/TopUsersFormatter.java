/*
 * Turns TopUsers metrics into a report table of at most 50 users and a chart of at most 5, with
 * each entry pairing a username with its session count. supports admits only the exact TopUsers
 * class. Both builders walk getUsernames in array order, so that order decides who appears. When
 * the inherited limitToOneRow flag is set, each builder stops after the first user.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;

public class TopUsersFormatter extends HtmlMetricsFormatter {

	private static final String USERNAME = decode(toCharBuffer(""));
	private static final String SESSIONS = decode(toCharBuffer(""));

	private static final int MAX_TABLE_ENTRIES = 50;
    private static final int MAX_CHART_ENTRIES = 5;

	public TopUsersFormatter(ChartFormatter chartFormatter, TableFormatter tableFormatter) {
		super(chartFormatter, tableFormatter);
	}

	/**
	 * Exact class match: a subclass of TopUsers is rejected, and a null argument fails on
	 * getClass.
	 */
	public boolean supports(Metrics metrics) {
		return TopUsers.class.equals(metrics.getClass());
	}

	@Override
	protected Table createTable(Metrics metrics) {
        boolean singlePass = HtmlMetricsFormatter.limitToOneRow;
        TopUsers topUsers = (TopUsers)metrics;
        String[] usernames = topUsers.getUsernames();
        // Takes the smaller of the name count and the cap: 80 usernames give 50 rows, 12 give 12,
        // and none give an empty table.
        int maxEntries = usernames.length < MAX_TABLE_ENTRIES ? usernames.length : MAX_TABLE_ENTRIES;
		Object[][] userSessionCount = new Object[maxEntries][];
        for(int i=0; i<maxEntries; i++) {
            String username = usernames[i];
            long sessionCount = topUsers.getSessionCount(username);
            userSessionCount[i] = new Object[]{username, sessionCount};
            if (singlePass) {
                break;
            }
        }
        String[] labels = new String[] { USERNAME, SESSIONS };
        String title = getTitle(metrics, maxEntries);
        return new Table(title, labels, userSessionCount);
	}

	@Override
	protected Chart createChart(Metrics metrics) {
		boolean singlePass = HtmlMetricsFormatter.limitToOneRow;
		TopUsers topUsers = (TopUsers)metrics;
        String[] usernames = topUsers.getUsernames();
        // Same rule with a cap of 5, so 12 usernames chart only the first 5.
        int maxEntries = usernames.length < MAX_CHART_ENTRIES ? usernames.length : MAX_CHART_ENTRIES;
		String title = getTitle(metrics, maxEntries);
		Chart chart = new Chart(title, USERNAME, SESSIONS);
        for(int i=0; i<maxEntries; i++) {
            String username = usernames[i];
            long sessionCount = topUsers.getSessionCount(username);
            chart.addValue(username, new Long(sessionCount));
            if (singlePass) {
                break;
            }
        }
        return chart;
	}

    // XOR decoding of the embedded strings
    private static char[] toCharBuffer(String s) {
        // Only a one-character input gets XOR 0x7C here; decode then adds 0x03 at index 0, a net
        // XOR of 0x7F.
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7C);
        }

        return chars;
    }

    private static String decode(final char[] chars) {
        final int len = (chars.length);
        for(int i=0;i<len;i++) {
            char c = chars[i];
            // The key is chosen by index modulo 5: index 7 gives 2 and key 0x6D & 0x6F = 0x6D. The
            // array is rewritten in place before the interned copy is made.
            switch(i % 5) {
                case 0: {
                    chars[i] = (char)(c ^ 0x03);
                    break;
                }
                case 1: {
                    chars[i] = (char)(c ^ 0x34);
                    break;
                }
                case 2: {
                    chars[i] = (char)(c ^ (0x6D & 0x6F));
                    break;
                }
                case 3: {
                    chars[i] = (char)(c ^ 0x6E);
                    break;
                }
                default: {
                    chars[i] = (char)(c ^ 0x7C);
                    break;
                }
            }
            ;
        }
        return new String(chars).intern();
    }
}
