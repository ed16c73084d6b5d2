/*
 * Lets an object accept a visitor of type V and return an Object result.
 */
package com.elrorio.util;

public interface Visitable<V extends Visitable$VisitorBase> {
    Object accept(V visitor) throws Visitable$VisitorException;
}
