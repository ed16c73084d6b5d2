package com.elrorio.util.functor;

import com.elrorio.util.Assert;

import java.util.Map;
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

    /**
     * @param replacements the values by the regular expressions they replace
     * @return a function that makes all the replacements, in the map's order
     */
    public static UnaryFunction<String, String> make(Map<String, String> replacements) {
        UnaryFunction<String, String> function = new UnaryFunction<String, String>() {
            @Override
            public String evaluate(String text) {
                return text;
            }
        };
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            function = function.then(new RegexValueReplacer(entry.getKey(), entry.getValue()));
        }
        return function;
    }

    @Override
    public String evaluate(String text) {
        return pattern.matcher(text).replaceAll(value);
    }

}
