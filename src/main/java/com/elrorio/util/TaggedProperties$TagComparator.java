/*
 * Orders TaggedProperties objects by comparing the values TaggedProperties._access$000 returns for
 * each; any other object type fails the cast.
 */
package com.elrorio.util;

import java.util.Comparator;

public final class TaggedProperties$TagComparator
        implements Comparator {
    public int compare(Object o1,
                       Object o2) {
        TaggedProperties p1 = (TaggedProperties) o1;
        TaggedProperties p2 = (TaggedProperties) o2;
        return TaggedProperties._access$000(p1).compareTo(TaggedProperties._access$000(p2));
    }
}
