/*
 * An Ant task that turns its attributes into a command-line style argument array and runs
 * ConfigLoader.main with it. Ant fills the fields through the setters and then calls execute.
 * execute checks the input file, adds a flag and a value for each option that was set, and
 * rethrows any failure as a RuntimeException. The flag texts come from a static table decoded at
 * class load.
 */
package com.elrorio.node;

import java.io.File;
import java.util.Vector;

import org.apache.tools.ant.Task;

public class ToolRunTask extends Task {
	private String inputFile;
	private String outputFile;
	private String destination;
	private String keyStore;
	private boolean verbose;
	private String password;
	private String alias;
	
	private boolean enabled = true;
	
	private static final String[] strings = {
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars(""))
	};
	
  /**
   * The argument order is fixed no matter which setters ran: input, output, destination, keystore,
   * verbose, password, alias. For example, inputFile a.cfg and outputFile b.cfg give {entry 9,
   * a.cfg, entry 8, b.cfg}.
   */
  public void execute() {
  	Vector vector = new Vector();
  	
  	// The input file is required and must exist on disk before anything is passed on; either
  	// failure stops the task with a RuntimeException.
  	if (inputFile == null) {
  		throw new RuntimeException(strings[10]);
  	}
  	if (!new File(inputFile).exists()) {
  		throw new RuntimeException(strings[6] + inputFile + strings[2]);
  	}
    vector.add(strings[9]);
    vector.add(inputFile);
  	
  	if (outputFile != null) {
    	vector.add(strings[8]);
    	vector.add(outputFile);
  	}
  	
  	if (destination != null) {
  		vector.add(strings[5]);
  		vector.add(destination);
  	}
  	
  	if (keyStore != null) {
  		vector.add(strings[7]);
  		vector.add(keyStore);
  	}
  	
  	// Verbose adds two table entries, not a flag followed by a field value.
  	if (verbose) {
  		vector.add(strings[4]);
  		vector.add(strings[11]);
  	}
  	
  	if (password != null) {
  		vector.add(strings[1]);
  		vector.add(password);
  	}
  	
  	if (alias != null) {
  		vector.add(strings[3]);
  		vector.add(alias);
  	}
  	
  	String[] array = new String[vector.size()];
  	for (int i = 0; i < array.length; i++) {
  		array[i] = (String) vector.get(i);
  	}
  	
  	try {
	    ConfigLoader.main(array);
  	} catch (Exception e) {
  		throw new RuntimeException(e.getMessage());
  	}
  }
  
  public void setInputFile(String s) {
    inputFile = s;
  }
  
  public String getInputFile() {
    return inputFile;
  }
  
  public boolean getEnabled() {
    return enabled;
  }
  
	public String getOutputFile() {
		return outputFile;
	}
	
	public String getPassword() {
		return password;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public String getKeyStore() {
		return keyStore;
	}
	
	public boolean isVerbose() {
		return verbose;
	}
	
	public String getDestination() {
		return destination;
	}
	
	public void setEnabled(boolean newenabled) {
    enabled = newenabled;
  }
	
	public void setOutputFile(String s) {
		outputFile = s;
	}
	
	public void setPassword(String pw) {
		password = pw;
	}
	
	public void setAlias(String s) {
		alias = s;
	}
	
	public void setKeyStore(String ks) {
		keyStore = ks;
	}
	
	public void setVerbose(boolean b) {
		verbose = b;
	}
	
	public void setDestination(String d) {
		destination = d;
	}

	/**
	 * Runs the task outside Ant with the input file taken from table entry 0 and every other
	 * option unset, so the argument array holds just two items.
	 */
	public static void main(String[] arguments) {
		ToolRunTask t = new ToolRunTask();
		t.setInputFile(strings[0]);
		t.execute();
	}
	
  // Decoding of the obfuscated string table.

  private static char[] toXorChars(String s) {
      char[] cs = s.toCharArray();
      int length = cs.length;
      int mask = 'J';
      if (length == 1)
          cs[0] ^= mask;
      return cs;
  }

  /**
   * The masks by index modulo 5 are 'w', 'p', 'l' and '}', with 'J' for index 4.
   */
  private static String decodeString(char[] cs) {
      int i = 0;
      int length = cs.length;
      while (i < length) {
          int mask = 'J';
          switch (i % 5) {
              case 0:
                  mask = 'w';
                  break;
              case 1:
                  mask = 'p';
                  break;
              case 2:
                  mask = 'l';
                  break;
              case 3:
                  mask = '}';
                  break;
          }
          cs[i] ^= mask;
          i++;
      }
      return new String(cs).intern();
  }	
}
