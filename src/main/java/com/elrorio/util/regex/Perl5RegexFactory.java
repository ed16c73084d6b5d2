package com.elrorio.util.regex;

import com.elrorio.util.Assert;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Compiles Perl 5 regular expressions (Jakarta ORO).
 */
public class Perl5RegexFactory implements RegexFactory {

    private int options = Perl5Compiler.DEFAULT_MASK;

    /**
     * Makes the expressions compiled from now on ignore case.
     *
     * @return this factory
     */
    public Perl5RegexFactory setCaseInsensetiveCompilation() {
        options |= Perl5Compiler.CASE_INSENSITIVE_MASK;
        return this;
    }

    public Regex create(String expression) throws CreationException {
        Assert.notNull(expression);
        try {
            final Pattern pattern = new Perl5Compiler().compile(expression, options | Perl5Compiler.READ_ONLY_MASK);
            return new Regex() {
                public boolean matches(String s) {
                    return new Perl5Matcher().matches(s, pattern);
                }
            };
        } catch (MalformedPatternException e) {
            throw new CreationException(e.getMessage(), e);
        }
    }

}
