/*
 * Turns native crash dumps into report files and uploads stored reports from a folder.
 * ChangeDumpFileToReport Base64-encodes each file whose name contains "dmp" through
 * ReadBytesFromDump and fills a fresh NCCRCollector. It writes the report to a uuid-named .tmp
 * file, renames that to .dumprp, then deletes the dump and the .logcat files. SendFolder starts a
 * thread whose run walks a folder, picks an endpoint from each file name and passes the file to
 * SendReport. SendReport chooses a sender by whether the URL contains "https". ReportSenderHttp
 * starts its own thread per upload, so run spaces out upload starts by interval rather than
 * waiting for each.
 */
package com.sybenex.crashreport.Sender;

import com.sybenex.crashreport.Collector.NCCRBreadCrumbs;
import com.sybenex.crashreport.Collector.NCCRCollector;
import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.DumpFileUtil;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Queue;
import java.util.Random;

public class StoredReportSender implements Runnable{
    String folderPath;
    NCCRCollector collector;
    int interval;
    boolean deleteAfterSend;

    String reportFilePath;

    public StoredReportSender(String folderPath, NCCRCollector collector, int interval, boolean deleteAfterSend)
    {
        this.folderPath = folderPath;
        this.collector = collector;
        this.interval = interval;
        this.deleteAfterSend = deleteAfterSend;
    }

    //---------------------------
    // Static functions
    //---------------------------

