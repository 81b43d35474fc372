package uni.dcloud.io.uniplugin_richalert;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads the text of the system clipboard.
 */
public class ClipboardHelper {

    /**
     * The first item of the primary clip as text, or "" when the clipboard is empty.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText turns a non-text item, such as a URI or an intent, into text, so any item
        // gives a string.
        return clip.getItemAt(0).coerceToText(context).toString();
    }
}
