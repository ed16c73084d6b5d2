package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class SearchMessage extends WebHttpMsg {

    private static final String NAME = "SEARCH";
    private static final String QUERY_PARAM = "query";
    private static final String FILENAME_PARAM = "filename";
    private static final String SIZE_PARAM = "size";
    private static final String SIZE_PREDICATE_PARAM = "sizePredicate";
    private static final String DATE_PARAM = "date";
    private static final String DATE_PREDICATE_PARAM = "datePredicate";

    public SearchMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return getQuery();
    }

    /**
     * The domain of the session: the session's service's enclosing context.
     */
    public Domain getDomain() {
        return (Domain) getEventContext().getEnclosedContext().getEnclosedContext();
    }

    public String getQuery() {
        return requestContext.getParameter(QUERY_PARAM);
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME_PARAM);
    }

    public String getSize() {
        return requestContext.getParameter(SIZE_PARAM);
    }

    public String getSizePredicate() {
        return requestContext.getParameter(SIZE_PREDICATE_PARAM);
    }

    public String getDate() {
        return requestContext.getParameter(DATE_PARAM);
    }

    public String getDatePredicate() {
        return requestContext.getParameter(DATE_PREDICATE_PARAM);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(SearchMessage message);

    }
}
