/*
 * Holds, in one shared instance, the Activity and application Context used to check and request
 * runtime storage permissions. initPermissionUtils must run first, because lacksPermission, and
 * through it lacksPermissions and checkAndrequestPermission, reads mContext, which only that
 * method sets. The request methods need mActivity, and without it they log and return.
 */
package com.obvanix.sdk.mbi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvanix.sdk.mbi.log.MBILog;

public class PermissionUtils {

    /**
     * Passed to requestPermissions, so the result callback can tell this request apart by this
     * code.
     */
    public static final int CMBI_PERMISSION_REQUEST_CODE = 1402;

    public static final String[] CMBI_PERMISSIONS =
            {
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    private static final PermissionUtils ourInstance = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return ourInstance;
    }

    private MBILog log = MBILog.getInstance();
    private Context mContext;
    private Activity mActivity;

    private PermissionUtils() {
    }

    public void initPermissionUtils(Activity activity) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
    }

    /**
     * Returns true as soon as any one permission is denied; an empty argument list gives false.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    public boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    public void requestPermission(int requestCode, String... permissions) {
        if (mActivity == null) {
            log.d("requestPermission activity is null");
            return;
        }
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
    }

    /**
     * Requests the whole list, not just the missing permissions, and only when at least one is
     * denied; the check loop runs before the activity null check, so mContext must already be set.
     */
    public void checkAndrequestPermission(int requestCode, String... permissions) {
        boolean needCheck = false;
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                needCheck = true;
            }
        }
        if (mActivity == null) {
            log.d("requestPermission activity is null");
            return;
        }
        if (needCheck) {
            ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
        }
    }

}
