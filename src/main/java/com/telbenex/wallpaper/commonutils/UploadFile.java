package com.telbenex.wallpaper.commonutils;

import java.io.File;

/**
 * A file to send with a multipart upload, under its part name.
 */
public class UploadFile {
    private File file;
    private String name;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
