/*
 * Turns events from the ftp2 package into listener callbacks for one SftpSession. Each visit
 * method builds a new event object from the incoming event's source and fields, then passes it to
 * the session's RemoteEventListener objects, which it gets from SftpSession.getListeners(owner).
 * The static counter AbstractCommandEvent.eventCount, read once per call, decides whether delivery
 * stops after the first listener. ConnectionCheckEvent and ListEvent are accepted but never
 * forwarded.
 */
package com.elrorio;

import com.elrorio.inet.ftp2.ConnectingEvent;
import com.elrorio.inet.ftp2.ConnectionCheckEvent;
import com.elrorio.inet.ftp2.DeleteEvent;
import com.elrorio.inet.ftp2.DirectoryChangedEvent;
import com.elrorio.inet.ftp2.DisconnectingEvent;
import com.elrorio.inet.ftp2.DownloadCompleteEvent;
import com.elrorio.inet.ftp2.EventVisitor;
import com.elrorio.inet.ftp2.ListEvent;
import com.elrorio.inet.ftp2.MakeDirectoryEvent;
import com.elrorio.inet.ftp2.RemoveDirectoryEvent;
import com.elrorio.inet.ftp2.RenameEvent;
import com.elrorio.inet.ftp2.ReplyEvent;
import com.elrorio.inet.ftp2.SendCommandEvent;
import com.elrorio.inet.ftp2.TransferProgressEvent;
import com.elrorio.inet.ftp2.UploadCompleteEvent;

import java.util.Vector;

public class EventRelay implements EventVisitor {
	/**
	 * Session whose listener list every visit method reads; it is set once by the constructor and
	 * never reassigned.
	 */
	final SftpSession owner;

	// ~ Constructors
	// ----------------------------------------------------------------------------------------------------

	protected EventRelay(final SftpSession owner) {
		this.owner = owner;
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final DirectoryChangedEvent event) {
		// Read once before the loop, so changes to eventCount during delivery don't affect this
		// call. If it is nonzero, the break means only the first listener in the vector gets the
		// event. If it is zero, every listener gets it in vector order.
		int i = AbstractCommandEvent.eventCount;
		// The unchecked cast means any element that isn't a RemoteEventListener fails with
		// ClassCastException at this loop. For-each over a Vector uses its fail-fast iterator, so
		// changing the list while delivery is under way can throw ConcurrentModificationException.
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			// A new event object is made on each pass, so no two listeners share one instance.
			listener.onLength(new TextEvent(event.getSource(), event.getDirectory()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final DeleteEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			// Both the name and the path of the deleted entry are passed on.
			listener.onCreate(new UrlEntry(event.getSource(), event.getName(), event.getPath()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final RemoveDirectoryEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			listener.onDelete(new NamedEntry(event.getSource(), event.getName(), event.getPath()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final RenameEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			// Carries the old name, the new name and the path, in that order.
			listener.onPath(new MessageEvent2(event.getSource(), event.getOldName(), event.getNewName(), event.getPath()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final MakeDirectoryEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			listener.onPathPair(new PathPairEvent(event.getSource(), event.getName(), event.getPath()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final SendCommandEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			// Forwards only the command text and the source.
			listener.onProgress(new ErrorEvent2(event.getSource(), event.getCommand()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final ConnectingEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			// Connecting and disconnecting both forward only the host, but each uses its own event
			// type and callback.
			listener.onValue(new ValueEvent(event.getSource(), event.getHost()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final ConnectionCheckEvent event) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final DisconnectingEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			listener.onStatus(new KeyEntry(event.getSource(), event.getHost()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final UploadCompleteEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			// Besides the name and path, this carries the size and time of the finished upload.
			listener.onError(new TimedEntry(event.getSource(), event.getName(), event.getPath(), event.getSize(), event.getTime()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final ListEvent event) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final TransferProgressEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			// Sent once for each progress event, with the mode, the bytes moved so far and the
			// total bytes.
			listener.onFileInfo(new StatusEvent2(event.getSource(), event.getName(), event.getPath(), event.getMode(), event.getBytes(), event.getTotalBytes()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final ReplyEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			// Only the reply text is forwarded.
			listener.onRename(new StringEvent(event.getSource(), event.getReply()));
			if(i != 0) break;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void visit(final DownloadCompleteEvent event) {
		int i = AbstractCommandEvent.eventCount;
		for (final RemoteEventListener listener : (Vector<RemoteEventListener>) SftpSession.getListeners(owner)) {
			// The argument order differs from the upload case: name, time, path, then size.
			listener.onDirectory(new AttributeEvent(event.getSource(), event.getName(), event.getTime(), event.getPath(), event.getSize()));
			if(i != 0) break;
		}
	}
}
