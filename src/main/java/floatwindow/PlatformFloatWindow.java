/*
 * Shows a draggable floating ball in an application panel window above the given activity. A tap
 * can open a configuration dialog through RichAlertModule, and the ball fades to 0.8 alpha when
 * idle. Construction measures the screen, builds the shared WindowManager.LayoutParams and adds
 * the inflated view hidden; showFloatWindows, callPopWinows or addFloatWindow make it visible
 * later. The touch listener moves the window by rewriting wmParams and calling updateViewLayout,
 * then on release either snaps the ball to an edge or schedules a fade. Delayed actions and
 * animators are recorded in tracking lists so that removeAllRunnable can cancel them before a new
 * gesture or state change.
 */
package floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import uni.dcloud.io.uniplugin_richalert.RichAlertModule;

public class PlatformFloatWindow {
	private WindowManager mWindowManager = null;
	private LayoutInflater mlayoutInflater = null;
	private RelativeLayout mFloatLayout = null;
	//屏幕高度
	private int mScreenHeight;
	/**
	 * Screen height minus the status bar height; used as the vertical range for placing and
	 * clamping the ball.
	 */
	private int mScreenHeight_Nobar ;
	//屏幕宽度
	private int mScreenWidth;
	//目前距离左边还是右边最近 false是左边，true是右边
	private boolean mIsRight;

	/**
	 * Pixel size read from the platform_sdk_floatwindows_size dimension; used for initial
	 * placement before the image view is measured, while dragging and snapping use mImageview's
	 * measured size.
	 */
	private int mImageViewwidth;//imageview的宽度

	//悬浮窗上下文
	private Context myContext;
	//传入的Activity
	private Activity myActivity;

	private LinearLayout mFloatView;//可视界面图片框
	private Display myDisplay = null;//当前显现的设备
	private ImageView mImageview = null;

	/**
	 * Raw screen coordinates from ACTION_DOWN, compared with the ACTION_UP ones to tell a tap from
	 * a drag.
	 */
	private float mTouchStartX;//手指一按下去的横坐标
	private float mTouchStartY;//手指一按下去的纵坐标

	private float mTouchEndX;//手指最终抬起来的横坐标
	private float mTouchEndY;//手指最终抬起来的纵坐标

	//状态栏高度
	private int State_Bar_Height = 0;
	//浮动框所在的区域
	private int FloatWindow_Location = 0;/*0左侧,1中间,2右侧*/
	/**
	 * True when the next tap should open the configuration dialog; showFloatWindows and canShow
	 * set it, while the dialog tap and the tuck-away animations clear it.
	 */
	private boolean isShow = false;



	private boolean isPoping = false;//是否弹出提示
	private boolean isHint = false;//是否展现提示

	/**
	 * Pending handler runnables; anything posted to mhandler must also be added here, or
	 * removeAllRunnable cannot cancel it.
	 */
	private ArrayList<Runnable> runnableList = new ArrayList<Runnable>();

	private String PopMsg = "";
	//当前线程的Handler
	private Handler mhandler = new Handler(Looper.myLooper());
	//淡出动画
	private ObjectAnimator fadeAnimator;
	//坐标
	private int x;
	private int y;
	/**
	 * Touch position inside the image view at ACTION_DOWN, subtracted from raw coordinates so the
	 * ball keeps its offset under the finger while dragging.
	 */
	private float StartX;
	private float StartY;
	private Boolean isDraging = false;//是否在拖拽
	private ValueAnimator myvalueAnimator;
	/**
	 * Single layout params object shared by placement, dragging and every animation; a change
	 * takes effect on screen only after updateViewLayout.
	 */
	private WindowManager.LayoutParams wmParams;

	/**
	 * Must run on a thread with a Looper, normally the UI thread, since mhandler binds to that
	 * thread's Looper and every scheduled runnable touches views. The view is added to the window
	 * here but stays GONE until a show method runs.
	 */
	public PlatformFloatWindow(Activity activity, int offset) {
		ResourcesUtil.init(activity);
		myContext = activity.getApplicationContext();
		myActivity = activity;
		createFloatWindows(offset);
		CreateView();
	}

