/*
 * Reflection helpers create a throwaway instance through a class's no-argument constructor and
 * call one of its declared methods by name, plus a connectivity check. Errors are printed rather
 * than thrown, so callers never learn whether a call succeeded.
 */
package com.sybenex.android.mop.cligate.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class Utils {
	
	/**
	 * Needs a declared no-argument constructor. The method is searched only among the class's own
	 * declared methods, not inherited ones, and its return value is discarded.
	 */
	public static void invokePrivateMethod(Class clazz, String methodName, Class[] classes, Object... args) {
		try {
        	Constructor constructor = clazz.getDeclaredConstructor();
        	constructor.setAccessible(true);
        	Object constructorInstance = constructor.newInstance();

        	Method method = ((Object) constructorInstance).getClass().getDeclaredMethod(methodName, classes);
        	method.setAccessible(true);
        	method.invoke(constructorInstance, args);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Passes null as the parameter types, which getDeclaredMethod treats as an empty list, so only
	 * a method with no parameters can match.
	 */
	public static void invokePrivateMethod(Class clazz, String methodName, Object... args) {
		invokePrivateMethod(clazz, methodName, null, args);
	}

	/**
	 * A class name that cannot be loaded is printed and ignored.
	 */
	public static void invokePrivateMethod(String clazzName, String methodName, Class[] classes, Object... args) {
		try {
            Class clazz = Class.forName(clazzName);
            invokePrivateMethod(clazz, methodName, classes, args);
        } catch (java.lang.ClassNotFoundException e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Returns true only when there is an active network and it reports being connected; a missing
	 * service, or a NullPointerException while checking, gives false.
	 */
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (cm != null) {
				NetworkInfo n = cm.getActiveNetworkInfo();
				return n != null && n.isConnected();
			}

			return false;
		}
		catch (NullPointerException e){
			e.printStackTrace();
		}

		return false;
	}
}
