/*
 * Turns a Throwable into a crash id string so that similar crashes share one id. computeCrashId
 * looks for the first name from a first list anywhere in ex.toString() and hashes that whole text.
 * Failing that, it tries a second list and hashes only the top stack frame. Both paths pass the
 * text through stripAddresses first, so brace blocks, "@" suffixes and line numbers do not split
 * one crash into many ids.
 */
package com.telbenex.wallpaper.market.crash_upload;

import java.util.zip.CRC32;

public class CrashSignatures {
    
    private static CrashSignatures instance = null;
    
    /**
     * Creates the single shared instance on the first call. The class holds no other state.
     */
    public static CrashSignatures getInstance() {
        if (instance == null) {
            instance = new CrashSignatures();
        }
        return instance;
    }

    // Replaces a "{...}" block and the 9 characters starting at "@" with " -ADDR- ",
    // and for text containing "(" drops everything from the last ':' on.
    private String stripAddresses(String stack_element) {
        int start_index = 0;
        int  end_index = 0;
        // Worked example on the frame "com.x.A.run(A.java:42)": it has no "{" and no "@", and it
        // contains "(", so the cut at the last ':' leaves "com.x.A.run(A.java".
        start_index = stack_element.indexOf("{");
        end_index = stack_element.indexOf("}", start_index);
        if ((start_index != -1) && (end_index != -1)) {
            String address = stack_element.substring(start_index, end_index + 1 > stack_element.length() ? stack_element.length() : end_index + 1);
            // replace swaps every occurrence of the block, not just the first.
            stack_element = stack_element.replace(address," -ADDR- ").trim();
        }
        start_index = stack_element.indexOf("@");
        if (start_index != -1 ) {
            // The cut covers "@" plus up to eight more characters, fewer if the string ends
            // sooner; for example "Foo@1a2b3c4d5" becomes "Foo -ADDR- 5".
            String address = stack_element.substring(start_index, start_index + 9 > stack_element.length() ? stack_element.length() : start_index + 9);
            stack_element = stack_element.replace(address," -ADDR- ").trim();
        }
        // Only text containing "(" loses its tail, so a message with ':' but no parenthesis keeps
        // the part after the colon.
        if (stack_element.indexOf("(") != -1) {
            end_index = stack_element.lastIndexOf(":");
            if (end_index !=-1){
                stack_element = stack_element.substring(0, end_index).trim();
            }
        }
        return stack_element;                   
    }
    
    // Builds a CRC based id for known exception types; returns "" otherwise.
    public String computeCrashId(Throwable ex, StackTraceElement[] stes){
        String exceptionString = ""; 

        // A null throwable, null frames or an empty frame array go straight to "". The length
        // check also guards stes[0] below.
        if (ex != null && stes != null && stes.length != 0) {
            exceptionString = ex.toString();
            // Matching is by substring of ex.toString(), so a name that appears in the message
            // also counts, and the first entry in array order wins.
            String catagorized [] ={"java.lang.RuntimeException",
                                    "java.lang.UnsatisfiedLinkError",
                                    "java.lang.IllegalArgumentException",
                                    "java.lang.AssertionError",
                                    "java.lang.SecurityException",
                                    "java.lang.UnsupportedOperationException",
                                    "android.database.sqlite.SQLiteException",
                                    "java.lang.NoClassDefFoundError",
                                    "android.content.ActivityNotFoundException",
                                    "android.app.RemoteServiceException",
                                    "java.lang.IllegalStateException",
                                    "java.lang.IncompatibleClassChangeError",
                                    "android.view.WindowManager$BadTokenException",    				
                                    "android.database.CursorWindowAllocationException",
                                    "android.database.sqlite.SQLiteDiskIOException",
                                    "android.database.sqlite.SQLiteDatabaseLockedException",
                                    "android.content.res.Resources$NotFoundException",
                                    "android.database.sqlite.SQLiteDatabaseCorruptException",
                                    "android.database.sqlite.SQLiteCantOpenDatabaseException",

                                    "android.view.ViewRootImpl$CalledFromWrongThreadException",
                                    };
            String groupSignatureNotCatagorized [] ={ 
                                    "java.lang.OutOfMemoryError",
                                    "java.lang.NullPointerException",
                                    "java.lang.IllegalArgumentException",
                                    "java.util.NoSuchElementException",
                                    "java.util.ConcurrentModificationException",
                                    "java.lang.IndexOutOfBoundsException",
                                    "java.lang.ArrayIndexOutOfBoundsException",
                                    "java.util.NoSuchElementException",                                 
                                    "java.lang.StackOverflowError",
                                    "java.lang.ExceptionInInitializerError",
                                    "android.database.CursorIndexOutOfBoundsException",
                                    "java.lang.NoSuchMethodError",
                                    "java.lang.NumberFormatException"
                                     };

            int pos;
            for (String item : catagorized) {
                pos = exceptionString.indexOf(item);
                if (pos != -1){
                    String stripped = stripAddresses(exceptionString);      
                    CRC32 textCrc = new CRC32();
                    textCrc.update(stripped.getBytes());
                    CRC32 typeCrc = new CRC32();
                    typeCrc.update(item.getBytes());
                    // Each CRC32 value lies in 0..4294967295, so the sum fits in a long but can
                    // pass the 32-bit range; for example 4000000000 + 1000000000 gives
                    // "5000000000".
                    long CRC_result = textCrc.getValue() + typeCrc.getValue();
                    return Long.toString(CRC_result);
                }           
            }

            // Reached only when no name from the first list matched. Here the message is ignored,
            // so the same type thrown from the same top frame gets the same id whatever its
            // message.
            for (String item : groupSignatureNotCatagorized) {
                pos = exceptionString.indexOf(item);
                if (pos != -1){
                    StackTraceElement ste = stes[0];
                    String stripped = stripAddresses(ste.toString());       
                    CRC32 textCrc = new CRC32();
                    textCrc.update(stripped.getBytes());
                    CRC32 typeCrc = new CRC32();
                    typeCrc.update(item.getBytes());
                    long CRC_result = textCrc.getValue() + typeCrc.getValue();
                    return Long.toString(CRC_result);
                }           
            }
        }
        return "";

    }


}
