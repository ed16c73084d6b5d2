/*
 * Renders a Chart as a JFreeChart XY step chart with time on the x axis, bucketing each Date key
 * into the month, day or hour period chosen at construction. createChart builds its data through
 * createDataset, which plots only the first value of each key, then overrides the date axis label
 * format with the pattern in strings[1]. The Chart's keys must be Date objects. The series name
 * and the axis pattern are built once at class load.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * Class TimeChartFormatter provides step chart formatter for time series.
 */
public class TimeChartFormatter extends AbstractChartFormatter {

	/**
	 * Int counterparts of the Period values; the constructor takes the Period enum.
	 */
	public static final int MONTHLY = 0;
	public static final int DAILY = 1;
	public static final int HOURLY = 2;

	/**
	 * The time span of one step of the chart.
	 */
	public enum Period {
		/**
		 * Each constant carries the JFreeChart RegularTimePeriod subclass used to bucket dates.
		 */
		MONTHLY(org.jfree.data.time.Month.class),
		DAILY(org.jfree.data.time.Day.class),
		HOURLY(org.jfree.data.time.Hour.class);

		private final Class periodClass;

		Period(Class periodClass) {
			this.periodClass = periodClass;
		}

		public Class getPeriodClass() {
			return periodClass;
		}
	}

	/**
	 * Set only in the constructor; both the TimeSeries and getTimePeriod depend on it.
	 */
	private Class timePeriodClass;
	private static final String[] strings = new String[]{
			decode(toCharArrayMasked("")),
			decode(toCharArrayMasked(""))
	};

	public TimeChartFormatter(AbstractChartFormatter.ImageType imageType, Period period) {
		super(imageType);
		// period must be non-null, or getPeriodClass throws a NullPointerException.
		timePeriodClass = period.getPeriodClass();
	}

	@Override
	protected JFreeChart createChart(Chart chart) {
		// The legend, tooltip and URL switches are taken from the Chart itself.
		JFreeChart xychart = ChartFactory.createXYStepChart(chart.getTitle(),
				chart.getCategoryTitle(), chart.getValueTitle(), createDataset(chart),
				PlotOrientation.VERTICAL, chart.isLegendVisible(), chart.isGenerateTooltips(),
				chart.isGenerateUrls());
		// The cast holds because createXYStepChart gives the plot a date domain axis.
		DateAxis axis = (DateAxis) xychart.getXYPlot().getDomainAxis();
        axis.setDateFormatOverride(new SimpleDateFormat(strings[1]));
		return xychart;
	}

	private XYDataset createXYDataset(Chart chart) {
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		TimeSeries series = new TimeSeries(strings[0], timePeriodClass);
		dataset.addSeries(series);
		for (Iterator<Date> iterator = ((List<Date>) (List) chart.getKeys()).iterator(); iterator.hasNext();) {
			Date date = iterator.next();
			series.addOrUpdate(getTimePeriod(date), chart.getValues(date)[0]);
            if (HtmlMetricsFormatter.limitToOneRow) {
                break;
            }
        }
		return dataset;
	}

	private TimeSeriesCollection createDataset(Chart chart) {
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		TimeSeries series = new TimeSeries(strings[0], timePeriodClass);
		dataset.addSeries(series);
		// The double cast lets the key list be read as Dates; a key that is not a Date fails with
		// a ClassCastException on the next line.
		for (Iterator<Date> iterator = ((List<Date>) (List) chart.getKeys()).iterator(); iterator.hasNext();) {
			Date date = iterator.next();
			// addOrUpdate keeps one value per period, so dates in the same period collapse into
			// the later one. With HOURLY, keys at 10:05 and 10:40 give a single 10:00 point
			// holding the 10:40 value.
			series.addOrUpdate(getTimePeriod(date), chart.getValues(date)[0]);
            if (HtmlMetricsFormatter.limitToOneRow) {
                break;
            }
        }
		return dataset;
	}
	
	private RegularTimePeriod getTimePeriod(Date date) {

		// RegularTimePeriod.DEFAULT_TIME_ZONE decides which month, day or hour contains the date.
		return RegularTimePeriod.createInstance(timePeriodClass, date,
				RegularTimePeriod.DEFAULT_TIME_ZONE);
	}

	private static char[] toCharArrayMasked(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is pre-masked, with the constant decode applies at
			// indices 4, 9 and so on.
			chars[0] = (char) (chars[0] ^ 18);
		}
		return chars;
	}

	private static String decode(char[] master) {
		char[] key = null;
		int i = 0;
		// XORs each character in place with one of five constants picked by index modulo 5, then
		// interns the result.
		for (; i < (key = master).length; i++) {
			switch (i % 5) {
				case 0:
					key[i] = (char) (key[i] ^ 74);
					break;
				case 1:
					key[i] = (char) (key[i] ^ 69);
					break;
				case 2:
					key[i] = (char) (key[i] ^ 66);
					break;
				case 3:
					key[i] = (char) (key[i] ^ 8);
					break;
				default:
					key[i] = (char) (key[i] ^ 18);
			}
		}
		return new String(key).intern();
	}

}
