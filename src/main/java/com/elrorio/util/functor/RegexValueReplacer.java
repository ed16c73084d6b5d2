package com.elrorio.util.functor;

import com.elrorio.util.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces every match of a regular expression with a fixed value.
 */
public class RegexValueReplacer extends UnaryFunction<String, String> {

    private final Pattern pattern;
    private final String value;

    public RegexValueReplacer(String regex, String value) {
        Assert.notNull(value);
        this.pattern = Pattern.compile(regex);
        this.value = Matcher.quoteReplacement(value);
    }

    @Override
    public String evaluate(String text) {
        return pattern.matcher(text).replaceAll(value);
    }

}
