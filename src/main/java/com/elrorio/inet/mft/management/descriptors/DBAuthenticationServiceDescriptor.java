/*
 * Describes database-backed authentication: connection URL, credentials, SQL text, account
 * template name, an optional Hasher class name and a statement type. QUERY_STATEMENT and
 * STORED_PROCEDURE_STATEMENT are decoded at class load and offered as public constants. The
 * seven-argument and copy constructors route every field through its setter, so the checks apply
 * there. The no-argument constructor leaves every field null, and the getters then return "" for
 * url, username, password, sql and hasherClassName.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public class DBAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    /**
     * Assigned in the static block below, after displayName's initializer has already run in text
     * order.
     */
    public static final String QUERY_STATEMENT;
    public static final String STORED_PROCEDURE_STATEMENT;
    private String url;
    private String username;
    private String password;
    private String sql;
    private String accountTemplate;
    private String hasherClassName;
    /**
     * Stored as free text. setStatementType does not compare it with QUERY_STATEMENT or
     * STORED_PROCEDURE_STATEMENT.
     */
    private String statementType;
    private static final String displayName = decode(prepare(""));

    static {
        QUERY_STATEMENT = decode(prepare(""));
        STORED_PROCEDURE_STATEMENT = decode(prepare(""));
    }

    public DBAuthenticationServiceDescriptor(String url, String username, String password, String sql, String accountTemplate, String hasherClassName, String statementType) {
        this.setUrl(url);
        this.setUsername(username);
        this.setPassword(password);
        this.setSql(sql);
        this.setAccountTemplate(accountTemplate);
        this.setHasherClassName(hasherClassName);
        this.setStatementType(statementType);
    }

    public DBAuthenticationServiceDescriptor() {
    }

    public DBAuthenticationServiceDescriptor(DBAuthenticationServiceDescriptor descriptor) {
        // Copies the source's raw fields and passes them back through the setters. The copy
        // therefore meets the same checks as the seven-argument constructor, and it shares the
        // same String references.
        this(descriptor.url, descriptor.username, descriptor.password, descriptor.sql, descriptor.accountTemplate, descriptor.hasherClassName, descriptor.statementType);
    }

    public String getUrl() {
        return this.url != null ? this.url : "";
    }

    public void setUrl(String url) {
        // The URL must pass Assert.isValidString. Username, password and sql need only
        // Assert.notNull, so an empty string is allowed for them.
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return this.username != null ? this.username : "";
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return this.password != null ? this.password : "";
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getSql() {
        return this.sql != null ? this.sql : "";
    }

    public void setSql(String sql) {
        Assert.notNull(sql);
        this.sql = sql;
    }

    public String getAccountTemplate() {
        // Unlike most getters here, this has no "" fallback, so it may return null.
        return this.accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        return this.hasherClassName != null ? this.hasherClassName : "";
    }

    public void setHasherClassName(String hasherClassName) {
        // No check, so null or empty is allowed. getHasher treats either case as meaning there is
        // no hasher.
        this.hasherClassName = hasherClassName;
    }

    public Hasher getHasher() throws Exception {
        // Returns null when the name fails StringTools.isValidString. Otherwise it loads the class
        // and creates a new instance through its no-argument constructor on every call. The cast
        // fails with ClassCastException if the class is not a Hasher.
        return (Hasher) (StringTools.isValidString(this.hasherClassName) ? Class.forName(this.hasherClassName).newInstance() : null);
    }

    public String getStatementType() {
        // May return null, because neither constructor path nor the setter supplies a fallback.
        return this.statementType;
    }

    public void setStatementType(String statementType) {
        this.statementType = statementType;
    }

    @Override
    public String toString() {
        return displayName;
    }

    public void setAccountsDirectory(String accountsDirectory) {
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x2a before decode. Other lengths pass through.
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    // Reverses the XOR masking of an encoded constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by index mod 5: 10, 21, 117, 13, then 42.
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
