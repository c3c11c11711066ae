/*
 * Strips anything shaped like an HTML tag from a string and trims it; the text variant also drops
 * non-breaking spaces.
 */
package com.cyridor.library.text;

public class HtmlUtils {

    public static String delHtmlTags(String htmlStr) {
        return htmlStr.replaceAll("<[^>]+>", "").trim();
    }

    public static String getTextFromHtml(String htmlStr) {
        return delHtmlTags(htmlStr).replaceAll("\u00a0", "");
    }
}
