/*
 * Puts content on the system clipboard as plain text under the label "ChinaWebView", replacing the
 * previous primary clip.
 */
package cn.calsavia.easyfm.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {

    public static void copyToClipboard(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("ChinaWebView", content);
        clipboard.setPrimaryClip(clip);
    }

}
