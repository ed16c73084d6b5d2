/*
 * Base for a named SQL parameter: it holds the regular expression that marks the parameter in SQL
 * text, collects the 1-based placeholder positions where that text was matched, and binds its
 * value at each of those positions through the subclass hook doSetup. Positions pile up until
 * reset is called.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.util.Assert;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class StatementBuilder$Entry {
    protected final String regexp;
    /**
     * Boxed Integer positions in match order; a name that occurs twice in the SQL gets two
     * positions and is bound twice.
     */
    protected final List positions = new ArrayList();
    public static boolean breakAfterFirst;
    public StatementBuilder$Entry(String regexp) {
        Assert.isValidString(regexp);
        this.regexp = regexp;
    }
    public String getRegexp() {
        return regexp;
    }
    public void addPosition(int position) {
        positions.add(new Integer(position));
    }
    public void setupStatement(PreparedStatement preparedStatement) throws SQLException {
        boolean breakAfterFirst = StatementBuilder$Entry.breakAfterFirst;
        for(int i = 0, size = positions.size(); i < size; i++) {
            int position = ((Integer)positions.get(i)).intValue();
            doSetup(preparedStatement, position);
            if(breakAfterFirst)
                break;
        }
    }
    public void reset() {
        positions.clear();
    }
    protected abstract void doSetup(PreparedStatement prepareStatement, int position) throws SQLException;
}
