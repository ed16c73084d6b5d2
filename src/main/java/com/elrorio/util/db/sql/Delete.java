/*
 * Builds a parameterised delete statement for one table, with an optional criterion. createClause
 * joins strings[1], strings[0] and the table name, then adds strings[2] and the criterion's text
 * when a criterion exists. Both toString and createStatement use createClause, so the logged text
 * matches the prepared text. createStatement prepares that text on the given connection and lets
 * the criterion bind its parameters starting at index 1.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete
{

    private final String table;
    private final Criterion criterion;
    /**
     * Decoded once at class load. Each index has a fixed use: 0 precedes the table name, 1 opens
     * the clause and 2 precedes the criterion.
     */
    private static final String[] strings =
            {
                    decodeString(toKeyChars("")),
                    decodeString(toKeyChars(""))
                    , decodeString(toKeyChars(""))
            };

    /**
     * table must pass Assert.isValidString. criterion may be null, which leaves the statement
     * without a condition and binds nothing.
     */
    public Delete(final String table, final Criterion criterion)
    {
        Assert.isValidString(table);

        this.table = table;
        this.criterion = criterion;
    }

    public PreparedStatement createStatement(final Connection connection) throws Exception
    {
        // The statement is prepared before binding because parameter indexes refer to its text.
        // The caller owns the returned statement and must close it.
        final PreparedStatement statement = connection.prepareStatement(createClause());

        addCriterion(statement);

        return statement;
    }

    @Override
    public String toString()
    {
        return createClause();
    }

    private String createClause()
    {
        final StringBuffer clause = new StringBuffer(Delete.strings[1]);

        appendTable(clause);
        appendCriterion(clause);

        return clause.toString();
    }

    private void addCriterion(final PreparedStatement statement) throws SQLException
    {
        if (criterion != null)
        {
            // Starts at 1 because no other placeholders come ahead of the criterion's in this
            // statement.
            criterion.addTo(statement, 1);
        }
    }

    private void appendTable(final StringBuffer clause)
    {
        clause.append(Delete.strings[0]).append(table);
    }

    private void appendCriterion(final StringBuffer clause)
    {
        if (criterion != null)
        {
            clause.append(Delete.strings[2]).append(criterion);
        }
    }

    // masks a single-character string before decoding
    private static char[] toKeyChars(final String string)
    {
        final char[] chars = string.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 0x1d;
        }

        return chars;
    }

    // decodes an XOR-masked string constant
    private static String decodeString(final char[] chars)
    {
        final int n = chars.length;

        // The key cycles every five characters, so i % 5 selects which of the five values is
        // applied. The array is changed in place.
        for (int i = 0; i < n; ++i)
        {
            switch (i % 5)
            {
                case 0:
                {
                    chars[i] ^= 19;
                    break;
                }
                case 1:
                {
                    chars[i] ^= 'r';
                    break;
                }
                case 2:
                {
                    chars[i] ^= 'l';
                    break;
                }
                case 3:
                {
                    chars[i] ^= 'S';
                    break;
                }
                default:
                {
                    chars[i] ^= 29;
                }
            }
        }
        return new String(chars).intern();
    }

}
