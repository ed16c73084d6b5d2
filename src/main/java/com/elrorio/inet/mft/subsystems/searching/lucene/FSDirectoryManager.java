/*
 * Maps index keys to folders on the local file system and opens Lucene FSDirectory instances over
 * them. getDirectory and deleteDirectory pass this object to key.accept and cast the result to
 * File. The visit overloads, one per key kind, build that path under
 * baseDirectory/domain/serviceDirectory, adding the groups or accounts folder and the group or
 * account name for those kinds. Failures inside a visit are wrapped as visitor exceptions, and
 * failures in the two public operations are wrapped as factory exceptions. The four folder names
 * are fixed at construction and shared by every call.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.mft.subsystems.searching.AccountKey;
import com.elrorio.inet.mft.subsystems.searching.AccountKey$Handler;
import com.elrorio.inet.mft.subsystems.searching.DomainKey;
import com.elrorio.inet.mft.subsystems.searching.DomainKey$Handler;
import com.elrorio.inet.mft.subsystems.searching.GroupKey;
import com.elrorio.inet.mft.subsystems.searching.GroupKey$Handler;
import com.elrorio.inet.mft.subsystems.searching.IndexKey;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable$VisitorException;

import java.io.File;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class FSDirectoryManager implements DirectoryManager, DomainKey$Handler, GroupKey$Handler, AccountKey$Handler
{
    private final String baseDirectory;
    private final String serviceDirectory;
    private final String groupsDirectory;
    private final String accountsDirectory;
    /**
     * Text pieces used only by toString, built once at class load by running each literal through
     * toChars and then decode.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    /**
     * The four folder names are only stored here; nothing checks that the folders exist, since
     * they are joined into paths only when a key is resolved.
     */
    public FSDirectoryManager(String baseDirectory, String serviceDirectory, String groupsDirectory, String accountsDirectory)
    {
        Assert.notNull(baseDirectory);
        this.baseDirectory = baseDirectory;

        Assert.notNull(serviceDirectory);
        this.serviceDirectory = serviceDirectory;

        Assert.notNull(groupsDirectory);
        this.groupsDirectory = groupsDirectory;

        Assert.notNull(accountsDirectory);
        this.accountsDirectory = accountsDirectory;
    }

    public Directory getDirectory(IndexKey key) throws DirectoryManager$FactoryException
    {
        try
        {
            // The cast relies on the visit overload reached through accept returning a File, e.g.
            // base /idx, domain d, service svc gives /idx/d/svc for a domain key.
            File directory = (File) key.accept(this);

            // The folder is created before it is opened, so a key that has never been used still
            // gets a location to open.
            FileTools.createDirectory(directory);
            return FSDirectory.getDirectory(directory);
        }
        catch (Exception e)
        {
            // Every failure, including a ClassCastException from the cast or a visitor exception,
            // reaches the caller as one factory exception with the original as cause.
            throw new DirectoryManager$FactoryException(e);
        }
    }

    public void deleteDirectory(IndexKey key) throws DirectoryManager$FactoryException
    {
        try
        {
            File directory = (File) key.accept(this);

            // A key whose folder was never created is skipped without error, so deleting the same
            // key twice does not fail.
            if (directory.exists())
            {
                FileTools.delete(directory, true);
            }
        }
        catch (Exception e)
        {
            throw new DirectoryManager$FactoryException(e);
        }
    }

    /**
     * A domain-level index lives directly in the service folder under the domain, one level above
     * the groups and accounts folders.
     */
    public Object visit(DomainKey key) throws Visitable$VisitorException
    {
        try
        {
            File domainDirectory = new File(baseDirectory, key.getDomain());
            return new File(domainDirectory, serviceDirectory);
        }
        catch (Exception e)
        {
            throw new Visitable$VisitorException(e);
        }
    }

    /**
     * Group indexes sit below the domain's service folder: base /idx, domain d, service svc,
     * groups folder g, group sales gives /idx/d/svc/g/sales.
     */
    public File visit(GroupKey key) throws Visitable$VisitorException
    {
        try
        {
            return getDirectory(key.getDomain(), groupsDirectory, key.getGroup());
        }
        catch (Exception e)
        {
            throw new Visitable$VisitorException(e);
        }
    }

    /**
     * Same layout as groups, with the accounts folder and the account name as the last two levels.
     */
    public File visit(AccountKey key) throws Visitable$VisitorException
    {
        try
        {
            return getDirectory(key.getDomain(), accountsDirectory, key.getAccount());
        }
        catch (Exception e)
        {
            throw new Visitable$VisitorException(e);
        }
    }

    @Override
    public String toString()
    {
        // Joins the STRINGS pieces, in the order 1, 0, 2, with the base, groups and accounts
        // folders, and closes with a brace.
        return STRINGS[1] + baseDirectory +
                STRINGS[0] + groupsDirectory + '\'' +
                STRINGS[2] + accountsDirectory + '\'' +
                '}';
    }

    /**
     * Builds base/domain/service/type/name purely in memory; no folder is created or checked here,
     * and a null name makes the File constructor throw NullPointerException.
     */
    public File getDirectory(String domain, String typeDirectory, String name) throws Exception
    {
        File domainDirectory = new File(baseDirectory, domain);
        File serviceRootDirectory = new File(domainDirectory, serviceDirectory);
        File typeRootDirectory = new File(serviceRootDirectory, typeDirectory);
        return new File(typeRootDirectory, name);
    }

    // First step of decoding the obfuscated string constants
    private static char[] toChars(String value)
    {
        // Only a one-character input is altered here, by XOR with a fixed value; empty and longer
        // inputs pass through unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decode(char[] chars)
    {
        // Each char is XORed in place with the key chosen by its index modulo 5, so indexes 0 and
        // 5 share a key.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }
}
