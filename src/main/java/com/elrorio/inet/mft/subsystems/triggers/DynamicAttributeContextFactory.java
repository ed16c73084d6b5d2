/*
 * Builds an expression context from an object's dynamic attributes by reflection, using two method
 * names given at construction. One public method returns an iterator of attribute names; the other
 * takes a name and returns that attribute's value. Each name and its value become a context
 * variable. An object without the iterator method yields an empty context, and an exception while
 * iterating or reading is wrapped in a CreationException.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.reflection.IsPublicMethod;
import com.elrorio.util.reflection.MethodFinder;
import com.elrorio.util.reflection.MethodInvoker;
import com.elrorio.util.reflection.MethodNameEquals;
import com.elrorio.util.workflow.ExpressionContext;

import java.lang.reflect.Method;
import java.util.Iterator;

public class DynamicAttributeContextFactory implements ExpressionContextFactory {

    private final String attributeIteratorMethodName;
    private final String getAttributeValueMethodName;
    /**
     * Public methods with the configured names; both predicates are built once in the constructor
     * and reused by every create call.
     */
    private final UnaryPredicate<Method> attributesIteratorPredicate;
    private final UnaryPredicate<Method> attributesSetPredicate;

    private static final String[] messages;
    static {
        messages = new String[]{xorString(xorChars("")), xorString(xorChars(""))};
    }

    public DynamicAttributeContextFactory(String attributeIteratorMethodName, String getAttributeValueMethodName) {
        Assert.isValidString(attributeIteratorMethodName);
        this.attributeIteratorMethodName = attributeIteratorMethodName;
        Assert.isValidString(getAttributeValueMethodName);
        this.getAttributeValueMethodName = getAttributeValueMethodName;
        this.attributesIteratorPredicate = new IsPublicMethod().and(new MethodNameEquals(this.attributeIteratorMethodName));
        this.attributesSetPredicate = new IsPublicMethod().and(new MethodNameEquals(this.getAttributeValueMethodName));
    }

    /**
     * A null object throws NullPointerException at getClass, before the try, so that exception is
     * not wrapped.
     */
    public ExpressionContext create(Object object) throws ExpressionContextFactory$CreationException {
        ExpressionContext context = new ExpressionContext();
        // Only the iterator method is checked up front; the value method is first looked up inside
        // the loop.
        if (MethodFinder.find(object.getClass(), attributesIteratorPredicate) == null) {
            return context;
        }
        try {
            // The result is cast to Iterator. A different return type raises ClassCastException,
            // which the catch below wraps.
            for (Iterator<String> i = (Iterator<String>) MethodInvoker.invoke(object, attributesIteratorPredicate); i.hasNext();) {
                String name = i.next();
                Object value = MethodInvoker.invoke(object, attributesSetPredicate, name);
                context.setVariable(name, value);
                if (CreatorsValueFactory.stop != 0) break;
            }
        } catch (Exception e) {
            throw new ExpressionContextFactory$CreationException(e);
        }
        return context;
    }

    /**
     * Shows both configured method names, each followed by a quote, and ends with a closing brace.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append(messages[1]).append(attributeIteratorMethodName).append('\'')
                .append(messages[0]).append(getAttributeValueMethodName).append('\'')
                .append('}').toString();
    }

    // Decodes the obfuscated string constants.
    private static String xorString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 3; break;
                case 1: key = 123; break;
                case 2: key = 9; break;
                case 3: key = 108; break;
                default: key = 84; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 84);
        }
        return chars;
    }
}
