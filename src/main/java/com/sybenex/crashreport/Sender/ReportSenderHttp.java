/*
 * Uploads one report file over HTTP on a background thread. Send stores the URL, path and delete
 * flag in a new instance and starts a thread. That thread's run gzips the file unless its path
 * already contains "gz", streams the compressed bytes in a POST, and then checks the status code.
 * Only a 200 or a 400 marks the send finished, and only then does the finally block delete files
 * (when deleteAfterSend is set). Any other status or an exception leaves both files on disk.
 */
package com.sybenex.crashreport.Sender;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Utility.DumpFileUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportSenderHttp implements Runnable{

    String targetUri;
    String filePath;
    boolean deleteAfterSend;
    public ReportSenderHttp(String targetUri, String filePath, boolean deleteAfterSend)
    {
        this.targetUri = targetUri;
        this.filePath = filePath;
        this.deleteAfterSend = deleteAfterSend;
    }

    /***
     * 경로의 파일을 별도 스레드에서 전송한다.
     *
     * @param targetUri    :  파일을 전송할 URL addr
     * @param filePath  :  전송할 파일의 경로
     * @param deleteAfterSend  :  전송 후 파일 삭제 여부
     */
    public static void Send(String targetUri, String filePath, boolean deleteAfterSend)
    {
        // Returns as soon as the thread starts; the caller gets no result and nothing to wait on,
        // so the outcome shows up only in the log.
        ReportSenderHttp rs = new ReportSenderHttp(targetUri, filePath, deleteAfterSend);
        new Thread(rs).start();
    }

    @Override
    public void run() {

        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        BufferedReader reader = null;
        FileInputStream fis = null;

        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;

        File sourceFile = new File(filePath);

        // Default name of the compressed copy next to the source, e.g. "a.runrp" becomes
        // "a.runrp.gz". It is replaced by filePath itself below when the path already names a gzip
        // file, so the finally block deletes the right file.
        String gzFilePath = filePath + ".gz";
        boolean finished = false;
        try {
            // request 설정
            URL apiUrl = new URL(targetUri);
            conn = (HttpURLConnection) apiUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/json");
            // Only the connect phase is limited, to 500 ms; hitting it throws, which is logged and
            // leaves the files in place.
            conn.setConnectTimeout(500);

            // The output stream is opened before compression starts, so the connection already
            // exists while gzipping. A compression failure still ends in the catch block with
            // finished false.
            dos = new DataOutputStream(conn.getOutputStream());
            // Substring test on the whole path: a path with "gz" anywhere, even in a folder name,
            // is sent without being compressed again.
            if(filePath.contains("gz"))
                gzFilePath = filePath;

            else
            {
                DumpFileUtil.compressGzipFile(filePath, gzFilePath);

            }

            fis = new FileInputStream(gzFilePath);

            bufferSize = Math.min(fis.available(), 1024);
            buffer = new byte[bufferSize];
            // gzip 파일을 읽어 전송
            while ((bytesRead = fis.read(buffer, 0, bufferSize)) > 0) {
                dos.write(buffer, 0, bufferSize);
                bufferSize = Math.min(fis.available(), 1024);
                buffer = new byte[bufferSize];
            }
            dos.flush();

            int responseCode = conn.getResponseCode();
            // Any 2xx response is read from the input stream and everything else from the error
            // stream, but only an exact 200 counts as success below. A 204, for example, reaches
            // the error branch and keeps the files.
            if (200 <= responseCode && responseCode <= 299) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }

            // A 400 deletes the original file whatever deleteAfterSend says, and still marks the
            // send finished. The .gz copy is removed only if deleteAfterSend is set.
            if (responseCode == 400) {
                // 400 응답이면 원본 파일 삭제
                if (sourceFile.exists()) {
                    //지운다.
                    sourceFile.delete();
                    NCCRLogManager.v("file deleted = " + sourceFile.getName());
                }
                finished = true;
                return;
            } else if (responseCode != 200) {
                NCCRLogManager.e("Error send crash report!!! ResponseCode : " + responseCode + ", file : " + sourceFile.getName());
                return;
            }

            NCCRLogManager.v("Send Report File success : " + sourceFile.getName());
            finished = true;

        } catch (Exception e) {
            NCCRLogManager.e("[ ReportSender_File ] 서버 전송 실패 !!! : " + sourceFile.getName());
            e.printStackTrace();

        } finally {
            // Streams are closed before the deletion below. With deleteAfterSend it removes both
            // files after a 200 or a 400; after another error response or an exception they stay.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }

            //send 끝난후 삭제
            if (deleteAfterSend && finished) {
                //원본 삭제
                if (sourceFile.exists()) {
                    //지운다.
                    NCCRLogManager.v("file deleted = " + sourceFile.getName() + ", size : " + Long.toString(sourceFile.length()) + " bytes");
                    sourceFile.delete();
                }

                //gzip 파일 삭제
                File gzipfile = new File(gzFilePath);
                if (gzipfile.exists()) {
                    //지운다.
                    NCCRLogManager.v("gzipfile deleted = " + gzipfile.getName() + ", size : " + Long.toString(gzipfile.length()) + " bytes");
                    gzipfile.delete();
                }
            }
        }
    }
}
