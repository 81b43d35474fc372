/*
 * Lists installed packages through PackageManager, one line each of package name, app label and
 * version name. Each line is logged through RichAlertModule.PrintLog and also collected into the
 * returned list.
 */
package uni.dcloud.io.uniplugin_richalert;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取已安装的包信息
 */
public class GetInstalledPackageinfo {

    /**
     * Logs each installed package as "package label version" and returns those lines; a failure is
     * only logged.
     */
    public List<String> getInstalledPackageinfo(Context context) {
        List<String> result = new ArrayList<String>();
        try {
            PackageManager pm = context.getPackageManager();
            for (PackageInfo pi : pm.getInstalledPackages(0)) {
                // A package without applicationInfo gets an empty label. A null versionName shows
                // as "null" through string concatenation.
                String label = pi.applicationInfo == null ? "" : String.valueOf(pi.applicationInfo.loadLabel(pm));
                String line = pi.packageName + " " + label + " " + pi.versionName;
                RichAlertModule.PrintLog("已安装的包:" + line);
                result.add(line);
            }
        } catch (Exception e) {
            // Lines gathered before the failure are still returned.
            RichAlertModule.PrintLog(e.toString());
        }
        return result;
    }
}
