/*
 * Builds a multipart body from text fields, kept in insertion order and turned into a Part array
 * for HttpRequester.
 */
package com.telbenex.wallpaper.market.config.request;

import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import java.util.Vector;

public class MultipartForm {
	private Vector<Part> parts = new Vector<Part>();

	public MultipartForm addField(String name, String value) {
		return addFieldWithCharset(name, value, "UTF-8");
	}

	public MultipartForm addFieldWithCharset(String name, String value, String charset) {
		// Null values are skipped silently, so the field is absent rather than empty.
		if (value != null) {
			parts.add(new StringPart(name, value, charset));
		}

		return this;
	}

	public Part[] toParts() {
		Part[] ret = new Part[parts.size()];
		for (int i = 0; i < parts.size(); ++i) {
			ret[i] = parts.get(i);
		}
		return ret;
	}
}
