/*
 * Base for the HTML metrics formatters. format asks the subclass hook createChart for a chart and
 * renders it with the ChartFormatter into the working directory, then asks createTable for a table
 * and renders it with the TableFormatter, and returns the chart markup followed by the table
 * markup. A hook that returns null, as both defaults do, turns that section into an empty string.
 * Image file names come from a class-wide counter. The static limitToOneRow flag, read by
 * subclasses, Table and TableFormatter, cuts every row loop to its first pass.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter.FormatterException;
import com.elrorio.util.Assert;

import java.io.File;

/**
 * Class HtmlMetricsFormatter provides HTML metrics format definition.
 */
public abstract class HtmlMetricsFormatter implements MetricsFormatter {

	/**
	 * Shared by all instances; only nexImageId reads and advances it, under the class lock.
	 */
	private static long imageId;

	private final ChartFormatter chartFormat;
	private final TableFormatter tableFormat;
	/**
	 * Public and mutable at run time; when true, each row and column loop that reads it stops
	 * after its first item.
	 */
	public static boolean limitToOneRow = false;

	private static final String[] strings = new String[]{
			decode(toCharBuffer("")),
			decode(toCharBuffer("")),
			decode(toCharBuffer("")),
			decode(toCharBuffer(""))
	};

    /**
     * Returns the value and then increments it, so successive calls yield 0, 1, 2 and so on for
     * the life of the class.
     */
    protected static synchronized long nexImageId() {
		return imageId++;
	}

	public HtmlMetricsFormatter(ChartFormatter chartFormat, TableFormatter tableFormat) {
		Assert.notNull(chartFormat);
		this.chartFormat = chartFormat;
		Assert.notNull(tableFormat);
		this.tableFormat = tableFormat;
	}

	public String getMimeType() {
		return strings[3];
	}

	/**
	 * The chart comes first, so if it throws, the table is never built. Any exception, checked or
	 * not, is wrapped in FormatterException.
	 */
	public String format(Metrics metrics, FormatterEnvironment environment) throws FormatterException {
		try {
			String chart = formatChart(metrics, environment.getWorkingDirectory());
			String table = formatTable(metrics);
			return chart + table;
		} catch (Exception ex) {
			throw new FormatterException(ex);
		}
	}

	protected String formatChart(Metrics metrics, File workingDirectory) throws Exception {
		Chart chart = createChart(metrics);
		// Each non-empty section is followed by strings[0].
		return chart != null ? chartFormat.format(chart, workingDirectory, getImageFilename(metrics)) + strings[0] : "";
	}

	protected Chart createChart(Metrics metrics) {
		return null;
	}

	protected String formatTable(Metrics metrics) throws Exception {
		Table table = createTable(metrics);
		return table != null ? tableFormat.format(table) + strings[0] : "";
	}

	protected Table createTable(Metrics metrics) {
		return null;
	}

	protected String getTitle(Metrics metrics, int level) {
		// Joins the metric's text form, strings[1] and the level; for example, level 2 ends the
		// title with 2.
		return metrics.toString() + strings[1] + level + "";
	}

	protected synchronized String getImageFilename(Metrics metrics) {
		// Every match of the regex strings[2] is removed from the metric's text before the counter
		// is appended, so two calls for the same metric still give different names, such as X3
		// then X4.
		String name = metrics.toString().replaceAll(strings[2], "");
		return name + nexImageId();
	}

	private static char[] toCharBuffer(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 63);
		}
		return chars;
	}

	private static String decode(char[] master) {
		char[] key = null;
		int i = 0;
		// Same in-place five-constant XOR scheme as the sibling formatters, with this class's own
		// constants.
		for (; i < (key = master).length; i++) {
			switch (i % 5) {
				case 0:
					key[i] = (char) (key[i] ^ 16);
					break;
				case 1:
					key[i] = (char) (key[i] ^ 90);
					break;
				case 2:
					key[i] = (char) (key[i] ^ 61);
					break;
				case 3:
					key[i] = (char) (key[i] ^ 75);
					break;
				default:
					key[i] = (char) (key[i] ^ 63);
			}
		}
		return new String(key).intern();
	}

}
