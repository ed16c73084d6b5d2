/*
 * Merges the contexts that several factories build for one object into a single new context,
 * following the collection's iteration order. A CreationException from any member propagates at
 * once, so no partial context is returned. The loop also ends early when the static stop flag is
 * nonzero.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;

public class ExpressionContextFactory$CompoundFactory implements ExpressionContextFactory {

    private final Collection<ExpressionContextFactory> factories;

    private static final String prefix;
    static {
        prefix = xorString(xorChars(""));
    }

    public ExpressionContextFactory$CompoundFactory(Collection<ExpressionContextFactory> factories) {
        Assert.notNull(factories);
        // The collection is kept as given; the varargs constructor wraps its array with
        // CollectionTools.list.
        this.factories = factories;
    }

    public ExpressionContextFactory$CompoundFactory(ExpressionContextFactory... factories) {
        this(CollectionTools.list(factories));
    }

    public ExpressionContext create(Object object) throws ExpressionContextFactory$CreationException {
        ExpressionContext context = new ExpressionContext();
        for (ExpressionContextFactory factory : factories) {
            context.add(factory.create(object));
            if (CreatorsValueFactory.stop != 0) break;
        }
        return context;
    }

    @Override
    public String toString() {
        // Lists the member factories through the collection's own toString and ends with a closing
        // brace.
        return prefix + factories + '}';
    }

    // Decodes the obfuscated string constants.
    private static String xorString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 79; break;
                case 1: key = 1; break;
                case 2: key = 26; break;
                case 3: key = 30; break;
                default: key = 19; break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 19);
        }
        return chars;
    }
}
