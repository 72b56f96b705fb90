// Stands in for com.cm.kinfoc.util.NativeLibInfo of the kinfoc analytics SDK (not served): where the app's copy of a native library lies.
package com.cm.kinfoc.util;

import com.cm.kinfoc.base.InfocEnvironment;

import java.io.File;

public class NativeLibInfo {

    private final String libName;

    public NativeLibInfo(String libName) {
        this.libName = libName;
    }

    /** The app's native library folder, or null when it is unknown. */
    public String getLibDir() {
        InfocEnvironment env = InfocEnvironment.getInstance();
        if (env == null || env.getApplication() == null) {
            return null;
        }
        return env.getApplication().getApplicationInfo().nativeLibraryDir;
    }

    /** The path of lib&lt;name&gt;.so in that folder, or null when the library isn't there. */
    public String getLibPath() {
        String dir = getLibDir();
        if (dir == null) {
            return null;
        }
        File lib = new File(dir, System.mapLibraryName(libName));
        return lib.exists() ? lib.getAbsolutePath() : null;
    }
}
