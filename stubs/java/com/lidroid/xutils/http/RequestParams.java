// Stand-in for xUtils 2 (com.lidroid.xutils), which no repository serves: headers and body of a request.
package com.lidroid.xutils.http;

import org.apache.http.entity.StringEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Headers and body of one request. The body is the entity when one is set, otherwise the body
 * parameters as an x-www-form-urlencoded form.
 */
public class RequestParams {

    /** Name and value pairs, in the order they were added. */
    private final List<String[]> headers = new ArrayList<>();
    private final List<String[]> bodyParams = new ArrayList<>();
    private StringEntity bodyEntity;

    /** Adds a header; an earlier one with the same name is sent as well. */
    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** Sets a header, replacing every earlier one with the same name. */
    public void setHeader(String name, String value) {
        Iterator<String[]> it = headers.iterator();
        while (it.hasNext()) {
            if (it.next()[0].equalsIgnoreCase(name)) {
                it.remove();
            }
        }
        headers.add(new String[]{name, value});
    }

    /** Adds a form field to the body. */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void setBodyEntity(StringEntity entity) {
        bodyEntity = entity;
    }

    /** The headers as name and value pairs, for HttpUtils. */
    public List<String[]> getHeaders() {
        return headers;
    }

    /** Writes the body for HttpUtils: the entity if one is set, otherwise the form fields. */
    public void writeBody(OutputStream out) throws IOException {
        // No Content-Type header goes with the body here, neither the entity's nor a form type;
        // xUtils sends the entity's own content type.
        if (bodyEntity != null) {
            bodyEntity.writeTo(out);
            return;
        }
        StringBuilder form = new StringBuilder();
        for (String[] field : bodyParams) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(field[1], "UTF-8"));
        }
        out.write(form.toString().getBytes("UTF-8"));
    }
}
