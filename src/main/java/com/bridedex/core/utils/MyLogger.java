/*
 * Logging helper that sends messages to TSLogger for console output and can append them to daily
 * text files under the app's external cache directory. Two static switches shared by every
 * instance, logFlag and isCollectLog, decide whether each call prints, writes, both or neither.
 * Instances are cached by static factories, and each one prefixes messages with its tag plus the
 * caller's thread, file, line and method, found by walking the stack. File writing stays off until
 * init(Context) stores a context, and init also deletes files older than three days from a
 * PhoenixLog cache folder. JSON helpers pretty-print their input with a four-space indent before
 * logging it.
 */
package com.bridedex.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志工具
 */

public class MyLogger {

    private static final String ALLEN = "carol";
    private static final String WEI = "dave";
    private static final String WU = "erin";
    private static final String KEEU = "comm";
    private static final String KEEU_DEBUG = "KDebug";
    /**
     * 是否打印出日志
     */
    private static boolean logFlag = true;
    /**
     * App是否要收集日志
     */
    private static boolean isCollectLog = true;
    /**
     * Created lazily on the first call to customLog, debugLog and commLog respectively.
     */
    private static MyLogger customLog;
    private static MyLogger debugLog;
    private static MyLogger sComm;
    /**
     * Instances by name, so getLogger returns the same object for the same name.
     */
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();
    private static final String DEBUG ="HMDebug";
    private static final String LLY ="grace";
    private static final String BIN = "@heidi@ ";
    private static final String HANK = "frank";
    private static final String SMAGRET = "@judy@ ";
    private static final String COMM = "comm";
    /**
     * 3 days × 24 h × 3600 s × 1000 ms = 259200000 ms, the age limit delOldFile applies.
     */
    private final Long SDCARD_LOG_FILE_SAVE_MILLIS = 259200000L;//3天
    /**
     * fileSdf gives the date part of each daily file name, and myLogSdf gives the timestamp at the
     * start of each file line.
     */
    private final SimpleDateFormat fileSdf = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final static int JSON_INDENT = 4;
    /**
     * 日志等级，默认:2
     * Log.VERBOSE = 2;
     * Log.DEBUG = 3;
     * Log.INFO = 4;
     * Log.WARN = 5;
     * Log.ERROR = 6;
     */
    private static final int logLevel = 2;
    public final static String LOG_LEVEL_D = "D";
    public final static String LOG_LEVEL_E = "E";
    public final static String LOG_LEVEL_V = "V";
    public final static String LOG_LEVEL_I = "I";
    public final static String LOG_LEVEL_W = "W";

    /**
     * Stays null until init; while null, writeLogToFile returns without writing.
     */
    private Context context;

    /**
     * Tag used as the message prefix and as the start of the log file name.
     */
    private String mClassName;

    private MyLogger(String className) {
        mClassName = className;
    }

    /**
     * 全局日志开关
     */
    public static void setPrintLog(boolean logFlag) {
        MyLogger.logFlag = logFlag;
    }

    public static boolean isPrintLog() {
        return logFlag;
    }

    /**
     * 是否收集日志文件的开关
     */
    public static boolean isCollectLog() {
        return isCollectLog;
    }

    public static void setIsCollectLog(boolean isCollectLog) {
        MyLogger.isCollectLog = isCollectLog;
    }

    /**
     * Must be called before any file collection happens; it also runs delOldFile, which needs the
     * context set.
     */
    public void init(Context context) {
        this.context = context;
        delOldFile();
    }

    /**
     * Creates and stores a logger the first time a name is requested, then returns that one each
     * time after.
     */
    private static MyLogger getLogger(String name) {
        MyLogger hanklog = sLoggerTable.get(name);
        if (hanklog == null) {
            hanklog = new MyLogger(name);
            sLoggerTable.put(name, hanklog);
        }

        return hanklog;
    }

    public static MyLogger debugLog() {
        if (debugLog == null) {
            debugLog = new MyLogger(DEBUG);
        }
        return debugLog;
    }


    public static MyLogger commLog() {
        if (sComm == null) {
            sComm = new MyLogger(COMM);
        }
        return sComm;
    }

    /**
     * The tag is used only on the first call; later calls return that first instance whatever tag
     * they pass.
     */
    public static MyLogger customLog(String tag) {
        if (customLog == null) {
            customLog = new MyLogger(tag);
        }
        return customLog;
    }

