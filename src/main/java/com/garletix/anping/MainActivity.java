/*
 * Shows a switch and a seek bar whose values are saved through MyPreferences under "switch" and
 * "progress", and each change sets hasChange. A Handler loop checks hasChange every tickTime ms.
 * When the flag is set, it starts MyService with command_change so the service rereads the saved
 * values. Setting the flag at the end of onCreate makes the first tick apply the stored state
 * right away.
 */
package com.garletix.anping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

public class MainActivity extends Activity {
	// 定义刷新时间
	public static final long tickTime = 100;
	private boolean hasChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Switch mSwitch = this.findViewById(R.id.switchMy);
		SeekBar mSeekBar = this.findViewById(R.id.seekBar);
		// The saved values are restored before the listeners are attached, so restoring them
		// writes nothing back and sets no flag.
		mSwitch.setChecked(MyPreferences.instance(this).getBoolean(
				"switch",
				MyService.defaultSwitch));
		mSeekBar.setProgress(MyPreferences.instance(this).getInt(
				"progress",
				MyService.defaultProgress));
		mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				MyPreferences.instance(MainActivity.this).putBoolean("switch",
						isChecked);
				hasChange = true;
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				MyPreferences.instance(MainActivity.this).putInt("progress",
						progress);
				// A drag fires many progress changes, but the flag collapses them into at most one
				// service start per tick.
				hasChange = true;
			}
		});
		hasChange = true;
		// Starts the loop with no delay; after that, each tick reschedules itself.
		mTickHandler.post(mTickRunnable);
	}

	public Handler mTickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick, message 1 starts the service if something changed, then reposts
			// mTickRunnable after tickTime ms, which sends message 1 again.
			switch (msg.what) {
			case 1:
				if (hasChange) {
					hasChange = false;
					Intent serIntent = new Intent(MainActivity.this,
							MyService.class);
					serIntent.putExtra("command",
							MyService.command_change);
					startService(serIntent);
				}
				mTickHandler.postDelayed(mTickRunnable, tickTime);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public Runnable mTickRunnable = new Runnable() {
		@Override
		public void run() {
			mTickHandler.sendEmptyMessage(1);
		}
	};

	@Override
	public void onDestroy() {
		// Drops a pending tick and its queued message 1 so the loop stops reposting once the activity is gone.
		mTickHandler.removeCallbacks(mTickRunnable);
		mTickHandler.removeMessages(1);
		super.onDestroy();
	}
}
