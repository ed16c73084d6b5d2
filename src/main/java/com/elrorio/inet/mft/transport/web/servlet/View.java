package com.elrorio.inet.mft.transport.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a controller answers a web request with: a model and the way it is rendered.
 */
public interface View {

    View addObject(String name, Object value);

    View addObject(Object object);

    View addModel(Map<String, Object> model);

    void render(HttpServletRequest request, HttpServletResponse response);
}
