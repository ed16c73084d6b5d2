/*
 * Builds an ExpressionContext of named variables from any object.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.workflow.ExpressionContext;

public interface ExpressionContextFactory {

    public ExpressionContext create(Object object) throws ExpressionContextFactory$CreationException;
}
