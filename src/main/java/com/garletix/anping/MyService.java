/*
 * Shows a full-screen overlay that cannot take focus or touches, with a black background whose
 * alpha comes from the saved progress. The overlay is added, recolored or removed according to the
 * saved switch. onCreate builds the window layout params once. processChange runs for
 * command_change or when no command is given, and rereads the preferences each time. mView is
 * static, so one overlay is tracked across service instances.
 */
package com.garletix.anping;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

public class MyService extends Service {
	public static final String command_change = "command_change";
	// 设置屏幕遮罩
	WindowManager.LayoutParams mLayoutParams;
	// 布局管理器
	private WindowManager mWindowManager;
	// 上下文
	private Context mContext;
	// 小黑
	private static View mView = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mWindowManager = (WindowManager) mContext
				.getSystemService(Service.WINDOW_SERVICE);
		mLayoutParams = new WindowManager.LayoutParams();
		// 窗口类型
		mLayoutParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		// 背景设置半透明
		mLayoutParams.format = PixelFormat.RGBA_8888;
		// 设置flag
		mLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_TOUCHABLE;
		// 布局大小
		mLayoutParams.width = LayoutParams.MATCH_PARENT;
		mLayoutParams.height = LayoutParams.MATCH_PARENT;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("command")) {
			String command = intent.getStringExtra("command");
			// A command other than command_change is ignored.
			if (command.equals(command_change)) {
				processChange();
			}
		} else {
			processChange();
		}
		// After a sticky restart the intent is null, which takes the else branch and reapplies the
		// overlay.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static final boolean defaultSwitch = true;
	public static final int defaultProgress = 100;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void processChange() {
		boolean onOff = MyPreferences.instance(this).getBoolean("switch",
				defaultSwitch);
		int value = MyPreferences.instance(this).getInt("progress",
				defaultProgress);
		if (onOff) {
			// The view is added only once; later calls just recolor it.
			if (mView == null) {
				mView = new View(mContext);
				mWindowManager.addView(mView, mLayoutParams);
			}
			// 进度值作为遮罩的 alpha 通道
			mView.setBackgroundColor(value << 24);
			// With zero RGB bits, the default progress of 100 gives 0x64000000, which is black at
			// 100/255 opacity.
			mWindowManager.updateViewLayout(mView, mLayoutParams);
		} else {
			if(mView!=null){
				try{
					mWindowManager.removeView(mView);
				}catch(Exception e){
					Toast.makeText(this, "有点小内疚", Toast.LENGTH_SHORT).show();
				}
				// The field is cleared even if removal failed, so the next switch-on adds a new
				// view.
				mView=null;
			}
		}
	}
}
