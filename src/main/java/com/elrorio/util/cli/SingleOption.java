package com.elrorio.util.cli;

/**
 * An option that is one argument, its name.
 */
public class SingleOption extends AbstractOption {

    public SingleOption(String name, boolean required, int position) {
        super(name, required, position);
    }

}
