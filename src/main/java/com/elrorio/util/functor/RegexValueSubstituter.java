package com.elrorio.util.functor;

import com.elrorio.util.Assert;

import java.util.regex.Pattern;

/**
 * Replaces every match of a regular expression with a replacement that may refer to the match's groups
 * ($1, $2, ...).
 */
public class RegexValueSubstituter extends UnaryFunction<String, String> {

    private final Pattern pattern;
    private final String replacement;

    public RegexValueSubstituter(String regex, String replacement) {
        Assert.notNull(replacement);
        this.pattern = Pattern.compile(regex);
        this.replacement = replacement;
    }

    @Override
    public String evaluate(String text) {
        return pattern.matcher(text).replaceAll(replacement);
    }

}
