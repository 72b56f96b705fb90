/*
 * Writes the given files into one zip archive at output, one entry per file, and reports success
 * as a boolean instead of throwing. Null array slots are skipped. Any I/O failure, including a
 * missing input file, returns false.
 */
package com.telbenex.wallpaper.market.crash_upload;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileZipper {
    public static boolean zipFiles(File[] files, File output){
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        try {
            byte[] buffer = new byte[1024];
            zos = new ZipOutputStream(new BufferedOutputStream(
                      new FileOutputStream(output), 4096));
            for(int i=0;i<files.length;i++) {
                if (files[i] == null) continue;
                // Entries carry only getName(), so two inputs with the same name from different
                // folders clash: putNextEntry throws a ZipException, and the method returns false.
                zos.putNextEntry(new ZipEntry(files[i].getName()));
                fis = new FileInputStream(files[i]);     
                int len;
                while ((len = fis.read(buffer, 0, buffer.length)) > 0) {
                    zos.write(buffer, 0, len);
                }
                zos.closeEntry();
                // fis is replaced for each file. If an exception leaves the loop mid-file, the
                // finally block closes the stream that is still open.
                fis.close();
            }
            zos.flush();
            // the archive only counts as written when closing it succeeds
            zos.close();
            return true;
        } catch(FileNotFoundException e) {
            return false;
        } catch(IOException e) {
            return false;
        } finally {
            if(zos!=null) {
                try {      
                    // Closing again after the close in the try block does no harm. It matters when
                    // an exception skipped that close.
                    zos.close();
                } catch(IOException e) {
                    // ignore
                }
            }
            if(fis!=null) {
                try {
                    fis.close();
                } catch(IOException e) {
                    // ignore
                }
            }
        }
    }
}
