/*
 * Runs the crash reporter against a local CrashReportServer, whose URL Config.NCCFG_URL_SERVER
 * must already hold, and checks what it fetches, writes to disk and sends. Each test starts from
 * newProcess, which installs a recording default handler and clears the reporter's flags by
 * reflection. Tests then call start, which initializes the reporter and waits for its run-info
 * report. Reports land as files such as .tracerp in the work folder and are posted on a later
 * pass, so tests poll with await rather than expecting sends to finish at once. tearDown puts the
 * platform's own handler back.
 */
package com.sybenex.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.sybenex.crashreport.ExceptionHandler.NCExceptionHandler;
import com.sybenex.crashreport.Net.NCCRNetworkMonitor;
import com.sybenex.crashreport.Sender.ReportSenderHttp;
import com.sybenex.crashreport.Sender.StoredReportSender;
import com.sybenex.stubs.crash.CrashReportServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crash reporter against the stand-in server, started as App.onCreate starts it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class NCCrashReporterTest {
    // One stand-in for the run: Config reads "nccr.server" once, when it loads.
    private static CrashReportServer server;
    /**
     * Collects every exception the recording default handler receives; it is copy-on-write because
     * the handler runs on the crashing threads while the test thread reads the list.
     */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    /**
     * The handler in place before the test, restored in tearDown so later tests inherit neither
     * the reporter's handler nor the recorder.
     */
    private Thread.UncaughtExceptionHandler platformHandler;

    @Before
    public void setUp() throws Exception {
        server = CrashReportServer.shared();
        // Fails fast if Config was loaded pointing elsewhere, since the reporter would then post
        // to a server these tests never read.
        assertEquals(server.url(), Config.NCCFG_URL_SERVER);
        // Clears received reports and restores the default properties, so counts and values from
        // an earlier test do not leak in.
        server.clear();
        server.properties = CrashReportServer.defaultProperties();
        platformHandler = Thread.getDefaultUncaughtExceptionHandler();
        newProcess();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(platformHandler);
    }

    @Test
    public void startFetchesPropertiesThenSetsUp() throws Exception {
        // The value set here comes back from GetSamplingRate, showing that start applies the
        // fetched properties.
        server.properties.put("samplingRate", 30);
        File dir = start();
        assertEquals(30, NCCrashReporter.GetSamplingRate());
        JSONObject runInfo = server.reports("run-info").get(0).json;
        assertEquals("com.sybenex.mplayer", runInfo.getJSONObject("app").getString("appId"));
        assertFalse(runInfo.getJSONObject("session").getString("deviceId").isEmpty());
        assertTrue(dir.isDirectory());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof NCExceptionHandler.UncaughtExceptionHandlerJava);
        assertTrue(uncaught.isEmpty()); // no UnsatisfiedLinkError for the missing libnccr
    }

    @Test
    public void uncaughtExceptionIsWrittenOnceIn30sAndSentOnNextStart() throws Exception {
        File dir = start();
        // The breadcrumb is left before the crash so it appears in the saved report's breadcrumbs.
        NCCrashReporter.LeaveBreadCrumb("lobby opened");
        throwUncaught(new IllegalStateException("first crash"));
        throwUncaught(new IllegalStateException("second crash"));
        // Two crashes back to back leave one .tracerp file, because a second write within 30
        // seconds of lastSaveExceptionFileTime is skipped.
        assertEquals(1, count(dir, ".tracerp"));
        assertEquals(2, uncaught.size()); // both still reach the platform's handler
        // Nothing is sent during the crashing run; the file waits for the next start.
        assertTrue(server.reports("crash").isEmpty());

        // A fresh start sends the stored file: the report carries isHandled false, the first
        // crash's message, the breadcrumb and device details, and the file is deleted once sent.
        newProcess();
        start();
        await(() -> !server.reports("crash").isEmpty());
        JSONObject report = server.reports("crash").get(0).json;
        JSONObject crash = report.getJSONObject("crash");
        assertFalse(crash.getBoolean("isHandled"));
        assertTrue(crash.getJSONArray("data").getString(0).contains("first crash"));
        assertTrue(crash.getJSONArray("breadcrumbs").toString().contains("lobby opened"));
        assertEquals(Build.MODEL, report.getString("device"));
        assertEquals("Android", report.getJSONObject("os").getString("name"));
        assertTrue(report.getJSONObject("system").has("cpu"));
        await(() -> count(dir, ".tracerp") == 0);
    }

    @Test
    public void handledExceptionIsSampledWrittenAndSent() throws Exception {
        // A rate of 0 drops every handled exception, so no file is written.
        server.properties.put("handledExceptionSamplingRate", 0);
        File dir = start();
        NCCrashReporter.HandledException(new IllegalArgumentException("sampled out"));
        assertEquals(0, count(dir, ".tracerp"));

        setField(NCCrashReporter.getInstance(), "lastSaveExceptionFileTime", 0L); // 30 s later
        // Raising the rate to 100 keeps the next one; the dropped exception is still recorded as a
        // breadcrumb, as the last assertion checks.
        NCCrashReporter.SetExceptionSamplingRate(100);
        NCCrashReporter.HandledException(new IllegalArgumentException("kept"));
        await(() -> !server.reports("crash").isEmpty());
        JSONObject crash = server.reports("crash").get(0).json.getJSONObject("crash");
        assertTrue(crash.getBoolean("isHandled"));
        assertTrue(crash.getJSONArray("data").getString(0).contains("kept"));
        assertTrue(crash.getJSONArray("breadcrumbs").toString().contains("sampled out"));
    }

    @Test
    public void netMonitorRecordsHttpsRequestsAndSendsItsLog() throws Exception {
        // Serves HTTPS on a loopback port with the test certificate and makes that context the
        // default so the client trusts it; the platform defaults are saved first and restored in
        // finally.
        SSLContext tls = localhostTls();
        SSLContext platformTls = SSLContext.getDefault();
        SSLSocketFactory platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Reads the request body fully before answering so the POST completes, then sends the two
        // bytes "ok" with status 200.
        https.createContext("/", exchange -> {
            readAll(exchange.getRequestBody());
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        https.start();
        SSLContext.setDefault(tls);
        try {
            // Net logging is off unless the fetched properties enable it, so the property must be
            // set before start.
            server.properties.put("enableNetLog", true);
            File dir = start();
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:" + https.getAddress().getPort() + "/score").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write("{}".getBytes());
            assertEquals(200, connection.getResponseCode());
            readAll(connection.getInputStream());

            NCCRNetworkMonitor.ProcessNetMonitorData(); // what its 240 s timer runs
            await(() -> !server.reports("net-log").isEmpty());
            JSONObject request = server.reports("net-log").get(0).json.getJSONArray("network_requests").getJSONObject(0);
            // The logged URL keeps the scheme, host and path but drops the port, while the method
            // and status come from the connection.
            assertEquals("https://localhost/score", request.getString("url"));
            assertEquals("POST", request.getString("httpMethod"));
            assertEquals(200, request.getInt("httpStatusCode"));
            // The net monitor file in the work folder is removed once its log has been sent.
            await(() -> !new File(dir, Config.NCCFG_NET_MONITOR_FILE).exists());
        } finally {
            https.stop(0);
            SSLContext.setDefault(platformTls);
            // Both the SSLContext default and the HttpsURLConnection factory are put back, so
            // later tests connect with the platform's TLS settings.
            HttpsURLConnection.setDefaultSSLSocketFactory(platformFactory);
        }
    }

    @Test
    public void storedReportSenderPostsGzipJsonAndDeletesOnTheAnswersItDeletesOn() throws Exception {
        // Files are written straight into a reports folder and sent without InitCrashReporter,
        // covering each extension the sender handles.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "reports");
        dir.mkdirs();
        write(dir, "a.runrp", "{\"app\":{\"appId\":\"run\"}}");
        write(dir, "b.tracerp", "{\"crash\":{\"isHandled\":true}}");
        write(dir, "c.dumprp", "not json");
        write(dir, "d.dmp", "minidump");
        write(dir, "e.unknown", "?");

        // First pass with deletion off: a.runrp and b.tracerp are posted and kept, c.dumprp gets a
        // 400 and is removed leaving c.dumprp.gz, d.dmp is left alone, and e.unknown is deleted
        // outright.
        StoredReportSender.SendFolder(dir.getPath(), null, 0, false);
        await(() -> !new File(dir, "c.dumprp").exists()); // the stand-in answers 400
        await(() -> server.reports("crash").size() == 1 && server.reports("run-info").size() == 1);
        assertEquals("run", server.reports("run-info").get(0).json.getJSONObject("app").getString("appId"));
        assertTrue(server.reports("crash").get(0).json.getJSONObject("crash").getBoolean("isHandled"));
        assertTrue(new File(dir, "a.runrp").exists()); // a 200 deletes only when asked to
        assertTrue(new File(dir, "d.dmp").exists());
        assertFalse(new File(dir, "e.unknown").exists());

        // Second pass with deletion on removes the two reports that answered 200, leaving only the
        // 400's .gz and the .dmp.
        StoredReportSender.SendFolder(dir.getPath(), null, 0, true);
        await(() -> Arrays.asList("c.dumprp.gz", "d.dmp").equals(sorted(dir.list()))); // the 400's .gz stays

        // A send that fails keeps the report for the next try, though it was to be deleted.
        write(dir, "f.tracerp", "{\"crash\":{\"isHandled\":true}}");
        // run is called directly on this thread, so the check right after needs no await.
        new ReportSenderHttp(server.url() + "/cr/v1.0/missing/", new File(dir, "f.tracerp").getPath(), true).run();
        assertTrue(new File(dir, "f.tracerp").exists());
    }

    @Test
    public void disabledOrFailedPropertiesFetchLeavesTheReporterOff() throws Exception {
        // Two property sets, one with disableNccr true and one null; in both cases
        // InitCrashReporter still returns true, yet nothing past the fetch is set up.
        for (JSONObject properties : Arrays.asList(CrashReportServer.defaultProperties().put("disableNccr", true), null)) {
            newProcess();
            server.properties = properties;
            int fetches = server.propertiesFetches.get();
            assertTrue(NCCrashReporter.InitCrashReporter(RuntimeEnvironment.getApplication(), "com.sybenex.mplayer", 1000));
            // Waits for the fetch itself, then sleeps so any set-up that would follow has time to
            // run before the checks.
            await(() -> server.propertiesFetches.get() > fetches);
            Thread.sleep(500);
            NCCrashReporter.HandledException(new IllegalStateException("not reported"));
            // No app_info file and no reporter handler show that set-up never ran, and the handled
            // exception wrote and sent nothing.
            assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "app_info").exists());
            assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof NCExceptionHandler.UncaughtExceptionHandlerJava);
        }
        // A last pause before checking that the server got neither run info nor a crash report
        // from either case.
        Thread.sleep(500);
        assertTrue(server.reports("run-info").isEmpty() && server.reports("crash").isEmpty());
        assertTrue(uncaught.isEmpty());
    }

    /** A new process: the reporter not set up yet, the platform's crash handler in place. */
    private void newProcess() throws Exception {
        // The recording handler takes the platform's place so the tests can count what reaches it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // isInitialized is static, hence the null target; lastSaveExceptionFileTime is on the
        // instance and set to 0 so the 30-second window starts open.
        setField(null, "isInitialized", false);
        setField(NCCrashReporter.getInstance(), "lastSaveExceptionFileTime", 0L);
    }

    /** As App.onCreate starts it; returns once set-up has sent its run info. */
    private File start() throws Exception {
        // Counts run-info reports before starting, so the wait below ends on this start's report
        // and not an earlier one.
        int runs = server.reports("run-info").size();
        assertTrue(NCCrashReporter.InitCrashReporter((Application) RuntimeEnvironment.getApplication(), "com.sybenex.mplayer", 1000));
        await(() -> server.reports("run-info").size() > runs);
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), Config.NCCFG_WORKFOLDER_NAME);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // Looks the field up on NCCrashReporter only, so this reaches that class's own static and
        // instance fields.
        Field field = NCCrashReporter.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void throwUncaught(RuntimeException e) throws InterruptedException {
        // Throws on a fresh thread so the exception goes to the default uncaught handler; join
        // makes the handler finish before the test checks.
        Thread thread = new Thread(() -> { throw e; });
        thread.start();
        thread.join();
    }

    private static int count(File dir, String extension) {
        return dir.listFiles((d, name) -> name.endsWith(extension)).length;
    }

    private static List<String> sorted(String[] names) {
        // Sorts the array in place, so the comparison with a fixed list does not depend on the
        // order File.list returns.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static void write(File dir, String name, String text) throws IOException {
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            writer.write(text);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms and fails with "timed out" once 15 seconds pass; the condition is
        // checked first, so one already true returns at once.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Reads to the end of the stream and closes it; the server handler relies on this to drain
        // the request body.
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    /** A TLS context that serves and trusts the test certificate for localhost. */
    private SSLContext localhostTls() throws Exception {
        // The resource holds the private key first and the certificate after it, split at the
        // BEGIN CERTIFICATE marker.
        String pem = new String(readAll(getClass().getResourceAsStream("/crash/localhost.pem")), StandardCharsets.US_ASCII);
        int certAt = pem.indexOf("-----BEGIN CERTIFICATE-----");
        // Strips the PEM marker lines and decodes the rest with the MIME decoder, which skips line
        // breaks, into PKCS#8 bytes for an EC key.
        byte[] key = Base64.getMimeDecoder().decode(pem.substring(0, certAt).replaceAll("-----[A-Z ]+-----", ""));
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem.substring(certAt).getBytes()));
        // One in-memory PKCS12 store serves both sides: the key entry lets the server present the
        // certificate, and the certificate entry lets the client trust it.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("localhost", KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(key)), "test".toCharArray(), new Certificate[] {cert});
        store.setCertificateEntry("ca", cert);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The password here must match the one given to setKeyEntry, or the key cannot be
        // recovered.
        keys.init(store, "test".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }
}
