/*
 * Builds a parameterised select. The text starts with strings[2], then the field list, then
 * strings[1] and the table. If present, strings[0] with the criterion's text and strings[4] with
 * the Order's text follow. createStatement prepares that text and lets the criterion bind from
 * index 1. The Order contributes text only and binds nothing. toString returns the same text, so
 * what is logged matches what is prepared.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Select
{

    private final String table;
    private final Field[] fields;
    private final Criterion criterion;
    private final Order order;
    /**
     * Index 2 opens the statement and 3 separates field names. 1 precedes the table, 0 the
     * criterion and 4 the order.
     */
    private static final String[] strings =
            {
                decodeString(toKeyChars("")),
                decodeString(toKeyChars("")),
                decodeString(toKeyChars(""))
                , decodeString(toKeyChars("")),
                decodeString(toKeyChars(""))
            };

    public Select(final String table, final Field[] fields, final Criterion criterion, final Order order)
    {
        Assert.isValidString(table);
        this.table = table;

        // An empty fields array is accepted and handled in appendFields. criterion and order may
        // be null, in which case they are left out of the text.
        Assert.notNull(fields);
        this.fields = fields;

        this.criterion = criterion;
        this.order = order;
    }

    public PreparedStatement createStatement(final Connection connection) throws Exception
    {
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
        final StringBuffer clause = new StringBuffer(Select.strings[2]);

        appendFields(clause);
        appendTable(clause);
        appendCriterion(clause);
        appendOrderBy(clause);

        return clause.toString();
    }

    private void addCriterion(final PreparedStatement statement) throws SQLException
    {
        if (criterion != null)
        {
            // Index 1 because the field list and table add no placeholders ahead of the
            // criterion's.
            criterion.addTo(statement, 1);
        }
    }

    private void appendFields(final StringBuffer clause)
    {
        final boolean breakLoops = Field.breakLoops;

        // With a non-empty list and the flag clear, the method returns right after the names. An
        // empty list or a set flag falls through to the trailing append.
        if (fields.length != 0)
        {
            for (int i = 0; i < fields.length; ++i)
            {
                if (i > 0)
                {
                    clause.append(strings[3]);
                }
                clause.append(fields[i].getName());

                // when set, only the first field is listed
                if (breakLoops)
                {
                    break;
                }
            }

            if (!breakLoops)
            {
                return;
            }
        }

        clause.append("");
    }

    private void appendTable(final StringBuffer clause)
    {
        clause.append(strings[1]).append(table);
    }

    private void appendCriterion(final StringBuffer clause)
    {
        if (criterion != null)
        {
            clause.append(Select.strings[0]).append(criterion);
        }
    }

    private void appendOrderBy(final StringBuffer clause)
    {
        if (order != null)
        {
            // The order is appended through its toString, which reads Field.breakLoops at that
            // moment.
            clause.append(strings[4]).append(order);
        }
    }

    // masks a single-character string before decoding
    private static char[] toKeyChars(final String string)
    {

        final char[] chars = string.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 'R';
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
                    chars[i] ^= 'Q';
                    break;
                }
                case 1:
                {
                    chars[i] ^= 'j';
                    break;
                }
                case 2:
                {
                    chars[i] ^= 'j';
                    break;
                }
                case 3:
                {
                    chars[i] ^= 28;
                    break;
                }
                default:
                {
                    chars[i] ^= 'R';
                }
            }
        }
        return new String(chars).intern();
    }

}
