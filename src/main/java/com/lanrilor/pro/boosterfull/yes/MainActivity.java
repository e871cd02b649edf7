package com.lanrilor.pro.boosterfull.yes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The launcher, with no UI of its own. The panel is an overlay window, so where the overlay
 * permission is missing it opens that permission's screen for this app; else it starts Pro_equserv.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23 the overlay permission is granted at install.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        } else {
            startService(new Intent(this, Pro_equserv.class));
        }
        finish();
    }
}
