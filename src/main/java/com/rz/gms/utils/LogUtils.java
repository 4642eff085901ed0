/*
 * Static logging facade that forwards each call to the LogInterface installed through
 * setLogInterface. Until one is set, every call, init included, does nothing. The tag overloads
 * pass their varargs array on to the interface as it is.
 */
package com.rz.gms.utils;

import com.rz.gms.utils.log.LogInterface;

/**
 * 日志输出快捷封装类
 */
public class LogUtils {
	/**
	 * Read from the system property when the class loads, so it follows the platform's line
	 * ending.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final int JSON_INDENT = 4;
	public static final int OFF = 0x10;
	public static final int V = 0x11;
	public static final int I = 0x12;
	public static final int D = 0x13;
	public static final int W = 0x14;
	public static final int E = 0x15;
	public static final int A = 0x16;
	public static final int JSON = 0x17;
	public static int filter = V;


	// 自定义标签
	public static final String LOG_TYPE_CONNECT = "LOG_TYPE_CONNECT : ";
	public static final String LOG_TYPE_SERVER_EVENT_LOGIN = "LOG_TYPE_SERVER_EVENT_LOGIN : ";
	public static final String LOG_TYPE_SERVER_EVENT_CHANNEL = "GSM CHANNEL : ";
	public static final String LOG_TYPE_INVITATION = "Invite";
	public static final String LOG_SOCKET = "socket";

	/**
	 * Static and replaced as a whole by setLogInterface; a later call redirects all following
	 * logging, and passing null turns logging off again.
	 */
	private static LogInterface logInterface;

	public static void setLogInterface(LogInterface _logInterface){
		logInterface =_logInterface;
	}

	/**
	 * Hands the directory to the installed logger; if init runs before setLogInterface, the
	 * directory is not kept and is lost.
	 */
	public static void init(String pathDir) {
		if(logInterface!=null){
			logInterface.init(pathDir);
		}
	}

	public static void v(Object object) {
		if(logInterface!=null) {
			logInterface.v(object);
		}
	}

	public static void v(String tag, Object... object) {
		if(logInterface!=null){
			logInterface.v(tag,object);
		}
	}

	public static void d(Object object) {
		if(logInterface!=null)
			logInterface.d(object);
	}

	public static void d(String tag, Object... object) {
		if(logInterface!=null){
			logInterface.d(tag,object);
		}
	}


	public static void i(Object object) {
		if(logInterface!=null){
			logInterface.i(object);
		}
	}

	public static void i(String tag, Object... object) {
		if(logInterface!=null){
			logInterface.i(tag,object);
		}
	}

	public static void w(Object object) {
		if(logInterface!=null){
			logInterface.w(object);
		}
	}

	public static void w(String tag, Object... object) {
		if(logInterface!=null){
			logInterface.w(tag,object);
		}
	}

	public static void e(Object object) {
		if(logInterface!=null){
			logInterface.e(object);
		}
	}

	public static void e(String tag, Object... object) {
		if(logInterface!=null){
			logInterface.e(tag,object);
		}
	}

	public static void a(Object object) {
		if(logInterface!=null){
			logInterface.a(object);
		}
	}
	public static void a(String tag, Object... object) {
		if(logInterface!=null){
			logInterface.a(tag,object);
		}
	}
	public static void logJson(String jsonFormat) {

		if(logInterface!=null){
			logInterface.logJson(jsonFormat);
		}
	}
	public static void logJson(String tag,String jsonFormat) {
		if(logInterface!=null){
			logInterface.logJson(tag,jsonFormat);
		}
	}
}
