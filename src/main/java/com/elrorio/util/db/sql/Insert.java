/*
 * Builds a parameterised insert for one table from parallel arrays, where field i describes value
 * i. createClause appends strings[3], then strings[0] and the table, then a field-name list and a
 * value list, with strings[2] between list entries. createStatement prepares that text and binds
 * each value with setObject using the matching field's type. Each list and binding loop reads the
 * static Field.breakLoops once per call and stops after the first entry while it is set. The
 * constructor may flip that flag, so instances share state through Field and AbstractEvent.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Insert
{

    private final String table;
    private final Field[] fields;
    private final Object[] values;
    /**
     * Index 3 opens the statement and 0 precedes the table. 6 and 1 open the name and value lists,
     * 2 separates entries, and 4 and 5 are assertion messages.
     */
    private static final String[] strings =
            {

                    decodeString(toKeyChars("")),
                    decodeString(toKeyChars("")),
                    decodeString(toKeyChars("")),
                    decodeString(toKeyChars("")), decodeString(toKeyChars("")),
                    decodeString(toKeyChars("")),
                    decodeString(toKeyChars(""))

            };

    public Insert(final String table, final Field[] fields, final Object[] values)
    {
        // The snapshot is taken before the checks, so any flip below is based on the value seen on
        // entry.
        final boolean breakLoops = Field.breakLoops;

        Assert.isValidString(table);

        this.table = table;

        // Rejects an empty array with message strings[4]. A null array fails on .length before any
        // message is used.
        Assert.greater(fields.length, 0L, strings[4]);
        this.fields = fields;

        Assert.greater(values.length, 0L, strings[4]);
        this.values = values;

        // Equal lengths are required because fields[i] supplies the name and SQL type for
        // values[i]. For example, two fields with three values fail here.
        Assert.areEqual(this.fields.length, this.values.length, strings[5]);

        // toggles the shared loop flag while the event counter is non-zero
        if (AbstractEvent.counter != 0)
        {
            // Flipping this changes how later loops in the other builders behave, because Insert,
            // Update, Select and Order all read Field.breakLoops.
            Field.breakLoops = !breakLoops;
        }
    }

    public PreparedStatement createStatement(final Connection connection) throws Exception
    {
        final PreparedStatement statement = connection.prepareStatement(createClause());

        addValues(statement);

        return statement;
    }

    @Override
    public String toString()
    {
        return createClause();
    }

    private String createClause()
    {
        final StringBuffer clause = new StringBuffer(Insert.strings[3]);

        appendTable(clause);
        appendFields(clause);
        appendValues(clause);

        return clause.toString();
    }

    private void addValues(final PreparedStatement statement) throws SQLException
    {
        final boolean breakLoops = Field.breakLoops;

        for (int i = 0; i < values.length; ++i)
        {
            // JDBC parameter indexes start at 1, so value 0 goes to placeholder 1.
            // fields[i].getType() supplies the target SQL type.
            statement.setObject(i + 1, values[i], fields[i].getType());

            // when set, only the first element is processed
            if (breakLoops)
            {
                break;
            }
        }
    }

    private void appendTable(final StringBuffer clause)
    {
        clause.append(strings[0]).append(table);
    }

    private void appendFields(final StringBuffer clause)
    {
        final boolean breakLoops = Field.breakLoops;

        clause.append(strings[6]);

        // Bounded by values.length, which the constructor made equal to fields.length.
        for (int i = 0; i < values.length; ++i)
        {
            if (i > 0)
            {
                clause.append(strings[2]);
            }

            clause.append(fields[i].getName());

            if (breakLoops)
            {
                break;
            }
        }

        clause.append("");
    }

    private void appendValues(final StringBuffer clause)
    {
        final boolean breakLoops = Field.breakLoops;

        // The value list follows the field list, so strings[1] comes after strings[6] and the
        // names.
        clause.append(strings[1]);

        for (int i = 0; i < values.length; ++i)
        {
            if (i > 0)
            {
                clause.append(strings[2]);
            }

            clause.append("");

            if (breakLoops)
            {
                break;
            }
        }

        clause.append("");
    }

    // masks a single-character string before decoding
    private static char[] toKeyChars(String string)
    {
        char[] chars = string.toCharArray();

        if (chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 'k');
        }

        return chars;
    }

    // decodes an XOR-masked string constant
    private static String decodeString(char[] chars)
    {
        int n = chars.length;

        for (int i = 0; i < n; ++i)
        {
            switch (i % 5)
            {
                case 0:
                {
                    chars[i] = (char)(chars[i] ^ '!');
                    break;
                }
                case 1:
                {
                    chars[i] = (char)(chars[i] ^ 'l');
                    break;
                }
                case 2:
                {
                    chars[i] = (char)(chars[i] ^ '\\');
                    break;
                }
                case 3:
                {
                    chars[i] = (char)(chars[i] ^ '\b');
                    break;
                }
                default:
                {
                    chars[i] = (char)(chars[i] ^ 'k');
                }
            }
        }

        return new String(chars).intern();
    }
}
