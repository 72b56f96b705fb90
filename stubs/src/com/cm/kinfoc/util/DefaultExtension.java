// Stands in for com.cm.kinfoc.util.DefaultExtension of the kinfoc analytics SDK (not served): the SDK's default extension, which adds nothing to the reports.
package com.cm.kinfoc.util;

public class DefaultExtension {
}
