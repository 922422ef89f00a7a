/*
 * Checks and requests runtime permissions and opens this app's system settings page, from a
 * fragment or an activity. Callers compare the request codes below in their result callbacks; both
 * settings launchers report under REQUEST_PERMISSION_SETTING.
 */
package welnera.mew.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import welnera.mew.Application;
import welnera.mew.activity.BaseActivity;
import welnera.mew.fragment.BaseFragment;

public class PermissionsUtils {

    public static final int CAMERA_REQUEST_CODE = 10;
    public static final int REQUEST_PERMISSION_SETTING = 11;
    public static final int MEW_PERMISSION_REQUEST_CODE = 12;
    public static final int PHONE_REQUEST_CODE = 15;

    /**
     * Taken from the Application singleton at class load, so the Application must already exist
     * when this class is first used.
     */
    public static final Context context = Application.getInstance().getApplicationContext();

    /**
     * True only when the permission is currently granted.
     */
    public static Boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED ? false : true;
    }

    public static void fragmentRequestPermission(BaseFragment fragment, String[] permissions, int requestCode) {
        // The result goes to the fragment's own onRequestPermissionsResult with requestCode.
        fragment.requestPermissions(permissions, requestCode);
        AppLog.d("requestPermissions");
    }

    public static void activityRequestPermission(BaseActivity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        AppLog.d("requestPermissions");
    }

    public static void startSettingPermissions(BaseFragment target) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI aims the details screen at this app.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        target.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    public static void startSettingPermissionsActivity(BaseActivity target) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        target.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }
}
