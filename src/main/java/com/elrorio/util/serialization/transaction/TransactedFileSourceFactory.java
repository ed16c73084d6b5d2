/*
 * Creates TransactedFileSource objects that all share one FileResourceManager, which is started
 * when the factory is built and stopped by dispose. The public constructor builds the manager from
 * a base and a work directory, with a JDKLogger for logging, and passes it to the private
 * constructor, which starts it. create binds a path string to that running manager. The order of
 * use is: construct, any number of create calls, then dispose.
 */
package com.elrorio.util.serialization.transaction;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.transaction.file.FileResourceManager;

/**
 * Factory of transacted file sources sharing one FileResourceManager.
 */
public class TransactedFileSourceFactory implements DataSourceFactory<String> {
	/**
	 * The manager is assigned only in the constructor, and every created source holds this same
	 * instance.
	 */
	private FileResourceManager manager;

	/**
	 * Constructor.
	 * @throws Exception if any error occurs
	 */
	public TransactedFileSourceFactory(String basedir, String workdir) throws Exception {
		this(new FileResourceManager(basedir, workdir, false,new com.elrorio.util.serialization.transaction.JDKLogger(encodedStrings[0])));
	}

	/**
	 * Constructor; starts the manager.
	 * @throws Exception if any errors occur
	 */
	private TransactedFileSourceFactory(FileResourceManager manager) throws Exception {
		Assert.notNull(manager);
		this.manager = manager;
		// If start throws, the exception leaves the constructor and no factory is built.
		this.manager.start();
	}

	/**
	 * @see DataSourceFactory#create(Object) 
	 */
	public DataSource create(String in) throws DataSourceFactory.CreationException {
			// Each call builds a new source, with no caching, so the same path string yields
			// distinct source objects.
			return new TransactedFileSource(in, manager);
	}

	/**
	 * @see DataSourceFactory#dispose() 
	 */
	public void dispose() {
		try {
			// Stops the manager with mode 0 and a timeout of 5000.
			manager.stop(0, 5000);
		} catch (Exception ex) {
			// A failed stop is logged at WARNING instead of propagated, so callers of dispose get
			// no Exception back.
			Logger.getLogger(encodedStrings[0]).log(Level.WARNING, encodedStrings[1], ex);
		}
	}

	/**
	 * @see Object#toString() 
	 */
	@Override
	public String toString() {
		return (encodedStrings[2] + manager + '}');
	}

	// XOR-encoded message strings, decoded on class load
	static private final String[] encodedStrings = { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };

	static private char[] decodeChars(String in) {
		char[] out = in.toCharArray();
		if (out.length == 1)
			out[0] ^= '\037';
		return out;
	}

	/**
	 * XORs each char with one of five key chars picked by its index mod 5, then interns the
	 * result.
	 */
	static private String decodeString(char[] in) {
		int initkey, len;
		len = in.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				initkey = 'b';
				break;
			case 1:
				initkey = 'J';
				break;
			case 2:
				initkey = 'v';
				break;
			case 3:
				initkey = 'Z';
				break;
			default:
				initkey = '\037';
				break;
			}
			in[i] = (char)(in[i] ^ initkey);
		}
		return new String(in).intern();
	}
}
