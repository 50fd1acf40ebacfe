/*
 * Copies a fixed string into the system clipboard when run, using the application context from
 * IApplication. The constructor only stores the text, and run picks the clipboard API by platform
 * level.
 */
package ext.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Build;

import ralrarex.android.ui.IApplication;

final class ClipboardCopier implements Runnable {
    final String text;
    
    ClipboardCopier(String text) {
        this.text = text;
    }
    
    @Override
    public final void run() {
        Context context = IApplication.getInstance();
        // API 11 and later get a ClipData labelled text_data with a plain-text MIME type. Older
        // releases fall back to the text-only android.text manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager cm = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData.Item item = new ClipData.Item(text);
            String[] creator = new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN };
            cm.setPrimaryClip(new ClipData("text_data", creator, item));
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }
    }
}
