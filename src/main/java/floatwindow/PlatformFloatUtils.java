package floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/**
 * @describe 悬浮窗工具类
 */
public class PlatformFloatUtils {

	/**
	 * Status bar height in px: the decor view's visible frame top, or the system dimen
	 * "status_bar_height" before layout; 0 if neither gives a value.
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// frame.top is 0 before the window is laid out, or when no status bar space is reserved.
		if (statusBarHeight == 0) {
			int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5, cast to 28.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
