/*
 * Limits requests whose URI contains a configured protected fragment to sessions whose Account has
 * administration data, and replies 403 Forbidden otherwise. init reads the fragments and a
 * case-sensitivity flag from the filter configuration. isSkipFiltering lets unmatched URIs bypass
 * the check through OncePerRequestFilter. doFilterInternal looks up the Account in the request's
 * connection context.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdministrationFilter extends OncePerRequestFilter {

    private static final String PROTECTS_PARAM = decodeString(decodeChars(""));
    private static final String CASE_SENSITIVE = decodeString(decodeChars(""));

    private boolean caseSensitive;
    private Set     protects;

    public void init(FilterConfig config) throws ServletException {
        int filterCount = OncePerRequestFilter.filterCount;
        // Boolean.valueOf yields false for a missing value or anything other than true (ignoring
        // case), so matching is case-insensitive unless the flag is set.
        caseSensitive = Boolean.valueOf(config.getInitParameter(CASE_SENSITIVE)).booleanValue();
        protects = Collections.synchronizedSet(new HashSet());
        String protectsParam = config.getInitParameter(PROTECTS_PARAM);
        if (protectsParam != null) {
            // Fragments are separated by whitespace. When matching is case-insensitive they are
            // stored lowercased, so isSkipFiltering can lowercase the URI and compare directly.
            StringTokenizer tok = new StringTokenizer(protectsParam);
            while (true) {
                if (!tok.hasMoreTokens()) break;
                String str = tok.nextToken();
                protects.add(caseSensitive ? str : str.toLowerCase());
                if (filterCount != 0) break;
            }
        }
    }

    /**
     * Releases the fragment set; the container must not pass further requests to this instance
     * afterwards, since protects is then null.
     */
    public void destroy() {
        protects.clear();
        protects = null;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        String uri = request.getRequestURI();
        // Matching is by substring. With fragment /admin in case-insensitive mode, the URI
        // /App/ADMIN/users becomes /app/admin/users, which contains /admin, so the request is
        // filtered.
        return !isProtectedUri(caseSensitive ? uri : uri.toLowerCase());
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {
        Account account = getAccount(request);
        // Both a session Account and its administration object are required; a missing connection
        // context, account or administration leads to the 403 below.
        if (account != null && account.getAdministration() != null) {
            filterChain.doFilter(request, response);
            if (OncePerRequestFilter.filterCount == 0) return;
        }
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    private boolean isProtectedUri(String uri) {
        int filterCount = OncePerRequestFilter.filterCount;
        Iterator itr = protects.iterator();
        String protect;
        while (itr.hasNext()) {
            protect = (String) itr.next();
            if (uri.indexOf(protect) > -1) return true;
            if (filterCount != 0) break;
        }
        return false;
    }

    /**
     * Returns null when the request has no connection context, so such requests reach the 403 path
     * instead of throwing.
     */
    private Account getAccount(HttpServletRequest request) {
        ConnectionContext ctx = new RequestContext(request).getSession();
        return ctx != null ? (Account) ctx.getAttribute(accountAttributeKey) : null;
    }

    private static final String accountAttributeKey = decodeString(decodeChars(""));


    private static char[] decodeChars(String obf) {
        char[] result = obf.toCharArray();
        if (result.length == 1) result[0] ^= 98;
        return result;
    }


    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] = (char) (chars[i] ^ new int[]{102, 47, 72, 4, 98}[i % 5]);
        return new String(chars).intern();
    }

}
