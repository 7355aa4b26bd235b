/*
 * Gathers a snapshot of device facts for crash reports: CPU, network, orientation, memory, disk
 * and battery. It reads them from Android system services, Build constants, /proc and /sys files
 * and java.net interfaces. GetDeviceInfo nests them into JSON objects, and GetDeviceInfoString
 * returns a single fact as a display string. Memory figures, the StatFs handles and
 * activeNetworkInfo are captured once, when the object is built. isWifi and isMobile are refreshed
 * at the start of both public entry points, and the NET helpers read those fields, so they give
 * current values only after one of those entry points has run.
 */
package com.sybenex.crashreport.Collector;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sybenex.crashreport.NCCRLogManager;
import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.crashreport.Utility.TimeStampUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCollector
{
	/**
	 * Field initializers run in declaration order, before the constructor body, so every service
	 * lookup below depends on this context already being available from NCCrashReporter when the
	 * collector is created.
	 */
	Context							appContext			= NCCrashReporter.GetApplicationContext();
	WifiManager						wifiManager			= (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
	ConnectivityManager				connectivityManager	= (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * Captured once per instance; every later "connected" check and the pre-M mobile check read
	 * this snapshot, not the live network state.
	 */
	NetworkInfo						activeNetworkInfo	= connectivityManager.getActiveNetworkInfo();
	TelephonyManager				telephonyManager	= (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
	/**
	 * Filled once in the constructor, so memory figures reflect construction time, not the moment
	 * a report is built.
	 */
	ActivityManager.MemoryInfo		memoryInfo			= new ActivityManager.MemoryInfo();
	/**
	 * Internal data partition for statFs; statFsExternal is the primary external storage root.
	 * Both are built in the constructor and reused by every disk-size query.
	 */
	StatFs							statFs;
	StatFs							statFsExternal;
	/**
	 * Recomputed at the start of GetDeviceInfo and GetDeviceInfoString; the NET helpers read these
	 * fields instead of querying again.
	 */
	boolean							isWifi;
	boolean							isMobile;
	
	public DeviceCollector() {
		ActivityManager memoryService = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
		memoryService.getMemoryInfo(memoryInfo);
		
		statFs = new StatFs(Environment.getDataDirectory().getPath());
		statFsExternal = new StatFs(Environment.getExternalStorageDirectory().getPath());
	}
	
	/**
	 * Returns the full text of /proc/cpuinfo, one "\n" per line. It is empty when the file does
	 * not exist, and only the lines read before an IOException are kept.
	 */
	private String getCpuDesc() {
		StringBuffer sb = new StringBuffer();
		File file = new	File("/proc/cpuinfo");
		if(file.exists()) {
			BufferedReader br;
			String line;

			 try {
			     br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));			
			     while((line = br.readLine()) != null) {
			         sb.append(line + "\n");
			     }
			     br.close();
			 } catch(IOException e) {
			     e.printStackTrace();
			 }
		}
		return sb.toString();
	}
	
	/**
	 * Returns a single-element list holding the current network operator name, so toString gives
	 * e.g. "[SomeCarrier]" and the JSON form is a one-item array.
	 */
	public List<String> GetCarriers() {
		List<String> carriers = new ArrayList<String>();
		String ut = telephonyManager.getNetworkOperatorName();
        carriers.add(ut);		
		return carriers;
	}
	
	/**
	 * Builds the top-level device JSON with cpu, net, uiOrientation, memory, disk, battery and
	 * timeZone keys. It returns null if any put throws JSONException.
	 */
	public JSONObject GetDeviceInfo(NCCRCollector.CRASHDATA_TYPE crashReporterType) {		
		try {
			// Must run before _collectDeviceInfo_NET below, because the Wi-Fi and mobile
			// sub-objects read these two fields.
			isWifi = wifiManager.isWifiEnabled();
			// From API 23 the live active network's capabilities decide "mobile"; a missing
			// network or null capabilities gives false. Older versions use the construction-time
			// NetworkInfo type instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Network ntwrk = connectivityManager.getActiveNetwork();
				NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(ntwrk);
				isMobile = (actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
			} else {
				isMobile = (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) ? true : false;
			}
			
			JSONObject obj = new JSONObject();
			
			obj.put("cpu", _collectDeviceInfo_CPU());
			obj.put("net", _collectDeviceInfo_NET());
			obj.put("uiOrientation", getOrientationUI());
			
			// For OUTOFMEMORY reports the memory and disk values are written as 0 instead of being
			// read from memoryInfo and StatFs.
			if(crashReporterType != NCCRCollector.CRASHDATA_TYPE.OUTOFMEMORY) {
				obj.put("memoryUsage", memoryInfo.availMem);
				obj.put("memoryTotal", memoryInfo.totalMem);
				obj.put("diskSpaceFree", getMemorySize(DefinedField.SYSTEM_INFO_TYPE.DISKSPACE_FREE));
				obj.put("diskSpaceTotal", getMemorySize(DefinedField.SYSTEM_INFO_TYPE.DISKSPACE_TOTAL));
			} else {
				obj.put("memoryUsage", 0);
				obj.put("memoryTotal", 0);
				obj.put("diskSpaceFree", 0);
				obj.put("diskSpaceTotal", 0);
				obj.put("sdSpaceFree", 0);
				obj.put("sdSpaceTotal", 0);
			}
				
			// A fraction of full charge, not a percentage; see getBattery.
			obj.put("battery", getBattery());
			obj.put("timeZone", TimeStampUtil.GetCurTimeZoneOffset());
			
			return obj;
		} catch (JSONException e)
		{
			NCCRLogManager.e("_collectDeviceInfo JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Maps one SYSTEM_INFO_TYPE to a human-readable string: booleans become "TRUE"/"FALSE", lists
	 * use List.toString such as "[arm64-v8a, armeabi-v7a]", and sizes go through
	 * convertMemoryString. Types without a case give "".
	 */
	public String GetDeviceInfoString(DefinedField.SYSTEM_INFO_TYPE type) {
		
		// Refreshes the same fields as GetDeviceInfo, so the NET_* cases see current Wi-Fi and
		// mobile state.
		isWifi = wifiManager.isWifiEnabled();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network ntwrk = connectivityManager.getActiveNetwork();
			NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(ntwrk);
			isMobile = (actNw != null && actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
		} else {		
			isMobile = (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) ? true : false;
		}
		
		switch (type)
		{
		case MODEL:
			return Build.MODEL; 
		case SYSTEM_OS_NAME:
			return "Android";
		case SYSTEM_OS_VERSION:
			return Build.VERSION.RELEASE;
		case SYSTEM_OS_LOCALE:
			return Locale.getDefault().toString();
		case CPU_ARCH:
			return System.getProperty("os.arch");
		case CPU_SUPPORTED_ABIS:
			return _getSupportedAbis().toString();
		case CPU_CORES:
			return String.valueOf(getNumberOfCores());
		case CPU_DESC:
			return getCpuDesc();
		case NET_IPLIST:
			return GetIPList().toString();
		case NET_MOBILE_ABAIABLE:
			return (isMobile) ? "TRUE" : "FALSE";
		case NET_MOBILE_AIRPLANE:
			return (isAirplaneMode()) ? "TRUE" : "FALSE";
		case NET_MOBILE_CARRIERS:
			return GetCarriers().toString();
		case NET_MOBILE_CONNECTED:
			// "Connected" is true only when the matching transport flag is set and the NetworkInfo
			// snapshot reports a connection; that snapshot describes whichever network was active
			// at construction.
			return (isMobile && activeNetworkInfo != null && activeNetworkInfo.isConnected()) ? "TRUE" : "FALSE";
		case NET_MOBILE_ROAMING:
			return (telephonyManager.isNetworkRoaming()) ? "TRUE" : "FALSE";
		case NET_WIFI_AVAILABLE:
			return (isWifi) ? "TRUE" : "FALSE";
		case NET_WIFI_CONNECTED:
			return (isWifi && activeNetworkInfo != null && activeNetworkInfo.isConnected())  ? "TRUE" : "FALSE";
		case ORIENTATION_UI:
			return getOrientationUI();
		case MEMORY_USAGE:
			return convertMemoryString(memoryInfo.availMem);
		case MEMORY_TOTAL:
			return convertMemoryString(memoryInfo.totalMem);
		case DISKSPACE_FREE:
			return getMemorySizeString(DefinedField.SYSTEM_INFO_TYPE.DISKSPACE_FREE);
		case DISKSPACE_TOTAL:
			return getMemorySizeString(DefinedField.SYSTEM_INFO_TYPE.DISKSPACE_TOTAL);
		case SDSPACE_FREE:
			return getMemorySizeString(DefinedField.SYSTEM_INFO_TYPE.SDSPACE_FREE);
		case SDSPACE_TOTAL:
			return getMemorySizeString(DefinedField.SYSTEM_INFO_TYPE.SDSPACE_TOTAL);
		case BATTERY:
			return String.valueOf(getBattery());
		case TIMEZONE:
			return TimeStampUtil.GetCurTimeZoneOffset();
		default:
			break;
		}
		
		return "";
	}
	
	/**
	 * Lists the Wi-Fi address first, then every non-loopback IPv4 address on all interfaces, so
	 * the Wi-Fi address can appear twice.
	 */
	public List<String> GetIPList() {
		List<String> iplist = new ArrayList<String>();
		
		WifiInfo info = wifiManager.getConnectionInfo();
		int ip = info.getIpAddress();
		String ipString = String.format("%d.%d.%d.%d",(ip & 0xff),(ip >> 8 & 0xff),(ip >> 16 & 0xff),(ip >> 24 & 0xff));		
		iplist.add(ipString);
		
		try {
		    // A SocketException stops the scan, but addresses already gathered, including the
		    // Wi-Fi one, are still returned.
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface netIf = en.nextElement();
		        for (Enumeration<InetAddress> addresses = netIf.getInetAddresses(); addresses.hasMoreElements();) {
		        	InetAddress address = addresses.nextElement();
		            if ( !address.isLoopbackAddress())  {
		                if ( address instanceof Inet4Address )  {
		                	iplist.add( address.getHostAddress().toString() );
		                }
		            }
		        }
		    }
		} 
		catch (SocketException ex)
		{
		    ex.printStackTrace();
		}
		
		return iplist;
	}
	
	/**
	 * Produces {arch, supportedAbis, cores, desc}, or null if a put throws JSONException.
	 */
	protected JSONObject _collectDeviceInfo_CPU() {
		
		try {
			JSONObject obj = new JSONObject();			
			obj.put("arch", System.getProperty("os.arch"));
			// The ABI list is wrapped in a JSONArray so it serializes as an array, not as one
			// string.
			obj.put("supportedAbis", new JSONArray(_getSupportedAbis()));
			obj.put("cores", getNumberOfCores());
			obj.put("desc", getCpuDesc());
					
			return obj;
		} catch (JSONException e)
		{
			NCCRLogManager.e("_collectDeviceInfo_CPU JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Produces {ipList, airplaneMode, wifi, mobileNetwork}, the last two from the NET_WIFI and
	 * NET_MOBILE helpers.
	 */
	protected JSONObject _collectDeviceInfo_NET() {
		try {
			JSONObject obj = new JSONObject();		
			obj.put("ipList", new JSONArray(GetIPList()));
			obj.put("airplaneMode", isAirplaneMode());
			obj.put("wifi", _collectDeviceInfo_NET_WIFI());
			obj.put("mobileNetwork", _collectDeviceInfo_NET_MOBILE());
						
			return obj;
		} catch (JSONException e) {
			NCCRLogManager.e("_collectDeviceInfo_NET JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
			return null;
		}
	}
	
	protected JSONObject _collectDeviceInfo_NET_MOBILE() {
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("carriers", new JSONArray(GetCarriers()));
			obj.put("available", isMobile );
			// Same rule as the NET_MOBILE_CONNECTED string case: the mobile flag and the
			// construction-time connected state must both hold.
			obj.put("connected", isMobile && activeNetworkInfo != null && activeNetworkInfo.isConnected() );
			obj.put("roaming", telephonyManager.isNetworkRoaming() );
			return obj;
		} catch (JSONException e) {
			NCCRLogManager.e("[ _collectDeviceInfo_NET_MOBILE ] JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads isWifi, which reflects whether the Wi-Fi radio is enabled, not whether it carries
	 * traffic; "connected" adds the NetworkInfo snapshot check.
	 */
	protected JSONObject _collectDeviceInfo_NET_WIFI() {
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("available", isWifi );
			obj.put("connected", isWifi && activeNetworkInfo != null && activeNetworkInfo.isConnected() );
			
			return obj;
		} catch (JSONException e) {
			NCCRLogManager.e("[ _collectDeviceInfo_NET_WIFI ] JSON 데이터 입력에 실패하였습니다.");
			e.printStackTrace();
			return null;
		}
	}
	
	protected List<String> _getSupportedAbis() {
		List<String> myAbi;
		
		// Below API 21 only the single Build.CPU_ABI is known; from 21 the SUPPORTED_ABIS array is
		// copied into a mutable list.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            myAbi = new ArrayList<>();
            myAbi.add(Build.CPU_ABI);
        } else {
        	myAbi = new ArrayList<>(Arrays.asList(Build.SUPPORTED_ABIS));
        }
		
		return myAbi;
	}
	
	/**
	 * Scales bytes through KB and MB, and switches to GB only from 10240 MB upward, with one
	 * decimal digit. Examples: 3,000,000,000 bytes gives 2,929,687 KB, then "2,861 MB"; 12000 MB
	 * gives 12000 % 1024 = 736, 736 / 100 = 7, and 12000 / 1024 = 11, so "11.7 GB".
	 */
	protected String convertMemoryString(long mem) {
		String unit = " bytes";
		long f = -1;
		
		if(mem >= 1024) {
			unit = " KB";
			mem = mem / 1024;
			if (mem >= 1024) {
				unit = " MB";
				mem = mem / 1024;
				// Values from 1024 MB up to 10239 MB stay in MB, e.g. "8,000 MB".
				if (mem >= 10240) {
					unit = " GB";
					// The decimal is the MB remainder divided by 100, a rough tenth, truncated; an
					// exact 16384 MB gives "16.0 GB".
					f = mem % 1024 / 100;
					mem = mem / 1024;
				}
			}
		}
	    StringBuilder builder = new StringBuilder(Long.toString(mem));
	    // Inserts a comma every three digits from the right: "1234567" gets commas at index 4,
	    // then index 1, giving "1,234,567".
	    for (int i=builder.length()-3;i>0;i-=3) builder.insert(i, ',');
	    if(f != -1) builder.append("." +  Long.toString(f));
	    builder.append(unit);
	    return builder.toString();
	}
	
	/**
	 * Reads the sticky battery broadcast without registering a real receiver and returns level /
	 * scale, e.g. 57 / 100 gives 0.57.
	 */
	protected float getBattery() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = appContext.registerReceiver(null, ifilter);

		int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
		int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

		return (float)level / (float)scale;
	}
	
	/*disk 정보 가져오기*/
	@SuppressWarnings("deprecation")
	protected long getMemorySize(DefinedField.SYSTEM_INFO_TYPE type) {
		
		// Unknown types return 0 directly from the default cases.
		long memSize = 0;
		
		// Below API 18 the int getters are used; each is cast to long before multiplying. For
		// example 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which exceeds the int
		// range.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			switch (type)
			{
			case DISKSPACE_FREE:
				memSize = ((long)statFs.getBlockSize() * (long) statFs.getAvailableBlocks());
				break;
			case DISKSPACE_TOTAL:
				memSize = ((long)statFs.getBlockSize() * (long) statFs.getBlockCount());
				break;
			case SDSPACE_FREE:
				memSize = ((long)statFsExternal.getBlockSize() * (long) statFsExternal.getAvailableBlocks());
				break;
			case SDSPACE_TOTAL:
				memSize = ((long)statFsExternal.getBlockSize() * (long) statFsExternal.getBlockCount());
				break;
			default:
				return 0;
			}
		
		} else {
			
			switch (type)
			{
			case DISKSPACE_FREE:
				memSize = ((long)statFs.getBlockSizeLong() * (long) statFs.getAvailableBlocksLong());
				break;
			case DISKSPACE_TOTAL:
				memSize = ((long)statFs.getBlockSizeLong() * (long) statFs.getBlockCountLong());
				break;
			case SDSPACE_FREE:
				memSize = ((long)statFsExternal.getBlockSizeLong() * (long) statFsExternal.getAvailableBlocksLong());
				break;
			case SDSPACE_TOTAL:
				memSize = ((long)statFsExternal.getBlockSizeLong() * (long) statFsExternal.getBlockCountLong());
				break;
			default:
				return 0;
			}
		}
		
		return memSize;
		
	}
	
	/**
	 * Same block arithmetic as getMemorySize, but formatted by convertMemoryString, with "" for
	 * unsupported types.
	 */
	@SuppressWarnings("deprecation")
	protected String getMemorySizeString(DefinedField.SYSTEM_INFO_TYPE type) {
		
		long memSize = 0;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			switch (type)
			{
			case DISKSPACE_FREE:
				memSize = ((long)statFs.getBlockSize() * (long) statFs.getAvailableBlocks());
				break;
			case DISKSPACE_TOTAL:
				memSize = ((long)statFs.getBlockSize() * (long) statFs.getBlockCount());
				break;
			case SDSPACE_FREE:
				memSize = ((long)statFsExternal.getBlockSize() * (long) statFsExternal.getAvailableBlocks());
				break;
			case SDSPACE_TOTAL:
				memSize = ((long)statFsExternal.getBlockSize() * (long) statFsExternal.getBlockCount());
				break;
			default:
				return "";
			}
		
		} else {
			
			switch (type)
			{
			case DISKSPACE_FREE:
				memSize = ((long)statFs.getBlockSizeLong() * (long) statFs.getAvailableBlocksLong());
				break;
			case DISKSPACE_TOTAL:
				memSize = ((long)statFs.getBlockSizeLong() * (long) statFs.getBlockCountLong());
				break;
			case SDSPACE_FREE:
				memSize = ((long)statFsExternal.getBlockSizeLong() * (long) statFsExternal.getAvailableBlocksLong());
				break;
			case SDSPACE_TOTAL:
				memSize = ((long)statFsExternal.getBlockSizeLong() * (long) statFsExternal.getBlockCountLong());
				break;
			default:
				return "";
			}
		}
		
		return convertMemoryString(memSize);
		
	}
	
	/** CPU 코어 수 구하기*/
	
	protected int getNumCoresOldPhones() {
	    //Private Class to display only CPU devices in the directory listing
	    class CpuFilter implements FileFilter {
	        @Override
	        public boolean accept(File pathname) {
	        	// Matches only cpu followed by digits, e.g. cpu0 and cpu7, so entries such as
	        	// cpufreq or cpuidle are not counted.
	        	if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }      
	    }
	    
	    // If listFiles returns null, reading length throws and the catch reports 1 core.
	    try {
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuFilter());
	        //Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception e) {
	        //Default to return 1 core
	        return 1;
	    }
	}
	
	@SuppressWarnings("deprecation")
	protected int getNumberOfCores() {
		// Below API 17 cores are counted from sysfs entries; from 17 the runtime's available
		// processor count is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return getNumCoresOldPhones();
		} else {
			return Runtime.getRuntime().availableProcessors();
		}
	}
	
	/**
	 * Maps Configuration.orientation to "Portrait" or "Landscape". Any other value, including
	 * undefined, gives "Undefined".
	 */
	protected String getOrientationDevice() {
		int rotation = appContext.getResources().getConfiguration().orientation;
		switch (rotation)
	    {
        case Configuration.ORIENTATION_PORTRAIT:
            return "Portrait";
	    case Configuration.ORIENTATION_LANDSCAPE:
            return "Landscape";
            
        case Configuration.ORIENTATION_UNDEFINED:
        default:
            return "Undefined";
	    }
	}
	
	/**
	 * Same mapping as getOrientationDevice; this is the one used by the JSON and ORIENTATION_UI
	 * outputs.
	 */
	protected String getOrientationUI() {
		int rotation = appContext.getResources().getConfiguration().orientation;
		switch (rotation)
	    {
		
        case Configuration.ORIENTATION_PORTRAIT:
            return "Portrait";
        case Configuration.ORIENTATION_LANDSCAPE:
            return "Landscape";
            
        case Configuration.ORIENTATION_UNDEFINED:
        default:
            return "Undefined";
	    }
	}
	
	
	/**
	 * Any nonzero setting counts as airplane mode on.
	 */
	@SuppressWarnings("deprecation")
	protected boolean isAirplaneMode() {
		boolean isAirPlaneMode = false;
		// Below API 17 the System setting is read with a default of 0. From 17 the Global getter
		// has no default, so a missing setting throws and the catch returns false.
		try {
			isAirPlaneMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 
					? Settings.System.getInt(appContext.getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 0) != 0
					: Settings.Global.getInt(appContext.getContentResolver(),Settings.Global.AIRPLANE_MODE_ON) != 0;
		} catch (Exception e) {
			e.printStackTrace();
			isAirPlaneMode = false;
		}		
		return isAirPlaneMode;
	}
	
}
