/*
 * Builds a parameterised update for one table from parallel field and value arrays plus an
 * optional criterion. createClause writes strings[0] and the table, then strings[5], then one name
 * followed by strings[4] per field, separated by strings[3]. If a criterion exists, strings[1] and
 * its text follow. createStatement binds the values first and passes the next free index to the
 * criterion, so the criterion's placeholders must follow the value placeholders in the text. Loops
 * read the shared Field.breakLoops, and construction can raise the shared AbstractEvent.counter
 * that Insert's constructor checks.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Update
{

    private final String table;
    private final Field[] fields;
    private final Object[] values;
    private final Criterion criterion;
    /**
     * Index 2 is the message for all three constructor checks.
     */
    private static final String[] strings =
            {
                    decodeString(Update.toKeyChars("")),
                    decodeString(Update.toKeyChars("")),
                    decodeString(Update.toKeyChars("")),
                    decodeString(Update.toKeyChars("")),
                    decodeString(Update.toKeyChars("")),
                    decodeString(Update.toKeyChars(""))
            };

    public Update(final String table, final Field[] fields, final Object[] values, final Criterion criterion)
    {
        final boolean breakLoops = Field.breakLoops;

        Assert.isValidString(table);

        this.table = table;

        Assert.greater(fields.length, 0L, strings[2]);
        this.fields = fields;

        Assert.greater(values.length, 0L, strings[2]);
        this.values = values;

        // fields[i] names and types values[i], so the lengths must match. The criterion is not
        // checked and may be null.
        Assert.areEqual(this.fields.length, this.values.length, strings[2]);

        this.criterion = criterion;

        // counts constructions made while the shared loop flag is set
        if (breakLoops)
        {
            // Increments the static counter that Insert's constructor tests for a non-zero value.
            int counter = AbstractEvent.counter;
            counter++;
            AbstractEvent.counter = counter;
        }
    }

    public PreparedStatement createStatement(final Connection connection) throws Exception
    {
        final PreparedStatement statement = connection.prepareStatement(createClause());

        // addValues runs first and returns the starting index for the criterion. For two bound
        // values it returns 3, so the criterion starts at placeholder 3.
        addCriterion(statement, addValues(statement));

        return statement;
    }

    @Override
    public String toString()
    {
        return createClause();
    }

    private String createClause()
    {
        final StringBuffer clause = new StringBuffer(Update.strings[0]);

        appendTable(clause);
        appendValues(clause);
        appendCriterion(clause);

        return clause.toString();
    }

    // returns the next free parameter index
    private int addValues(final PreparedStatement statement) throws SQLException
    {
        final boolean breakLoops = Field.breakLoops;

        // i counts the bound values, so i + 1 is the next placeholder. With two values and the
        // flag clear, i ends at 2 and 3 is returned. With the flag set, i ends at 1 and 2 is
        // returned.
        int i = 0;
        while (i < values.length)
        {
            statement.setObject(i + 1, values[i], fields[i].getType());
            i++;

            // when set, only the first value is bound
            if (breakLoops)
            {
                break;
            }
        }

        return i + 1;
    }

    private void addCriterion(final PreparedStatement statement, final int col) throws SQLException
    {
        if (criterion != null)
        {
            criterion.addTo(statement, col);
        }
    }

    private void appendTable(final StringBuffer clause)
    {
        // No prefix is added here because strings[0] already precedes the table in createClause.
        clause.append(table);
    }

    private void appendValues(final StringBuffer clause)
    {
        final boolean breakLoops = Field.breakLoops;

        clause.append(strings[5]);

        // Bounded by fields.length, which the constructor made equal to values.length, so each
        // name pairs with the value bound at the same index.
        for (int i = 0; i < fields.length; ++i)
        {
            if (i > 0)
            {
                clause.append(strings[3]);
            }
            clause.append(fields[i].getName()).append(strings[4]);

            if (breakLoops)
            {
                break;
            }
        }
    }

    private void appendCriterion(final StringBuffer clause)
    {
        if (criterion != null)
        {
            clause.append(strings[1]).append(criterion);
        }
    }

    // masks a single-character string before decoding
    private static char[] toKeyChars(String string)
    {
        final char[] chars = string.toCharArray();

        if (chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 's');
        }

        return chars;
    }

    // decodes an XOR-masked string constant
    private static String decodeString(char[] chars)
    {
        final int n = chars.length;

        for (int i = 0; i < n; ++i)
        {
            switch (i % 5)
            {
                case 0:
                {
                    chars[i] = (char)(chars[i] ^ 'u');
                    break;
                }
                case 1:
                {
                    chars[i] = (char)(chars[i] ^ '4');
                    break;
                }
                case 2:
                {
                    chars[i] = (char)(chars[i] ^ '\b');
                    break;
                }
                case 3:
                {
                    chars[i] = (char)(chars[i] ^ '\034');
                    break;
                }
                default:
                {
                    chars[i] = (char)(chars[i] ^ 's');
                }
            }
        }
        return new String(chars).intern();
    }

}
