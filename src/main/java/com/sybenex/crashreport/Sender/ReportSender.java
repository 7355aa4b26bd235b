/*
 * Uploads one crash report file to an HTTPS endpoint as a gzip-compressed POST body, on a
 * background thread started by Send. run compresses the file to filePath + ".gz" unless the path
 * already contains "gz", then streams the result in chunks of at most 1024 bytes and reads only
 * the status code. On status 200 with deleteAfterSend set, it removes the report and its gzip
 * copy. LogServerReturnMessgage and addResultToFile take a server reply containing crashId and
 * append it, together with the report's crashTime, to a crashResult.serverlog JSON array beside
 * the report.
 */
package com.sybenex.crashreport.Sender;

import android.util.Log;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.Utility.DumpFileUtil;
import com.sybenex.crashreport.Utility.JsonReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a crash report file to the server over HTTPS.
 */
public class ReportSender implements Runnable {
    /**
     * When true, a 200 reply leads to deletion of the report file and of the gzip file.
     */
    boolean deleteAfterSend;
    String targetUri;
    String filePath;
    public ReportSender( String uri, String filePath, boolean deleteAfterSend ) {
        targetUri = uri;
        this.filePath = filePath;
        this.deleteAfterSend = deleteAfterSend;
    }

    @Override
    @SuppressWarnings("void")
    public void run() {
        // Default name of the compressed copy; it is replaced by filePath when the input is
        // already treated as compressed.
        String zipFilePath = filePath + ".gz";
        boolean bDeleteGzipFile = true;
        if( filePath.contains("dumprp") || filePath.contains("tracerp"))
            bDeleteGzipFile = true;
        // Stays -1 if anything throws before the server answers, which routes the outcome to the
        // error log below.
        int responseCode = -1;
        File f = new File( filePath );
        DataOutputStream output = null;
        FileInputStream input = null;
        try {
            final URL url = new URL( targetUri );
            final HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // The headers announce gzip-encoded JSON, while the body is the gzip bytes of the
            // file, so the file is expected to hold JSON.
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "application/json");
            // 500 ms bounds only connection setup; no read timeout is set here, so waiting for the
            // response follows the platform default.
            conn.setConnectTimeout(500);
            // Obtaining the output stream opens the connection and, with doOutput set, commits the
            // request as the configured POST.
            output = new DataOutputStream(conn.getOutputStream());
            String sendFile;
            // Matches "gz" anywhere in the path, not only a ".gz" suffix. Such a file is sent
            // as-is, and zipFilePath is pointed at it so the deletion step targets that same file.
            if(filePath.contains("gz") == true) {
                sendFile = filePath;
                zipFilePath = filePath;
            } else {
                // Writes the compressed copy next to the report (crash.json becomes
                // crash.json.gz), and that copy is what gets uploaded.
                DumpFileUtil.compressGzipFile(filePath, zipFilePath);
                sendFile = zipFilePath;
                bDeleteGzipFile = true;
            }
            input = new FileInputStream(sendFile);

            // copy in chunks of at most 1024 bytes, sized by what is still available
            int bytesAvailable = Math.min(input.available(), 1024);
            byte[] buffer = new byte[bytesAvailable];
            // Once available() reports 0, the buffer has length 0 and read returns 0, which ends
            // the loop; an empty file therefore sends an empty body.
            while (input.read(buffer, 0, bytesAvailable) > 0) {
                output.write(buffer, 0, bytesAvailable);
                bytesAvailable = Math.min(input.available(), 1024);
                buffer = new byte[bytesAvailable];
            }
            output.flush();

            // getResponseCode completes the request and blocks until the status line arrives.
            responseCode = conn.getResponseCode();
            // 2xx responses are read through getInputStream and others through getErrorStream,
            // because getInputStream throws for error statuses; the reader is then closed without
            // reading the body.
            final BufferedReader br = (200 <= responseCode && responseCode <= 299) ? new BufferedReader(new InputStreamReader(conn.getInputStream())) : new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            try { br.close();               } catch (IOException ignored) {}
        } catch (final Exception e) {
            // Any failure lands here and is only logged, including a malformed URI, a non-HTTPS
            // URL (ClassCastException on the cast above) or a compression error.
            Log.e( NCCRLogManager.tag, "Failed to send crash report. : " + f.getName() );
            e.printStackTrace();
        } finally {
            if (output != null) {
                try { output.close();       } catch (IOException ignored) {}
            }
            if (input != null) {
                try { input.close();        } catch (IOException ignored) {}
            }
        }
        // Only exactly 200 counts as success; other 2xx codes such as 201 fall to the error
        // branch, and nothing is deleted.
        if (responseCode == 200) {
            final String reason =  "Send crash report is success. : " + f.getName();
            NCCRLogManager.v(reason);
            if( deleteAfterSend ) {
                if (f.exists()) {
                    NCCRLogManager.v("file deleted = " + f.getName() + ", size : " + Long.toString(f.length()) + " bytes");
                    boolean result = f.delete();
                }
                if( bDeleteGzipFile ) {
                    File zipFile = new File(zipFilePath);
                    if (zipFile.exists()) {
                        NCCRLogManager.v("gzipfile deleted = " + zipFile.getName() + ", size : " + Long.toString(zipFile.length()) + " bytes");
                        boolean result2 = zipFile.delete();
                    }
                }
            }
        } else {
            NCCRLogManager.e("Error send crash report!!! ResponseCode : " + responseCode+ ", file : "  +  f.getName());
        }
    }

    /**
     * Reads the whole reply line by line, parses it as a JSON object and takes its crashId. If
     * reading or parsing fails, or the key is missing, crashId stays null and nothing is recorded.
     */
    private void LogServerReturnMessgage(BufferedReader br) {
        String crashID = null;

        if( br == null )
            return;
        if( filePath == null || filePath.length() == 0 )
            return;
        try {
            final StringBuilder sb = new StringBuilder();
            String str;

            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            JSONObject obj = new JSONObject(sb.toString());

            NCCRLogManager.v("https server response = " + obj);
            crashID = obj.getString("crashId");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if( crashID == null ) {
            Log.e( NCCRLogManager.tag, "LogServerReturnMessgage() crashId is null !!!!!");
            return ;
        }

        try {
            File dumpFile = new File(filePath);
            // crashTime is looked up in the report file at filePath using the keys crash and
            // crashTime.
            String crashTime = JsonReader.GetJsonValue(filePath, "crash", "crashTime");

            JSONObject jobject = new JSONObject();
            jobject.put("crashTime", crashTime);
            jobject.put("crashId", crashID);
            // The result log is written into the report's directory, taken from the parent of
            // filePath.
            addResultToFile(dumpFile.getParent(), jobject );

            NCCRLogManager.v("LogServerReturnMessgage crashTime = " + crashTime +", crashID = " + crashID );
        } catch (JSONException exJ) {
            NCCRLogManager.e("_collectCrashInfo JSON 데이터 입력에 실패하였습니다.");
            exJ.printStackTrace();
        } catch (Exception ex) {
            NCCRLogManager.e("_collectCrashInfo : 처리하지 않은 예외가 발생하였습니다");
            ex.printStackTrace();
        }
        return;
    }

    /**
     * 서버에서 돌려준 crashId 와 crashTime 을 JSON 으로 crashResult.serverlog 파일에 추가 기록하는 함수.
     * @param filePath : crashResult.serverlog 파일이 있는 디렉터리
     * @param jobject : crashTime, crashId 를 담은 JSON 객체
     * @return 항상 true
     */
    private static boolean addResultToFile(String filePath, JSONObject jobject ) {
        // Rewrites the whole file on each call: existing entries are loaded, the new object is
        // appended, and the full list is written back, so a file holding [a] becomes [a, b].
        String filename = filePath + "/crashResult.serverlog";
        List<JSONObject> list = new ArrayList<JSONObject>();

        try {
            File fl = new File(filename);
            if( fl.exists() ) {
                JSONArray arr = new JSONArray( DumpFileUtil.readFile(filename) );
                for( int i = 0; i < arr.length(); i++ ) {
                    list.add( (JSONObject) arr.get(i) );
                }
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            NCCRLogManager.v("addResultToFile [no-file] : " + filename );
        } catch( JSONException e2 ) {
            // If the existing content fails to parse as JSON, the file is overwritten with the
            // entries read before the failure plus the new one.
            e2.printStackTrace();
        }

        list.add(jobject);
        try {
            Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "utf-8"));
            // List.toString joins each JSONObject's compact text with ", " inside brackets, which
            // yields a JSON array.
            writer.write(list.toString());
            writer.flush();
            writer.close();
        } catch( java.io.IOException e) {
            e.printStackTrace();
        }

        NCCRLogManager.v("addResultToFile : " + list.toString());
        list.add(jobject);
        return true;
    }

    /**
     * send crash report via simple https protocol on a new thread
     * @param targetUri send URI
     * @param filePath path to crash report file
     * @param deleteAfterSend delete report file if the HTTP server responds with 200.
     */
    public static void Send(String targetUri, String filePath, boolean deleteAfterSend ) {
        // Each call starts its own thread that nobody joins; the caller returns at once and learns
        // the outcome only from the log.
        final ReportSender sender = new ReportSender( targetUri, filePath, deleteAfterSend );
        Thread t = new Thread(sender);
        t.start();
    }

}