	public PlatformFloatWindow(Activity activity) {
		ResourcesUtil.init(activity);
		myContext = activity.getApplicationContext();
		myActivity = activity;
		createFloatWindows();
		CreateView();
	}

	/**
	 * Applies a vertical placement given as a percentage of the height below the status bar; a
	 * positive offset keeps the ball at the left edge and a negative one moves it to the right
	 * edge. From 50 percent up the ball size is subtracted so it stays on screen: with 2000 px
	 * available and a 150 px ball, offset 60 gives y = 1200 - 150 = 1050, and offset -30 gives y =
	 * 600 with x = width - 150. Values beyond ±100 keep the defaults from createFloatWindows.
	 */
	private void createFloatWindows(int offset) {
		createFloatWindows();
		int percent = Math.abs(offset);
		if (percent >= 0 && percent <= 100) {
			if (offset >= 0) {
				RichAlertModule.PrintLog("在左边显示县浮球");
				if (percent >= 50) {
				wmParams.y = (mScreenHeight_Nobar * offset / 100) - mImageViewwidth;
				} else {
				wmParams.y = mScreenHeight_Nobar * offset / 100;
				}
			} else {
				RichAlertModule.PrintLog("在右边显示县浮球");
				wmParams.x = mScreenWidth - mImageViewwidth;
				if (percent >= 50) {
					wmParams.y = (mScreenHeight_Nobar * percent / 100) - mImageViewwidth;
				} else {
					wmParams.y = mScreenHeight_Nobar * percent / 100;
				}
			}
		}
	}
	/**
	 * Builds fresh layout params and reads the screen size. Both constructors set myActivity
	 * first, so calls from them use the activity's own WindowManager and a panel window type; the
	 * other branch picks a system window type by API level.
	 */
	public void createFloatWindows() {
		wmParams = new WindowManager.LayoutParams();
		if (myActivity != null) {
			mWindowManager = myActivity.getWindowManager();
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		} else {
			mWindowManager = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
					wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				} else {
					wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				}
			} else {
				wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
		}
		myDisplay = mWindowManager.getDefaultDisplay();
		Point point = new Point();
		// On API 17 and later getRealSize reports the full physical display; older devices fall
		// back to getSize, which can leave out system decoration areas.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			myDisplay.getRealSize(point);
		}else {
			myDisplay.getSize(point);
		}
		mScreenWidth = point.x;
		// The status bar height comes from PlatformFloatUtils, not from this class's own
		// getStatusBarHeight method.
		State_Bar_Height = PlatformFloatUtils.getStatusBarHeight(myActivity);
		mScreenHeight = point.y;
		//去除掉狀態欄的屏幕高度
		mScreenHeight_Nobar=mScreenHeight-State_Bar_Height;
		wmParams.format = PixelFormat.TRANSPARENT;
		wmParams.gravity = Gravity.START | Gravity.TOP;
		// Not focusable, so key input keeps going to the activity; no-limits lets the window
		// extend past the screen edges, as the tucked-away positions need.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		// Default spot is the left edge, one third down the full screen height; the offset
		// overload may overwrite both values afterwards.
		wmParams.y = mScreenHeight / 3;
		wmParams.x = 0;
		mImageViewwidth = myContext.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("platform_sdk_floatwindows_size"));
	}

	private ArrayList<ObjectAnimator> animatorList = new ArrayList<ObjectAnimator>();
	private ArrayList<ValueAnimator> valueAnimatorList = new ArrayList<ValueAnimator>();

	/**
	 * Cancels pending work, inflates the ball once (a view kept from earlier is reused), wires the
	 * listeners and adds the ball to the window still GONE. checkfirstLocation then derives the
	 * side from wmParams.x, so placement must be set before this runs.
	 */
	public void CreateView() {
		removeAllRunnable();
		if (mFloatView == null) {
			mFloatView = (LinearLayout) View.inflate(myContext, ResourcesUtil.getLayout("pd_platform_sdk_floatwindow_small"), null);
		}
		mFloatView.setVisibility(View.GONE);
		mImageview = (ImageView) mFloatView.findViewById(ResourcesUtil.getId("platform_sdk_floatwindow_small_imageView"));
		mImageview.setImageResource(ResourcesUtil.getDrawable("platform_pd_floatball"));
		mImageview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				RichAlertModule.PrintLog("长点击触发");
				// Returning false leaves the long press unconsumed, so lifting the finger can
				// still deliver the click.
				return false;
			}
		});
		mImageview.setOnClickListener(onClickListener);
		//县浮球触摸监听
		mImageview.setOnTouchListener(onTouchListener);
		mWindowManager.addView(mFloatView, wmParams);
		checkfirstLocation();
	}

	/**
	 * A ball whose x is at or past half the screen width counts as right (2), otherwise left (0);
	 * on a 1080 px screen, x = 540 is right.
	 */
	private void checkfirstLocation() {
		if (wmParams.x >= mScreenWidth / 2) {
			mIsRight = true;
			FloatWindow_Location = 2;
		} else {
			mIsRight = false;
			FloatWindow_Location = 0;
		}
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Raw screen coordinates of this event, kept in fields for the move calculation below.
			x = (int) event.getRawX();
			y = (int) event.getRawY();
			final int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// A new touch cancels any pending fade, pop-up or slide and restores full
					// opacity, so the ball does not fade while held.
					removeAllRunnable();
					mImageview.setAlpha(1f);
					if (isPoping) {
						//上次是弹窗,这次拖动悬浮窗,恢复悬浮窗提示状态
						mImageview.setImageResource(ResourcesUtil.getDrawable("platform_pd_floatball"));
						isPoping = false;
					}
					RichAlertModule.PrintLog("start  wmParams.x " + wmParams.x + "wmParams.y " + wmParams.y);
					mTouchStartX = event.getRawX();
					mTouchStartY = event.getRawY();
					StartX = event.getX();
					StartY = event.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					isDraging = true;
					// Raw x minus the finger's offset inside the view gives the window's left
					// edge; only y is clamped below.
					wmParams.x = (int) (x - StartX);
					// Y is shifted up by the status bar height and clamped to [0,
					// mScreenHeight_Nobar - ball height]; a raw y of 900, StartY of 40 and status
					// bar of 60 give 800.
					int hight = (int) (y - StartY - State_Bar_Height);
					if (hight < 0) {
						wmParams.y = 0;
					} else if (hight > (mScreenHeight_Nobar - mImageview.getHeight())) {
						//屏幕高度不包括状态栏
						wmParams.y = mScreenHeight_Nobar - mImageview.getHeight();
					} else {
						wmParams.y = (int) (y - StartY - State_Bar_Height);
					}

					// Failures are only logged, so a drag frame that cannot be applied does not
					// end the touch handling.
					try {
						mWindowManager.updateViewLayout(mFloatView, wmParams);//刷新显示
					} catch (Exception e) {
						RichAlertModule.PrintLog("ACTION_MOVE error:" + e.getMessage());
						e.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isDraging = false;
					RichAlertModule.PrintLog("end   wmParams.x " + wmParams.x + "wmParams.y " + wmParams.y);
					mTouchEndX = event.getRawX();
					mTouchEndY = event.getRawY();

					// Movement under 3 dp on both axes counts as a tap: the ball snaps flush to
					// its side, and false is returned so the view's own handling still fires
					// onClickListener.
					if (Math.abs(mTouchEndX - mTouchStartX) < PlatformFloatUtils.dip2px(myContext, 3.0f)
							&& Math.abs(mTouchEndY - mTouchStartY) < PlatformFloatUtils.dip2px(myContext, 3.0f)) {
						//判断手指移动的距离是否足够
						RichAlertModule.PrintLog("mTouchEndX " + mTouchEndX + "mTouchStartX " + mTouchStartX);
						RichAlertModule.PrintLog("mTouchEndY " + mTouchEndY + "mTouchStartY " + mTouchStartY);
						RichAlertModule.PrintLog("这次点击移动的距离不够移动悬浮窗");
						checkFisrtClick();
					} else {
						// For a real drag, the side is recomputed from where the ball was dropped
						// and a fade is scheduled after 1 s; returning true consumes the release,
						// so no click follows.
						if (wmParams.x >= mScreenWidth / 2) {
							mIsRight = true;
							FloatWindow_Location = 2;
						} else {
							mIsRight = false;
							FloatWindow_Location = 0;
						}
						addFadeout(1000l);
						return true;
					}
					break;
				default:
					break;
			}
			return false;
		}

	};

	/**
	 * Puts the ball flush against its current side: x = 0 on the left, or the screen width minus
	 * the measured image width on the right.
	 */
	private void checkFisrtClick() {
		switch (FloatWindow_Location) {
			case 0:
				wmParams.x = 0;
				try {
					mWindowManager.updateViewLayout(mFloatView, wmParams);//刷新显示
				} catch (Exception e) {
					RichAlertModule.PrintLog("checkFisrtClick 0 error:"+e.getMessage());
					e.printStackTrace();
				}
				break;
			case 1:
				if (!(wmParams.y > mScreenHeight)) {
					return;
				}
				RichAlertModule.PrintLog("1 ,玩家点击悬浮窗进行展示");
				break;
			case 2:
				RichAlertModule.PrintLog("2 区域 ,玩家手动吸附");
				wmParams.x = mScreenWidth - mImageview.getWidth();
				try {
					mWindowManager.updateViewLayout(mFloatView, wmParams);//刷新显示
				} catch (Exception e) {
					RichAlertModule.PrintLog("checkFisrtClick 2 error:"+e.getMessage());
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The click work is posted to mhandler rather than run inline, so it happens after the
			// current event dispatch.
			try {
				mhandler.post(new Runnable() {
					@Override
					public void run() {
						// Clearing first cancels a canShow still pending from a tap less than 50
						// ms earlier, along with fades and slides.
						removeAllRunnable();
						// When armed, the tap resets the icon, opens the dialog and disarms, so
						// the dialog opens once until isShow is set again.
						if (isShow) {
							//展开的时候也需要进行操作，清楚所有之前安排的动作。防止冲突
							RichAlertModule.PrintLog("触发点击事件");
							mImageview.setImageResource(ResourcesUtil.getDrawable("platform_pd_floatball"));
							RichAlertModule.showConfigWindowsDialog(myActivity);
							isHint = false;
							isShow = false;
						} else {
							//稍后将悬浮窗标记为已展开
							canShow mcanShow = new canShow();
							addRunnable(mcanShow);
							mhandler.postDelayed(mcanShow, 50);
						}
						// In both branches the ball fades to 0.8 alpha one second later.
						addFadeout(1000l);
					}
				});
			} catch (Exception e) {
				RichAlertModule.PrintLog("floatwindow click error---" + e.getMessage());
			}
		}
	};

	/**
	 * Hides the ball while a confirmation dialog is up; the negative button or cancelling restores
	 * it, and the positive button leaves it GONE.
	 */
	private void showHideDialog() {
		mFloatView.setVisibility(View.GONE);
		new AlertDialog.Builder(myActivity)
				.setTitle(myActivity.getString(ResourcesUtil.getString("platform_floatWindow_hide_title")))
				.setMessage(ResourcesUtil.getString("platform_floatWindow_hide_title"))
				.setNegativeButton(ResourcesUtil.getString("platform_floatWindow_hide_cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mFloatView.setVisibility(View.VISIBLE);
					}
				})
				.setPositiveButton(ResourcesUtil.getString("platform_floatWindow_hide_press"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mFloatView.setVisibility(View.GONE);
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						mFloatView.setVisibility(View.VISIBLE);
					}
				})
				.show();
	}

	/**
	 * Decides where a released ball settles on its side. If it is partly past the edge, it tucks
	 * away with two thirds hidden and isShow cleared; otherwise it slides flush to the edge and
	 * isShow is set.
	 */
	private void checkUserIntent() {

		try {
			switch (FloatWindow_Location) {
				case 0:
					if (isHint) {
						mImageview.setImageResource(ResourcesUtil.getDrawable("platform_pd_floatball"));
					}
					RichAlertModule.PrintLog("0 区域 ,玩家手动吸附");
					//0 等于在左区域显现
					if (wmParams.x < 0) {
						RichAlertModule.PrintLog("移动到屏幕外,直接吸附");
						isShow = false;
						// The expression -getWidth() / 3 * 2 divides first: a 150 px ball gives
						// -50 * 2 = -100, leaving 50 px visible.
						changeAnimation(wmParams.x, -mImageview.getWidth() / 3 * 2, 200, new AccelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								wmParams.x = (int) animation.getAnimatedValue();
								try {
									mWindowManager.updateViewLayout(mFloatView, wmParams);//刷新显示
								} catch (Exception e) {
									RichAlertModule.PrintLog("checkUserIntent 0 error:"+e.getMessage());
									e.printStackTrace();
								}
							}
						});

					} else {
						RichAlertModule.PrintLog("移动到屏幕内,贴边吸附");
						isShow = true;
						changeAnimation(wmParams.x, 0, 300, new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								wmParams.x = (int) animation.getAnimatedValue();
								try {
									mWindowManager.updateViewLayout(mFloatView, wmParams);//刷新显示
								} catch (Exception e) {
									RichAlertModule.PrintLog("checkUserIntent 00 error:"+e.getMessage());
									e.printStackTrace();
								}
							}
						});
					}

					break;
				case 1:
					//玩家点击悬浮窗进行展示了,此区域不进行隐藏动作

					break;
				case 2:
					RichAlertModule.PrintLog("右 区域 ,玩家手动吸附");
					//2等于在右区域显现

					if (isHint) {
						mImageview.setImageResource(ResourcesUtil.getDrawable("platform_pd_floatball"));
					}

					// A right edge beyond the screen width means part of the ball is off screen.
					if (wmParams.x + mImageview.getWidth() > mScreenWidth) {
						RichAlertModule.PrintLog("移动到屏幕外,直接吸附");
						isShow = false;
						// The target keeps one third visible: a width of 1080 and a ball of 150
						// give 1080 - 50 = 1030.
						changeAnimation(wmParams.x, (mScreenWidth - mImageview.getWidth() / 3), 200, new AccelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								wmParams.x = (int) animation.getAnimatedValue();
								try {
									mWindowManager.updateViewLayout(mFloatView, wmParams);//刷新显示
								} catch (Exception e) {
									RichAlertModule.PrintLog("checkUserIntent 2 error:"+e.getMessage());
									e.printStackTrace();
								}
							}
						});

					} else {
						RichAlertModule.PrintLog("移动到屏幕内,贴边吸附");
						isShow = true;
						// Flush right, so the whole ball is visible against the right edge.
						changeAnimation(wmParams.x, (mScreenWidth - mImageview.getWidth()), 300, new AccelerateDecelerateInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								wmParams.x = (int) animation.getAnimatedValue();
								try {
									mWindowManager.updateViewLayout(mFloatView, wmParams);//刷新显示
								} catch (Exception e) {
									RichAlertModule.PrintLog("checkUserIntent 20 error:"+e.getMessage());
									e.printStackTrace();
								}
							}
						});
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @desc 贴边动画
	 **/
	public class SideAni implements Runnable {
		Long mllitime;
		View mview;

		SideAni(Long mllitime) {
			this.mllitime = mllitime;
		}

		/**
		 * Runs the same tuck-away targets as checkUserIntent but with an overshoot; isShow is
		 * cleared at once, before the animation finishes.
		 */
		@Override
		public void run() {
			switch (FloatWindow_Location) {
				case 0:
					changeAnimation(wmParams.x, -mImageview.getWidth() / 3 * 2, 200, new OvershootInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							try {
								wmParams.x = (int) animation.getAnimatedValue();
								mWindowManager.updateViewLayout(mFloatView, wmParams);//刷新显示
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					break;
				case 1:
					//玩家点击悬浮窗进行展示了,此区域不进行隐藏动作
					break;
				case 2:
					changeAnimation(wmParams.x, mScreenWidth - mImageview.getWidth() / 3, 200, new OvershootInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							try {
								wmParams.x = (int) animation.getAnimatedValue();
								mWindowManager.updateViewLayout(mFloatView, wmParams);//刷新显示
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					break;
			}
			isShow = false;
		}
	}

	/**
	 * Arms the next tap to open the dialog; posted 50 ms after an unarmed tap.
	 */
	public class canShow implements Runnable {
		@Override
		public void run() {
			isShow = true;
		}
	}

	/**
	 * Fades the ball from full opacity to targetAlpha over mllitime ms. It starts at 1 even if the
	 * ball is already dimmer, unlike FirstFadeAni.
	 */
	public class FadeAni implements Runnable {
		Long mllitime;
		Float targetAlpha;

		FadeAni(Long mllitime, Float targetAlpha) {
			this.mllitime = mllitime;
			this.targetAlpha = targetAlpha;
		}

		@Override
		public void run() {
			try {
				addAnimator(mImageview, "alpha", 1f, targetAlpha, mllitime, new AccelerateInterpolator(), new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Pop-up step run 500 ms after checkPopWindow. If the ball is visible, it cancels pending
	 * work, restores full opacity, sets the side icon and marks isPoping so the next touch resets
	 * the icon.
	 */
	public class PopWindowRun implements Runnable {

		PopWindowRun() {
		}

		@Override
		public void run() {
			//弹出气泡的时候显示文字提示
			//悬浮窗淡化的时候不用展现
			if (isShowing()) {
				isPoping = true;
				removeAllRunnable();
				mImageview.setAlpha(1f);
				switch (FloatWindow_Location) {
					case 0:
						mImageview.setImageResource(ResourcesUtil.getDrawable("platform_pd_floatball"));
						break;
					case 1:
						//玩家点击悬浮窗进行展示了,此区域不进行隐藏动作
						break;
					case 2:
						mImageview.setImageResource(ResourcesUtil.getDrawable("platform_pd_floatball"));
						break;
				}
			} else {
				RichAlertModule.PrintLog("悬浮窗气泡不用展现");
			}

		}
	}

	/**
	 * 延迟添加一个fadeout效果,记录Runnable,方便删除
	 * @param delay 延迟时间
	 */

	private void addFadeout(Long delay) {

		// The fade always lasts 500 ms and ends at 0.8 alpha; delay only sets when it starts, for
		// example 1000 ms after a drag or 3000 ms after a tips point.
		FadeAni myFadeAni = new FadeAni(500l, 0.8f);
		addRunnable(myFadeAni);
		mhandler.postDelayed(myFadeAni, delay);
	}

	/**
	 * Same as addFadeout, but the fade starts from the current alpha; used when the ball is first
	 * shown.
	 */
	private void addFirstFadeout(Long delay) {
		FirstFadeAni firstFadeAni = new FirstFadeAni(500l, 0.8f);
		addRunnable(firstFadeAni);
		mhandler.postDelayed(firstFadeAni, delay);
	}

	/**
	 * Posts a tuck-away with no delay; tracking it lets a touch that arrives first cancel it.
	 */
	private void addSideAni() {
		//添加贴边动画
		SideAni mySideAni = new SideAni(0l);
		addRunnable(mySideAni);
		//不延迟的贴边的线程
		mhandler.post(mySideAni);
	}

	/**
	 * 延迟弹出气泡提示
	 */

	private void checkPopWindow() {
		// isHint is set before the pop-up runs, so later settling in checkUserIntent also resets
		// the icon.
		isHint = true;

		PopWindowRun myPopWindowRun = new PopWindowRun();
		addRunnable(myPopWindowRun);
		mhandler.postDelayed(myPopWindowRun, 500);
	}

	/**
	 * 这两个方法是专门用来动画管理的
	 */
	private void removeAllRunnable() {
		RichAlertModule.PrintLog("清除所有的Runnable");
		//清除所有Runnable
		for (Runnable cRunnable : runnableList) {
			mhandler.removeCallbacks(cRunnable);
		}
		runnableList.clear();

		//清除所有动画
		for (ObjectAnimator manimator : animatorList) {
			// Listeners are removed before cancel so end callbacks do not run for animations being
			// torn down.
			manimator.removeAllListeners();
			manimator.cancel();
			manimator.end();
		}
		animatorList.clear();
		//清除所有动画
		for (ValueAnimator manimator : valueAnimatorList) {
			manimator.removeAllListeners();
			manimator.cancel();
			manimator.end();
		}
		valueAnimatorList.clear();
	}

	private void addRunnable(Runnable mRunnable) {
		RichAlertModule.PrintLog("添加Runnable");
		if (runnableList != null) {
			runnableList.add(mRunnable);
		}
	}

	/**
	 * Starts a float property animation on target and records it for removeAllRunnable; on API 11
	 * and below nothing starts and the listener never fires.
	 */
	public void addAnimator(Object target, String propertyName, float from, float to, long duration, TimeInterpolator interpolator, AnimatorListenerAdapter listener) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			fadeAnimator = ObjectAnimator.ofFloat(target, propertyName, from, to);
			fadeAnimator.setDuration(duration).setInterpolator(interpolator);
			if (listener != null) {
				fadeAnimator.addListener(listener);
			}
			animatorList.add(fadeAnimator);
			fadeAnimator.start();
		}
	}

	public class FirstFadeAni implements Runnable {
		Long mllitime;
		Float targetAlpha;

		FirstFadeAni(Long mllitime, Float targetAlpha) {
			this.mllitime = mllitime;
			this.targetAlpha = targetAlpha;
		}

		@Override
		public void run() {
			try {
				addAnimator(mImageview, "alpha", mImageview.getAlpha(), targetAlpha, mllitime, new AccelerateInterpolator(), new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the status bar height from the top of the activity's visible display frame. It falls
	 * back to the system status_bar_height dimension when that top is 0, and returns 0 if neither
	 * gives a value.
	 */
	public int getStatusBarHeight() {
		Rect frame = new Rect();
		myActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		if (statusBarHeight == 0) {
			//通过系统资源获取状态栏高度
			int resourceId = myContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				statusBarHeight =
						myContext.getResources().getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight;
	}

	/**
	 * 改变位置动画
	 *
	 * @param start                动画开始位置
	 * @param end                  动画结束位置
	 * @param duration             动画持续时间
	 * @param mTimeInterpolator    动画插值器
	 * @param mAnimatorUpdateListener 动画更新监听器
	 */
	public void changeAnimation(int start, int end, long duration, TimeInterpolator mTimeInterpolator,
								ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener) {
		// Animates an int between start and end while the listener does the work; every caller
		// here writes the value into wmParams.x and updates the window. The animator is tracked,
		// so a new touch stops the slide midway.
		myvalueAnimator = ValueAnimator.ofInt(start, end).setDuration(duration);
		myvalueAnimator.setInterpolator(mTimeInterpolator);
		myvalueAnimator.addUpdateListener(mAnimatorUpdateListener);
		valueAnimatorList.add(myvalueAnimator);
		myvalueAnimator.start();
	}

	/**
	 * 判断悬浮窗是否该显示
	 */
	private Boolean isFloatWindowNeedShow() {
		if (isUserLogin()) {
			return true;
		}
		return false;
	}

	private Boolean isUserLogin() {
		return true;
	}


	/**
	 * 给用于启动气泡的接口
	 *
	 * @param msg 传入要显示的字符串
	 */
	public void callPopWinows(String msg, Boolean firstshow) {

		PopMsg = msg;
		// With firstshow, the ball is made visible on the UI thread and a fade is queued; the
		// pop-up step follows 500 ms later.
		if (isUserLogin()) {
			if (firstshow) {
				addFloatWindow();
			}
			checkPopWindow();
		} else {
			RichAlertModule.PrintLog("玩家尚未登录,不展示气泡通知");
		}
	}

	/**
	 * 隐藏提示的小红点
	 */
	public void hideTipsPoint() {
		if (isUserLogin()) {
			// Only a visible ball gets its icon reset.
			if (isShowing()) {
				mImageview.setImageResource(ResourcesUtil.getDrawable("platform_pd_floatball"));
			}
		} else {
			RichAlertModule.PrintLog("玩家尚未登录,不展示气泡通知");
		}
	}

	/**
	 * 给用于启动小红点的接口
	 */
	public void callTipsPoint() {
		if (isUserLogin()) {
			// A visible ball is shown at full opacity with the side icon, marked as hinting, and
			// faded back to 0.8 after 3 s; a hidden ball is left alone.
			if (isShowing()) {
				isHint = true;
				mImageview.setAlpha(1f);
				switch (FloatWindow_Location) {
					case 0:
						mImageview.setImageResource(ResourcesUtil.getDrawable("platform_pd_floatball"));
						break;
					case 1:
						break;
					case 2:
						mImageview.setImageResource(ResourcesUtil.getDrawable("platform_pd_floatball"));
						break;
				}
				addFadeout(3000l);
			}
		} else {
			RichAlertModule.PrintLog("玩家尚未登录,不展示气泡通知");
		}
	}

	private void addFloatWindow() {
		try {
			// The visibility change runs via runOnUiThread, so this can be called from any thread;
			// exceptions are dropped silently.
			myActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mFloatView != null) {
						mFloatView.setVisibility(View.VISIBLE);
						addFadeout(3000l);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike addFloatWindow, this touches the view on the caller's thread, so showFloatWindows
	 * must run on the UI thread; the ball dims 2 s later from its current alpha.
	 */
	private void firstAddFloatWindow() {
		RichAlertModule.PrintLog("firstAddFloatWindow==" + Thread.currentThread().getName());
		try {
			if (mFloatView != null) {
				RichAlertModule.PrintLog("firstAddFloatWindow2==" + Thread.currentThread().getName());
				mFloatView.setVisibility(View.VISIBLE);
				addFirstFadeout(2000l);
			}
		} catch (Exception e) {
			RichAlertModule.PrintLog("firstAddFloatWindow e:" + e.getMessage());
		}
	}


	/**
	 * 显示县浮球
	 */
	public void showFloatWindows(Activity mActivity) {
		if (isFloatWindowNeedShow()) {
			firstAddFloatWindow();
			// Setting isShow means the first tap after showing opens the dialog directly.
			isShow = true;
		}
	}

	/**
	 * 隐藏县浮球
	 */
	public void hideFloatWindow(Activity mActivity) {
		// Cancels pending work and detaches the view synchronously. Once mFloatView is null,
		// isShowing is false and the show methods do nothing until CreateView inflates and adds a
		// new view.
		try {
			if (mFloatView != null) {
				mFloatView.setVisibility(View.GONE);
				removeAllRunnable();
				mWindowManager.removeViewImmediate(mFloatView);
				mFloatView = null;
			}
		} catch (Exception e) {
			RichAlertModule.PrintLog("hideFloatWindow e:" + e.getMessage());
		}
	}

	/**
	 * 悬浮窗是否在显示
	 */
	public Boolean isShowing() {
		// A ball that is added to the window but GONE counts as not showing.
		if (mFloatView != null && mFloatView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}

	}

}
