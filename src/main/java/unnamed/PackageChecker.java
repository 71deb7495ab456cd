/*
 * Reports whether a package is installed by asking the package manager for its info.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {
    Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }

    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which gives
            // false. A successful lookup gives true.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
