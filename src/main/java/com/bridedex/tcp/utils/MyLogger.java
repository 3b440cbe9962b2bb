/*
 * Wraps the Logger library's static calls so each line starts with a tag, the calling thread,
 * file, line number and method, found by walking the stack. Tagged instances are created lazily by
 * static accessors and reused; the tags are only prefixes, and some accessors share the same text.
 * Two global switches govern output: nothing is printed unless the print flag is on, while the
 * collect flag on its own only causes the stack walk. The json helpers pretty-print object or
 * array text with a four-space indent and send it through the same level methods.
 */
package com.bridedex.tcp.utils;

import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLogger {
    /**
     * The constant LOG_LEVEL_V.
     */
    public static final String LOG_LEVEL_V = "V";
    /**
     * The constant LOG_LEVEL_D.
     */
    public static final String LOG_LEVEL_D = "D";
    /**
     * The constant LOG_LEVEL_I.
     */
    public static final String LOG_LEVEL_I = "I";
    /**
     * The constant LOG_LEVEL_W.
     */
    public static final String LOG_LEVEL_W = "W";
    /**
     * The constant LOG_LEVEL_E.
     */
    public static final String LOG_LEVEL_E = "E";
    /**
     * Spaces per nesting level when JSON is pretty-printed.
     */
    private static final int JSON_INDENT = 4;
    private static final int logLevel = Log.VERBOSE;
    /**
     * Tags passed to the constructor; each becomes the first text of every line that logger
     * prints. COMM and KEEU hold the same text, so commLog and kLog lines look alike although they
     * are separate instances.
     */
    private static final String DEBUG = "HMDebug";
    private static final String COMM = "comm";
    private static final String KEEU_DEBUG = "KDebug";
    private static final String BIN = "@userF@ ";
    private static final String SMAGRET = "@userG@ ";
    private static final String KEEU = "comm";
    /**
     * Tags for the single-letter accessors further down.
     */
    private static final String ALLEN = "userA";
    private static final String WEI = "userB";
    private static final String HANK = "userC";
    private static final String WU = "userD";
    private static final String LLY = "userE";

    /**
     * Master print switch, on by default; when off, no level method prints anything.
     */
    private static boolean logFlag = true;
    /**
     * When on with printing off, the level methods still walk the stack but discard the result.
     */
    private static boolean isCollectLog = true;
    /**
     * Cache used by getLogger, one instance per name.
     */
    private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<>();
    /**
     * Instances backing the static accessors; each is built on first request and returned from
     * then on.
     */
    private static MyLogger sComm;
    private static MyLogger debugLog;
    private static MyLogger kDebugLog;
    private static MyLogger jlog;
    private static MyLogger smagretlog;
    private static MyLogger sKeeuLog;
    private static MyLogger allenLog;
    private static MyLogger weiLog;
    private static MyLogger hankLog;
    private static MyLogger wuliquanLog;
    private static MyLogger lixiaolongLog;
    /**
     * Tag printed at the start of each line; it is whatever string the accessor passed, not a
     * class name.
     */
    private String mClassName;

    private MyLogger(String className) {
        mClassName = className;
    }

    /**
     * Sets print log.
     *
     * @param flag the flag
     */
    public static void setPrintLog(boolean flag) {
        logFlag = flag;
    }

    /**
     * Is print log boolean.
     *
     * @return the boolean
     */
    public static boolean isPrintLog() {
        return logFlag;
    }

    /**
     * Is collect log. 是否采用收集debug log 日志
     *
     * @return the boolean
     */
    public static boolean isCollectLog() {
        return isCollectLog;
    }

    /**
     * 设置是否采用收集debug log 日志
     *
     * @param collectLog the is collect log
     */
    public static void setIsCollectLog(boolean collectLog) {
        isCollectLog = collectLog;
    }

    /**
     * Gets logger.
     *
     * @param clsName the cls name
     * @return the logger
     */
    private static MyLogger getLogger(String clsName) {
        // Returns the cached instance for clsName, creating and storing one on the first request.
        MyLogger logger = sLoggerTable.get(clsName);
        if (logger == null) {
            logger = new MyLogger(clsName);
            sLoggerTable.put(clsName, logger);
        }
        return logger;
    }

    /**
     * 打印 debug 日志
     *
     * @return my logger
     */
    public static MyLogger debugLog() {
        // The first call builds the instance and later calls return it; the accessors below follow
        // the same pattern.
        if (debugLog == null) {
            debugLog = new MyLogger(DEBUG);
        }
        return debugLog;
    }

    /**
     * 打印公共类相关 之 comm 日志
     *
     * @return my logger
     */
    public static MyLogger commLog() {
        if (sComm == null) {
            sComm = new MyLogger(COMM);
        }
        return sComm;
    }

    /**
     * 打印 KDebug 日志
     *
     * @return my logger
     */
    public static MyLogger kDebugLog() {
        if (kDebugLog == null) {
            kDebugLog = new MyLogger(KEEU_DEBUG);
        }
        return kDebugLog;
    }


    /**
     * J log my logger.
     *
     * @return the my logger
     */
    public static MyLogger jLog() {
        if (jlog == null) {
            jlog = new MyLogger(BIN);
        }
        return jlog;
    }

    /**
     * S log my logger.
     *
     * @return the my logger
     */
    public static MyLogger sLog() {
        if (smagretlog == null) {
            smagretlog = new MyLogger(SMAGRET);
        }
        return smagretlog;
    }

    /**
     * K log my logger.
     *
     * @return the my logger
     */
    public static MyLogger kLog() {
        if (sKeeuLog == null) {
            sKeeuLog = new MyLogger(KEEU);
        }
        return sKeeuLog;
    }

    /**
     * A log my logger.
     *
     * @return the my logger
     */
    public static MyLogger aLog() {
        if (allenLog == null) {
            allenLog = new MyLogger(ALLEN);
        }
        return allenLog;
    }

    /**
     * W log my logger.
     *
     * @return the my logger
     */
    public static MyLogger wlog() {
        if (weiLog == null) {
            weiLog = new MyLogger(WEI);
        }
        return weiLog;
    }

    /**
     * H log my logger.
     *
     * @return the my logger
     */
    public static MyLogger hlog() {
        if (hankLog == null) {
            hankLog = new MyLogger(HANK);
        }
        return hankLog;
    }

    /**
     * Wu log my logger.
     *
     * @return the my logger
     */
    public static MyLogger wulog() {
        if (wuliquanLog == null) {
            wuliquanLog = new MyLogger(WU);
        }
        return wuliquanLog;
    }

    /**
     * L log my logger.
     *
     * @return the my logger
     */
    public static MyLogger llog() {
        if (lixiaolongLog == null) {
            lixiaolongLog = new MyLogger(LLY);
        }
        return lixiaolongLog;
    }

    private String getFunctionName() {
        // Walks the current thread's stack from the top, skipping native frames, frames of Thread
        // (getStackTrace itself) and frames of MyLogger, so the first frame left is the code that
        // called the logger, even when it went through json or printLog.
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts == null) {
            return null;
        }

        for (StackTraceElement st : sts) {

            if (st.isNativeMethod()) {
                continue;
            }

            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }

            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }

            return mClassName + "[ " + Thread.currentThread().getName() + ": " + st.getFileName() + ":" +
                    st.getLineNumber() + " " + st.getMethodName() + "() ]";
        }

        // Reached only when every frame was skipped; callers then print the bare message.
        return null;
    }

    /**
     * I.
     *
     * @param msg the msg
     */
    public void i(Object msg) {
        // The caller lookup runs when either flag is on, but output needs the print flag.
        if (isPrintLog() || isCollectLog()) {
            String mobj = getFunctionName();
            if (isPrintLog()) {
                if (mobj != null) {
                    Logger.i(mobj + " - " + msg);
                } else {
                    // Without a caller, msg.toString() is printed, so a null msg throws here while
                    // the branch above prints "null".
                    Logger.i(msg.toString());
                }
            }
        }
    }

    /**
     * D.
     *
     * @param msg the msg
     */
    public void d(Object msg) {
        // Same flow as i, at debug level.
        if (isPrintLog() || isCollectLog()) {
            String mobj = getFunctionName();
            if (isPrintLog()) {
                if (mobj != null) {
                    Logger.d(mobj + " - " + msg);
                } else {
                    Logger.d(msg.toString());
                }
            }
        }
    }

    /**
     * D.
     */
    public void d() {
        // Prints only the caller prefix, or an empty line when no caller is found.
        if (isPrintLog() || isCollectLog()) {
            String mobj = getFunctionName();
            if (isPrintLog()) {
                if (mobj != null) {
                    Logger.d(mobj + " - ");
                } else {
                    Logger.d("");
                }
            }
        }
    }

    /**
     * V.
     *
     * @param msg the msg
     */
    public void v(Object msg) {
        // Same flow as i, at verbose level.
        if (isPrintLog() || isCollectLog()) {
            String mobj = getFunctionName();
            if (isPrintLog()) {
                if (mobj != null) {
                    Logger.v(mobj + " - " + msg);
                } else {
                    Logger.v(msg.toString());
                }
            }
        }
    }

    /**
     * W.
     *
     * @param msg the msg
     */
    public void w(Object msg) {
        // Same flow as i, at warning level.
        if (isPrintLog() || isCollectLog()) {
            String mobj = getFunctionName();
            if (isPrintLog()) {
                if (mobj != null) {
                    Logger.w(mobj + " - " + msg);
                } else {
                    Logger.w(msg.toString());
                }
            }
        }
    }

    /**
     * E.
     *
     * @param msg the msg
     */
    public void e(Object msg) {
        // Same flow as i, at error level.
        if (isPrintLog() || isCollectLog()) {
            String mobj = getFunctionName();
            if (isPrintLog()) {
                if (mobj != null) {
                    Logger.e(mobj + " - " + msg);
                } else {
                    Logger.e(msg.toString());
                }
            }
        }
    }

    /**
     * E.
     *
     * @param ex the ex
     */
    public void e(Exception ex) {
        // Skips the caller lookup and logs the fixed text "error" together with the exception.
        if (isPrintLog() || isCollectLog()) {
            if (isPrintLog()) {
                Logger.e("error", ex);
            }
        }
    }

    /**
     * E.
     *
     * @param message   the message
     * @param throwable the throwable
     */
    public void e(String message, Throwable throwable) {
        if (isPrintLog() || isCollectLog()) {
            String mobj = getFunctionName();
            if (isPrintLog()) {
                // mobj already begins with the tag, so the tag appears twice; for commLog on
                // thread main this gives "{Thread:main}[commcomm[ main: Foo.java:42 run() ]:]
                // message" plus the throwable, and with no caller found mobj adds the text "null".
                Logger.e("{Thread:" + Thread.currentThread().getName() + "}[" + mClassName + mobj + ":] " + message + "\n", throwable);
            }
        }
    }

    /**
     * Json.
     *
     * @param jsonString the json string
     */
    public void json(String jsonString) {
        // Null or empty text is reported at debug level instead of being parsed.
        if (TextUtils.isEmpty(jsonString)) {
            d("Empty/Null json content");
            return;
        }
        try {
            // Only text whose first character is "{" or "[" is printed; e.g. text with leading
            // spaces or a plain number logs nothing.
            if (jsonString.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonString);
                d(jsonObject.toString(JSON_INDENT));
                return;
            }
            if (jsonString.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonString);
                d(jsonArray.toString(JSON_INDENT));
            }

        } catch (JSONException e) {
            // Unparsable text is logged at error level with the parser message followed by the raw
            // text.
            e(e.getMessage() + "\n" + jsonString);
        } catch (Exception e) {
            e(e.getMessage() + "\n" + jsonString);
        }
    }

    /**
     * Json.
     *
     * @param jsonString the json string
     * @param level      the level
     */
    public void json(String jsonString, int level) {
        // Same as json(String) except the pretty text goes through printLog at the given level;
        // empty input is still reported at debug.
        if (TextUtils.isEmpty(jsonString)) {
            d("Empty/Null json content");
            return;
        }
        try {
            if (jsonString.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonString);
                printLog(level, jsonObject.toString(JSON_INDENT));
                return;
            }
            if (jsonString.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonString);
                printLog(level, jsonArray.toString(JSON_INDENT));
            }

        } catch (JSONException e) {
            e(e.getMessage() + "\n" + jsonString);
        } catch (Exception e) {
            e(e.getMessage() + "\n" + jsonString);
        }
    }

    private void printLog(int level, String msg) {
        // Maps an android.util.Log level to a level method; ASSERT, VERBOSE and unknown levels
        // print nothing, e.g. Log.INFO goes to i and Log.VERBOSE is dropped.
        switch (level) {
            case Log.ASSERT:
                break;
            case Log.ERROR:
                e(msg);
                break;
            case Log.WARN:
                w(msg);
                break;
            case Log.INFO:
                i(msg);
                break;
            case Log.DEBUG:
                d(msg);
                break;
            case Log.VERBOSE:
                break;
            default:
                break;
        }
    }

    /**
     * Json.
     *
     * @param tag        the tag
     * @param jsonString the json string
     */
    public void json(String tag, String jsonString) {
        // Like json(String) but puts the tag and two spaces before the pretty text.
        if (TextUtils.isEmpty(jsonString)) {
            d("Empty/Null json content");
            return;
        }
        try {
            if (jsonString.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(jsonString);
                d(tag + "  " + jsonObject.toString(JSON_INDENT));
                return;
            }
            if (jsonString.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonString);
                d(tag + "  " + jsonArray.toString(JSON_INDENT));
            }

        } catch (JSONException e) {
            e(e.getMessage() + "\n" + tag + "  " + jsonString);
        } catch (Exception e) {
            // Non-JSON exceptions are logged without the tag, unlike the JSONException branch
            // above.
            e(e.getMessage() + "\n" + jsonString);
        }
    }

    /**
     * Converts an android.util.Log level to a single-letter name; ASSERT and unknown values give
     * "D", e.g. Log.WARN gives "W" and Log.ASSERT gives "D".
     */
    public static String getLogLevelStr(int level) {
        String str = LOG_LEVEL_D;
        switch (level) {
            case Log.ASSERT:
                break;
            case Log.ERROR:
                str = LOG_LEVEL_E;
                break;
            case Log.WARN:
                str = LOG_LEVEL_W;
                break;
            case Log.INFO:
                str = LOG_LEVEL_I;
                break;
            case Log.DEBUG:
                str = LOG_LEVEL_D;
                break;
            case Log.VERBOSE:
                str = LOG_LEVEL_V;
                break;
            default:
                str = LOG_LEVEL_D;
        }

        return str;
    }
}
