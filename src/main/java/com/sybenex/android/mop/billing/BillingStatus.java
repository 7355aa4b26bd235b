/*
 * Holds process-wide billing run state in one lazily created instance. That state is a single
 * isRunning flag with the name of the latest running method, plus a per-domain map of running
 * flags keyed by NcDomain codes. setRunning controls the flag and putRunningStatus records one
 * domain, but both write latestRunningMethod, so getRunningMethod reports whichever of them ran
 * last. The query methods scan only the per-domain map, and a domain never put counts as not
 * running.
 */
package com.sybenex.android.mop.billing;

import android.util.SparseBooleanArray;

import com.sybenex.android.mop.NcDomain;
import com.sybenex.mplayer.common.utils.LogUtils;

public class BillingStatus {
	private final static String TAG = BillingStatus.class.getSimpleName();
	
	private static BillingStatus mInstance = null;
	
	private BillingStatus(){
		isRunning = false;
		latestRunningMethod = null;
		storedStatusArray = new SparseBooleanArray();
	}
	
	/**
	 * Double-checked creation: the first call builds the instance, and later calls return that
	 * same object.
	 */
	public static BillingStatus getInstance(){
		if(null == mInstance){
			synchronized (BillingStatus.class) {
				if(null == mInstance){
					mInstance = new BillingStatus();
				}
			}
		}
		return mInstance;
	}

	private boolean isRunning = false;
	private String latestRunningMethod = null;
	
	private SparseBooleanArray storedStatusArray = null;
	
	public String getRunningMethod(){
		return latestRunningMethod;
	}
	
	public boolean isRunning(){
		return isRunning;
	}
	
	/**
	 * @return 전체 도메인에 대한 상태값 중에 어떤 도메인이 실행 중 인 경우 true 결과값 반환
	 */
	public boolean isRunningStatus(){
		// The local isRunning shadows the field, so this method reads only the per-domain map and
		// ignores setRunning.
		boolean isRunning = false;
		int key = -1;
	    // There is no early exit: every entry is visited and logged, and an empty map returns
	    // false.
	    for(int i = 0; i < storedStatusArray.size(); i++) {
	    	key = storedStatusArray.keyAt(i);
    		LogUtils.d(TAG, "isRunningStatus-> key: "+key+", runningAtLeast: "+isRunning);
	    	if(storedStatusArray.get(key) == Boolean.TRUE) {
	    		// 실행중임
	    		isRunning = true;
	    	}
	    }
		return isRunning;
	}
	
	public boolean isRunningStatus(int domain){
		return storedStatusArray.get(domain, false);
	}
	
	/**
	 * @param domains 확인하고 싶은 도메인들
	 * @return domains 값들 중에 어떤 것이라도 실행 중 이면 true 반환
	 */
	public boolean isRunningStatusInDomains(int... domains){
		boolean runningAtLeast = false;
		int key = -1;
	    // Example: with {1: true, 2: false}, domains (2, 3) give false because the only running
	    // key is 1; passing no domains at all also gives false.
	    for(int i = 0; i < storedStatusArray.size(); i++) {
	    	key = storedStatusArray.keyAt(i);
    		LogUtils.d(TAG, "isRunningStatusInDomains-> key: "+key+", runningAtLeast: "+runningAtLeast);
	    	if(storedStatusArray.get(key) == Boolean.TRUE) {
	    		// 실행중임
	    		for (int domain : domains) {
					if(key == domain){
						runningAtLeast = true;
						break;
					}
				}
	    	}
	    }
	    return runningAtLeast;
	}
	/**
	 * @param domains 제외시키고 싶은 도메인들
	 * @return domains 이외의 도메인 중 어떤 것이라도 실행 중 이면 true 반환
	 */
	public boolean isRunningStatusWithoutExceptDomains(int... domains){
		boolean runningAtLeast = false;
		int key = -1;
	    // Example: with {1: true, 2: false}, excluding 2 gives true because 1 runs and is not
	    // excluded; passing no domains makes any running domain count.
	    for(int i = 0; i < storedStatusArray.size(); i++) {
	    	key = storedStatusArray.keyAt(i);
    		LogUtils.d(TAG, "isRunningStatusWithoutExceptDomains-> key: "+key+", runningAtLeast: "+runningAtLeast);
	    	if(storedStatusArray.get(key) == Boolean.TRUE) {
	    		// 실행중임
	    		boolean isContain = false;
	    		for (int domain : domains) {
					if(key == domain){
						isContain = true;
						break;
					}
				}
	    		if(isContain == false){
	    			runningAtLeast = true;
				}
	    	}
	    }
		return runningAtLeast;
	}
	
	/**
	 * Marking a domain false still overwrites latestRunningMethod with that domain's name, and
	 * leaves the isRunning flag untouched.
	 */
	public void putRunningStatus(int domain, boolean isRunning){
		storedStatusArray.put(domain, isRunning);		
		latestRunningMethod = NcDomain.valueOf(domain).name();
	}
	
	public void setRunning(boolean isRunning) {
		setRunning(isRunning, null);
	}

	public void setRunning(boolean isRunning, String latestRunningMethod) {
		// Stopping clears the method name whatever was passed. setRunning(boolean) passes null, so
		// starting through that overload also leaves the name null.
		if(!isRunning){
			this.latestRunningMethod = null;
		}else{
			this.latestRunningMethod = latestRunningMethod;
		}
		this.isRunning = isRunning;
	}
	
}
