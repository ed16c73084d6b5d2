/*
 * Turns SQL text that names its parameters into JDBC '?' placeholders and binds them. Entries are
 * kept by their regexp string. Each create call clears every entry's positions, joins all regexps
 * into one alternation, walks its matches to give each matched entry a 1-based position, replaces
 * every match with '?', prepares the statement and then has each entry bind its value. Positions
 * live in the shared entries, so one prepare-and-bind sequence must finish before another starts
 * on the same builder.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatementBuilder
{

    public StatementBuilder()
    {
        entries = new HashMap();
    }

    public StatementBuilder(StatementBuilder$Entry initialEntries[])
    {
        this();
        boolean breakAfterFirst = StatementBuilder$Entry.breakAfterFirst;
        for(int i = 0; i < initialEntries.length; i++)
        {
            addEntry(initialEntries[i]);
            if(breakAfterFirst)
                break;
        }

    }

    public void addEntry(StatementBuilder$Entry entry)
    {
        // A later entry with the same regexp string replaces the earlier one.
        entries.put(entry.getRegexp(), entry);
    }

    public void removeEntry(StatementBuilder$Entry entry)
    {
        entries.remove(entry.getRegexp());
    }

    public PreparedStatement createPreparedStatement(String initialSql, Connection connection)
        throws SQLException
    {
        PreparedStatement statement = connection.prepareStatement(prepareData(initialSql));
        setupStatement(statement);
        return statement;
    }

    public CallableStatement createCallableStatement(String initialSql, Connection connection)
        throws SQLException
    {
        CallableStatement statement = connection.prepareCall(prepareData(initialSql));
        setupStatement(statement);
        return statement;
    }

    /**
     * Example: with entries ':u' and ':p', the text 'where u=:u and p=:p' becomes 'where u=? and
     * p=?', and the entries get positions 1 and 2. Positions follow the order of matches in the
     * text, not the map's iteration order.
     */
    private String prepareData(String initialSql)
    {
        resetEntries();
        String regexp = createUnitedRegexp();
        fillEntries(regexp, initialSql);
        return initialSql.replaceAll(regexp, "?");
    }

    private void resetEntries()
    {
        boolean breakAfterFirst = StatementBuilder$Entry.breakAfterFirst;
        for(Iterator it = entries.values().iterator(); it.hasNext(); )
        {
            StatementBuilder$Entry entry = (StatementBuilder$Entry)it.next();
            entry.reset();
            if(breakAfterFirst)
                break;
        }

    }

    /**
     * Builds '(' + the regexps joined by '|' + ')', so the whole match is group 1 in fillEntries.
     * With no entries the result is '()', which matches the empty string.
     */
    private String createUnitedRegexp()
    {
        boolean breakAfterFirst = StatementBuilder$Entry.breakAfterFirst;
        int c = 0;
        Iterator it = entries.values().iterator();
        StringBuffer regexp = new StringBuffer("(");
        for(; it.hasNext(); )
        {
            StatementBuilder$Entry entry = (StatementBuilder$Entry)it.next();
            if(c++ > 0)
                regexp.append("|");
            regexp.append(entry.getRegexp());
            if(breakAfterFirst)
                break;
        }

        regexp.append(")");
        return regexp.toString();
    }

    private void fillEntries(String unitedRegexp, String initialSql)
    {
        boolean breakAfterFirst = StatementBuilder$Entry.breakAfterFirst;
        Pattern pat = Pattern.compile(unitedRegexp);
        Matcher mat = pat.matcher(initialSql);
        String keyword = null;
        for(int position = 0; mat.find(); )
        {
            keyword = mat.group(1);
            position++;
            // The matched text itself is the map key, so an entry receives the position only when
            // the match equals its regexp string exactly. The counter still advances for every
            // match, which keeps it in step with the '?' that replaceAll puts at each match.
            StatementBuilder$Entry entry = (StatementBuilder$Entry)entries.get(keyword);
            if(entry != null)
                entry.addPosition(position);
            if(breakAfterFirst)
                break;
        }

    }

    private void setupStatement(PreparedStatement preparedStatement)
        throws SQLException
    {
        boolean breakAfterFirst = StatementBuilder$Entry.breakAfterFirst;
        for(Iterator it = entries.values().iterator(); it.hasNext(); )
        {
            StatementBuilder$Entry entry = (StatementBuilder$Entry)it.next();
            entry.setupStatement(preparedStatement);
            if(breakAfterFirst)
                break;
        }

    }

    private final Map entries;
}
