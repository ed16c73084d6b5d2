package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.http.HttpClient;
import com.elrorio.inet.http.MailMessage;
import com.elrorio.inet.ssl2.SslProxyConnection;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.MemoField;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Sends an HTTP(S) request to a URL: a GET, or a POST when post data is given. The response body can be
 * stored in a file.
 */
public class HttpRequestAction extends AbstractAction {

    private static final String DESCRIPTION = "Sends an HTTP request";
    private static final String HTTPS_SCHEME = "https:";
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor("Url", true),
            new PropertyDescriptor("PostData", false, new MemoField()),
            new PropertyDescriptor("ResponseFile", false, new FileField()),
            LOG_ACTION_DESCRIPTOR };

    private String url;
    private String postData;
    private String responseFile;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getResponseFile() {
        return responseFile;
    }

    public void setResponseFile(String responseFile) {
        this.responseFile = responseFile;
    }

    @Override
    protected void execute() throws Exception {
        HttpClient client = url.regionMatches(true, 0, HTTPS_SCHEME, 0, HTTPS_SCHEME.length())
                ? new HttpClient(new SslProxyConnection()) : new HttpClient();
        MailMessage response = StringTools.isValidString(postData) ? client.post(url, postData) : client.get(url);
        if (StringTools.isValidString(responseFile)) {
            OutputStream out = new FileOutputStream(responseFile);
            try {
                out.write(response.getData());
            } finally {
                IOTools.close(out);
            }
        }
        resultMessage = url;
    }
}
