/*
 * Sets the subclass's layout, then runs the subclass's setup through onCreateAfterPermission. It
 * runs at once with true when no runtime check applies or both storage permissions are already
 * held. Otherwise it runs only once the request is answered, with whether both are now held, so on
 * a first start it runs after onCreate has returned.
 */
package com.alleno.video_editor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Sets the layout, then asks for storage access at run time and reports the answer to
 * onCreateAfterPermission.
 */
public abstract class BaseActivity extends Activity {
    private static final int PERMISSION_REQUEST = 1;
    private static final String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected BaseActivity context;

    protected abstract int getLayoutId();

    protected abstract void onCreateAfterPermission(boolean isGranted);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets subclasses' anonymous classes pass the activity as a Context, as
        // TrimVideoActivity's Toast does.
        context = this;
        setContentView(getLayoutId());
        // Runtime permissions exist from API 23; below that they were granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGranted()) {
            // The request code lets onRequestPermissionsResult ignore answers to any other
            // request.
            requestPermissions(PERMISSIONS, PERMISSION_REQUEST);
        } else {
            onCreateAfterPermission(true);
        }
    }

    private boolean isGranted() {
        for (String permission : PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // Checks the permissions again instead of reading grantResults, so a grant of only one
            // of the two counts as refused.
            onCreateAfterPermission(isGranted());
        }
    }
}
