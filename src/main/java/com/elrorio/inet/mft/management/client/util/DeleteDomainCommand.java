/*
 * Command-line entry point that deletes one domain through the inherited manager. main parses the
 * arguments into the shared static CMD. On the help flag it prints usage and exits with status 1;
 * otherwise createCommand builds an instance from the domain option and the config file, and
 * execute leads into process. Any exception prints a prefixed message and exits with status 1.
 * Option names and printed texts are built by decodeString when the class loads.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;

public class DeleteDomainCommand extends AbstractCommand
{
  /**
   * Options and CMD are static and shared by main and createCommand, so CMD must receive the
   * arguments before either reads a value.
   */
  private static final PairOption DOMAIN_OPT = new PairOption(
    decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT = new SingleOption(
    decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final CommandLine CMD = new CommandLine(
    new Option[]{DOMAIN_OPT, HELP_OPT});

  private final String domain;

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
  };

  public static void main(String[] args)
  {
    try
    {
      // Must run first; isSet and getStringValue read the parsed state held in CMD.
      CMD.setArguments(args);
      if (CMD.isSet(HELP_OPT))
      {
        printUsage();
        // Help ends the run before createCommand, so the constructor and its superclass never run.
        System.exit(1);
      }
      AbstractCommand cmd = createCommand();
      cmd.execute();
    }
    catch (Exception e)
    {
      // Failures from parsing, construction or execute all land here and end with status 1.
      System.out.println(encodedStrings[8] + e.getMessage());
      System.exit(1);
    }
  }

  private static void printUsage()
  {
    System.out.println(encodedStrings[2]);
    System.out.println();
    System.out.println(encodedStrings[4]);
    System.out.println();
    System.out.println(encodedStrings[3]);
    System.out.println(encodedStrings[1]);
  }

  private static AbstractCommand createCommand() throws Exception
  {
    String domain = getStringValue(CMD, DOMAIN_OPT, encodedStrings[0]);
    AbstractCommand cmd = new DeleteDomainCommand(getConfigFile(), domain);
    return cmd;
  }

  /**
   * The superclass is given the config file before the domain is stored; a ManagerException from
   * it propagates to main's handler.
   */
  public DeleteDomainCommand(String configFile, String domain) throws ManagerException
  {
    super(configFile);
    this.domain = domain;
  }

  @Override
  protected void process() throws Exception
  {
    // The second message is printed only when deleteDomain returns without throwing; a throw goes
    // to main's handler instead.
    System.out.println(encodedStrings[5] + domain + encodedStrings[7]);
    manager.deleteDomain(domain);
    System.out.println(encodedStrings[5] + domain + encodedStrings[6]);
  }
  
  /**
   * Only a one-character input is changed, XORed with 120, the value decodeString uses at every
   * fifth position; empty or longer input comes back as its plain character array.
   */
  private static char[] toXorChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      chars[0] = (char)(chars[0] ^ 120);
    }
    return chars;
  }

  // decodes an obfuscated string constant with a rotating XOR key
  private static String decodeString(char[] cs)
  {
    int key = 0;
    for (int i = 0, len = cs.length; i < len; i++)
    {
      // The key repeats with period five by index, e.g. index 7 gives 7 % 5 = 2 and key 19.
      switch (i % 5)
      {
      case 0:
        key = 47;
        break;
      case 1:
        key = 2;
        break;
      case 2:
        key = 19;
        break;
      case 3:
        key = 126;
        break;
      default:
        key = 120;
      }
      cs[i] = (char)(cs[i] ^ key);
    }
    // intern returns the pooled instance, so equal results share one String object.
    return (new String(cs)).intern();
  }

}
