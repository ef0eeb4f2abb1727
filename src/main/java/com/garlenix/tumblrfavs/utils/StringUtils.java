/*
 * Static string helpers that wrap text in an XML CDATA section, test whether a string is a whole
 * number in a radix, and append a labelled line.
 */
package com.garlenix.tumblrfavs.utils;

import android.content.Context;

public class StringUtils {
    public static String formatCData(String str) {
        // Each "]]>" is split across two sections so it cannot end one early: "a]]>b" becomes
        // "<![CDATA[a]]]]><![CDATA[>b]]>".
        return "<![CDATA["+str.replaceAll("]]>", "]]]]><![CDATA[>")+"]]>";
    }

    public static boolean isInteger(String str) {
        return isInteger(str, 10);
    }

    public static boolean isInteger(String str, int radix) {
        if(str == null) {
            return false;
        }
        if(str.isEmpty()) {
            return false;
        }
        for(int i = 0; i < str.length(); i++) {
            // A minus sign is accepted only first and followed by digits: "-12" passes, while "-"
            // and "1-2" fail.
            if(i == 0 && str.charAt(i) == '-') {
                if(str.length() == 1) {
                    return false;
                } else {
                    continue;
                }
            }
            if(Character.digit(str.charAt(i), radix) < 0) {
                return false;
            }
        }
        return true;
    }

    public static void writeString(
            Context c,
            String value,
            StringBuilder sb,
            int label,
            String newline) {

        // label is a format string resource, and a null or empty value prints as "-".
        sb.append(
                c.getString(
                        label,
                        value == null || value.length() == 0 ? "-" : value
                )
        );
        sb.append(newline);
    }
}
