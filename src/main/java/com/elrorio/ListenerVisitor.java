/*
 * Turns each kind of operation into a listener event. Each visit builds the matching event from
 * the operation's target and fields and passes it to every non-null RemoteEventListener in the
 * registry's vector. EnumerationOperation is the one kind that produces no event. Every loop reads
 * a flag once on entry and, when it is nonzero, stops after the first vector entry.
 */
package com.elrorio;

import com.elrorio.inet.operation.Command;
import com.elrorio.inet.operation.Credentials2;
import com.elrorio.inet.operation.Download;
import com.elrorio.inet.operation.EnumerationOperation;
import com.elrorio.inet.operation.Header;
import com.elrorio.inet.operation.Message;
import com.elrorio.inet.operation.Reply;
import com.elrorio.inet.operation.SwappedHeader;
import com.elrorio.inet.operation.Transfer;
import com.elrorio.inet.operation.Triple;
import com.elrorio.inet.operation.Upload;
import com.elrorio.inet.operation.Visitor;

import java.util.Vector;

public class ListenerVisitor implements Visitor {

    /**
     * The listener vector is fetched from this registry anew on each visit, so a listener added
     * between two visits receives the later ones.
     */
    final ListenerRegistry registry;

    protected ListenerVisitor(ListenerRegistry registry) {
        this.registry = registry;
    }

    public void visit(Command command) {
        int guard = EventFlags.singlePass;
        // The loop uses the vector's fail-fast iterator, so a listener that adds or removes
        // listeners from inside its callback can make the loop throw
        // ConcurrentModificationException.
        for (RemoteEventListener listener : (Vector<RemoteEventListener>) ListenerRegistry.getListeners(registry)) {
            // Null entries are skipped rather than ending the dispatch.
            if (listener != null) {
                listener.onLength(new TextEvent(command.getTarget(), command.getText()));
            }
            // The flag is checked after every entry, even a null one, so a nonzero flag limits the
            // dispatch to the first slot.
            if (guard != 0) {
                break;
            }
        }
    }

    public void visit(Reply reply) {
        int guard = EventFlags.singlePass;
        for (RemoteEventListener listener : (Vector<RemoteEventListener>) ListenerRegistry.getListeners(registry)) {
            if (listener != null) {
                // The reply's token becomes the event's value.
                listener.onValue(new ValueEvent(reply.getTarget(), reply.getToken()));
            }
            if (guard != 0) {
                break;
            }
        }
    }

    public void visit(Credentials2 operation) {
        int guard = EventFlags.singlePass;
        for (RemoteEventListener listener : (Vector<RemoteEventListener>) ListenerRegistry.getListeners(registry)) {
            if (listener != null) {
                // The operation's first and second values are passed in that order as the pair.
                listener.onPathPair(new PathPairEvent(operation.getTarget(), operation.getFirst(), operation.getSecond()));
            }
            if (guard != 0) {
                break;
            }
        }
    }

    public void visit(Header operation) {
        int guard = EventFlags.singlePass;
        for (RemoteEventListener listener : (Vector<RemoteEventListener>) ListenerRegistry.getListeners(registry)) {
            if (listener != null) {
                // A Header's key and value reach listeners through onDelete as a NamedEntry.
                listener.onDelete(new NamedEntry(operation.getTarget(), operation.getKey(), operation.getValue()));
            }
            if (guard != 0) {
                break;
            }
        }
    }

    public void visit(SwappedHeader operation) {
        int guard = EventFlags.singlePass;
        for (RemoteEventListener listener : (Vector<RemoteEventListener>) ListenerRegistry.getListeners(registry)) {
            if (listener != null) {
                // A SwappedHeader's left and right values reach listeners through onCreate as a
                // UrlEntry.
                listener.onCreate(new UrlEntry(operation.getTarget(), operation.getLeft(), operation.getRight()));
            }
            if (guard != 0) {
                break;
            }
        }
    }

    public void visit(EnumerationOperation operation) {
        // not reported to listeners
    }

    public void visit(Message operation) {
        int guard = EventFlags.singlePass;
        for (RemoteEventListener listener : (Vector<RemoteEventListener>) ListenerRegistry.getListeners(registry)) {
            if (listener != null) {
                // The message text reaches listeners through onStatus as a KeyEntry.
                listener.onStatus(new KeyEntry(operation.getTarget(), operation.getMessage()));
            }
            if (guard != 0) {
                break;
            }
        }
    }

    public void visit(Upload operation) {
        int guard = EventFlags.singlePass;
        for (RemoteEventListener listener : (Vector<RemoteEventListener>) ListenerRegistry.getListeners(registry)) {
            if (listener != null) {
                // An Upload's name, label, offset and length reach listeners through onError as a
                // TimedEntry.
                listener.onError(new TimedEntry(operation.getTarget(), operation.getName(), operation.getLabel(), operation.getOffset(), operation.getLength()));
            }
            if (guard != 0) {
                break;
            }
        }
    }

    public void visit(Transfer operation) {
        int guard = EventFlags.singlePass;
        for (RemoteEventListener listener : (Vector<RemoteEventListener>) ListenerRegistry.getListeners(registry)) {
            if (listener != null) {
                // getPath is passed twice, so both path fields of the StatusEvent2 carry the same
                // value.
                listener.onFileInfo(new StatusEvent2(operation.getTarget(), operation.getPath(), operation.getPath(),
                        operation.getMode(), operation.getOffset(), operation.getLength()));
            }
            if (guard != 0) {
                break;
            }
        }
    }

    public void visit(Triple operation) {
        int guard = EventFlags.singlePass;
        for (RemoteEventListener listener : (Vector<RemoteEventListener>) ListenerRegistry.getListeners(registry)) {
            if (listener != null) {
                // The three values of the Triple keep their order in the MessageEvent2.
                listener.onPath(new MessageEvent2(operation.getTarget(), operation.getFirst(), operation.getSecond(), operation.getThird()));
            }
            if (guard != 0) {
                break;
            }
        }
    }

    public void visit(Download operation) {
        int guard = EventFlags.singlePass;
        for (RemoteEventListener listener : (Vector<RemoteEventListener>) ListenerRegistry.getListeners(registry)) {
            if (listener != null) {
                // A Download carries the same five fields as an Upload but reaches listeners
                // through onDirectory as an AttributeEvent.
                listener.onDirectory(new AttributeEvent(operation.getTarget(), operation.getName(), operation.getLabel(), operation.getOffset(), operation.getLength()));
            }
            if (guard != 0) {
                break;
            }
        }
    }
}
