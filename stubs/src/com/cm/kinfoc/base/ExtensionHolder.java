// Stands in for com.cm.kinfoc.base.ExtensionHolder of the kinfoc analytics SDK (not served): holds the extension the app installs.
package com.cm.kinfoc.base;

import com.cm.kinfoc.util.DefaultExtension;

public class ExtensionHolder {

    private static volatile DefaultExtension extension;

    public static void setExtension(DefaultExtension ext) {
        extension = ext;
    }
}
