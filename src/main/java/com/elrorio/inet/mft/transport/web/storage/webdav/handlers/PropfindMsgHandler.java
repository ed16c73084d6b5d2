package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.vfs.UserRoot;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.VfsFile;
import com.elrorio.inet.vfs.VirtualPathUtils;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PropfindMsgHandler extends AbstractMessageHandler implements PropfindMsg.Handler {
    private static final String MULTISTATUS_ELEMENT;
    private static final String RESPONSE_ELEMENT;
    private static final String HREF_ELEMENT;
    private static final String STATUS_ELEMENT;
    private static final String PROPSTAT_ELEMENT;
    private static final String PROPERTY_ELEMENT;
    private static final String DISPLAY_NAME_PROP;
    private static final String CREATION_DATE_PROP;
    private static final String RESOURCE_TYPE_PROP;
    private static final String RESOURCE_TYPE_COLLECTION;
    private static final String GET_ETAG_PROP;
    private static final String GET_LAST_MODIFIED_PROP;
    private static final String GET_CONTENT_LENGTH_PROP;
    private static final String GET_CONTENT_TYPE_PROP;
    private static final String GET_CONTENT_LANGUAGE_PROP;
    private static final String SERVLET_MAPPING;
    private static final String CONTENT_TYPE;
    protected static final String CREATION_DATE_FORMAT;
    private static final String ISO_DATE_FORMAT;
    private static final String HTTP_DATE_FORMAT;
    private static final String ETAG_FORMAT;
    protected static final String DEFAULT_NAMESPACE;
    protected static final TimeZone TIME_ZONE;
    private static final String[] strings;
    private static final int FIND_BY_PROPERTY = 0;
    private static final int FIND_ALL_PROP = 1;
    private static final int FIND_PROPERTY_NAMES = 2;
    private static final int INFINITY = 3;
    
    public void handle(ConnectionEvent2 event) {
        ConnectionContext connection;
        connection = event.getConnection();
        connection.setAttribute(strings[7], PropfindMsg.class);
        connection.bind(PropfindMsg.class, this);
    }
    
    public void handle(PropfindMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String relativePath = getRelativePath(request);
            ServiceContext connection = msg.getConnectionContext();
            if (!resolvePath(relativePath, connection).exists()) {
                sendError(response, 500);
            } else {
                String originalPath = getRelativePath(request);
                String path = getCleanPath(relativePath);
                response.setStatus(207);
                response.setContentType(strings[2]);
                XMLWriter generatedXML = new XMLWriter(response.getWriter());
                generatedXML.writeXMLHeader();
                generatedXML.writeElement(null, strings[1], 0);
                Depth depth = getDepth(request);
                if (depth.getValue() == 0) {
                    checkParentPermissionsPath(originalPath, getVFS(connection));
                    parseProperties(request, generatedXML, path, 1, null, null, connection);
                    if (AbstractMessageHandler.enabled) {
                        recursiveParseProperties(path, request, generatedXML, 1, null, depth.getValue(), null, connection);
                    }
                } else {
                    recursiveParseProperties(path, request, generatedXML, 1, null, depth.getValue(), null, connection);
                }
                generatedXML.writeElement(null, MULTISTATUS_ELEMENT, 1);
                generatedXML.sendData();
            }
        } catch (SecurityException e) {
            sendError(response, 403);
        } catch (PermissionException e) {
            sendError(response, 403);
        } catch (Throwable e) {
            sendError(response, 500);
        } finally {
            msg.setHandled();
        }
    }
    
    @Override
    protected String getRelativePath(HttpServletRequest req) {
        String path = null;
        boolean resolved = false;
        if (req.getAttribute(strings[8]) != null) {
            path = (String)req.getAttribute(strings[10]);
            if (path != null) {
                resolved = true;
            } else {
                path = (String)req.getAttribute(strings[9]);
                if (!AbstractMessageHandler.enabled) {
                    resolved = true;
                }
            }
        }
        if (!resolved) {
            path = req.getPathInfo();
            if (path == null) {
                path = this.getServletPath(req);
            }
        }
        if (!StringTools.isValidString(path)) {
            path = "";
        }
        return path;
    }
    
    private String getServletPath(HttpServletRequest req) {
        String servletPath = req.getRequestURI();
        if (StringTools.isValidString(servletPath)) {
            servletPath = servletPath.toLowerCase();
            if (servletPath.equals(SERVLET_MAPPING)) {
                servletPath = "";
                if (!AbstractMessageHandler.enabled) {
                    return servletPath;
                }
            }
            if (servletPath.startsWith(SERVLET_MAPPING)) {
                servletPath = servletPath.substring(SERVLET_MAPPING.length());
            }
        }
        return servletPath;
    }
    
    private String getCleanPath(String relativePath) {
        String path = relativePath;
        if (relativePath.endsWith("") && relativePath.length() > 1) {
            path = relativePath.substring(0, relativePath.length() - 1);
        }
        return path;
    }
    
    private String getETag(String fileSystemName, String contentLength, String lastModified) throws IOException {
        return strings[11] + contentLength + "" + lastModified + "";
    }
    
    // Returns creation date, folder flag, last-modified date and content length.
    private Object[] loadFileData(String path, FileInfo f, ServiceContext context) throws IOException, HandleException, VfsException {
        String contentLength;
        String httpDate;
        String creationDate;
        boolean isFolder;
        if (f != null) {
            creationDate = this.getDate(f.getModificationTime(), ISO_DATE_FORMAT);
            isFolder = f.getType() == 'd';
            httpDate = this.getDate(f.getModificationTime(), HTTP_DATE_FORMAT);
            contentLength = String.valueOf(f.getLength());
        } else {
            VfsFile file = this.getVFS(context).getFile(path);
            isFolder = file.isDirectory();
            contentLength = isFolder ? "" : String.valueOf(file.getLength());
            long time = file.getModificationTime();
            creationDate = this.getDate(time, ISO_DATE_FORMAT);
            httpDate = this.getDate(time, HTTP_DATE_FORMAT);
        }
        return new Object[]{creationDate, isFolder, httpDate, contentLength};
    }
    
    private void parseProperties(HttpServletRequest req, XMLWriter xmlWriter, String path, int type, Vector properties, FileInfo f, ServiceContext context) throws IOException, HandleException, VfsException {
        boolean enabled = AbstractMessageHandler.enabled;
        Object[] fileData = this.loadFileData(path, f, context);
        String creationDate = (String)fileData[0];
        boolean isFolder = (Boolean)fileData[1];
        String httpDate = (String)fileData[2];
        String contentLength = (String)fileData[3];
        xmlWriter.writeElement(null, RESPONSE_ELEMENT, 0);
		String fileSystemName = strings[5] + Status.getStatusText(HttpServletResponse.SC_OK);
        xmlWriter.writeElement(null, HREF_ELEMENT, 0);
        xmlWriter.writeText((new URLEncoder()).encode(SERVLET_MAPPING + path));
        xmlWriter.writeElement(null, HREF_ELEMENT, 1);
        String displayName = VirtualPathUtils.baseName(path);
        switch(type) {
            case 0:
                break;
            default:
                xmlWriter.writeElement(null, RESPONSE_ELEMENT, 1);
                return;
            case 1:
            	xmlWriter.writeElement(null, PROPSTAT_ELEMENT, 0);
                xmlWriter.writeElement(null, PROPERTY_ELEMENT, 0);
                xmlWriter.writeProperty(null, CREATION_DATE_PROP, creationDate);

                fileProperties:
                {
                    if (isFolder) {
                        xmlWriter.writeProperty(null, GET_LAST_MODIFIED_PROP, httpDate);
                        xmlWriter.writeElement(null, RESOURCE_TYPE_PROP, 0);
                        xmlWriter.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                        xmlWriter.writeElement(null, RESOURCE_TYPE_PROP, 1);
                        if(!enabled) {
                        	break fileProperties;
                        }
                    }

                    xmlWriter.writeProperty(null, GET_LAST_MODIFIED_PROP, httpDate);
                    xmlWriter.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
                    String contentType = req.getSession().getServletContext().getMimeType(path);
                    if (contentType != null) {
                        xmlWriter.writeProperty(null, GET_CONTENT_TYPE_PROP, contentType);
                    }

                    xmlWriter.writeProperty(null, GET_ETAG_PROP, this.getETag(path, contentLength, httpDate));
                    xmlWriter.writeElement(null, RESOURCE_TYPE_PROP, 2);
                }
                
            	xmlWriter.writeProperty(null, strings[6], "");
                xmlWriter.writeElement(null, PROPERTY_ELEMENT, 1);
                xmlWriter.writeElement(null, STATUS_ELEMENT, 0);
                xmlWriter.writeText(fileSystemName);
                xmlWriter.writeElement(null, STATUS_ELEMENT, 1);
                xmlWriter.writeElement(null, PROPSTAT_ELEMENT, 1);
                if(!enabled) {
                	xmlWriter.writeElement(null, RESPONSE_ELEMENT, 1);
                	
                	return;
                }
            case 2:
        		xmlWriter.writeElement(null, PROPSTAT_ELEMENT, 0);
                xmlWriter.writeElement(null, PROPERTY_ELEMENT, 0);
                xmlWriter.writeElement(null, CREATION_DATE_PROP, 2);
                xmlWriter.writeElement(null, DISPLAY_NAME_PROP, 2);
                if (!isFolder) {
                    xmlWriter.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
                    xmlWriter.writeElement(null, GET_CONTENT_LENGTH_PROP, 2);
                    xmlWriter.writeElement(null, GET_CONTENT_TYPE_PROP, 2);
                    xmlWriter.writeElement(null, GET_ETAG_PROP, 2);
                    xmlWriter.writeElement(null, GET_LAST_MODIFIED_PROP, 2);
                }

                xmlWriter.writeElement(null, RESOURCE_TYPE_PROP, 2);
                xmlWriter.writeElement(null, strings[6], 2);
                xmlWriter.writeElement(null, strings[4], 2);
                xmlWriter.writeElement(null, PROPERTY_ELEMENT, 1);
                xmlWriter.writeElement(null, STATUS_ELEMENT, 0);
                xmlWriter.writeText(fileSystemName);
                xmlWriter.writeElement(null, STATUS_ELEMENT, 1);
                xmlWriter.writeElement(null, PROPSTAT_ELEMENT, 1);
                if (enabled) {
                	break;
                } else {
                	xmlWriter.writeElement(null, RESPONSE_ELEMENT, 1);
                    
                	return;
                }
           
        }    
        

    	Vector propertiesNotFound = new Vector();
        xmlWriter.writeElement(null, PROPSTAT_ELEMENT, 0);
        xmlWriter.writeElement(null, PROPERTY_ELEMENT, 0);
        Enumeration properties$prop = properties.elements();
        while (properties$prop.hasMoreElements()) {
            String property = (String)properties$prop.nextElement();
            if (property.equals(CREATION_DATE_PROP)) {
                xmlWriter.writeProperty(null, CREATION_DATE_PROP, creationDate);
                if (!enabled) {
                	continue;
                }
            }

            if (property.equals(DISPLAY_NAME_PROP)) {
                xmlWriter.writeElement(null, DISPLAY_NAME_PROP, 0);
                xmlWriter.writeData(displayName);
                xmlWriter.writeElement(null, DISPLAY_NAME_PROP, 1);
                if (!enabled) {
                	continue;
                }
            }

            if (property.equals(GET_CONTENT_LANGUAGE_PROP)) {
                if (isFolder) {
                    propertiesNotFound.addElement(property);
                    if (!enabled) {
                    	continue;
                    }
                }

                xmlWriter.writeElement(null, GET_CONTENT_LANGUAGE_PROP, 2);
                if (!enabled) {
                	continue;
                }
            }

            if (property.equals(GET_CONTENT_LENGTH_PROP)) {
                if (isFolder) {
                    propertiesNotFound.addElement(property);
                    if (!enabled) {
                    	continue;
                    }
                }

                xmlWriter.writeProperty(null, GET_CONTENT_LENGTH_PROP, contentLength);
                if (!enabled) {
                	continue;
                }
            }

            if (property.equals(GET_CONTENT_TYPE_PROP)) {
                if (isFolder) {
                    propertiesNotFound.addElement(property);
                    if (!enabled) {
                    	continue;
                    }
                }

                xmlWriter.writeProperty(null, GET_CONTENT_TYPE_PROP, req.getSession().getServletContext().getMimeType(path));
                if (!enabled) {
                	continue;
                }
            }

            if (property.equals(GET_ETAG_PROP)) {
                if (isFolder) {
                    propertiesNotFound.addElement(property);
                    if (!enabled) {
                    	continue;
                    }
                }

                xmlWriter.writeProperty(null, GET_ETAG_PROP, this.getETag(path, contentLength, httpDate));
                if (!enabled) {
                	continue;
                }
            }

            if (property.equals(GET_LAST_MODIFIED_PROP)) {
                if (isFolder) {
                    propertiesNotFound.addElement(property);
                    if (!enabled) {
                    	continue;
                    }
                }

                xmlWriter.writeProperty(null, GET_LAST_MODIFIED_PROP, httpDate);
                if (!enabled) {
                	continue;
                }
            }

            if (property.equals(RESOURCE_TYPE_PROP)) {
                if (isFolder) {
                    xmlWriter.writeElement(null, RESOURCE_TYPE_PROP, 0);
                    xmlWriter.writeElement(null, RESOURCE_TYPE_COLLECTION, 2);
                    xmlWriter.writeElement(null, RESOURCE_TYPE_PROP, 1);
                    if (!enabled) {
                    	continue;
                    }
                }

                xmlWriter.writeElement(null, RESOURCE_TYPE_PROP, 2);
                if (!enabled) {
                	continue;
                }
            }

            if (property.equals(strings[6])) {
                xmlWriter.writeProperty(null, strings[6], "");
                if(enabled) {
                	propertiesNotFound.addElement(property);
                }
            } else {
                propertiesNotFound.addElement(property);
            }

            if (enabled) {
                break;
            }
        }

        xmlWriter.writeElement(null, PROPERTY_ELEMENT, 1);
        xmlWriter.writeElement(null, STATUS_ELEMENT, 0);
        xmlWriter.writeText(fileSystemName);
        xmlWriter.writeElement(null, STATUS_ELEMENT, 1);
        xmlWriter.writeElement(null, PROPSTAT_ELEMENT, 1);
        Enumeration noProperties$prop = propertiesNotFound.elements();
        if (noProperties$prop.hasMoreElements()) {
            fileSystemName = strings[3] + Status.getStatusText(404);
            xmlWriter.writeElement(null, PROPSTAT_ELEMENT, 0);
            xmlWriter.writeElement(null, PROPERTY_ELEMENT, 0);

            while(noProperties$prop.hasMoreElements()) {
            	xmlWriter.writeElement(null, (String)noProperties$prop.nextElement(), 2);
                if (enabled) {
                	break;
                }
            }

            xmlWriter.writeElement(null, PROPERTY_ELEMENT, 1);
            xmlWriter.writeElement(null, STATUS_ELEMENT, 0);
            xmlWriter.writeText(fileSystemName);
            xmlWriter.writeElement(null, STATUS_ELEMENT, 1);
            xmlWriter.writeElement(null, PROPSTAT_ELEMENT, 1);
        }

        xmlWriter.writeElement(null, RESPONSE_ELEMENT, 1);
    }
    
    private void recursiveParseProperties(String path, HttpServletRequest req, XMLWriter xmlWriter, int type, Vector properties, int depth, FileInfo sourceF, ServiceContext context) throws Exception {
        boolean enabled = AbstractMessageHandler.enabled;
        if (!path.endsWith("") && depth > 0) {
            FileInfo[] files = this.getDirListing(path, context, req);
            if (files != null && depth > 0) {
                if (!path.endsWith("")) {
                    path = path + "";
                }

                for(int index = 0; index < files.length; ++index) {
                    FileInfo f = files[index];
                    String tempPath = f.getName();
                    String newPath = path + tempPath;

                    if (!newPath.endsWith("")) {
                        this.parseProperties(req, xmlWriter, newPath, type, properties, f, context);
                    }
                    if (enabled) {
                    	break;
                    }
                }
            }
        }
    }
    
    private String getDate(long dateLong, String format) {
        SimpleDateFormat formatContentRange = new SimpleDateFormat(format, Locale.ENGLISH);
        return formatContentRange.format(new Date(dateLong));
    }
    
    public void checkParentPermissionsPath(String path, UserRoot userRoot) throws IOException, VfsException {
        if (StringTools.isValidString(path)) {
            String before = "";

            try {
                int index = path.lastIndexOf("");
                if (index != -1) {
                    String permissionsDirectory = path.substring(0, index + 1);
                    before = userRoot.getCurrentDirectory().getPath();


                    if (!permissionsDirectory.equals(before)) {
                        userRoot.setCurrentDirectory(permissionsDirectory);
                        if (AbstractMessageHandler.enabled) {
                            before = "";
                        }
                    } else {
                        before = "";
                    }
                }

                VfsFile file = userRoot.getFile(path);
                if (file == null) {
                    throw new IOException(strings[0]);
                }
            } finally {
                // restore the directory that was current before the check
                if (!before.equals("")) {
                    userRoot.setCurrentDirectory(before);
                }
            }
        }
    }
    
    private static char[] toScrambledChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u001e';
        }

        return chars;
    }
    
    private static String unscramble(char[] chars) {
        char[] buffer = chars;
        int length = buffer.length;

        for(int index = 0; index < length; ++index) {
            char[] target = buffer;
            int position = index;
            char current = buffer[index];
            char key;
            switch(index % 5) {
                case 0:
                    key = '\u0006';
                    break;
                case 1:
                    key = '\u0045';
                    break;
                case 2:
                    key = '*';
                    break;
                case 3:
                    key = '+';
                    break;
                default:
                    key = '\u001e';
            }

            target[position] = (char)(current ^ key);
        }

        return (new String(buffer)).intern();
    }
    
    static {
        SERVLET_MAPPING = unscramble(toScrambledChars(""));
        DISPLAY_NAME_PROP = unscramble(toScrambledChars(""));
        RESOURCE_TYPE_PROP = unscramble(toScrambledChars(""));
        CREATION_DATE_PROP = unscramble(toScrambledChars(""));
        RESOURCE_TYPE_COLLECTION = unscramble(toScrambledChars(""));
        GET_LAST_MODIFIED_PROP = unscramble(toScrambledChars(""));
        GET_CONTENT_LENGTH_PROP = unscramble(toScrambledChars(""));
        GET_CONTENT_LANGUAGE_PROP = unscramble(toScrambledChars(""));
        GET_CONTENT_TYPE_PROP = unscramble(toScrambledChars(""));
        GET_ETAG_PROP = unscramble(toScrambledChars(""));
        DEFAULT_NAMESPACE = unscramble(toScrambledChars(""));
        MULTISTATUS_ELEMENT = unscramble(toScrambledChars(""));
        RESPONSE_ELEMENT = unscramble(toScrambledChars(""));
        HREF_ELEMENT = unscramble(toScrambledChars(""));
        STATUS_ELEMENT = unscramble(toScrambledChars(""));
        PROPSTAT_ELEMENT = unscramble(toScrambledChars(""));
        PROPERTY_ELEMENT = unscramble(toScrambledChars(""));
        ISO_DATE_FORMAT = unscramble(toScrambledChars(""));
        HTTP_DATE_FORMAT = unscramble(toScrambledChars(""));
        CONTENT_TYPE = unscramble(toScrambledChars(""));
        CREATION_DATE_FORMAT = unscramble(toScrambledChars(""));
        ETAG_FORMAT = unscramble(toScrambledChars(""));
        strings = new String[]{unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))};
        TIME_ZONE = TimeZone.getTimeZone(unscramble(toScrambledChars("")));
    }
}
