package com.elrorio.util;

import java.util.Date;

/**
 * A span of time.
 */
public interface Range {

    /**
     * @return whether the date lies in this span
     */
    boolean includes(Date date);

}
