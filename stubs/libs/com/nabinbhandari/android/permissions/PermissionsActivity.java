// Stand-in for the Android Permissions library (com.nabinbhandari.android.permissions): asks Android for the
// permissions, then tells the pending handler which were denied.
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionsActivity extends Activity {
    static Context context;
    static PermissionHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : getIntent().getStringArrayExtra("permissions")) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
        }
        finish();
        PermissionHandler answer = handler;
        Context asker = context;
        handler = null;
        context = null;
        if (denied.isEmpty()) answer.onGranted();
        else answer.onDenied(asker, denied);
    }
}