    /**
     * Skips native frames, java.lang.Thread frames such as getStackTrace itself, and MyLogger's
     * own frames, so the first frame left is the caller, giving e.g. "HMDebug[ main: Foo.java:42
     * bar() ]". Returns null when no frame is left.
     */
    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod() || st.getClassName().equals(Thread.class.getName())
                    || st.getClassName().equals(this.getClass().getName())) {
                continue;
            }
            return mClassName + "[ " + Thread.currentThread().getName() + ": "
                    + st.getFileName() + ":" + st.getLineNumber() + " "
                    + st.getMethodName() + "() ]";
        }
        return null;
    }

    /**
     * The caller name is worked out once and shared by both outputs; when it is null, the console
     * line is just the object text but the file line begins with "null - ".
     */
    public void i(Object object) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    TSLogger.i(name + " - " + object);
                } else {
                    TSLogger.i(object.toString());
                }
            }
            if (isCollectLog()) {
                writeLogToFile(name + " - " + object);
            }
        }
    }

    public void d(Object object) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    TSLogger.d(name + " - " + object);
                } else {
                    TSLogger.d(object.toString());
                }
            }
            if (isCollectLog()) {
                writeLogToFile(name + " - " + object);
            }
        }
    }

    /**
     * Logs only the caller location, with no message text.
     */
    public void d() {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    TSLogger.d(name + " - ");
                } else {
                    TSLogger.d("");
                }

            }
            if (isCollectLog()) {
                writeLogToFile(name + " - ");
            }
        }
    }

    public void v(Object object) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    TSLogger.v(name + " - " + object);
                } else {
                    TSLogger.v(object.toString());
                }
            }
            if (isCollectLog()) {
                writeLogToFile(name + " - " + object);
            }
        }
    }

    public void w(Object object) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    TSLogger.w(name + " - " + object);
                } else {
                    TSLogger.w(object.toString());
                }
            }
            if (isCollectLog()) {
                writeLogToFile(name + " - " + object);
            }
        }
    }

    public void e(Object object) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                if (name != null) {
                    TSLogger.e(name + " - " + object);
                } else {
                    TSLogger.e(object.toString());
                }
            }
            if (isCollectLog()) {
                writeLogToFile(name + " - " + object);
            }
        }
    }

    /**
     * The console gets the full stack trace, but the file gets only ex.toString(), without the
     * stack.
     */
    public void e(Exception ex) {
        if (isPrintLog() || isCollectLog()) {
            if (isPrintLog()) {
                TSLogger.e("error\n" + Log.getStackTraceString(ex),"");
            }
            if (isCollectLog()) {
                writeLogToFile(ex.toString());
            }
        }
    }

    /**
     * The console line carries the full stack trace of tr, while the file line carries only
     * tr.toString().
     */
    public void e(String log, Throwable tr) {
        if (isPrintLog() || isCollectLog()) {
            String name = getFunctionName();
            if (isPrintLog()) {
                TSLogger.e("{Thread:" + Thread.currentThread().getName() + "}["
                        + mClassName + name + ":] " + log + "\n" + Log.getStackTraceString(tr),"");
            }
            if (isCollectLog()) {
                writeLogToFile("{Thread:" + Thread.currentThread().getName() + "}["
                        + mClassName + name + ":] " + log + "\n"
                        + tr.toString());
            }
        }
    }

    /**
     * Only text starting with "{" or "[" is logged; other non-empty text is dropped without
     * output, and parse failures are logged through e with the original text.
     */
    public void json(String jsonFormat) {
        if (TextUtils.isEmpty(jsonFormat)) {
            d("Empty/Null json content");
            return;
        }
        try {
            if (jsonFormat.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonFormat);
                String message = jsonObject.toString(JSON_INDENT);
                d(message);
                return;
            }
            if (jsonFormat.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonFormat);
                String message = jsonArray.toString(JSON_INDENT);
                d(message);
            }
        } catch (JSONException e) {
            e(e.getMessage() + "\n" + jsonFormat);
        } catch (Exception e) {
            e(e.getMessage() + "\n" + jsonFormat);
        }
    }

    /**
     * The level picks d, i, w or e through printLog; Log.VERBOSE or any other value produces no
     * output.
     */
    public void json(String jsonFormat, int level) {
        if (TextUtils.isEmpty(jsonFormat)) {
            d("Empty/Null json content");
            return;
        }
        try {
            if (jsonFormat.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonFormat);
                String message = jsonObject.toString(JSON_INDENT);
                printLog(level, message);
                return;
            }
            if (jsonFormat.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonFormat);
                String message = jsonArray.toString(JSON_INDENT);
                printLog(level, message);
            }
        } catch (JSONException e) {
            e(e.getMessage() + "\n" + jsonFormat);
        } catch (Exception e) {
            e(e.getMessage() + "\n" + jsonFormat);
        }
    }

    /**
     * Maps an Android log level to the matching method; unmatched levels are dropped.
     */
    private void printLog(int logLevel, String message) {
        switch (logLevel) {
            case Log.DEBUG:
                d(message);
                break;
            case Log.INFO:
                i(message);
                break;
            case Log.WARN:
                w(message);
                break;
            case Log.ERROR:
                e(message);
                break;
            default:
                break;
        }
    }

    /**
     * Like json(String) but prefixes the tag; the generic Exception branch logs without the tag.
     */
    public void json(String tag, String jsonFormat) {
        if (TextUtils.isEmpty(jsonFormat)) {
            d("Empty/Null json content");
            return;
        }
        try {
            if (jsonFormat.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonFormat);
                String message = jsonObject.toString(JSON_INDENT);
                d(tag + "  " + message);
                return;
            }
            if (jsonFormat.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonFormat);
                String message = jsonArray.toString(JSON_INDENT);
                d(tag + "  " + message);
            }
        } catch (JSONException e) {
            e(e.getMessage() + "\n" + tag + "  " + jsonFormat);
        } catch (Exception e) {
            e(e.getMessage() + "\n" + jsonFormat);
        }
    }

    /**
     * Appends one timestamped line per call to a file named tag plus yyyy-MM-dd plus ".txt", e.g.
     * tag "comm" gives one file per day starting with "comm". The writer is opened and closed on
     * every call.
     */
    private void writeLogToFile(String str) {
        if (context == null) return;
        Date nowDate = new Date();
        String LOG_FILE_NAME = mClassName + fileSdf.format(nowDate) + ".txt";
        String log = myLogSdf.format(nowDate) + ":" + str;
        File file = new File(context.getExternalCacheDir().toPath() + "/smartLightLog");
        if (!file.exists()) {
            file.mkdirs();
        }
        File Log_file = new File(file.toString(), LOG_FILE_NAME);
        // A failure here is ignored; the FileWriter opened below in append mode also creates the
        // file when it is missing.
        if (!Log_file.exists()) {
            try {
                Log_file.createNewFile();
            } catch (Exception e) {
            }
        }
        FileWriter fw;
        try {
            fw = new FileWriter(Log_file, true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(log);
            bw.newLine();
            // Closing the BufferedWriter flushes the line and closes the underlying FileWriter as
            // well.
            bw.close();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each file in the PhoenixLog cache folder whose last-modified time is before now
     * minus three days; when the folder is missing, listFiles returns null and nothing is done.
     */
    public void delOldFile() {
        File delFile = new File(context.getExternalCacheDir().toPath() + "/PhoenixLog");
        File[] files = delFile.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                Log.i("FileLogLog", "files[0].lastModified() == " + files[i].lastModified());
                Log.i("FileLogLog", "getDateBefore().getTime() == " + getDateBefore().getTime());
                // The cutoff is recalculated for every file, so it moves forward slightly during
                // the loop.
                if (files[i].lastModified() < getDateBefore().getTime()) {
                    Log.i("FileLogLog", "files == " + files[i].getName());
                    Log.i("FileLogLog", "result == " + files[i].delete());
                }
            }
        }
    }

    /**
     * Returns the current time minus SDCARD_LOG_FILE_SAVE_MILLIS, e.g. noon now gives noon three
     * days earlier.
     */
    private Date getDateBefore() {
        Date d = new Date(System.currentTimeMillis() - SDCARD_LOG_FILE_SAVE_MILLIS);
        return d;
    }

    /**
     * Maps an Android level to a one-letter code, e.g. 5 (Log.WARN) gives "W"; any value outside 2
     * to 6 falls back to "D".
     */
    public static String getLogLevelStr(int logLevel) {
        String logLevelStr = "";
        switch (logLevel) {
            case Log.VERBOSE:
                logLevelStr = LOG_LEVEL_V;
                break;
            case Log.DEBUG:
                logLevelStr = LOG_LEVEL_D;
                break;
            case Log.INFO:
                logLevelStr = LOG_LEVEL_I;
                break;
            case Log.WARN:
                logLevelStr = LOG_LEVEL_W;
                break;
            case Log.ERROR:
                logLevelStr = LOG_LEVEL_E;
                break;
            default:
                logLevelStr = LOG_LEVEL_D;
                break;
        }
        return logLevelStr;
    }
}
