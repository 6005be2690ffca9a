/*
 * Opens in a viewer app the link stored in TinyDB under the given key.
 */
package com.galbetia.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class StaticUtils {


    public static void openLink(Activity activity, TinyDB tinyDB, String type) {
        // A null or empty stored value makes this a no-op, so missing links are skipped silently.
        if (tinyDB.getString(type) != null && !tinyDB.getString(type).isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tinyDB.getString(type)));
            activity.startActivity(intent);
        }

    }

}
