/*
 * Text helpers for path segments, partial HTML entity decoding, clock-style durations, mapping
 * between numeric section codes and section names, and splitting an HTML body into indented
 * paragraph entities. Each method works only on its arguments and keeps no shared state.
 */
package cn.calsavia.easyfm.utils;

import android.text.Html;
import android.text.TextUtils;

import cn.calsavia.easyfm.entity.ParagraphEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String utilities
 */
public class StringUtils {

    /**
     * String.split drops trailing empty strings, so "a/b/" gives "b", and "///" yields a
     * zero-length array, which the next check turns into "".
     */
    public static String getLastPathSegment(String path) {
        if (TextUtils.isEmpty(path)) return "";
        String[] parts = path.split("/");
        if (parts.length == 0) return "";
        return parts[parts.length - 1];
    }

    public static String unescapeHtml(String text) {
        if (text == null) {
            return "";
        }
        // &amp; is replaced first, so "&amp;quot;" ends up as a double quote.
        return text.replace("&amp;", "&")
                   .replace("&quot;", "\"")
                   .replace("&nbsp;", " ")
                   .replace("&apos;", "'")
                   .replace("&#039;", "'");
    }

    /**
     * Example: 3725000 ms gives 3725 s and 62 min, so hours 1, minutes 2, seconds 5, which prints
     * "1:02:05"; 65000 ms prints "01:05". Hours are never zero-padded.
     */
    public static String formatDuration(long durationMs) {
        if (durationMs <= 0L) {
            return "";
        }
        long totalSeconds = durationMs / 1000;
        long totalMinutes = totalSeconds / 60;
        int hours = (int) (totalMinutes / 60);
        int minutes = (int) (totalMinutes % 60);
        int seconds = (int) (totalSeconds % 60);

        String minutesStr = minutes < 10 ? "0" + minutes : "" + minutes;
        String secondsStr = seconds < 10 ? "0" + seconds : "" + seconds;
        if (hours == 0) {
            return minutesStr + ":" + secondsStr;
        } else {
            return hours + ":" + minutesStr + ":" + secondsStr;
        }
    }

    /**
     * Maps codes "1" to "6" to section names; any other code yields "ezfm". Switching on a null
     * String throws NullPointerException.
     */
    public static String toSectionName(String selection) {
        switch (selection) {
            case "1":
                return "ezfm";
            case "2":
                return "ezfmSelection";
            case "3":
                return "recommend";
            case "4":
                return "more";
            case "5":
                return "other";
            case "6":
                return "otherSelection";
            default:
                return "ezfm";
        }
    }

    /**
     * Inverse of toHistorySectionName: "ezfmHistory" falls to the default and still yields "1",
     * and codes 2 to 6 map back to the same names.
     */
    public static String getType(String selectionName) {
        switch (selectionName) {
            case "ezfm":
                return "1";
            case "ezfmSelection":
                return "2";
            case "recommend":
                return "3";
            case "more":
                return "4";
            case "otherHistory":
                return "5";
            case "otherSelection":
                return "6";
            default:
                return "1";
        }
    }

    /**
     * Same codes as toSectionName, but 1 and 5 map to history names; an unknown code returns "1".
     */
    public static String toHistorySectionName(String selection) {
        switch (selection) {
            case "1":
                return "ezfmHistory";
            case "2":
                return "ezfmSelection";
            case "3":
                return "recommend";
            case "4":
                return "more";
            case "5":
                return "otherHistory";
            case "6":
                return "otherSelection";
            default:
                return "1";
        }
    }

    /**
     * Returns an empty list for null or empty input; otherwise one entry per non-empty <p>
     * element, in document order.
     */
    public static List<ParagraphEntity> parseParagraphs(String data) {
        List<ParagraphEntity> paragraphs = new ArrayList<>();
        if (TextUtils.isEmpty(data)) {
            return paragraphs;
        }
        // Line breaks are removed first because . does not match them without DOTALL, so a
        // paragraph spanning several lines would otherwise not match.
        data = data.replaceAll("\r|\n", "");
        // Inline style attributes are stripped so they are not carried into the paragraph text or
        // styling; "<p style=\"x\">" becomes "<p>".
        Pattern stylePattern = Pattern.compile(" style=\"(.*?)\"");
        Matcher styleMatcher = stylePattern.matcher(data);
        if (styleMatcher.find()) {
            data = styleMatcher.replaceAll("");
        }
        // The reluctant quantifiers make each match end at the nearest closing tag, so nested
        // paragraph tags are not paired.
        Pattern paragraphPattern = Pattern.compile("<p.*?>(.*?)</p>");
        Matcher paragraphMatcher = paragraphPattern.matcher(data);

        while (paragraphMatcher.find()) {
            String content = paragraphMatcher.group(1);
            // Only a body of exactly "<br/>" is skipped; variants such as "<br>" or "<br />" still
            // produce an entry.
            if (!content.equals("<br/>")) {
                ParagraphEntity paragraph = new ParagraphEntity();
                // Html.fromHtml turns the inner markup and entities into styled text;
                // concatenating with the five-space indent keeps only its plain characters.
                paragraph.setParagraph("     " + Html.fromHtml(content));
                paragraphs.add(paragraph);
            }
        }
        return paragraphs;
    }
}
