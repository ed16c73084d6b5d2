package com.elrorio.inet;

import com.elrorio.inet.command.MessageCodec;
import com.elrorio.inet.vfs.DeleteRequest;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.NameFormat;
import com.elrorio.util.UnixFormat;
import com.elrorio.util.Wildcard;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.LineInputStream;

/**
 * A listing handler.
 *
 */
public class FtpListingHandler extends RequestHandlerBase implements UpdateHandler, NamedRequestHandler, FactsListRequestHandler, ReplyHandler, DualStringEventVisitor {
	protected static final FileInfoFormat unixFormat = new UnixFormat();
	protected static final FileInfoFormat nameFormat = new NameFormat();
	protected static final FileInfoFormat factsFormat = new FactsFormat();

	protected static final MessageCodec[] handlers = {
		new StringPairCodec(), new FactsListCodec(),
		new NamedMessageCodec(), new PairCodec()
	};

	private final FileInfoFormat format;

	/**
	 * Constructs a handler with the given file information format.
	 *
	 * @param format file information format used to format the items being listed
	 */
	public FtpListingHandler(FileInfoFormat format) {
		Assert.notNull(format);
		this.format = format;
	}

	/**
	 * Constructs a handler using the default (Unix) format for listing items.
	 */
	public FtpListingHandler() {
		this(unixFormat);
	}

	/**
	 * Handles connection events.
	 */
	public void handle(ConnectionEvent2 event) {
		ConnectionContext context = event.getConnection();

		registerHandlers(context);
		bindEvents(context);
	}

	/**
	 * Handles directory listing requests.
	 */
	public void handle(NamedRequestMessage request) {
		FileInfo[] info;
		VfsFile dir;
		ServiceContext ctx = request.getContext();

		try {
			UserRoot fs = requireFileSystem(ctx);
			String path = request.getValue();
			boolean mask = Wildcard.isWildcard(path);
			dir = path.length() > 0 && !mask ? fs.getFile(path) : fs.getRoot();

			checkPermission(ctx, dir);
			checkAccess(ctx, dir);

			info = listFiles(fs, dir);

			FileInfoFilter list = mask ?
					new WildcardFileFilter(new Wildcard(path), new SortingFileList()) :
					new SortingFileList();

			info = list.applyFilters(info);
			FileInfoLineReader reader = new FileInfoLineReader(info, format);
			LineInputStream stream = new LineInputStream(reader, strings[0], System.getProperty(strings[1]));

			TaskHandle task = startTask(ctx);
			task.start(stream, new ListingCallback(ctx, requireAccount(ctx), dir, task));
		}
		catch (NotLoggedInException e) {
			sendMessageById(ctx, 530);
		}
		catch (HandleException e) {
		}
		catch (Throwable t) {
			sendMessageById(ctx, 450);
		}
		finally {
			request.setHandled();
		}
	}

	public void handle8(FactsListRequest request) {
		FileInfo[] info;
		VfsFile dir;
		ServiceContext ctx = request.getContext();

		try {
			UserRoot fs = requireFileSystem(ctx);
			String path = request.getPath();
			boolean mask = Wildcard.isWildcard(path);
			dir = path.length() > 0 && !mask ? fs.getFile(path) : fs.getRoot();

			checkPermission(ctx, dir);
			checkAccess(ctx, dir);

			info = listFiles(fs, dir);
			FileInfoFilter list = mask ?
					new WildcardFileFilter(new Wildcard(path), new SortingFileList()) :
					new SortingFileList();
			info = list.applyFilters(info);

			FileInfoLineReader reader = new FileInfoLineReader(info, factsFormat);
			LineInputStream stream = new LineInputStream(reader, strings[0], System.getProperty(strings[1]));

			TaskHandle task = startTask(ctx);
			task.start(stream, new ListingCallback(ctx, requireAccount(ctx), dir, task));
		}
		catch (NotLoggedInException e) {
			sendMessageById(ctx, 530);
		}
		catch (HandleException e) {
		}
		catch (Throwable t) {
			sendMessageById(ctx, 450);
		}
		finally {
			request.setHandled();
		}
	}

