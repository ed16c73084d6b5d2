/*
 * Contract for checking a WebMsg request and reporting problems into the given ResponseResult.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

public interface Validator {
    
    public void validate(WebMsg request, ResponseResult errors);
    
}
