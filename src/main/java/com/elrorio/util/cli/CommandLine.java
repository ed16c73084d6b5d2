package com.elrorio.util.cli;

import com.elrorio.util.Assert;
import com.elrorio.util.ListIterator;
import com.elrorio.util.event.AbstractEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A command line utility.
 */
public class CommandLine {

    private String[] arguments;
    private final Map options;

    public static boolean tracing;

    /**
     * Creates a new {@link CommandLine} instance.
     *
     * @param options an array of options
     */
    public CommandLine(Option[] options) {
        Assert.notNull(options);
        this.options = new HashMap();
        for (int i = 0; i < options.length; i++) {
            this.options.put(options[i], null);
        }
    }

    /**
     * Creates a new {@link CommandLine} instance.
     *
     * @param options a list of options
     */
    public CommandLine(List options) {
        this(
                (Option[]) options.toArray(
                        new Option[options.size()]
                )
        );
    }

    /**
     * Gets the arguments.
     *
     * @return the arguments
     */
    public String[] getArguments() {
        return (String[]) arguments.clone();
    }

    /**
     * Sets the arguments.
     *
     * @param arguments the arguments to set
     */
    public void setArguments(String[] arguments) {
        Assert.notNull(arguments);
        parseArguments(arguments);
        this.arguments = (String[]) arguments.clone();
    }

    /**
     * Gets the options.
     *
     * @return the options
     */
    public Option[] getOptions() {
        Collection keys = options.keySet();
        return (Option[]) keys.toArray(new Option[keys.size()]);
    }

    /**
     * Gets the value parsed for the specified option
     *
     * @param option the option to check
     * @return the value under the option specified
     */
    public String getOptionValue(Option option) {
        return (String) options.get(option);
    }

    /**
     * Checks whether option is set.
     *
     * @param name the option to check
     * @return whether the option is set
     */
    public boolean isSet(Option name) {
        return getOptionValue(name) != null;
    }

    /*
     * @see java.lang.Object#toString()
     */
    public String toString() {
        boolean strictMode = AbstractOption.strictMode;
        StringBuffer buffer = new StringBuffer();
        Option[] keys = getOptions();
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                buffer.append(" ");
            }
            buffer.append(keys[i]);
            if (strictMode) {
                break;
            }
        }
        String value = buffer.toString();
        if (AbstractEvent.dispatchDepth != 0) {
            AbstractOption.strictMode = !strictMode;
        }
        return value;
    }

    private void parseArguments(String[] arguments) {
        boolean strictMode = AbstractOption.strictMode;
        ListIterator iterator = getArgumentsIterator(arguments);
        for (Iterator iter = options.keySet().iterator(); iter.hasNext(); ) {
            Option option = (Option) iter.next();
            options.put(option, option.parse(iterator));
            if (strictMode) {
                break;
            }
        }
    }

    private ListIterator getArgumentsIterator(String[] arguments) {
        boolean strictMode = AbstractOption.strictMode;
        List list = new ArrayList();
        for (int i = 0; i < arguments.length; i++) {
            list.add(new Argument(arguments[i]));
            if (strictMode) {
                break;
            }
        }
        return new ListIterator(list);
    }
}
