// Stand-in for the support library's android.support.v13.app.FragmentCompat (not served here):
// the runtime-permission helpers over android.app.Fragment.
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
