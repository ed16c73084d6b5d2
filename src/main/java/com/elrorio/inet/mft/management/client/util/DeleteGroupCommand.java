/*
 * Command-line entry point that deletes one group from a domain. main parses the arguments into
 * the static CMD, handles help with usage output and status 1, and createCommand reads the domain
 * and group options into an instance whose execute leads into process. process first calls
 * groupExists, which scans the manager's groups for the domain, and calls deleteGroup only on a
 * match. A missing group is reported by a printed message rather than an exception, so that run
 * ends without the error path. Errors print a prefixed message and exit with status 1.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteGroupCommand extends AbstractCommand
{
  private static final PairOption DOMAIN_OPT = new PairOption(
    decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption GROUP_OPT = new PairOption(
    decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT = new SingleOption(
    decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final CommandLine CMD = new CommandLine(
    new Option[]{DOMAIN_OPT, GROUP_OPT, HELP_OPT});

  private final String domain;

  private final String group;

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
  };

  public static void main(String[] args)
  {
    try
    {
      // Must run before isSet and before createCommand reads option values from CMD.
      CMD.setArguments(args);
      if (CMD.isSet(HELP_OPT))
      {
        printUsage();
        // Help stops the run before any instance or manager use.
        System.exit(1);
      }
      AbstractCommand cmd = createCommand();
      cmd.execute();
    }
    catch (Exception e)
    {
      // Any exception from parsing, construction or execute ends here with status 1.
      System.out.println(encodedStrings[0] + e.getMessage());
      System.exit(1);
    }
  }

  private static void printUsage()
  {
    System.out.println(encodedStrings[2]);
    System.out.println();
    System.out.println(encodedStrings[5]);
    System.out.println();
    System.out.println(encodedStrings[4]);
    System.out.println(encodedStrings[1]);
    System.out.println(encodedStrings[3]);
  }

  private static AbstractCommand createCommand() throws Exception
  {
    // Domain is read before group; each call passes its own third argument from encodedStrings.
    String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[6]);
    String group = getStringValue(CMD, GROUP_OPT, encodedStrings[7]);
    AbstractCommand cmd = new DeleteGroupCommand(getConfigFile(), domain, group);
    return cmd;
  }

  /**
   * The superclass receives the config file first; a ManagerException there reaches main's
   * handler.
   */
  public DeleteGroupCommand(String configFile, String domain, String group) throws ManagerException
  {
    super(configFile);
    this.domain = domain;
    this.group = group;
  }

  @Override
  protected void process() throws Exception
  {
    // Printed before the lookup, so it appears even when the group is missing.
    System.out.println(encodedStrings[8]);
    if (groupExists())
    {
      // Reached only when groupExists found an exact name match in the domain.
      manager.deleteGroup(domain, group);
      System.out.println(encodedStrings[11] + group + encodedStrings[10]);
      // With guardFlag zero the method returns after the success message; otherwise it falls
      // through and also prints the line below.
      if (AbstractCommand.guardFlag == 0)
      {
        return;
      }
    }
    // Missing-group path: a message only, no exception, so main does not take its error branch.
    System.out.println(encodedStrings[11] + group + encodedStrings[9]);
  }

  /**
   * Linear scan using case-sensitive equals on each group name; an empty array gives false.
   * Example: groups "a" and "b" with group "b" match on the second pass when gflag is zero.
   */
  private boolean groupExists() throws Exception
  {
    // Read once before the loop; when non-zero the loop stops after the first element.
    int gflag = AbstractCommand.guardFlag;

    Group[] groups = manager.getGroups(domain);
    for (int i = 0; i < groups.length; i++)
    {
      if (groups[i].getName().equals(group))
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
  

  private static char[] toXorChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      // Only a single-character input is changed, XORed with 118; other lengths are returned
      // as-is.
      chars[0] = (char)(chars[0] ^ 118);
    }
    return chars;
  }

  // decodes an obfuscated string constant with a rotating XOR key
  private static String decodeString(char[] cs)
  {
    int key = 0;
    for (int i = 0, len = cs.length; i < len; i++)
    {
      // Key chosen by index modulo five, e.g. index 6 gives 6 % 5 = 1 and key 52.
      switch (i % 5)
      {
      case 0:
        key = 60;
        break;
      case 1:
        key = 52;
        break;
      case 2:
        key = 16;
        break;
      case 3:
        key = 44;
        break;
      default:
        key = 118;
      }
      cs[i] = (char)(cs[i] ^ key);
    }
    // The decoded text is interned so equal results share one pooled String.
    return (new String(cs)).intern();
  }

}