	public void handle7(NamedMessage request) {
		ConnectionContext ctx = request.getContext();

		try {
			UserRoot fs = requireFileSystem(ctx);
			VfsFile dir = null;
			String path = request.getValue();

			if (path.length() > 0)
				dir = fs.getFile(path);
			else
				dir = fs.getRoot();

			checkPermission(ctx, dir);
			verifyWithinRoot(fs.getFile(VirtualPathUtils.normalize(dir.getPath())), dir);

			FileInfo info = fs.list(dir.getPath())[0];
			StringBuffer buffer = new StringBuffer(strings[2]).append(info.getName());
			buffer.append(strings[4]).append(factsFormat.format(info));
			buffer.append(strings[4]).append(strings[3]);

			sendNotification(ctx, 250, buffer.toString());
		}
		catch (NotLoggedInException e) {
			sendMessageById(ctx, 530);
		}
		catch (Throwable t) {
			sendMessageById(ctx, 450);
		}
		finally {
			request.setHandled();
		}
	}

	/**
	 * Handles name listing requests.
	 */
	public void visit(DualStringEvent event) {
		ServiceContext ctx = event.getContext();

		try {
			UserRoot fs = requireFileSystem(ctx);
			String path = event.getSecondary();
			boolean mask = Wildcard.isWildcard(path);
			VfsFile dir = path.length() > 0 && !mask ? fs.getFile(path) : fs.getRoot();

			checkPermission(ctx, dir);
			checkAccess(ctx, dir);

			FileInfo[] info = listFiles(fs, dir);
			FileInfoFilter list = mask ?
					new WildcardFileFilter(new Wildcard(path), new SortingFileList()) :
					new SortingFileList();
			info = list.applyFilters(info);

			FileInfoLineReader reader = new FileInfoLineReader(info, nameFormat);
			LineInputStream stream = new LineInputStream(reader, strings[0], System.getProperty(strings[1]));

			TaskHandle task = startTask(ctx);
			task.start(stream, new ListingCallback(ctx, requireAccount(ctx), dir, task));
		}
		catch (NotLoggedInException e) {
			sendMessageById(ctx, 530);
		}
		catch (HandleException e) {
		}
		catch (Throwable t) {
			sendMessageById(ctx, 450);
		}
		finally {
			event.setHandled();
		}
	}

	protected void registerHandlers(ConnectionContext context) {
		dispatchEvents(context, handlers);
	}

	protected void bindEvents(ConnectionContext context) {
		context.bind(NamedRequestMessage.class, this);
		context.bind(FactsListRequest.class, this);
		context.bind(NamedMessage.class, this);
		context.bind(DualStringEvent.class, this);
	}

	protected void checkPermission(ConnectionContext context, VfsFile file) throws PermissionException, NotLoggedInException {
		new DeleteRequest(context, requireAccount(context), file).check();
	}

	protected void verifyWithinRoot(VfsFile normal, VfsFile file) {
		if(normal != null
				&& !normal.getPath().equals(file.getPath())
				&& !normal.getPolicy().isSubdirectoriesBrowsingAllowed()) {
			throw new SecurityException();
		}
	}

	protected FileInfo[] listFiles(UserRoot fs, VfsFile dir) throws Exception {
		VfsFile normal = fs.getFile(VirtualPathUtils.normalize(dir.getPath()));

		return normal == null
				|| normal.getPath().equals(dir.getPath())
				|| normal.getPolicy().isSubdirectoriesBrowsingAllowed() ? fs.list(dir.getPath()) : new FileInfo[0];
	}

	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	private static char[] toChars(String s) {
   		char chars[] = s.toCharArray();
    
		if (chars.length == 1)
			chars[0] ^= 47;
    
		return chars;
 	} 

	private static String decode(char[] chars) {
   		for (int i = 0, len = chars.length; i < len; i++)
			switch (i % 5) {
				default: chars[i] ^= 47; break;
				case 0: chars[i] ^= 87; break;
				case 1: chars[i] ^= 73; break;
				case 2: chars[i] ^= 45; break;
				case 3: chars[i] ^= 105; break;
			}

		return new String(chars).intern();
	}
}
