package com.elrorio.inet.mft.management.client.util;

import com.elrorio.inet.mft.management.client.ConfigurationLoader;
import com.elrorio.inet.mft.management.client.api.Manager;
import com.elrorio.inet.mft.management.client.api.ManagerException;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.StringTools;
import com.elrorio.util.cli.CinReader;
import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;

import java.io.IOException;

/**
 * Base of the command-line tools: reads option values (asking on the console for those not given),
 * and runs the tool's work against the server through the manager facade.
 */
public abstract class AbstractCommand
{
  /** Domain services that are transport services. */
  protected static final Class[] TRANSPORT_SERVICES = { TransportServiceDescriptor.class };

  /** Domain services that are restrictions (quotas and limits). */
  protected static final Class[] RESTRICTIONS_SERVICES = {
    MaxConcurrentConnectionsServiceDescriptor.class, MaxIPConnectionsServiceDescriptor.class,
    MaxUploadsServiceDescriptor.class, MaxDownloadsServiceDescriptor.class, MaxTransfersServiceDescriptor.class,
    MaxSessionUploadsServiceDescriptor.class, MaxSessionDownloadsServiceDescriptor.class,
    MaxFileUploadSizeServiceDescriptor.class, MaxFileDownloadSizeServiceDescriptor.class };

  public static int guardFlag;

  protected final Manager manager;

  protected AbstractCommand(String configFile) throws ManagerException
  {
    manager = new Manager(configFile);
  }

  public void execute() throws Exception
  {
    process();
  }

  protected abstract void process() throws Exception;

  protected static String getConfigFile()
  {
    return ConfigurationLoader.CONFIGURATION_FILE;
  }

  protected static String getStringValue(CommandLine cmd, Option option, String prompt) throws IOException
  {
    if (cmd.isSet(option))
    {
      return cmd.getOptionValue(option);
    }
    return new CinReader().prompt(prompt);
  }

  protected static Long getLongValue(CommandLine cmd, Option option, String prompt, Long defaultValue)
    throws IOException, ParseException
  {
    String value = getStringValue(cmd, option, prompt);
    if (!StringTools.isValidString(value))
    {
      return defaultValue;
    }
    try
    {
      return Long.valueOf(value.trim());
    }
    catch (NumberFormatException e)
    {
      throw new ParseException(e);
    }
  }

  protected static boolean getBooleanValue(CommandLine cmd, Option option, String prompt, String error)
    throws IOException, ParseException
  {
    String value = getStringValue(cmd, option, prompt);
    if (!StringTools.isValidString(value))
    {
      return false;
    }
    return parseBoolean(value, error);
  }

  protected static boolean getBooleanRequiredValue(CommandLine cmd, Option option, String prompt, String error)
    throws IOException, ParseException
  {
    return parseBoolean(getStringValue(cmd, option, prompt), error);
  }

  private static boolean parseBoolean(String value, String error) throws ParseException
  {
    String text = value == null ? "" : value.trim();
    if (text.equalsIgnoreCase(Boolean.TRUE.toString()))
    {
      return true;
    }
    if (text.equalsIgnoreCase(Boolean.FALSE.toString()))
    {
      return false;
    }
    throw new ParseException(error + text);
  }

  protected DomainDescriptor getDomainDescriptor(String domain) throws Exception
  {
    DomainDescriptor[] domains = manager.getAllDomains();
    for (int i = 0; i < domains.length; i++)
    {
      if (domains[i].getName().equals(domain))
      {
        return domains[i];
      }
    }
    throw new NoSuchDomainException(domain);
  }

  protected boolean isDomainRunning(String domain) throws Exception
  {
    return manager.isDomainRunning(domain);
  }

  protected TransportServiceDescriptor[] addService(ServiceDescriptor[] services, TransportServiceDescriptor service)
  {
    TransportServiceDescriptor[] result = new TransportServiceDescriptor[services.length + 1];
    for (int i = 0; i < services.length; i++)
    {
      result[i] = (TransportServiceDescriptor) services[i];
    }
    result[services.length] = service;
    return result;
  }

  protected boolean isServiceExists(DomainDescriptor domain, Class serviceClass)
  {
    return domain.findServiceDescriptor(serviceClass) != null;
  }

  protected String getKey(String key)
  {
    return StringTools.isValidString(key) ? key : null;
  }

  protected Account getAccount(String domain, String login) throws Exception
  {
    Account[] accounts = manager.getAccounts(domain);
    for (int i = 0; i < accounts.length; i++)
    {
      if (accounts[i].getLogin().equals(login))
      {
        return accounts[i];
      }
    }
    throw new NoSuchAccountException(login);
  }

  protected Group getGroup(String domain, String name) throws Exception
  {
    Group[] groups = manager.getGroups(domain);
    for (int i = 0; i < groups.length; i++)
    {
      if (groups[i].getName().equals(name))
      {
        return groups[i];
      }
    }
    throw new NoSuchGroupException(name);
  }

  /** A value given for an option or read from a file can't be used. */
  public static class ParseException extends Exception
  {
    public ParseException(String message)
    {
      super(message);
    }

    public ParseException(Throwable cause)
    {
      super(cause.getMessage(), cause);
    }
  }

  public static class NoSuchDomainException extends ManagerException
  {
    public NoSuchDomainException(String domain)
    {
      super(domain);
    }
  }

  public static class NoSuchAccountException extends ManagerException
  {
    public NoSuchAccountException(String login)
    {
      super(login);
    }
  }

  public static class NoSuchGroupException extends ManagerException
  {
    public NoSuchGroupException(String group)
    {
      super(group);
    }
  }
}
