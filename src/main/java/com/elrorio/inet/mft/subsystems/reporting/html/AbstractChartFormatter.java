/*
 * Turns a Chart into an HTML fragment that refers to a rendered image. format asks the subclass
 * for a JFreeChart through createChart, and the ImageType saves it to a new temporary file at a
 * fixed 640 by 400 size. It then joins fixed markup pieces with the file URL, that size and the
 * chart title. When the chart asks for tooltips, the ChartRenderingInfo filled during rendering
 * becomes an image map named after the file.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.ImageMapUtilities;

import com.elrorio.inet.mft.subsystems.reporting.html.AbstractChartFormatter.ImageType;

public abstract class AbstractChartFormatter implements ChartFormatter {

    /**
     * Pixel size of every rendered image, also written into the markup so the picture and its
     * image map coordinates agree.
     */
    private static int DEFAULT_WIDTH = 640;
    private static int DEFAULT_HEIGHT = 400;

    /**
     * Picks the file suffix and the writer that format uses to save the image.
     */
    protected ImageType imageType;

    /**
     * Markup pieces used by index in format: 2, 0, 3 and 1 are always appended in that order, and
     * 4 is appended only for tooltip charts.
     */
    private static final String[] htmlFragments = {
            unmaskString(toCharArrayMasked("")),
            unmaskString(toCharArrayMasked("")),
            unmaskString(toCharArrayMasked("")),
            unmaskString(toCharArrayMasked("")),
            unmaskString(toCharArrayMasked(""))
    };

    public AbstractChartFormatter(ImageType imageType) {
        this.imageType = imageType;
    }

    public String format(Chart chart, File imagesLocation, String context)
            throws IOException {
        // Filled while the chart is rendered; ImageMapUtilities later reads it to build the map
        // areas.
        ChartRenderingInfo info = new ChartRenderingInfo();
        File file = imageType.save(imagesLocation, context, createChart(chart),
                info, DEFAULT_WIDTH, DEFAULT_HEIGHT);

        StringBuffer buffer = new StringBuffer();
        buffer.append(htmlFragments[2]);
        buffer.append(file.toURL());
        buffer.append("");
        buffer.append(htmlFragments[0]);
        buffer.append(DEFAULT_WIDTH);
        buffer.append("");
        buffer.append(htmlFragments[3]);
        buffer.append(DEFAULT_HEIGHT);
        buffer.append("");
        buffer.append(htmlFragments[1]);
        buffer.append(chart.getTitle());
        buffer.append("");

        // Tooltip charts get an image map named after the image file, so that name links the map
        // to the image.
        if (chart.isGenerateTooltips()) {
            buffer.append(htmlFragments[4]);
            buffer.append(file.getName());
            buffer.append("");
            buffer.append("");
            buffer.append(ImageMapUtilities.getImageMap(file.getName(), info));

            if (HtmlMetricsFormatter.limitToOneRow) {
                buffer.append("");
            }
        } else {
            buffer.append("");
        }

        return buffer.toString();
    }

    /**
     * Builds the JFreeChart from the Chart data; format calls it once for each chart it formats.
     */
    protected abstract JFreeChart createChart(Chart chart);

    /**
     * The image format the charts are saved in.
     */
    public enum ImageType {
        /**
         * ChartUtilities.saveChartAsPNG renders at the given size and fills the rendering info
         * that the image map is built from.
         */
        PNG {
            protected void write(File file, JFreeChart chart, ChartRenderingInfo info, int width, int height)
                    throws IOException {
                ChartUtilities.saveChartAsPNG(file, chart, width, height, info);
            }
        };

        /**
         * Saves the chart as a new image file in the given directory.
         *
         * @return the image file
         */
        public File save(File location, String context, JFreeChart chart, ChartRenderingInfo info,
                         int width, int height) throws IOException {
            // createTempFile creates a new file with a unique name that starts with chart and ends
            // in .png, so repeated calls on one directory never overwrite an earlier image.
            File file = File.createTempFile("chart", "." + name().toLowerCase(), location);
            write(file, chart, info, width, height);
            return file;
        }

        protected abstract void write(File file, JFreeChart chart, ChartRenderingInfo info, int width, int height)
                throws IOException;
    }

    /**
     * Only a value of exactly one character is changed, by XOR with 44. Other lengths pass through
     * unchanged.
     */
    private static char[] toCharArrayMasked(String value) {
        char[] buffer = value.toCharArray();

        if (buffer.length == 1) {
            buffer[0] ^= 44;
        }

        return buffer;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 (65, 73, 24, 73, then
     * 44) and returns the interned result.
     */
    private static String unmaskString(char[] data) {
        for (int i = 0, n = data.length; n > i; ++i) {
            char c = data[i];

            switch (i % 5) {
                case 0:
                    c ^= 65;
                    break;
                case 1:
                    c ^= 73;
                    break;
                case 2:
                    c ^= 24;
                    break;
                case 3:
                    c ^= 73;
                    break;
                default:
                    c ^= 44;
            }

            data[i] = c;
        }

        return new String(data).intern();
    }

}