    /***
     * 경로에 있는 .dmp 파일을 .dumprp 파일로 변경해준다.
     * @param changeDumpFileToReportFolder
     * @param appStartTime
     */
    public static void ChangeDumpFileToReport(String changeDumpFileToReportFolder, String appStartTime) {

        File dumpfolder = new File(changeDumpFileToReportFolder);

        if(dumpfolder.exists() == false) {
            NCCRLogManager.v("changeDumpFileToReportFolder : " + changeDumpFileToReportFolder + " 폴더가 존재하지 않습니다.");
            return;
        }

        // get files in path
        File[] folderFiles = dumpfolder.listFiles();
        if(folderFiles == null || folderFiles.length == 0) {
            NCCRLogManager.v("changeDumpFileToReportFolder : " + changeDumpFileToReportFolder + " 에 파일이 존재하지 않습니다.");
            return;
        }

        // file이면 dmp가 포함되어 있는 것만 대상으로 한다.
        for(File file : folderFiles) {

            if(file.isFile() == false) {
                continue; // skip non-normal files
            }

            String fileName = file.getName();
            // Substring test, so "x.dmp" and "dmp_1.bin" both qualify. The .dumprp files this
            // method writes do not contain "dmp", so they are not picked up again.
            if( !fileName.contains("dmp"))
            {
                continue;
            }

            NCCRCollector.CRASHDATA_TYPE crashReportType = NCCRCollector.CRASHDATA_TYPE.DUMP;

            // 기존 찍히는 dump -> 샘플링 적용 대상
            int samplingRate = NCCrashReporter.GetSamplingRate();
            // Each dump gets its own draw from 1 to 100, and a draw above the rate marks it
            // SAMPLED. With a rate of 30, a draw of 45 gives SAMPLED and a draw of 30 keeps DUMP.
            // A rate of 100 skips the draw, so every dump keeps its full data.
            if(samplingRate != 100)
            {
                int num = new Random().nextInt(100) + 1;
                if(num > samplingRate)
                {
                    crashReportType = NCCRCollector.CRASHDATA_TYPE.SAMPLED;
                }
            }

            String dumpBytes = ReadBytesFromDump(file);
            if(dumpBytes == null || dumpBytes.length() == 0) {
                //읽지 못한 파일은 건너뛴다.
                NCCRLogManager.e("Fail to ReadBytesFromDump = " + fileName);
                continue;
            }
            else
            {
                NCCRCollector collector = new NCCRCollector();

                collector.SetAppStartTime(appStartTime);
                // The crash time comes from the dump file's modification time, formatted as ISO
                // 8601, not from the time of this conversion.
                String appCrashTime = TimeStampUtil.getISO8601StringForDate(new Date(file.lastModified()));
                collector.SetAppCrashTime(appCrashTime);

                // A SAMPLED report carries only the start and crash times plus extra data. Dump
                // contents, the logcat name, breadcrumbs and network requests are attached only to
                // full dumps.
                if(crashReportType != NCCRCollector.CRASHDATA_TYPE.SAMPLED)
                {
                    collector.SetCrashData(dumpBytes);

                    // logcat 파일명:
                    String logcatFileName = fileName.replace(".dmp", ".logcat");

                    collector.SetLogcatFileName(logcatFileName);

                    NCCRLogManager.v("dumpFileName = " + fileName);
                    NCCRLogManager.v("logcatFilename = " + logcatFileName);

                    // A breadcrumb of type UN_HANDLED_EXCEPTION stamped with the crash time is
                    // added before the breadcrumbs are read, so the queue handed to the collector
                    // includes the crash entry.
                    NCCrashReporter.LeaveBreadCrumb("", NCCRBreadCrumbs.BREADCRUMB_TYPE.UN_HANDLED_EXCEPTION, appCrashTime);
                    Queue<Object> breadCrumbs = NCCrashReporter.GetBreadCrumbs(false);
                    collector.SetBreadCrumbs(breadCrumbs);

                    Queue<Object> networkRequests = NCCrashReporter.GetNetworkRequest();
                    collector.SetNetworkRequests(networkRequests);
                }

                String uuid = NCCrashReporter.GetUUID();

                // The report is written under a .tmp name, which run skips, and renamed to .dumprp
                // only afterwards. This way run does not pick it up while it is still being
                // written.
                String tempPath = changeDumpFileToReportFolder + "/" + uuid + ".tmp";
                String crashinfoPath = changeDumpFileToReportFolder + "/" + uuid + ".dumprp";

                try {
                    String extraData = NCCrashReporter.GetExtraData();
                    collector.SetExtraData(extraData);

                    collector.CollectCrashInfoToFile(crashReportType, tempPath);

                    File temp = new File(tempPath);
                    if(temp.exists() == false) {
                        //저장하지 못한 경우
                        NCCRLogManager.v("Save CrashInfo temp file failed : " + tempPath);
                    }

                    File crashinfo = new File(crashinfoPath);
                    // If a .dumprp with this uuid already exists, the whole method returns at
                    // once. The remaining dumps are left for a later call, and the .logcat cleanup
                    // below does not run.
                    if(crashinfo.exists() == true) {
                        NCCRLogManager.v("Save CrashInfo file failed - Aleady same file name exists : " + crashinfoPath);
                        return;
                    }
                    else
                    {
                        //저장하는데 실패한경우
                        if(temp.renameTo(crashinfo) == false)
                        {
                            NCCRLogManager.v("Save CrashInfo file failed : " + crashinfoPath);
                        }
                        else
                        {
                            file.delete();
                        }
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //logcat 파일 삭제
        folderFiles = dumpfolder.listFiles();
        for(File file : folderFiles) {

            if(file.isFile() == false) {
                continue; // skip non-normal files
            }

            String fileName = file.getName();
            if(fileName.contains(".logcat")) {
                file.delete();
                NCCRLogManager.v("file deleted = " + fileName);
            }
        }
    }

    /**
     * Reads the whole file into one array sized from its length and returns it Base64-encoded. A
     * null file or any read failure gives null, which the caller treats as a dump to skip.
     */
    static String ReadBytesFromDump(File dumpFile)
    {
        String rst = null;

        byte bytes[];
        if(dumpFile == null)
            return rst;

        long length = dumpFile.length();
        bytes = new byte[(int)length];
        DataInputStream in;
        try {
            in = new DataInputStream(new FileInputStream(dumpFile));
            in.readFully(bytes);
            in.close();
        } catch (FileNotFoundException e) {
            NCCRLogManager.e("FileNotFoundException예외가 발생하였습니다");
            e.printStackTrace();
            return rst;
        } catch(IOException e) {
            NCCRLogManager.e("IOException 예외가 발생하였습니다");
            e.printStackTrace();
            return rst;
        } catch (Exception e) {
            NCCRLogManager.e("ReadBytesFromDump : 처리하지 않은 예외가 발생하였습니다");
            e.printStackTrace();
            return rst;
        }

        rst = DumpFileUtil.EncodeBase64(bytes);
        return rst;
    }


    //---------------------------
    // Static functions(Public)
    //---------------------------

    public static void SendFolder(String folderPath, NCCRCollector collector, int interval, boolean deleteAfterSend)
    {
        StoredReportSender rs = new StoredReportSender(folderPath, collector, interval, deleteAfterSend);
        new Thread(rs).start();
    }

    //---------------------------
    // Instance functions
    //---------------------------
    public void SendReport(String url, String filepath, boolean deleteAfterSend)
    {
        // Any URL containing "https" goes to ReportSender and all others to ReportSenderHttp; both
        // receive the same path and delete flag.
        if(url.contains("https"))
        {
            ReportSender.Send(url, filepath, deleteAfterSend);
        }
        else
        {
            ReportSenderHttp.Send(url, filepath, deleteAfterSend);
        }
    }

    @Override
    public void run() {
        try {

            File folder = new File(folderPath);
            if(folder.exists() == false) {
                // file 폴더가 없으면 패스
                NCCRLogManager.e("[ StoredReportSender ] no directory. path = " + folderPath);
                return;
            }

            // get files in path
            File[] folderFiles = folder.listFiles();
            if(folderFiles.length == 0) {
                //폴더에 파일 없으면 패스
                return;
            }

            NCCRLogManager.v("[ StoredReportSender ] total files = " + folderFiles.length);

            String url = null;
            for(File file : folderFiles) {

                if(file.isFile() == false) {
                    continue; // skip non-normal files
                }

                // The order of the tests matters: "gz" is checked first, so a compressed copy such
                // as "a.runrp.gz" is skipped instead of being sent again as a run report.
                if(file.getName().contains("gz"))
                {
                    //gzip 은 skip
                    NCCRLogManager.v("[ StoredReportSender ] gzip file 은 skip 합니다. : " + file.getName());

                } else if(file.getName().contains("runrp")) {
                    NCCRLogManager.v("[ StoredReportSender ] App 실행 정보 파일을 전송합니다. : " + file.getName());

                    url = Config.NCCFG_URL_RUNINFO_REPORT;
                    SendReport(url, file.getPath(), deleteAfterSend);

                } else if(file.getName().contains("tracerp")) {
                    NCCRLogManager.v("[ StoredReportSender ] 예외처리 정보 파일을 전송합니다. : " + file.getName());

                    url = Config.NCCFG_URL_CRASH_REPORT;
                    SendReport(url, file.getPath(), deleteAfterSend);

                } else if(file.getName().contains("dumprp")) {
                    NCCRLogManager.v("[ StoredReportSender ] CrashDump 정보 파일을 전송합니다. : " + file.getName());

                    url = Config.NCCFG_URL_CRASH_REPORT;
                    SendReport(url, file.getPath(), deleteAfterSend);

                } else if(file.getName().contains(".netrp")) {

                    // With net monitoring disabled, .netrp files are neither sent nor deleted, so
                    // they remain for a later scan.
                    if(NCCrashReporter.IsEnableNetMonitor()) {
                        url = Config.NCCFG_URL_NETMONITOR_REPORT;
                        SendReport(url, file.getPath(), deleteAfterSend);
                    }

                } else if(file.getName().contains("dmp")
                        || file.getName().contains(".logcat")
                        || file.getName().contains(".serverlog")
                        || file.getName().contains("tmp")) {

                    //dmp, .logcat, .serverlog, tmp 파일은 전송 대상이 아니므로 패스

                } else {

                    NCCRLogManager.e("[StoredReportSender] 정의되지 않은 확장자를 가진 파일이 발견되어 삭제하였습니다. : " + file.getName());

                    // A regular file that matches none of the name tests is deleted.
                    file.delete(); //확장자를 알수 없는 파일 삭제!!
                }

                // Sleeps interval milliseconds after every regular file, skipped ones included:
                // five files with an interval of 1000 take about five seconds. Directories hit the
                // continue above and add no delay.
                Thread.currentThread().sleep(interval);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
