/*
 * Guesses whether the app is running on an emulator and which kind, returning an EmulatorType, or
 * null when no check matches. detect() runs three stages in order and stops at the first that
 * returns a type: Build field checks, a lookup of known launcher packages, then file, driver,
 * telephony, network and system-property probes. Because earlier stages win, a device matched by
 * its Build fields is never probed further. One shared static instance keeps the Context from the
 * first get() call. Nothing is cached between detect() calls, so each call repeats every probe.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.sybenex.android.mop.Utils;
import com.sybenex.mplayer.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmulatorDetector {
    private static final String TAG = EmulatorDetector.class.getSimpleName();

    /**
     * Compared exactly, ignoring case, with the number from Utils.getPhoneNumber. Any single match
     * counts.
     */
    private static final String[] ANDROID_EMULATOR_PHONE_NUMBERS = {
            "15555215554","15555215556","15555215558",
    "15555215560","15555215562","15555215564",
    "15555215566","15555215568","15555215570",
    "15555215572","15555215574","15555215576",
    "15555215578","15555215580","15555215582",
    "15555215584"
    };

    /**
     * Compared exactly, ignoring case, with the id from Utils.getDeviceGuid.
     */
    private static final String[] ANDROID_EMULATOR_DEVICE_IDS = {
        "000000000000000",
        "e21833235b6eef10",
        "012345678912345"
    };

    private static final String[] ANDROID_EMULATOR_IMSI_IDS = {
            "310260000000000"
    };

    /**
     * Matched as a substring on netcfg output lines that also name wlan0, tunl0 or eth0.
     */
    private static final String ANDROID_EMULATOR_IP = "10.0.2.15";

    /**
     * For this list and every file list below, existence alone is a match in checkFiles.
     * GENY_FILES, ANDY_FILES and NOX_FILES each map to their own type, while PIPES and X86_FILES
     * only give UNKNOWN.
     */
    private static final String[] GENY_FILES = {
            "/dev/socket/genyd",
            "/dev/socket/baseband_genyd"
    };

    private static final String[] ANDY_FILES = {
            "fstab.andy",
            "ueventd.andy.rc"
    };

    private static final String[] NOX_FILES = {
            "fstab.nox",
            "init.nox.rc",
            "ueventd.nox.rc"
    };

    /**
     * Substrings searched for in the first 1024 bytes of /proc/tty/drivers and /proc/cpuinfo.
     */
    private static final String[] QEMU_DRIVERS = {"goldfish"};

    private static final String[] PIPES = {
            "/dev/socket/qemud",
            "/dev/qemu_pipe"
    };

    private static final String[] X86_FILES = {
        "ueventd.android_x86.rc",
        "x86.prop",
        "ueventd.ttVM_x86.rc",
        "init.ttVM_x86.rc",
        "fstab.ttVM_x86",
        "fstab.vbox86",
        "init.vbox86.rc",
        "ueventd.vbox86.rc"
    };

    /**
     * A null value means the property only has to be set and non-empty. A non-null value must
     * appear inside the property's value.
     */
    private static final Map<String, String> PROPERTIES = new HashMap<String, String>() {
        {
            put("init.svc.qemud", null);
            put("init.svc.qemu-props", null);
            put("qemu.hw.mainkeys", null);
            put("qemu.sf.fake_camera", null);
            put("qemu.sf.lcd_density", null);
            put("ro.bootloader", "unknown");
            put("ro.bootmode", "unknown");
            put("ro.hardware", "goldfish");
            put("ro.kernel.android.qemud", null);
            put("ro.kernel.qemu.gles", null);
            // Expected values are matched with contains, not equality. For example, "1" also
            // matches a value of "10" or "21".
            put("ro.kernel.qemu", "1");
            put("ro.product.device", "generic");
            put("ro.product.model", "sdk");
            put("ro.product.name", "sdk");
            put("ro.serialno", null);
        }
    };

    /**
     * Packages looked up by checkPackageName. HashMap iteration order is unspecified, so when
     * several of these are installed, which mapped type is returned is not fixed.
     */
    private static final Map<String, EmulatorType> EMULATOR_LAUNCHER_LIST = new HashMap<String, EmulatorType>() {
        {
            put("com.google.android.launcher.layouts.genymotion", EmulatorType.GENYMOTION);
            put("com.bluestacks", EmulatorType.BLUESTACKS);
            put("com.bignox.app", EmulatorType.NOX);
            put("com.vphone.launcher", EmulatorType.NOX);
            put("com.bluestacks.appmart", EmulatorType.BLUESTACKS);
            put("com.ldmnq.launcher3", EmulatorType.LD);
            put("com.android.ld.appstore", EmulatorType.LD);
            put("com.pk.peak.launcher3", EmulatorType.PEAK);
        }
    };

    /**
     * checkQEmuProps needs at least five of the fifteen PROPERTIES entries to match.
     */
    private static final int MIN_PROPERTIES_THRESHOLD = 0x5;

    private static EmulatorDetector mInstance;
    private final Context mContext;

    public static EmulatorDetector get(Context context) {
        if (null == mInstance) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (EmulatorDetector.class) {
                if (null == mInstance)
                    mInstance = new EmulatorDetector(context);
            }
        }

        return mInstance;
    }

    private EmulatorDetector(Context context) {
        mContext = context;
    }

    /**
     * UNKNOWN marks a match on generic signs with no specific type. A real device is reported by
     * detect() as null, not as UNKNOWN.
     */
    public enum EmulatorType {
        BLUESTACKS("bluestacks"),
        NOX("nox"),
        GENYMOTION("genymotion"),
        ANDY("andy"),
        LD("ld"),
        PEAK("peak"),
        UNKNOWN("unknown");

        private final String emulatorName;

        EmulatorType(String emulatorName){
            this.emulatorName = emulatorName;
        }

        public String getEmulatorName(){
            return this.emulatorName;
        }
    }

    /**
     * The device-info and launcher log lines are produced on every call, before any check runs.
     */
    public EmulatorType detect() {
        LogUtils.d(TAG, "%s", getDeviceInfo());
        logLauncher();
        EmulatorType result = checkBasic();
        LogUtils.d(TAG, "Check Basic %s", result != null);

        if (null == result) {
            result = checkPackageName();
            LogUtils.d(TAG, "Check Package Name %s", result != null);
        }

        if (null == result) {
            result = checkAdvanced();
            LogUtils.d(TAG, "Check Advanced %s", result != null);
        }

        return result;
    }

    private String getDeviceInfo() {
        StringBuilder deviceInfo = new StringBuilder();

        deviceInfo.append("Build.PRODUCT: ").append(Build.PRODUCT).append("\n")
                .append("Build.MANUFACTURER: ").append(Build.MANUFACTURER).append("\n")
                .append("Build.BRAND: ").append(Build.BRAND).append("\n")
                .append("Build.DEVICE: ").append(Build.DEVICE).append("\n")
                .append("Build.MODEL: ").append(Build.MODEL).append("\n")
                .append("Build.HARDWARE: ").append(Build.HARDWARE).append("\n")
                .append("Build.FINGERPRINT: ").append(Build.FINGERPRINT);

        return deviceInfo.toString();
    }

    private void logLauncher() {
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo res0 = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHomePackage = res0.activityInfo.packageName;
        LogUtils.d(TAG,"launcher Package Name:"+currentHomePackage);
    }

    private EmulatorType checkBasic() {
        if (Build.MANUFACTURER.contains("Genymotion")) {
            return EmulatorType.GENYMOTION;
        }

        // Unlike the case-sensitive manufacturer test above, each field here is lower-cased first.
        // For example, a BOARD of "Nox_X" still matches "nox".
        boolean result = Build.BOARD.toLowerCase().contains("nox")
                || Build.BOOTLOADER.toLowerCase().contains("nox")
                || Build.HARDWARE.toLowerCase().contains("nox")
                || Build.PRODUCT.toLowerCase().contains("nox")
                || Build.SERIAL.toLowerCase().contains("nox");

        if (result) {
            return EmulatorType.NOX;
        }

        // result is false at this point, so |= acts as a plain assignment. && binds tighter than
        // ||, so the last line needs both BRAND and DEVICE to start with "generic".
        result |= Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.toLowerCase().contains("droid4x")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("vbox86")
                || Build.PRODUCT.equals("sdk")
                || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.equals("sdk_x86")
                || Build.PRODUCT.equals("vbox86p")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");

        return result ? EmulatorType.UNKNOWN : null;
    }

    private EmulatorType checkPackageName() {
        PackageManager packageManager = mContext.getPackageManager();

        for (Map.Entry<String, EmulatorType> entry : EMULATOR_LAUNCHER_LIST.entrySet()) {
            // A package that is not installed, or that has no launch intent, returns null here and
            // is skipped.
            Intent intent = packageManager.getLaunchIntentForPackage(entry.getKey());
            if (intent == null) {
                continue;
            }

            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (!resolveInfoList.isEmpty()) {
                return entry.getValue();
            }
        }

        return null;
    }

    private EmulatorType checkAdvanced() {
        boolean result = false;

        // Each specific file set returns its own type on the first hit. result is still false
        // before each of these steps, so each |= acts as an assignment.
        result |= checkFiles(GENY_FILES, "Geny");
        if(result)
            return EmulatorType.GENYMOTION;

        result |= checkFiles(ANDY_FILES, "Andy");
        if(result)
            return EmulatorType.ANDY;

        result |= checkFiles(NOX_FILES, "Nox");
        if(result)
            return EmulatorType.NOX;

        // the remaining checks stop at the first match
        result |= checkTelephony()
                || checkQEmuDrivers()
                || checkFiles(PIPES, "Pipes")
                || checkIp()
                || checkQEmuProps() && checkFiles(X86_FILES, "X86");

        // Because && binds tighter than ||, the last term counts only when the property threshold
        // is met and an x86 file exists. Any other single term is enough for UNKNOWN.
        return result ? EmulatorType.UNKNOWN : null;
    }

    private boolean checkTelephony() {
        // 0 is PackageManager.PERMISSION_GRANTED. Without READ_PHONE_STATE, the telephony checks
        // are skipped and count as no match.
        if (ContextCompat.checkSelfPermission(this.mContext, "android.permission.READ_PHONE_STATE") != 0) return false;

        if(isSupportTelePhony()){
            return checkPhoneNumber() || checkDeviceId() || checkOperatorNameAndroid();
        }

        return false;
    }

    private boolean checkIp() {
        boolean result = false;

        if (ContextCompat.checkSelfPermission(this.mContext, "android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED) {
            // Runs /system/bin/netcfg and collects its stdout and stderr together. If the command
            // is missing or fails, the exception is logged, netData stays empty and the result is
            // false.
            String[] arrCmd = new String[]{"/system/bin/netcfg"};
            StringBuilder stringBuilder = new StringBuilder();

            try {
                ProcessBuilder processBuilder = new ProcessBuilder(arrCmd);
                processBuilder.directory(new File("/system/bin/"));
                processBuilder.redirectErrorStream(true);
                Process process = processBuilder.start();
                InputStream in = process.getInputStream();
                byte[] re = new byte[1024];
                while(in.read(re) != -1){
                    stringBuilder.append(new String(re));
                }
                in.close();
            } catch(Exception ex) {
                LogUtils.e(TAG, "checkIp exception : %s", ex.getMessage());
            }
            String netData = stringBuilder.toString();
            LogUtils.d(TAG, "netcfg data -> "+netData);

            if (!TextUtils.isEmpty(netData)) {
                String[] array = netData.split("\n");

                for(String lan : array) {
                    if((lan.contains("wlan0") || lan.contains("tunl0") || lan.contains("eth0")) && lan.contains(ANDROID_EMULATOR_IP)) {
                        result = true;
                        LogUtils.d(TAG, "Check "+"ANDROID_EMULATOR_IP"+" is detected");
                        break;
                    }
                }
            }
        }

        return result;
    }

    private boolean checkQEmuProps() {
        int found_props = 0;

        for (Map.Entry<String, String> property : PROPERTIES.entrySet()) {
            String property_key = property.getKey();
            String property_value = property.getValue();
            String found_value = getProp(mContext, property_key);
            // Each entry adds at most one to the count. A null expected value counts any non-empty
            // property, and a non-null value counts a property that contains it; for example,
            // ro.hardware "goldfish" counts as one.
            if (property_value == null && !TextUtils.isEmpty(found_value)) {
                found_props++;
            }
            if (property_value != null && found_value != null && found_value.contains(property_value)) {
                found_props++;
            }
        }

        if (found_props >= MIN_PROPERTIES_THRESHOLD) {
            LogUtils.d(TAG, "Check "+"QEmuProps"+" is detected");
            return true;
        }

        return false;
    }

    private boolean isSupportTelePhony(){
        boolean supported = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        LogUtils.d(TAG, "Supported TelePhony: %s", supported);
        return supported;
    }

    private boolean checkQEmuDrivers() {
        // Only the first 1024 bytes of each file are read. Unread bytes stay zero, and a read
        // error leaves whatever was read so far to be searched.
        for (File drivers_file : new File[]{new File("/proc/tty/drivers"), new File("/proc/cpuinfo")}) {
            if (drivers_file.exists() && drivers_file.canRead()) {
                byte[] data = new byte[1024];
                try {
                    InputStream inputStream = new FileInputStream(drivers_file);
                    inputStream.read(data);
                    inputStream.close();
                } catch (Exception exception) {
                    LogUtils.e(TAG, "checkQEmuDrivers exception : %s", exception.getMessage());
                }

                String driver_data = new String(data);
                for (String known_qemu_driver : QEMU_DRIVERS) {
                    if (driver_data.contains(known_qemu_driver)) {
                        LogUtils.d(TAG, "Check "+"QEmuDrivers"+" is detected");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private boolean checkFiles(String[] targets, String detectedTarget) {
        // Existence alone counts, and readability is not checked. detectedTarget is used only in
        // the log message.
        for (String pipe : targets) {
            File qemu_file = new File(pipe);
            if (qemu_file.exists()) {
                LogUtils.d(TAG, "Check "+detectedTarget+" is detected");
                return true;
            }
        }

        return false;
    }

    /**
     * Calls the platform's hidden SystemProperties.get(String) through reflection. Passing the
     * Class object as the receiver works because that method is static. Any failure, such as the
     * class or method being absent, returns null, which checkQEmuProps treats as not found.
     */
    private String getProp(Context context, String property) {
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> systemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object[] positionalArguments = new Object[1];
            positionalArguments[0] = property;
            return (String) get.invoke(systemProperties, positionalArguments);
        } catch (Exception ex) {
            LogUtils.e(TAG, "getProp exception : %s", ex.getMessage());
            return null;
        }

    }

    /**
     * A null id never matches, because equalsIgnoreCase(null) returns false.
     */
    private boolean checkDeviceId() {
        String deviceId = Utils.getDeviceGuid(this.mContext);
        LogUtils.d(TAG, "checkDeviceId : %s", deviceId);
        for (String known_device_id: ANDROID_EMULATOR_DEVICE_IDS) {
            if (known_device_id.equalsIgnoreCase(deviceId)) {
                LogUtils.d(TAG, "Check device id is detected");
                return true;
            }
        }

        return false;
    }

    private boolean checkPhoneNumber() {
        String phoneNumber = Utils.getPhoneNumber(this.mContext);
        LogUtils.d(TAG, "checkPhoneNumber : %s", phoneNumber);
        for (String number : ANDROID_EMULATOR_PHONE_NUMBERS) {
            // The comparison is exact, so a number with a leading "+" or other formatting does not
            // match any entry.
            if (number.equalsIgnoreCase(phoneNumber)) {
                LogUtils.d(TAG, " check phone number is detected");
                return true;
            }
        }
        return false;
    }

    private boolean checkOperatorNameAndroid() {
        String operatorName = ((TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        // Matches only when the whole network operator name is "android", ignoring case.
        if (operatorName.equalsIgnoreCase("android")) {
            LogUtils.d(TAG, "Check "+"operator name android"+" is detected");
            return true;
        }
        return false;
    }
}
