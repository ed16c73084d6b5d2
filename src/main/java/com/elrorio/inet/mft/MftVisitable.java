/*
 * Visitable restricted to visitors bounded by Visitable$VisitorBase; it adds no methods.
 */
package com.elrorio.inet.mft;


import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable;

public interface MftVisitable<V extends Visitable$VisitorBase> extends Visitable<V> {
}
