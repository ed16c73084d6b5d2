package com.elrorio.inet.mft.audit.reporting.metricses;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the entries of a top list by their values, the largest first.
 */
final class DescendingComparator implements Comparator<Map.Entry<String, NamedEntry>> {

    public int compare(Map.Entry<String, NamedEntry> first, Map.Entry<String, NamedEntry> second) {
        long a = first.getValue().getValue();
        long b = second.getValue().getValue();
        return a > b ? -1 : (a < b ? 1 : 0);
    }
}
