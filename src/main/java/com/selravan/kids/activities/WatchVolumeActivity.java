/*
 * Lets the user set a watch's ring and call volume, each one of three levels, on two 0–100 seek
 * bars. It starts from the terminal's cached config, then asks the server for the current config
 * and, on code 0, updates the cache and the bars. Releasing a bar snaps it to the nearest level
 * and sends both levels. config changes only once the server accepts, and on error or rejection
 * the bars revert to it.
 */
package com.selravan.kids.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.TerminalDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.SetWatchVolumeParams;
import com.selravan.kids.network.socket.request.TerminalConfigParams;
import com.selravan.kids.network.socket.response.BasicResult;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminalConfigResult;
import com.selravan.kids.network.socket.response.TerminallistResult;

import common.utils.PromptUtil;

public class WatchVolumeActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

	private SeekBar mRingProgressBar;
	private SeekBar mCallProgressBar;
	private int mRingStartProgress;
	private int mCallStartProgress;
	/**
	 * Current levels 0–2 shown on the bars; they can run ahead of config while a request is
	 * pending.
	 */
	private int mRing_Volume;
	private int mCall_Volume;
	private NetworkModel networkModel;
	private AppDefault appDefault;
	private TerminalDefault terminalDefault;
	/**
	 * Last levels confirmed by the server, persisted through terminalDefault.
	 */
	private TerminalConfigResult.Data config;
	private TerminallistResult.Terminal terminal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_volume);
		terminal = getTerminal();
		appDefault = new AppDefault();
		// Requires getTerminal to return a terminal and the cache to hold a config.
		terminalDefault = new TerminalDefault(terminal.terminalid);
		config = terminalDefault.getConfig();
		mRing_Volume = config.ring_vol;
		mCall_Volume = config.call_vol;
		networkModel = new NetworkModel();
		initView();
		// initView runs first so the bars exist when the sync reply calls updateProgressView.
		syncConfig();
	}

	private void syncConfig() {
		networkModel.loadDataFromServer(new SocketRequest(new TerminalConfigParams(appDefault.getUserkey(), terminal.terminalid),
				new NetworkListener<TerminalConfigResult>() {

					@Override
					public void onError(VolleyError error) {
					}

					@Override
					public void onSuccess(TerminalConfigResult response) {
						if (response.code == 0) {
							config.ring_vol = mRing_Volume = response.result.ring_vol;
							config.call_vol = mCall_Volume = response.result.call_vol;
							terminalDefault.setConfig(config);
							updateProgressView();
						}
					}
				}));
	}

	private void initView() {
		findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});

	    //设置标题和头像
	    QueryUserTerminalInfoResult.Data info = new UserTerminalDefault(terminal.userterminalid).getInfo();
	    if (appDefault.isPetMode()) {
            setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, getString(R.string.pet_watch_volume_title));
        }else {
            setupTitleIcon(info, terminal.terminalid, terminal.userterminalid, getString(R.string.watch_volume_title));
        }
		
		mRingProgressBar = (SeekBar) findViewById(R.id.ring_progress);
		mCallProgressBar = (SeekBar) findViewById(R.id.call_progress);
		// A max of 100 lets the three levels sit at 0, 50 and 100.
		mRingProgressBar.setMax(100);
		mCallProgressBar.setMax(100);
		
		updateProgressView();
		
		mRingProgressBar.setOnSeekBarChangeListener(this);
		mCallProgressBar.setOnSeekBarChangeListener(this);
	}

	// 音量档位0、1、2分别对应进度0、50、100
	private void updateProgressView() {
		if (mRing_Volume == 0) {
			mRingProgressBar.setProgress(0);
		} else if (mRing_Volume == 1) {
			mRingProgressBar.setProgress(50);
		} else {
			mRingProgressBar.setProgress(100);
		}

		if (mCall_Volume == 0) {
			mCallProgressBar.setProgress(0);
		} else if (mCall_Volume == 1) {
			mCallProgressBar.setProgress(50);
		} else {
			mCallProgressBar.setProgress(100);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int changeProgress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		int progress = seekBar.getProgress();
		
		switch (seekBar.getId()) {
		case R.id.ring_progress:
			// Below 25 snaps to level 0, 25–74 to level 1, and 75 up to level 2; e.g. releasing at
			// 60 gives level 1 and progress 50.
			if (progress < 25) {
				mRing_Volume = 0; 
				mRingProgressBar.setProgress(0);
			} else if (progress < 75) {
				mRing_Volume = 1; 
				mRingProgressBar.setProgress(50);
			} else {
				mRing_Volume = 2;
				mRingProgressBar.setProgress(100);
			}
			break;
		case R.id.call_progress:
			if (progress < 25) {
				mCall_Volume = 0; 
				mCallProgressBar.setProgress(0);
			} else if (progress < 75) {
				mCall_Volume = 1; 
				mCallProgressBar.setProgress(50);
			} else {
				mCall_Volume = 2; 
				mCallProgressBar.setProgress(100);
			}
			break;
		default:
			break;
		}
		// Both levels are sent on every release, even if the snapped level did not change.
		loadData(mRing_Volume, mCall_Volume);
	}
	
	private void loadData(final int ring_volume, final int call_volume) {
		showProgress();
		SetWatchVolumeParams params = new SetWatchVolumeParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, ring_volume, call_volume);
		networkModel.loadDataFromServer(new SocketRequest(params, new NetworkListener<BasicResult>() {
			
			@Override
			public void onError(VolleyError error) {
				hideProgress();
				PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
				// Restores the bars to the last confirmed levels.
				mRing_Volume = config.ring_vol;
				mCall_Volume = config.call_vol;
				updateProgressView();
			}

			@Override
			public void onSuccess(BasicResult response) {
				hideProgress();
				// The cache changes only on code 0; on failure the bars go back to the levels
				// that config keeps.
				if (response.code == 0) {
					config.ring_vol = ring_volume;
					config.call_vol = call_volume;
					terminalDefault.setConfig(config);
					PromptUtil.toast(getApplicationContext(), appDefault.isPetMode() ? getString(R.string.pet_watch_volume_promote) : getString(R.string.watch_volume_promote));
				} else {
					PromptUtil.toast(getApplicationContext(), R.string.modify_failed);
					mRing_Volume = config.ring_vol;
					mCall_Volume = config.call_vol;
					updateProgressView();
				}
			}
		}));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the network model's requests along with the activity.
		networkModel.onStop();
	}
	
}
