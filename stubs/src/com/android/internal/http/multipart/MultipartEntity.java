// Stands in for com.android.internal.http.multipart.MultipartEntity (Android's hidden multipart classes, gone from the SDK): a multipart/form-data entity of the parts, written by httpmime's MultipartEntity.
package com.android.internal.http.multipart;

import org.apache.http.params.HttpParams;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

    public MultipartEntity(Part[] parts, HttpParams params) {
        for (Part part : parts) {
            addPart(part.getName(), part.getBody());
        }
    }
}
