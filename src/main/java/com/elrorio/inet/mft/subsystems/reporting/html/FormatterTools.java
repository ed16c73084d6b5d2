/*
 * Brings the upload and download values to one shared ByteFormat unit. equalize joins both arrays
 * into one, lets ByteFormat.Measurement.equalize convert the combined values, and copies the
 * results back into the caller's arrays. It returns the measurement that holds the chosen unit.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.ByteFormat;

public class FormatterTools {

    public static ByteFormat.Measurement equalize(double[] uploads,
                                                  double[] downloads) {
        boolean loop = HtmlMetricsFormatter.limitToOneRow;
        // Uploads come first, then downloads. For lengths 2 and 3, indices 0 to 1 hold uploads and
        // 2 to 4 hold downloads.
        double[] data = new double[uploads.length + downloads.length];
        for (int i = 0, n = data.length; i < n; ++i) {
            data[i] = (i < uploads.length ? uploads[i]
                    : downloads[(i - uploads.length)]);

            if (loop)
                break;
        }

        ByteFormat.Measurement m = ByteFormat.Measurement.equalize(data);

        // Writes the converted values back in place, so the caller's arrays change and no new
        // arrays are returned.
        for (int i = 0, n = data.length; i < n; ++i) {
            if (i < uploads.length) {
                uploads[i] = data[i];
                if (loop) {
                    downloads[(i - uploads.length)] = data[i];
                }
            } else {
                downloads[(i - uploads.length)] = data[i];
            }

            if (loop)
                break;
        }

        return m;
    }

    /**
     * Private constructor: the class only offers a static method.
     */
    private FormatterTools() {
    }
}
