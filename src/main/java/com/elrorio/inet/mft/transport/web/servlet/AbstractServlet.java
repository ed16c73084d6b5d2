/*
 * Routes GET, POST, PUT and DELETE requests through one final processRequest method into the
 * subclass's doService, so a subclass implements a single entry point instead of overriding the
 * per-method handlers. Any failure from doService is logged at INFO with the instance's logger and
 * then passed on. ServletException and IOException are rethrown as they are, and any other
 * Throwable is wrapped in a new ServletException. The logger is fixed at construction: either a
 * subclass supplies it, or it defaults to one named after this class.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractServlet extends HttpServlet {
    
    /**
     * Set once in the constructor, which checks it with Assert.notNull, and used by processRequest
     * to report failures.
     */
    protected final Logger logger;

    public static int serviceCount;

    private static final String[] encodedStrings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    protected AbstractServlet() {
        this(Logger.getLogger(AbstractServlet.class.getName()));
    }

    protected AbstractServlet(Logger logger) {
        Assert.notNull(logger);
        this.logger = logger;
    }

    /**
     * Subclasses implement this as the single handler for every request method routed here. It may
     * throw anything, because processRequest turns any exception into a ServletException or
     * IOException.
     */
    protected abstract void doService(HttpServletRequest req, HttpServletResponse res)
            throws Exception;

    /**
     * The four handlers are final so that a subclass cannot bypass the logging and exception
     * translation in processRequest.
     */
    @Override
    protected final void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        processRequest(req, res);
    }

    @Override
    protected final void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        processRequest(req, res);
    }

    @Override
    protected final void doPut(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        processRequest(req, res);
    }

    @Override
    protected final void doDelete(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        processRequest(req, res);
    }

    protected final void processRequest(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException {
        int count = serviceCount;
        // Each catch branch records the exception here so that the finally block can log it after
        // it has already been rethrown.
        Throwable failure = null;
        try {
            doService(req, res);
        } catch (ServletException e) {
            failure = e;
            throw e;
        } catch (IOException e) {
            failure = e;
            throw e;
        } catch (Throwable t) {
            failure = t;
            // Wrapping keeps the checked signatures of the doGet family while keeping the original
            // Throwable as the cause.
            throw new ServletException(encodedStrings[1], t);
        } finally {
            if (failure != null) {
                logger.log(Level.INFO, encodedStrings[0], failure);
            }
        }
        if (count != 0) {
            AbstractEvent.dispatchDepth++;
        }
    }

   private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 16;
      }
      return chars;
   }

   private static String decodeString(char[] str) {
      int e = str.length;
      for (int i = 0; e > i; i++) {
         str[i] ^= (char) switch (i % 5) {
            case 0 -> ')';
            case 1 -> '!';
            case 2 -> '\u0012';
            case 3 -> '\u007f';
            default -> '\u0010';
         };
      }
      return new String(str).intern();
   }

}
