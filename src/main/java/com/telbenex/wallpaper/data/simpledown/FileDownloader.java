/*
 * Downloads a URL into a named file inside a folder and returns a float status code for expected
 * failures instead of throwing. The whole response body is read into memory and then written to
 * the file in one step. The chosen file name and file are kept on the instance for the caller to
 * read after download returns, so each instance serves one download.
 */
package com.telbenex.wallpaper.data.simpledown;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.telbenex.wallpaper.commonutils.NetworkUtils;
import com.telbenex.wallpaper.data.MediaStoreUtils;
import com.telbenex.wallpaper.data.base.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class FileDownloader {


    private File outputFile;

    private String fileName;

    public File getOutputFile() {
        return this.outputFile;
    }

    public String getFileName(){
        return this.fileName;
    }

    /**
     * @param url 下载连接
     * @param fileName 输出保存文件的名称
     * @param folder 输出保存文件的路径
     * @return 下载状态码
     */
    public float download(String url, String fileName, File folder) throws IOException, Exception {
        String lastSegment = url.substring(url.lastIndexOf('/') + 1, url.length());
        float status;

        if (TextUtils.isEmpty(lastSegment)) {
            status = DataSource.OnDownloadProgressListener.PROGRESS_ERROR;
        } else if (MediaStoreUtils.isStorageLow()) {
            status = DataSource.OnDownloadProgressListener.PROGRESS_NO_SPACE;
        } else {
            if (!folder.exists()) {
                // If the folder cannot be created, opening the output stream later throws
                // FileNotFoundException, which DownloadTask reports as no space.
                folder.mkdirs();
            }
            // The extension comes from the URL: fileName "sunset" with ".../img.jpg" gives
            // "sunset.jpg", and a URL without an extension gives "sunset.".
            this.fileName = fileName + "." + MimeTypeMap.getFileExtensionFromUrl(url);
            File target = new File(folder + File.separator + this.fileName);
            // Rejects names that resolve outside the folder. For example, "../x" in folder /a/b
            // resolves to /a/x.jpg and returns PROGRESS_ERROR before any output file is set.
            if (!isInsideFolder(folder, target)) {
                status = DataSource.OnDownloadProgressListener.PROGRESS_ERROR;
                return status;
            }
            // Set before the network check, so a no-network result still reports the intended
            // path.
            this.outputFile = target;
            if(!NetworkUtils.isNetworkAvailable()){
                status = DataSource.OnDownloadProgressListener.PROGRESS_NO_NET;
                return status;
            }

            HttpURLConnection conn=null;
            try {
                URL myURL = new URL(url);
                conn = (HttpURLConnection) myURL.openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(30000);
                // Asks for an uncompressed body, so the bytes written are the file itself.
                conn.setRequestProperty("Accept-Encoding", "identity");
                InputStream inStream=conn.getInputStream();
                byte[] data=readStream(inStream);
                FileOutputStream outStream=new FileOutputStream(outputFile);
                try {
                    outStream.write(data);
                } finally {
                    if(outStream!=null){
                        outStream.close();
                    }
                }
                if(inStream!=null){
                    inStream.close();
                }
                status = DataSource.OnDownloadProgressListener.PROGRESS_SUCCESS;
                return DataSource.OnDownloadProgressListener.PROGRESS_SUCCESS;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                status = DataSource.OnDownloadProgressListener.PROGRESS_TIMEOUT;
                return status;
            } finally {
                if(conn!=null){
                    // Runs on every exit from the try, including the early returns.
                    conn.disconnect();
                }
            }
        }
        return status;
    }

    private boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        // The trailing separator keeps /a/bc from matching folder /a/b.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /*
     * read the stream data and parse them into bytes data.
     */

    private byte[] readStream(InputStream inStream) throws IOException{
        // Reads 1 KB at a time until read returns -1 at the end of the stream.
        byte[] buffer=new byte[1024];
        int len=-1;
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        while((len=inStream.read(buffer))!=-1){
            out.write(buffer,0,len);
        }
        out.close();
        return out.toByteArray();
    }

}
