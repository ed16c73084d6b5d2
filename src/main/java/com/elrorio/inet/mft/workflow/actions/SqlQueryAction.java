/*
 * Runs one SQL statement through JDBC as a single transaction. execute opens a connection from
 * jdbcUrl, userName and password with auto-commit off, runs query through executeUpdate, commits,
 * and reports the affected row count in resultMessage. An SQLException rolls the work back and is
 * rethrown, and the connection is closed in every case once it is open. Each of the four setters
 * passes its value through Assert.isValidString before storing it.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlQueryAction extends AbstractAction {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true),
            new PropertyDescriptor(unscramble(scramble("")), true, new PasswordField()),
            new PropertyDescriptor(unscramble(scramble("")), true, new MemoField()), LOG_ACTION_DESCRIPTOR
                };
    /**
     * Assigned in the static block, together with the three message pieces in strings.
     */
    private static final String DESCRIPTION;


    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String jdbcUrl;
    private String userName;
    /**
     * Held as given and passed straight to DriverManager.getConnection.
     */
    private String password;
    private String query;


    //~ Methods --------------------------------------------------------------------------------------------------------

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        Assert.isValidString(jdbcUrl);
        this.jdbcUrl = jdbcUrl;
    }

    public String getUsername() {
        return userName;
    }

    public void setUsername(String userName) {
        Assert.isValidString(userName);
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        Assert.isValidString(query);
        this.query = query;
    }

    @Override
    protected void execute() throws Exception {
        // If the connection cannot be opened, the exception leaves before the try block, so there
        // is nothing to roll back or close.
        Connection connection = DriverManager.getConnection(jdbcUrl, userName, password);
        // With auto-commit off, the update becomes permanent only at the commit call, which is
        // what makes the rollback below possible.
        connection.setAutoCommit(false);
        try {
            Statement statement = connection.createStatement();
            // executeUpdate returns the number of affected rows, or 0 for statements that return
            // nothing, such as DDL.
            int i = statement.executeUpdate(query);
            connection.commit();
            // The piece is chosen by count: 0 or 1 take strings[1], and 2 or more take strings[2].
            // For 3 rows the message is "3" + strings[2] + strings[0].
            resultMessage = i + (i > 1 ? strings[2] : strings[1]) + strings[0];
        } catch (SQLException ex) {
            connection.rollback();
            throw ex;
        } finally {
            // Runs after the commit, and also after the rollback and rethrow.
            connection.close();
        }
    }

    static {
        String[] decoded = new String[3];

        DESCRIPTION = unscramble(scramble(""));

        decoded[0] = unscramble(scramble(""));

        decoded[1] = unscramble(scramble(""));

        decoded[2] = unscramble(scramble(""));

        strings = decoded;
    }
    private static final String[] strings;

    /**
     * XORs the character with 39 only for a one-character string; other lengths pass through
     * unchanged.
     */
    private static char[] scramble(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 39);
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unscramble(char[] chars) {
        // XORs each character in place with one of five keys chosen by its index modulo 5, then
        // interns the result.
        for (int i = 0, n = chars.length; n > i; i++)
            chars[i] = (char)(chars[i] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 39 : 70 : 101 : 121 : 126));

        return (new String(chars)).intern();
    }

}
