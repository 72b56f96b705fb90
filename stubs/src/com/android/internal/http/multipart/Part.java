// Stands in for com.android.internal.http.multipart.Part (Android's hidden multipart classes, gone from the SDK): one named part of a multipart body, handed on to httpmime.
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;

public abstract class Part {

    private final String name;

    protected Part(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    abstract ContentBody getBody();
}
