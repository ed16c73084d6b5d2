/*
 * Command-line entry point that turns on HTTP access in the web configuration with a given host
 * address and port. main parses the arguments into the static CMD, handles help by printing usage
 * and exiting with status 1, and createCommand reads host and port into an instance whose execute
 * leads into process. process is a read-modify-write: a GetWebConfigurationTask fetches the
 * current configuration, three HTTP fields are changed on it, and an UpdateWebConfigurationRequest
 * sends it back with the login resources and logo from the same fetch. Failures print a prefixed
 * message and exit with status 1.
 */
package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.GetWebConfigurationTask;
import com.elrorio.inet.mft.management.UpdateWebConfigurationRequest;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.cli.SingleOption;
import com.elrorio.util.event.CommonEventContext;

public class EnableHttpCommand extends AbstractCommand
{
  private static final PairOption HOST_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final PairOption PORT_OPT = new PairOption(decodeString(toXorChars("")), decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final SingleOption HELP_OPT = new SingleOption(decodeString(toXorChars("")), false, Integer.MAX_VALUE);
  private static final CommandLine CMD = new CommandLine(new Option[]{HOST_OPT, PORT_OPT, HELP_OPT});

  private final String host;
  private final int port;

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
    /*9*/ decodeString(toXorChars(""))
  };
  
  public static void main(String[] args)
  {
    try
    {
      // Must precede isSet and the option reads in createCommand, which all use CMD.
      CMD.setArguments(args);
      if (CMD.isSet(HELP_OPT))
      {
        printUsage();
        System.exit(1);
      }
      AbstractCommand cmd = createCommand();
      cmd.execute();
    }
    catch (Exception e)
    {
      // Errors from parsing, construction or either request end here with status 1.
      System.out.println(encodedStrings[0] + e.getMessage());
      System.exit(1);
    }
  }

  private static void printUsage()
  {
    System.out.println(encodedStrings[3]);
    System.out.println();
    System.out.println(encodedStrings[4]);
    System.out.println();
    System.out.println(encodedStrings[2]);
    System.out.println(encodedStrings[1]);
    System.out.println(encodedStrings[5]);
  }

  private static AbstractCommand createCommand() throws Exception
  {
    String host = getStringValue(CMD, HOST_OPT, encodedStrings[9]);
    // Port is read as a Long with 80 passed as the fallback, then narrowed with intValue; e.g. an
    // argument of 8080 gives port 8080.
    int port = getLongValue(CMD, PORT_OPT, encodedStrings[8], new Long(80)).intValue();
    AbstractCommand cmd = new EnableHttpCommand(getConfigFile(), host, port);
    return cmd;
  }

  public EnableHttpCommand(String configFile, String host, int port) throws ManagerException
  {
    super(configFile);
    this.host = host;
    this.port = port;
  }

  @Override
  protected void process() throws Exception
  {
    // Printed before any request, so it appears even if fetching the configuration fails.
    System.out.println(encodedStrings[6]);

    // One context from the manager is shared by both requests.
    CommonEventContext context = manager.getContext();
    GetWebConfigurationTask getConfigTask = new GetWebConfigurationTask(context);
    // Must run before getConfiguration, getLoginResources and getLogo are read from the task
    // below.
    manager.executeRequest(getConfigTask);

    WebConfiguration configuration = getConfigTask.getConfiguration();
    // Only address, port and the enabled flag change; every other field of the fetched
    // configuration is sent back as read.
    configuration.setHttpAddress(host);
    configuration.setHttpPort(port);
    configuration.setHttpEnabled(true);

    // Login resources and logo from the fetch are passed back with the modified configuration.
    UpdateWebConfigurationRequest updateRequest =
        new UpdateWebConfigurationRequest(context, configuration, getConfigTask.getLoginResources(), getConfigTask.getLogo());
    manager.executeRequest(updateRequest);

    // Printed only when the update request returns without throwing.
    System.out.println(encodedStrings[7]);
  }

  private static char[] toXorChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      // Only a single-character input is changed, XORed with 46; other lengths are returned
      // unchanged.
      chars[0] = (char)(chars[0] ^ 46);
    }
    return chars;
  }

  // decodes an obfuscated string constant with a rotating XOR key
  private static String decodeString(char[] cs)
  {
    int key = 0;
    for (int i = 0, len = cs.length; i < len; i++)
    {
      // Key chosen by index modulo five, e.g. index 4 falls to the default and gets 46.
      switch (i % 5)
      {
      case 0:
        key = 79;
        break;
      case 1:
        key = 91;
        break;
      case 2:
        key = 24;
        break;
      case 3:
        key = 3;
        break;
      default:
        key = 46;
      }
      cs[i] = (char)(cs[i] ^ key);
    }
    return (new String(cs)).intern();
  }
}
