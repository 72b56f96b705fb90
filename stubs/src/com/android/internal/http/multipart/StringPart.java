// Stands in for com.android.internal.http.multipart.StringPart (Android's hidden multipart classes, gone from the SDK): a text part in the given charset, written by httpmime's StringBody.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringPart extends Part {

    private final StringBody body;

    public StringPart(String name, String value, String charset) {
        super(name);
        try {
            body = new StringBody(value, Charset.forName(charset));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    ContentBody getBody() {
        return body;
    }
}
