/*
 * Task sequence that runs its items in list order and pauses between consecutive items.
 */
package com.elrorio.inet;

public class CompoundCommand extends TaskSequence {
    
    public CompoundCommand() {
    }
    public CompoundCommand(CompoundCommand command) {
        super(command);
    }    
    @Override
    public Object clone() {
        return new CompoundCommand(this);
    }
    @Override
    protected void execute() throws Exception {
        int m = items.size();
        // Every item is cast to TransferJob. The pause comes before every item except the first,
        // so n items get n-1 pauses.
        for (int i = 0; i < m; ++i) {
            if (i > 0) {
                pause();
            }
            runItem((TransferJob)items.get(i));
        }
    }
}
