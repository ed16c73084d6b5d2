/*
 * Holds the model map and content type that concrete views share, with addObject and addModel
 * returning the view for chaining. Subclasses render either by copying the model into request
 * attributes with setModelAsRequestAttributes or by reading getModel. The default content type and
 * logger name are decoded once at class load.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * @see com.elrorio.inet.mft.transport.web.servlet.View
 */
public abstract class AbstractView implements View {

    protected static final String DEFAULT_CONTENT_TYPE;

    static {
        // Used as each view's content type unless a subclass constructor replaces it.
        DEFAULT_CONTENT_TYPE = decodeString(prepareChars(""));
    }

    private static final String loggerName = decodeString(prepareChars(""));
    protected final Logger logger;

    private Map<String, Object> model;
    private String contentType;
    public static int hitCount;
    public static int flowFlag;


    protected AbstractView() {
        this(new HashMap<String, Object>());
    }

    /**
     * Order matters: the model is set first (null rejected), then the default content type, then
     * the logger. A subclass constructor's own setContentType runs afterwards and overrides the
     * default.
     */
    protected AbstractView(Map<String, Object> model) {
        setModel(model);
        setContentType(DEFAULT_CONTENT_TYPE);
        logger = Logger.getLogger(loggerName);
    }


    // View
    public View addObject(String name, Object value) {
        // Null values are accepted; setModelAsRequestAttributes later turns them into attribute
        // removals. Reusing a name replaces the earlier value.
        model.put(name, value);
        return this;
    }

    /**
     * An empty collection is skipped entirely. For example, an empty ArrayList leaves the model
     * unchanged, while a non-empty one is stored under the key "arrayList".
     */
    public View addObject(Object object) {
        Assert.notNull(object);
        if (object instanceof Collection) {
            Collection collection = (Collection)object;
            if (collection.isEmpty()) {
                return this;
            }
        }
        addObject(getValueKey(object), object);
        return this;
    }

    public View addModel(Map<String, Object> model) {
        this.model.putAll(model);
        return this;
    }

    /**
     * Returns the live map, so changes made through it affect this view.
     */
    public Map getModel() {
        return model;
    }

    /**
     * After this call, addObject writes into the caller's map.
     */
    public void setModel(Map<String, Object> model) {
        Assert.notNull(model);
        this.model = model;
    }

    // View
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        Assert.isValidString(contentType);
        this.contentType = contentType;
    }


    // AbstractView
    protected void setModelAsRequestAttributes(HttpServletRequest request) {
        int i = hitCount;
        // Each non-null entry becomes a request attribute of the same name. A null entry removes
        // any attribute of that name set earlier in the request.
        for (Map.Entry<String, Object> entry: model.entrySet()) {
            if (entry.getValue() != null) {
                request.setAttribute(entry.getKey(), entry.getValue());
                if (i != 0) request.removeAttribute(entry.getKey());
            } else {
                request.removeAttribute(entry.getKey());
            }
            if (i != 0) return;
        }
    }

    protected RequestContext createRequestContext(HttpServletRequest request) {
        return new RequestContext(request);
    }

    // AbstractView
    private String getValueKey(Object object) {
        Class objectClass = object.getClass();
        if (objectClass.isArray()) {
            return getValueKey(objectClass.getComponentType());
        } else {
            // The key is the simple class name with its first letter lowercased, so a
            // ResponseResult is stored under "responseResult".
            StringBuffer key = new StringBuffer(objectClass.getSimpleName());
            key.setCharAt(0, Character.toLowerCase(key.charAt(0)));
            return key.toString();
        }
    }

    /**
     * A one-character input gets an extra XOR with 'j'; longer inputs are returned unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'j';
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-step cycling key, then interns the result.
     */
    private static String decodeString(char[] text) {
        char[] chars = text;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            chars[i] ^= i % 5 == 0 ? 'r' :
                    i % 5 == 1 ? 'V' :
                    i % 5 == 2 ? 'g' :
                    i % 5 == 3 ? 'q' :
                    'j';
        }
        return new String(chars).intern();
    }

}
