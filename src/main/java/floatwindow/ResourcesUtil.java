/*
 * Turns resource names into resource ids at runtime, so code can refer to layouts, ids and other
 * resources without a compiled R reference. init stores the package name and Resources from the
 * application context. Each typed getter passes the name, a type string and that package to
 * Resources.getIdentifier, so init must be called before any getter. Styleable arrays are plain
 * int[] fields of the R class rather than single ids, so getStyleableArray reads them from R by
 * reflection.
 */
package floatwindow;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

import uni.dcloud.io.uniplugin_richalert.RichAlertModule;

/**
 * @describe 按资源名称获取资源id
 */
@SuppressWarnings("unused")
public class ResourcesUtil {
    private static ResourcesUtil mResourcesUtil = new ResourcesUtil();

    private static String mPackageName;
    private static Resources mResources;

    public static ResourcesUtil getInstance() {
        return mResourcesUtil;
    }

    private ResourcesUtil() {
    }

    public static void init(Context context) {
        // The first init to run wins; later calls keep the stored package and resources and only
        // log.
        if(mPackageName == null || mResources == null) {
            RichAlertModule.PrintLog("ResourcesUtil init start ,set context");
            mPackageName = context.getApplicationContext().getPackageName();
            mResources = context.getApplicationContext().getResources();
        }else{
            RichAlertModule.PrintLog("ResourcesUtil init start ,set context");
        }

    }

    public static int getLayout(String name) {
        // getIdentifier returns 0 when no resource of this name and type exists, so callers
        // receive 0 and not an exception.
        return mResources.getIdentifier(name, "layout", mPackageName);
    }

    public static int getDrawable(String name) {
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }

    public static int getString(String name) {
        return mResources.getIdentifier(name, "string", mPackageName);
    }

    public static int getId(String name) {
        return mResources.getIdentifier(name, "id", mPackageName);
    }

    public static int getStyle(String name) {
        return mResources.getIdentifier(name, "style", mPackageName);
    }

    public static int getArray(String name) {
        return mResources.getIdentifier(name, "array", mPackageName);
    }
    public static int getColor(String name) {
        return mResources.getIdentifier(name, "color", mPackageName);
    }
    public static int getDimen(String name) {
        return mResources.getIdentifier(name, "dimen", mPackageName);
    }
    public static int getAnim(String name) {
        return mResources.getIdentifier(name, "anim", mPackageName);
    }
    public static int getStyleable(String name) {
        return mResources.getIdentifier(name, "styleable", mPackageName);
    }
    /**
     * Returns null when the array cannot be found, as the reflection helper below explains.
     */
    public static int[] getStyleableArray(String name) {
        return getResourceIDsByName(name, "styleable", mPackageName);
    }

    private static int[] getResourceIDsByName(String name, String type, String packageName) {
        int[] intResourceIDs = null;
        try {
            Class<?>[] classes = Class.forName(packageName + ".R").getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                // Nested class names look like "pkg.R$styleable"; splitting on "$" gives ["pkg.R",
                // "styleable"], and the second part is compared with the requested type.
                String[] className = classes[i].getName().split("\\$");
                if (className.length >= 2 && className[1].equals(type)) {
                    desireClass = classes[i];
                    break;
                }

            }
            if (desireClass != null) {
                final Field list_field = desireClass.getField(name);
                // R fields are static, so the object passed to get is ignored.
                intResourceIDs = (int[]) list_field.get(name);
            }
        } catch (Exception e) {
            RichAlertModule.PrintLog(e.toString());
        }

        // Stays null when the R class, the nested class or the field is missing; any exception is
        // logged and swallowed.
        return intResourceIDs;
    }
}
