/*
 * Holds the data and display settings for one chart: keys paired by position with rows of numbers,
 * plus titles and legend, tooltip and URL flags. Metric formatters fill it through addValue or
 * addValues. Chart formatters read it back through getKeys, getValues and getSeriesTitle. rows and
 * rowKeys grow together, so index i of one always belongs to index i of the other.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.util.ArrayList;
import java.util.List;

public class Chart {
    private final List<List<Number>> rows;
    private final List<Object> rowKeys;
    private final String title;
    private final String categoryTitle;
    private final String valueTitle;
    /**
     * Indexed by value column. An index past its end makes getSeriesTitle throw
     * ArrayIndexOutOfBoundsException.
     */
    private final String[] seriesTitle;

    private final boolean legendVisible;
    private final boolean generateTooltips;
    private final boolean generateUrls;

    public Chart(String title, String categoryTitle, String valueTitle,
                 String[] seriesTitle, boolean legendVisible,
                 boolean generateTooltips, boolean generateUrls) {
        Assert.notNull(title);
        this.title = title;

        this.rows = CollectionTools.newList();
        this.rowKeys = CollectionTools.newList();

        Assert.notNull(categoryTitle);
        this.categoryTitle = categoryTitle;

        Assert.notNull(valueTitle);
        this.valueTitle = valueTitle;

        // The three-argument constructor passes an empty array here, which suits charts whose rows
        // hold a single value.
        this.seriesTitle = seriesTitle;

        this.legendVisible = legendVisible;
        this.generateTooltips = generateTooltips;
        this.generateUrls = generateUrls;
    }

    /**
     * Defaults are no series titles, a visible legend, no tooltips and no URLs.
     */
    public Chart(String title, String categoryTitle, String valueTitle) {
        this(title, categoryTitle, valueTitle, new String[0], true, false, false);
    }

    public Chart(String title, String categoryTitle, String valueTitle,
                 String[] seriesTitle) {
        this(title, categoryTitle, valueTitle, seriesTitle, true, false, false);
    }

    /**
     * Returns the field itself rather than a copy, so changes made by the caller show up in the
     * chart.
     */
    public List<Object> getKeys() {
        return rowKeys;
    }

    public void addValue(Object key, double value) {
        addValue(key, new Double(value));
    }

    /**
     * Appends the value to the row of a known key, or starts a new key and row for an unseen key.
     * For example, addValue(a, 1) then addValue(a, 2) gives the single row [1, 2]. When
     * limitToOneRow is set, a repeated key is appended again with a fresh row of its own.
     */
    public void addValue(Object key, Number value) {
        Assert.notNull(key);
        Assert.notNull(value);

        List row;

        // contains and indexOf compare with equals, and indexOf finds the first entry for that
        // key.
        if (this.rowKeys.contains(key)) {
            row = this.rows.get(this.rowKeys.indexOf(key));
            if (HtmlMetricsFormatter.limitToOneRow) {
                row = CollectionTools.newList();
                this.rowKeys.add(key);
                this.rows.add(row);
            }
        } else {
            row = CollectionTools.newList();
            this.rowKeys.add(key);
            this.rows.add(row);
        }

        row.add(value);
    }

    /**
     * Replaces the whole row of a known key at its position, or appends a new key and row. When
     * limitToOneRow is set, the old row is still replaced and the key is also appended again with
     * the same row.
     */
    public void addValues(Object key, Number[] values) {
        Assert.notNull(key);
        Assert.notNull(values);

        List row = CollectionTools.list(values);

        if (this.rowKeys.contains(key)) {
            this.rows.set(this.rowKeys.indexOf(key), row);
            if (!HtmlMetricsFormatter.limitToOneRow) {
                return;
            }
        }
        this.rowKeys.add(key);
        this.rows.add(row);
    }

    /**
     * An unknown key gives an empty array rather than null, so callers can read its length
     * directly.
     */
    public Number[] getValues(Object key) {
        List row = this.rowKeys.contains(key) ? this.rows.get(this.rowKeys
                .indexOf(key)) : new ArrayList();
        return (Number[]) row.toArray(new Number[row.size()]);
    }

    public String getTitle() {
        return this.title;
    }

    public String getCategoryTitle() {
        return this.categoryTitle;
    }

    public String getValueTitle() {
        return this.valueTitle;
    }

    public String getSeriesTitle(int column) {
        return this.seriesTitle[column];
    }

    public boolean isLegendVisible() {
        return this.legendVisible;
    }

    public boolean isGenerateTooltips() {
        return this.generateTooltips;
    }

    public boolean isGenerateUrls() {
        return this.generateUrls;
    }
}
