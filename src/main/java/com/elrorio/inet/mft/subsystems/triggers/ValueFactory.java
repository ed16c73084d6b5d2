/*
 * Fills a text template from an expression context and converts it to the requested type.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.workflow.ExpressionContext;

public interface ValueFactory {

    Object create(Class valueType, String valueTemplate, ExpressionContext expressionContext) throws ValueFactory$CreationException;
}
