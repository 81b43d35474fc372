/*
 * Puts a full-screen, transparent overlay window holding one image view on the window manager, and
 * shows, hides or removes that image on request. The constructor works out the screen size and
 * window layout params, then inflates the view and adds it at once, so the overlay is attached
 * from construction with its image hidden. showHideView and hideHideView only toggle visibility.
 * removeHideView detaches the view and clears it, so a later showHideView inflates it again and
 * re-adds it with the same params. The layout and id are looked up by name through ResourcesUtil,
 * so ResourcesUtil.init must have run before construction.
 */
package floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

 @SuppressWarnings("unused")
public class PlatformFloatHideWindow {
	private Context myContext = null;
	private Activity myActivity = null;
	private WindowManager mWindowManager = null;
	/**
	 * Built once in createHideWindows and reused by every addView, including the re-add in
	 * showHideView.
	 */
	private WindowManager.LayoutParams wmParams = null;
	private LayoutInflater mlayoutInflater = null;

	private RelativeLayout mHideLayout = null;

	private Display myDisplay = null;
	/**
	 *  屏幕高度
	 */
	private int mScreenHeight;
	/**
	 * 屏幕宽度
	 */
	private int mScreenWidth;
	
	/**
	 * 顶部状态高度
	 */
	private int State_Bar_Height = 0;

	private int FloatWindow_Location = 0;
	private float mTouchStartX;
	private float mTouchStartY;
	private float mTouchEndX;
	private float mTouchEndY;
	private boolean mIsRight;
	private RelativeLayout mHideView;
	/**
	 * 是否显示了悬浮窗
	 */
	private boolean isShow = false;
	/**
	 * 是否需要隐藏
	 */
	private boolean isHint = false;
	private int mScreenHeight_Nobar;
	/**
	 * Static, so all instances share it; each inflate overwrites it, and it points at the image of
	 * the most recently inflated view.
	 */
	public static ImageView mImageview;

	private ArrayList<Runnable> pendingRunnables = new ArrayList<Runnable>();

	/**
	 * 构造方法
	 *
	 * @param activity The deliver activity
	 */
	@SuppressLint("ClickableViewAccessibility")
	public PlatformFloatHideWindow(Activity activity) {
		// The activity must be non-null, because getApplicationContext is called on it; the
		// application context is used for inflation and the activity for its window manager and
		// status bar height.
		this.myContext = activity.getApplicationContext();
		this.myActivity = activity;
		createHideWindows();
	}

	private void createHideWindows() {
		wmParams = new WindowManager.LayoutParams();
		if (myActivity != null) {
			//做activity的悬浮窗
			mWindowManager = myActivity.getWindowManager();
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		} else {
			mWindowManager = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
			//做悬浮窗
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Without an activity, the window type depends on the API level: API 24 and up, or
				// below 19, gives TYPE_PHONE, and API 19 through 23 gives TYPE_TOAST.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				}else{
					wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				}
			} else {
				wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		}

		myDisplay = mWindowManager.getDefaultDisplay();
		Point size = new Point();
		myDisplay.getSize(size);
		mScreenWidth = size.x;

		State_Bar_Height = PlatformFloatUtils.getStatusBarHeight(this.myActivity);
		mScreenHeight = size.y;

		// Usable height under the status bar, e.g. 1920 - 72 = 1848.
		mScreenHeight_Nobar = mScreenHeight - State_Bar_Height;
		wmParams.format = PixelFormat.TRANSLUCENT; // 设置图片格式，效果为背景透明
		wmParams.gravity = Gravity.START | Gravity.TOP;// 设置初始位置
		// Not touchable and not focusable, so this full-screen overlay lets touches and key focus
		// reach the windows beneath it.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 设置悬浮窗体大小
		wmParams.width =  WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		// With START|TOP gravity this offset is measured from the top edge, e.g. a 1920-pixel-high
		// screen gives y = 640.
		wmParams.y = mScreenHeight / 3;
		CreateView();

	}

	@SuppressLint("ClickableViewAccessibility")
	private void CreateView() {
		// An already inflated view is reused; the image is hidden before addView, so the attached
		// overlay shows nothing until showHideView.
		if (mHideView == null) {
			mHideView = (RelativeLayout) View.inflate(myContext,
					ResourcesUtil.getLayout("platform_hide_floatwind_layout"), null);
		}
		mImageview = (ImageView) mHideView.findViewById(ResourcesUtil.getId("platform_hide_imageView"));
		mImageview.setVisibility(View.GONE);
		mWindowManager.addView(mHideView, wmParams);
	}

	/**
	 * 让隐藏关闭按钮显示
	 */
	public void showHideView() {
		try {
			// The view is recreated and re-added only after removeHideView has removed it and
			// cleared mHideView.
			if (mHideView == null) {
				mHideView = (RelativeLayout) View.inflate(myContext,
						ResourcesUtil.getLayout("platform_hide_floatwind_layout"), null);
				mImageview = (ImageView) mHideView.findViewById(ResourcesUtil.getId("platform_hide_imageView"));
				mImageview.setVisibility(View.GONE);
				mWindowManager.addView(mHideView, wmParams);
			}

			// Both the container and the image must be visible for the image to appear;
			// hideHideView hides both but leaves the view attached.
			mHideView.setVisibility(View.VISIBLE);
			mImageview.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void hideHideView() {
		try {
			mHideView.setVisibility(View.GONE);
			mImageview.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除隐藏关闭按钮
	 */
	public void removeHideView(){
		try {
			if(mHideView != null) {
				mHideView.setVisibility(View.GONE);
				mImageview.setVisibility(View.GONE);
				// removeViewImmediate detaches the view synchronously, before the reference below
				// is cleared.
				mWindowManager.removeViewImmediate(mHideView);
			}
			// Cleared even when it was already null, so the next showHideView always takes the
			// re-inflate path.
			mHideView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
