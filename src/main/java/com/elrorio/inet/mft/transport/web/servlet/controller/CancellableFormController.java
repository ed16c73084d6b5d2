/*
 * Adds a cancel path to SimpleFormController's form handling. A request that carries the cancel
 * parameter counts as a submission whatever its HTTP method, and it is answered with the
 * configured cancel View instead of going through normal submission processing. The parameter name
 * defaults to PARAM_CANCEL and subclasses can change it. The cancel View must be set before a
 * cancel request arrives, or the assertion in onCancel fails.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

public class CancellableFormController extends SimpleFormController {
    
    private static final String PARAM_CANCEL = decodeString(decodeChars(""));
    private View cancelView;
    /**
     * Checked with Assert.isValidString when set, and read on every request by isCancel.
     */
    private String cancelParam;

    public CancellableFormController() {
        setCancelParam(PARAM_CANCEL);
    }

    public View getCancelView() {
        return this.cancelView;
    }

    /**
     * Null is refused here, but the field starts as null, so onCancel checks it again.
     */
    public void setCancelView(View cancelView) {
        Assert.notNull(cancelView);
        this.cancelView = cancelView;
    }

    public String getCancelParam() {
        return this.cancelParam;
    }

    protected void setCancelParam(String cancelParam) {
        Assert.isValidString(cancelParam);
        this.cancelParam = cancelParam;
    }

    @Override
    protected View processFormSubmission(RequestContext request, ResponseContext response) {
        if (isCancel(request)) {
            return onCancel(request, response);
        }
        return super.processFormSubmission(request, response);
    }
    
    @Override
    protected boolean isFormSubmission(RequestContext ctx) {
        // Without the cancel check, a cancel request sent by a method isPostMethod does not accept
        // would only redisplay the form and never reach onCancel.
        return super.isFormSubmission(ctx) || isCancel(ctx);
    }       

    /**
     * Overridable; the default returns the configured cancel View and does not touch the response.
     */
    protected View onCancel(RequestContext request, ResponseContext response) {
        View cancelView = getCancelView();
        Assert.notNull(cancelView, nullCancelMessage);
        return cancelView;
    }            

    private boolean isCancel(RequestContext request) {
        // Only whether the parameter value is non-null matters; its content is not inspected.
        return request.getParameter(getCancelParam()) != null;
    }

   private static char[] decodeChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 119;
      }
      return chars;
   }

   private static String decodeString(char[] str) {
      int e = str.length;
      for (int i = 0; e > i; i++) {
         str[i] ^= (char) switch (i % 5) {
            case 0 -> (char) 19;
            case 1 -> (char) 118;
            case 2 -> (char) 88;
            case 3 -> (char) 25;
            default -> (char) 119;
         };
      }
      return new String(str).intern();
   }

    private static final String nullCancelMessage;

    static {
        nullCancelMessage = decodeString(decodeChars(""));
    }
            
}
