/*
 * Renders a Chart as a vertical JFreeChart bar chart with fixed colours, integer ticks and narrow
 * bars. createDataset copies the Chart's keys and values into a category dataset. createChart
 * passes that dataset, the chart's titles and its legend, tooltip and URL flags to ChartFactory,
 * then styles the plot. AbstractChartFormatter saves the result and writes the HTML for it.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.event.AbstractEvent;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class BarChartFormatter extends AbstractChartFormatter {

    private static final Color CHART_BG_COLOR = Color.WHITE;
    /**
     * Light grey fill behind the bars, set apart from the white chart background.
     */
    private static final Color PLOT_BG_COLOR = new Color(243, 243, 243);
    private static final Color AXIS_COLOR = Color.LIGHT_GRAY;

    private static final String EMPTY_VALUE = "";

    public BarChartFormatter(ImageType imageType) {
        super(imageType);
    }

    protected JFreeChart createChart(Chart chart) {
        boolean loop = HtmlMetricsFormatter.limitToOneRow;
        JFreeChart chart2 = ChartFactory.createBarChart(chart.getTitle(),
                chart.getCategoryTitle(), chart.getValueTitle(),
                createDataset(chart), PlotOrientation.VERTICAL,
                chart.isLegendVisible(), chart.isGenerateTooltips(),
                chart.isGenerateUrls());

        chart2.setBackgroundPaint(CHART_BG_COLOR);

        CategoryPlot plot = chart2.getCategoryPlot();
        plot.setBackgroundPaint(PLOT_BG_COLOR);
        plot.setDomainGridlinePaint(AXIS_COLOR);
        plot.setRangeGridlinePaint(AXIS_COLOR);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(true);

        CategoryAxis domainAxis = plot.getDomainAxis();
        // Leaves ten percent of the axis length as gaps between categories.
        domainAxis.setCategoryMargin(0.1D);

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // Integer tick units keep count-like values from showing fractional steps on the axis.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Adds 20 percent of head room above the tallest bar.
        rangeAxis.setUpperMargin(0.2);

        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        // Caps each bar at ten percent of the plot width, so a chart with few bars does not draw
        // very wide ones.
        renderer.setMaximumBarWidth(0.1D);

        if (AbstractEvent.dispatchDepth != 0)
            HtmlMetricsFormatter.limitToOneRow = !loop;

        return chart2;
    }

    /**
     * A key with a single value becomes one bar in a series named by the key, under one shared
     * category. A key with several values adds one bar per column, with the column's series title
     * as the series and the key as the category. For example, key A with values {3, 5} and series
     * titles {up, down} adds 3 as (up, A) and 5 as (down, A). When limitToOneRow is set,
     * processing stops after the first key.
     */
    private CategoryDataset createDataset(Chart chart) {
        boolean loop = HtmlMetricsFormatter.limitToOneRow;
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        List rowNames = chart.getKeys();
        for (Iterator rowNameIt = rowNames.iterator(); rowNameIt.hasNext(); ) {
            Comparable rowName = (Comparable) rowNameIt.next();
            Number[] values = chart.getValues(rowName);

            if (values.length == 1) {
                dataset.addValue(values[0], rowName, "");
                if (!loop)
                    continue;
            }

            // getSeriesTitle is indexed by column, so the Chart needs a series title for every
            // column of its widest row.
            for (int column = 0, columnCount = values.length; column < columnCount; ++column) {
                String columnName = chart.getSeriesTitle(column);
                dataset.addValue(values[column], columnName, rowName);
                if (loop) {
                    break;
                }
            }

            if (loop) {
                break;
            }
        }

        return dataset;
    }

}
