/*
 * Command-line entry point that deletes an account from a domain and, on request, the accounts it
 * owns, recursively. main parses the arguments into the static CMD, then createCommand reads the
 * domain and user values plus two flags into an instance whose execute leads into process. process
 * checks accountExists, calls deleteAccount, and treats a missing account as an error unless the
 * force flag is set. deleteAccount lists owned accounts through getOwnedAccounts after each delete
 * and recurses into each owned login. Success exits with status 0; help, argument errors and other
 * failures end with status 1.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DeleteUserCommand extends AbstractCommand
{
  private static final PairOption DOMAIN_OPTION = 
    new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption USER_OPTION = new PairOption(
    decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption OWNED_ACCOUNTS_OPTION = new SingleOption(
    decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption FORCE_EXIT_SUCCESS_OPTION = 
    new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPTION = new SingleOption(
    decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final CommandLine CMD = new CommandLine(new Option[]{
    DOMAIN_OPTION, USER_OPTION, OWNED_ACCOUNTS_OPTION, FORCE_EXIT_SUCCESS_OPTION, HELP_OPTION});

  private final String domain;

  private final String account;

  /**
   * Read on every recursive deleteAccount call, so it applies to the whole ownership tree, not
   * just the named account.
   */
  private boolean deleteOwnedAccounts;

  /**
   * When true, a missing account raises no exception, so main reaches exit(0).
   */
  private boolean forceExitSuccess;

  private static final String[] encodedStrings = new String[] {
    /*0*/ decodeString(toXorChars("")),
    /*1*/ decodeString(toXorChars("")),
    /*2*/ decodeString(toXorChars("")),
    /*3*/ decodeString(toXorChars("")),
    /*4*/ decodeString(toXorChars("")),
    /*5*/ decodeString(toXorChars("")),
    /*6*/ decodeString(toXorChars("")),
    /*7*/ decodeString(toXorChars("")),
    /*8*/ decodeString(toXorChars("")),
    /*9*/ decodeString(toXorChars("")),
    /*10*/ decodeString(toXorChars("")),
    /*11*/ decodeString(toXorChars("")),
    /*12*/ decodeString(toXorChars("")),
    /*13*/ decodeString(toXorChars("")),
    /*14*/ decodeString(toXorChars("")),
    /*15*/ decodeString(toXorChars("")),
  };

  public static void main(String[] args)
  {
    try
    {
      CMD.setArguments(args);
      // Usage goes out first; with guardFlag zero nothing is executed and control falls to exit(1)
      // below.
      if (CMD.isSet(HELP_OPTION))
      {
        printUsage();
        if (AbstractCommand.guardFlag != 0)
        {
          AbstractCommand cmd = createCommand();
          cmd.execute();
          System.exit(0);
        }
      }
      else
      {
        AbstractCommand cmd = createCommand();
        cmd.execute();
        // Exiting here keeps the success path from reaching the final exit(1).
        System.exit(0);
      }
    }
    catch (IllegalArgumentException iae)
    {
      // An IllegalArgumentException from anywhere in the try block gets usage text instead of a
      // message.
      printUsage();
    }
    catch (Exception e)
    {
      System.out.println(encodedStrings[15] + e.getMessage());
    }
    // Reached after help without execution and after either catch, so all of them end with status
    // 1.
    System.exit(1);
  }

  private static void printUsage()
  {
    System.out.println(encodedStrings[11]);
    System.out.println();
    System.out.println(encodedStrings[10]);
    System.out.println();
    System.out.println(encodedStrings[8]);
    System.out.println(encodedStrings[7]);
    System.out.println(encodedStrings[12]);
    System.out.println(encodedStrings[6]);
    System.out.println(encodedStrings[9]);
  }

  private static AbstractCommand createCommand() throws Exception
  {
    String domain = getStringValue(CMD, DOMAIN_OPTION, encodedStrings[13]);
    String account = getStringValue(CMD, USER_OPTION, encodedStrings[14]);
    boolean ownedAccounts = CMD.isSet(OWNED_ACCOUNTS_OPTION);
    boolean forceExitSuccess = CMD.isSet(FORCE_EXIT_SUCCESS_OPTION);
    AbstractCommand cmd = new DeleteUserCommand(getConfigFile(), domain, account, 
      ownedAccounts, forceExitSuccess);
    return cmd;
  }

  public DeleteUserCommand(String configFile, String domain, String account, boolean deleteOwnedAccounts,
      boolean forceExitSuccess) throws ManagerException
  {
    super(configFile);
    this.domain = domain;
    this.account = account;
    this.deleteOwnedAccounts = deleteOwnedAccounts;
    this.forceExitSuccess = forceExitSuccess;
  }

  @Override
  protected void process() throws Exception
  {
    // Printed before the lookup, so it appears even for a missing account.
    System.out.println(encodedStrings[0]);
    if (accountExists(account))
    {
      deleteAccount(account);
      // With guardFlag zero a successful delete returns here; otherwise it falls through to the
      // check below.
      if (AbstractCommand.guardFlag == 0)
      {
        return;
      }
    }
    // Reached when the account was not found, or after deletion with guardFlag non-zero; without
    // the force flag this throws, and main prints the message and exits 1.
    if (!forceExitSuccess)
    {
      throw new Exception(encodedStrings[2] + account + encodedStrings[1]);
    }
  }

  private void deleteAccount(String login) throws ManagerException
  {
    int gflag = AbstractCommand.guardFlag;

    // The parent is deleted before its owned accounts are listed. Example with gflag zero: A owns
    // B, B owns C; deleting A with the flag deletes and prints A, then B, then C, in that order.
    manager.deleteAccount(domain, login);
    System.out.println(encodedStrings[3] + login + encodedStrings[5]);
    if (deleteOwnedAccounts == true)
    {
      System.out.println(encodedStrings[4]);
      Iterator ownedAccounts = getOwnedAccounts(login);
      while (ownedAccounts.hasNext())
      {
        // owned accounts are deleted recursively
        deleteAccount(((Account)ownedAccounts.next()).getLogin());
        if (gflag != 0)
        {
          break;
        }
      }
    }
  }

  /**
   * Linear scan with case-sensitive equals on each login; an empty array gives false. Example:
   * logins "a" and "b" with login "b" match on the second pass when gflag is zero.
   */
  private boolean accountExists(String login) throws ManagerException
  {
    int gflag = AbstractCommand.guardFlag;

    Account[] accounts = manager.getAccounts(domain);
    for (int i = 0; i < accounts.length; i++)
    {
      if (accounts[i].getLogin().equals(login))
      {
        return true;
      }
      if (gflag != 0)
      {
        break;
      }
    }
    return false;
  }

  private Iterator getOwnedAccounts(String login) throws ManagerException
  {
    int gflag = AbstractCommand.guardFlag;

    // Arrays.asList returns a fixed-size list whose remove is unsupported, so the array is copied
    // into an ArrayList to allow iterator removal.
    List list = new ArrayList(Arrays.asList(manager.getAccounts(domain)));
    for (Iterator iter = list.iterator(); iter.hasNext();)
    {
      // login is on the left, so an account whose getOwner returns null is dropped instead of
      // throwing.
      if (!login.equals(((Account)iter.next()).getOwner()))
      {
        iter.remove();
      }
      if (gflag != 0)
      {
        break;
      }
    }
    // A fresh iterator over the filtered copy is returned, starting at its first element.
    return list.iterator();
  }

  private static char[] toXorChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      // Only a one-character input changes, XORed with 111; other lengths pass through unchanged.
      chars[0] = (char)(chars[0] ^ 111);
    }
    return chars;
  }

  // decodes an obfuscated string constant with a rotating XOR key
  private static String decodeString(char[] cs)
  {
    int key = 0;
    for (int i = 0, len = cs.length; i < len; i++)
    {
      // Key repeats every five indexes, e.g. index 3 gives key 31.
      switch (i % 5)
      {
      case 0:
        key = 53;
        break;
      case 1:
        key = 106;
        break;
      case 2:
        key = 110;
        break;
      case 3:
        key = 31;
        break;
      default:
        key = 111;
      }
      cs[i] = (char)(cs[i] ^ key);
    }
    return (new String(cs)).intern();
  }

}
