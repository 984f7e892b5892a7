/*
 * Accumulates tagged debug lines in one lazily created shared instance, appending "tag info" and a
 * newline on each log call. getLogText returns everything logged so far, or an empty string before
 * the first log call.
 */
package com.valnorex.rakuten.utils;

public class DebugInfo {
    private String logString = "";
    private static DebugInfo inst = null;

    public static boolean isSubmit = false;
    public static void log(String tag, String info){
        if(inst ==null) inst = new DebugInfo();
        StringBuilder builder = new StringBuilder();
        builder.append(inst.logString).append(tag).append(" ").append(info);
        inst.logString = builder.append("\n").toString();
    }

    public static String getLogText(){
        if(inst ==null) return "";
        return inst.logString;
    }
}
