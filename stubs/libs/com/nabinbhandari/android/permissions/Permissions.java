// Stand-in for the Android Permissions library (com.nabinbhandari.android.permissions): grants at once what is held,
// else asks Android through PermissionsActivity.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class Permissions {
    public static class Options {
    }

    public static void check(Context context, String[] permissions, String rationale, Options options, PermissionHandler handler) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionsActivity.context = context;
                PermissionsActivity.handler = handler;
                context.startActivity(new Intent(context, PermissionsActivity.class).putExtra("permissions", permissions));
                return;
            }
        }
        handler.onGranted();
    }
}
