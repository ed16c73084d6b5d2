package com.elrorio.inet;

/** Extends the <code>TaskSequence</code> class to run items in turn until one completes without error. */
public class CommandSequence extends TaskSequence {

    /** Create a new instance of this class. */
    public CommandSequence() {
        super();
    }

    /** Copy constructor. */
    public CommandSequence(CommandSequence commandSequence) {
        super(commandSequence);
    }

    public Object clone() {
        return new CommandSequence(this);
    }

    protected void execute() throws Exception {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                error = null;
                pause();
            }
            runItem((TransferJob) items.get(i));
            if (error == null) break;
        }
    }
}
