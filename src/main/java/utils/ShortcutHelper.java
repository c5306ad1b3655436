package utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;

/** Asks the launcher to pin a home-screen shortcut. */
public final class ShortcutHelper {

    private ShortcutHelper() {
    }

    /** Loads the icon at iconUrl (blocking: call off the main thread); a placeholder when it can't be had. */
    public static void create(Activity activity, String label, String iconUrl, String linkUrl, Intent intent) {
        IconCompat icon;
        try {
            Bitmap bitmap = Glide.with(activity.getApplicationContext()).asBitmap().load(iconUrl).submit().get();
            icon = IconCompat.createWithBitmap(bitmap);
        } catch (Exception e) {
            icon = IconCompat.createWithResource(activity, com.torvevo.zhtx.R.drawable.shortcut_placeholder);
        }
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, linkUrl)
                .setShortLabel(label)
                .setIcon(icon)
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null);
    }
}
