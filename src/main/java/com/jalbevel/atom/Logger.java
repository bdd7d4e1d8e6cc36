/*
 * Thin wrappers over android.util.Log: trace is verbose, debug and both log overloads are debug
 * level, and the Throwable overloads pass the stack trace on.
 */
package com.jalbevel.atom;

import android.util.Log;

/**
 * SDK 로그 출력 (android.util.Log).
 */
class Logger {

    static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void log(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void info(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
