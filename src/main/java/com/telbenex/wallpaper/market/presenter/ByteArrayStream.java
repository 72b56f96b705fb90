/*
 * Byte stream exposing its live internal array; only size() bytes are written.
 */
package com.telbenex.wallpaper.market.presenter;

import java.io.ByteArrayOutputStream;

public class ByteArrayStream extends ByteArrayOutputStream {
    public byte[] getBuffer() {
        return buf;
    }
}
