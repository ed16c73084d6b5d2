package com.elrorio.util;

import java.util.List;

/**
 * Iterates over a list with a movable current position.
 */
public class ListIterator {

    private final List list;
    private int position;

    public ListIterator(List list) {
        Assert.notNull(list);
        this.list = list;
        reset();
    }

    /**
     * Moves before the first item.
     */
    public void reset() {
        position = -1;
    }

    public boolean hasNext() {
        return position + 1 < list.size();
    }

    /**
     * Moves to the next item.
     *
     * @return the next item
     * @throws IndexOutOfBoundsException if there is none
     */
    public Object next() {
        return list.get(++position);
    }

    /**
     * Makes the item at the index the current one.
     *
     * @param position the index
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * @return the current item
     * @throws IndexOutOfBoundsException if there is none
     */
    public Object value() {
        return list.get(position);
    }

}
