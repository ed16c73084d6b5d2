/*
 * Contract for turning a Chart into HTML text, with any images written into the given directory.
 */
package com.elrorio.inet.mft.subsystems.reporting.html;

import java.io.File;
import java.io.IOException;

public abstract interface ChartFormatter {
    public abstract String format(Chart chart, File imagesLocation,
                                  String context) throws IOException;
}
