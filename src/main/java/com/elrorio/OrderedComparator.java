/*
 * Base for comparators whose direction is set by an ascending flag, true by default; the shown
 * subclasses negate their result when it is off, and equality compares only that flag.
 */
package com.elrorio;

import java.util.Comparator;

abstract class OrderedComparator implements Comparator {

    protected boolean ascending = true;

    public void setAscending(boolean ascending) {

        this.ascending = ascending;
    }

    public boolean isAscending() {

        return ascending;
    }

    public abstract int compare(Object obj1, Object obj2);


    @Override
    public boolean equals(Object obj) {

        return ((OrderedComparator) obj).isAscending() == isAscending();
    }
}
