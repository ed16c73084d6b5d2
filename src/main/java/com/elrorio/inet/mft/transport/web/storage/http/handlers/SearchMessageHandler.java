/*
 * Serves the advanced-search form and runs searches over a domain's files. A connection event
 * binds the handler for both message types. A search builds a ComponentQuery from optional text,
 * name, size and date fields and posts it as a MessageRequest to the domain's enclosed context.
 * The returned paths are resolved to VfsFile objects through PathResolver. Nulls and files that
 * fail PermissionVerifier are dropped, and the rest are converted to WebFileInfo for the results
 * view. Failures are logged or stored as result keys, and a results page is always rendered.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.MessageRequest;
import com.elrorio.inet.mft.EmptyRequest;
import com.elrorio.inet.mft.MftVisitable;
import com.elrorio.inet.mft.subsystems.searching.queries.ComponentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ContentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.ModificationDateQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.Predicate;
import com.elrorio.inet.mft.subsystems.searching.queries.SizeQuery;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebFileInfo;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.AdvancedSearchMessage;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SearchMessage;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryPredicate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public class SearchMessageHandler extends AbstractMessageHandler
        implements AdvancedSearchMessage.Handler, SearchMessage.Handler {

    /**
     * Multiplier applied to the size field, e.g. "5" becomes 5120 in the SizeQuery.
     */
    private static final int SIZE_FACTOR = 1024;
    /**
     * Pattern used by setModificationDateData to parse the date field.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(xorString(xorChars("")));

    /**
     * Index 0 and 1 are session attribute names, 2 the advanced-form view, 3 the results URL, 4
     * and 7 log messages, 5 the refusal error key and 6 the session attribute that holds the
     * Group.
     */
    private static final String[] encodedStrings = {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))
    };

    public void handle(ConnectionEvent2 event) {
        ServiceContext ses = event.getConnection();
        // Each message class is stored under its own attribute and bound to this same handler.
        ses.setAttribute(encodedStrings[1], AdvancedSearchMessage.class);
        ses.bind(AdvancedSearchMessage.class, this);

        ses.setAttribute(encodedStrings[0], SearchMessage.class);
        ses.bind(SearchMessage.class, this);
    }

    public void handle(AdvancedSearchMessage message) {
        // The form view gets only the login-info model; no query is run.
        View view = new JstlView(encodedStrings[2]);
        view.addModel(createLoginInfoModel(message, false, true));
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    public void handle(SearchMessage message) {
        RequestContext reqCtx = message.getRequestContext();
        ResponseResult result = message.getResult();
        // Starts empty, so when no search runs the results view shows an empty list.
        Collection<VfsFile> files = CollectionTools.newLinkedList();

        // The labeled block lets the refusal branch skip the query with break querying.
        querying:
        {
            if (!searchingAllowed(reqCtx)) {
                result.setErrorKey(encodedStrings[5]);
                if (!breakAfterFirst) {
                    break querying;
                }
            }

            // Only a non-null text query triggers a search; name, size or date fields alone run
            // nothing.
            if (message.getQuery() != null) {
                MftVisitable query = getQueryData(message);
                files.addAll(search(message, query));
            }
        }

        // Copies the transformed iterator into a list before the view is built.
        List<WebFileInfo> results = Algorithms.copy(TransformIterator.iterator(files, new SearchMessageHandler$FileInfoGenerator()));
        View view = createResultsView(results, message);
        view.render(message.getRequest(), message.getResponse());

        message.setHandled();
    }

    /**
     * Reuses the base list view with the search results, adds login info and points it at the
     * results URL.
     */
    private View createResultsView(List<WebFileInfo> filesData, SearchMessage message) {
        JstlView view = createListView(filesData, message);
        view.addModel(createLoginInfoModel(message, false, true));
        view.setUrl(encodedStrings[3]);
        return view;
    }

    /**
     * Each setter adds a sub-query only when its field is present and parses, so empty fields add
     * no constraint.
     */
    private MftVisitable getQueryData(SearchMessage message) {
        ComponentQuery query = new ComponentQuery();
        setTextData(message.getQuery(), query);
        setNameData(message.getFilename(), query);
        setSizeData(message.getSize(), message.getSizePredicate(), query);
        setModificationDateData(message.getDate(), message.getDatePredicate(), query);
        return query;
    }

    /**
     * Searching counts as allowed when posting an EmptyRequest to the application context does not
     * throw. Any exception is logged at INFO and yields false.
     */
    private boolean searchingAllowed(RequestContext reqCtx) {
        try {
            WebTools.getWebAppContext(reqCtx.getRequest()).getApplicationContext().post(new EmptyRequest());
            return true;
        } catch (Exception e) {
            logger.log(Level.INFO, encodedStrings[4], e);
            return false;
        }
    }

    private List<VfsFile> search(SearchMessage message, MftVisitable query) {
        // Returned unchanged when the domain request throws RequestException. Other exceptions are
        // not caught here.
        List<VfsFile> files = Collections.emptyList();
        try {
            Domain d = message.getDomain();
            String username = message.getRequestContext().getAuthentication().getUsername();
            // The session may hold no Group, in which case a null group name is sent.
            Group g = (Group) message.getServiceContext().getAttribute(encodedStrings[6]);
            String groupName = g != null ? g.getName() : null;
            MessageRequest request = new MessageRequest(d.getName(), username, groupName, query);
            // The request's recipients carry the matched file paths.
            Collection<String> filePaths = d.getEnclosedContext().post(request).getRecipients();
            Collection<VfsFile> vfsFiles = resolvePaths(filePaths, message);
            files = checkOperationPermission(vfsFiles, message);
        } catch (Request.RequestException e) {
            logger.log(Level.WARNING, encodedStrings[7], e);
        }
        return files;
    }

    private Collection<VfsFile> resolvePaths(Collection<String> filePaths, SearchMessage message) {
        CollectionAppender<VfsFile> vfsFiles = CollectionAppender.listAppender();
        // PathResolver maps each path in turn. Paths that fail resolution become null entries,
        // which checkOperationPermission removes.
        return Algorithms.forEach(
                TransformIterator.iterator(filePaths, new SearchMessageHandler$PathResolver(getVFS(message.getServiceContext()))),
                vfsFiles).getCollection();
    }

    private List<VfsFile> checkOperationPermission(Collection<VfsFile> files, SearchMessage message) {
        ServiceContext ses = message.getServiceContext();
        // The secure flag comes from the servlet request and feeds PermissionVerifier's
        // secure-file rule.
        boolean secured = message.getRequest().isSecure();
        SearchMessageHandler$PermissionVerifier verifier = new SearchMessageHandler$PermissionVerifier(ses, getAccount(ses), secured);
        // Keeps only entries that are non-null and accepted by the verifier.
        return Algorithms.copyIf(files, new UnaryPredicate.And(UnaryPredicate.not(new IsNull<>()), verifier));
    }

    private void setTextData(String query, ComponentQuery queryParser) {
        if (StringTools.isValidString(query)) {
            queryParser.add(new ContentQuery(query));
        }
    }

    private void setNameData(String name, ComponentQuery queryParser) {
        if (StringTools.isValidString(name)) {
            queryParser.add(new NameQuery(name));
        }
    }

    private void setSizeData(String size, String sizePredicate, ComponentQuery queryParser) {
        if (!StringTools.isValidString(size)) {
            return;
        }
        try {
            // For example, "10" with a valid predicate yields SizeQuery(10240, …). A non-numeric
            // size is ignored and adds no size constraint.
            queryParser.add(new SizeQuery(Integer.parseInt(size) * SIZE_FACTOR, getPredicate(sizePredicate)));
        } catch (NumberFormatException e) {
        }

    }

    private void setModificationDateData(String dateString, String datePredicate, ComponentQuery queryParser) {
        if (!StringTools.isValidString(dateString)) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        try {
            // An unparseable date still adds a query: the calendar falls back to epoch millisecond
            // 0.
            calendar.setTime(DATE_FORMAT.parse(dateString));
            // A parsed date has its hour set to 12 before the query is built.
            calendar.set(Calendar.HOUR_OF_DAY, 12);
        } catch (ParseException e) {
            calendar.setTimeInMillis(0);
        }
        queryParser.add(new ModificationDateQuery(calendar, getPredicate(datePredicate)));
    }

    /**
     * A literal that Predicate.forLiteral rejects, in any way, falls back to EQUALS.
     */
    private Predicate getPredicate(String predicate) {
        try {
            return Predicate.forLiteral(predicate);
        } catch (Exception e) {
            return Predicate.EQUALS;
        }
    }

    /**
     * Returns the string's characters; only a one-character input is first XORed with a fixed
     * constant.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x15;
        }
        return c;
    }

    /**
     * XORs each character with one of five keys picked by index modulo 5, then interns the result.
     */
    private static String xorString(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 21;
                    break;
            }
            c[i] ^= key;
        }
        return new String(c).intern();
    }

}
