/*
 * Contract for turning a servlet request into a View; AbstractController calls it from doService
 * and renders the View it returns.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Controller {
    
    View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
    
}
