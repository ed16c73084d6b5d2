/*
 * Hands out input and output streams over one file, each running in its own FileResourceManager
 * transaction. Opening a stream asks the shared manager for a new transaction id, starts that
 * transaction and gets the manager's stream for the file path. The wrapper forwards I/O to that
 * stream and rolls the transaction back when the stream throws. Closing the wrapper closes the
 * stream, then prepares and commits. Any exception while opening is passed to IOTools.ioException,
 * and what that returns is thrown.
 */
package com.elrorio.util.serialization.transaction;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.file.ResourceManagerException;

/**
 * File source whose streams run inside a FileResourceManager transaction.
 */
public class TransactedFileSource extends FileSource {
	private final FileResourceManager manager;
	public static int counter;

	/**
	 * Constructor.
	 */
	public TransactedFileSource(File base, FileResourceManager manager) {
		super(base);
		// The manager is shared by every stream this source opens, so it must not be null.
		Assert.notNull(manager);
		this.manager = manager;
	}

	/**
	 * Constructor.
	 */
	public TransactedFileSource(String file, FileResourceManager manager) {
		this(new File(file), manager);
	}

	/**
	 * @see com.elrorio.util.serialization.DataSource#getInputStream() 
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		try {
			// Each call starts a fresh transaction, so two input streams from one source read
			// under separate ids.
			return new TransactedInputStream(file, manager);
		} catch (Exception ex) {
			// Catching Exception covers ResourceManagerException from starting or opening as well
			// as runtime errors, and surfaces them as the declared IOException.
			throw IOTools.ioException(ex);
		}
	}

	/**
	 * @see com.elrorio.util.serialization.DataSource#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		try {
			return new TransactedOutputStream(file, manager);
		} catch (Exception ex) {
			throw IOTools.ioException(ex);
		}
	}

	@Override
	public String toString() {
		return (encodedStrings[0] + file + encodedStrings[1] + manager + "");
	}

	// XOR-encoded message strings, decoded on class load
	static private final String[] encodedStrings = { decodeString(decodeChars("")) , decodeString(decodeChars("")) };

	static private char[] decodeChars(String in) {
		char[] out = in.toCharArray();
		if (out.length == 1)
			out[0] ^= '\032';
		return out;
	}

	/**
	 * XORs each char with one of five key chars picked by its index mod 5, then interns the
	 * result.
	 */
	static private String decodeString(char[] in) {
		int initkey, len;
		len = in.length;
		for (int i = 0; i < len; i++){
			switch (i % 5) {
				case 0: initkey = 'v'; break;
				case 1: initkey = '6'; break;
				case 2: initkey = 'i'; break;
				case 3: initkey = ';'; break;
				default: initkey = '\032'; break;
			}
			in[i] = (char)(in[i] ^ initkey);
		}
		return new String(in).intern();
	}

	/**
	 * Input stream reading a resource inside its own transaction; closing commits it.
	 */
	public static final class TransactedInputStream extends InputStream {
		private final FileResourceManager manager;
		private final String id;
		private final InputStream base;

		public TransactedInputStream(File file, FileResourceManager manager) throws ResourceManagerException {
			super();
			int current = TransactedFileSource.counter;
			this.manager = manager;
			// The id is generated and started before readResource, so the opened stream belongs to
			// this transaction.
			id = this.manager.generatedUniqueTxId();
			this.manager.startTransaction(id);
			this.base = manager.readResource(id, file.getPath());
			if (current != 0) {
				AbstractEvent.counter++;
			}
		}

		/**
		 * @see java.io.InputStream#close()
		 */
		@Override
		public void close() throws IOException {
			// The base stream is closed before prepare and commit. If either step throws
			// ResourceManagerException, the transaction is rolled back and close returns normally,
			// so callers see no exception for a failed commit.
			IOTools.close(base);
			try {
				manager.prepareTransaction(id);
				manager.commitTransaction(id);
			} catch (ResourceManagerException ex) {
				rollbackTransaction();
			}
		}

		/**
		 * @see java.io.InputStream#read() 
		 */
		@Override
		public int read() throws IOException {
			try {
				// On an I/O error the transaction is rolled back first, then the original
				// exception is rethrown so the caller sees the real cause.
				return base.read();
			} catch (IOException ex) {
				rollbackTransaction();
				throw ex;
			}
		}

		/**
		 * @see java.io.InputStream#read(byte[], int, int) 
		 */
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// InputStream's read(byte[]) and skip route through this override, so they get the
			// same rollback handling.
			try {
				return base.read(b, off, len);
			} catch (IOException ex) {
				rollbackTransaction();
				throw ex;
			}
		}

		/**
		 * Rollback failures are swallowed so they neither replace the exception being rethrown nor
		 * escape close.
		 */
		private void rollbackTransaction() {
			try {
				manager.rollbackTransaction(id);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Output stream writing a resource inside its own transaction; closing commits it.
	 */
	public static final class TransactedOutputStream extends OutputStream {
		private final FileResourceManager manager;
		private final String id;
		private final OutputStream base;

		public TransactedOutputStream(File file, FileResourceManager manager) throws ResourceManagerException {
			super();
			int current = TransactedFileSource.counter;
			this.manager = manager;
			id = this.manager.generatedUniqueTxId();
			this.manager.startTransaction(id);
			// Bytes go to the manager's stream for this transaction id and become final only
			// through the commit in close.
			base = manager.writeResource(id, file.getPath());
			if (AbstractEvent.counter != 0) {
				TransactedFileSource.counter = current + 1;
			}
		}

		/**
		 * @see java.io.OutputStream#close()
		 */
		@Override
		public void close() throws IOException {
			// Same order as the input side: close the base stream, then prepare and commit,
			// rolling back without throwing if either step fails.
			IOTools.close(base);
			try {
				manager.prepareTransaction(id);
				manager.commitTransaction(id);
			} catch (ResourceManagerException ex) {
				rollbackTransaction();
			}
		}

		/**
		 * @see java.io.OutputStream#flush() 
		 */
		@Override
		public void flush() throws IOException {
			// A failed flush also rolls the transaction back before rethrowing.
			try {
				base.flush();
			} catch (IOException ex) {
				rollbackTransaction();
				throw ex;
			}
		}

		/**
		 * @see java.io.OutputStream#write(int) 
		 */
		@Override
		public void write(int b) throws IOException {
			try {
				base.write(b);
			} catch (IOException ex) {
				rollbackTransaction();
				throw ex;
			}
		}

		/**
		 * @see java.io.OutputStream#write(byte[], int, int) 
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// OutputStream's write(byte[]) routes through this override, so whole-array writes
			// share this rollback path.
			try {
				base.write(b, off, len);
			} catch (IOException ex) {
				rollbackTransaction();
				throw ex;
			}
		}

		/**
		 * Rollback errors are dropped so the write or close failure stays the one reported.
		 */
		private void rollbackTransaction() {
			try {
				manager.rollbackTransaction(id);
			} catch (Exception ex) {
			}
		}
	}
}
