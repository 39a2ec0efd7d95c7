package com.landaRen.support.utils;

/** Error messages of the form "title: detail". */
public class MessageUtils {
    public static String makeMessage(String title, String detail) {
        return title + ": " + detail;
    }

    public static String makeMessage(String title, String detail, Throwable t) {
        return makeMessage(title, detail) + ": " + t;
    }
}
