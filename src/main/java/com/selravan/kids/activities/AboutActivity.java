/*
 * Shows the about screen: the version label, an agreement row, a large icon that opens a bundled
 * version description after five quick taps, an update check and a link to the share screen.
 * onCreate runs initView before initData because initData uses the views that initView looks up.
 * The update check goes through NetworkModel. A returned download URL is passed to
 * DownloadAppIntentService after the user confirms in a dialog.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.BuildConfig;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.component.DownloadAppIntentService;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.SocketRequest;
import com.selravan.kids.network.socket.request.GetNewAppParams;
import com.selravan.kids.network.socket.response.GetNewAppResult;
import com.selravan.kids.view.dialog.MyUpdateCommitDialog;

import common.utils.PromptUtil;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Number of taps on the large icon that must all fall within one second to open the version
	 * description.
	 */
	private static final int HITS = 5;
	/**
	 * Sliding window of the last HITS tap times from SystemClock.uptimeMillis, oldest first; slots
	 * stay zero until filled.
	 */
	private long[] mHits = new long[HITS];
    private View about_agreement_layout;
	private TextView version_tv;
	NetworkModel networkModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		version_tv.setText(getString(R.string.version_prefix) + BuildConfig.VERSION_NAME);
        //如果版本属于这几种就不显示用户协议了
        if(BuildConfig.CHANNEL.equals("中性长连接-在哪儿") ||
                BuildConfig.CHANNEL.equals("客户甲_产品一") ||
                BuildConfig.CHANNEL.equals("客户乙_产品二") ||
                BuildConfig.CHANNEL.equals("中性_手表") ||
                BuildConfig.CHANNEL.equals("客户丙-产品三") ||
                BuildConfig.CHANNEL.equals("客户丁-产品四") ||
                BuildConfig.CHANNEL.equals("客户丁-产品五")) {
            // The agreement row is hidden for the channel names listed above; for any other
            // channel it gets this activity as its click listener.
            about_agreement_layout.setVisibility(View.GONE);
        }else {
            about_agreement_layout.setOnClickListener(this);
        }
		// Created here, after the views are bound; checkUpdate relies on it being set.
		networkModel = new NetworkModel();
	}
	/**
	 * 初始化组件
	 */
	private void initView() {
		
		findViewById(R.id.title_bar_left_iv).setOnClickListener(this);
		TextView title_bar_name = (TextView) findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.about_title));
        about_agreement_layout = findViewById(R.id.about_agreement_layout);
		version_tv = (TextView)findViewById(R.id.version_tv);
		findViewById(R.id.big_icon_iv).setOnClickListener(this);
		findViewById(R.id.check_update_rl).setOnClickListener(this);
		findViewById(R.id.scan_download_rl).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.big_icon_iv:
			// 将mHits数组的所有元素向左边拷贝一份
	        System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
	        // 重新赋值数组中最后一个元素
	        mHits[mHits.length-1] = SystemClock.uptimeMillis();
	        // Taps at uptimes 0, 200, 400, 600 and 800 leave mHits[0] at 0, which is at least 800
	        // - 1000, so the popup opens; if the first of five taps is more than a second old,
	        // nothing happens. Resetting the array means five fresh taps are needed to open it
	        // again.
	        if (mHits[0] >= (SystemClock.uptimeMillis()-1000))
	        {
	            showVersionDescription();
	            mHits = new long[HITS];
	        }
			break;
		case R.id.check_update_rl:
			checkUpdate();
			break;
		case R.id.scan_download_rl:
			startActivity(ShareAppActivity.class);
			break;
		case R.id.title_bar_left_iv:	
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * 检查更新
	 */
	void checkUpdate(){
		// The check runs only when external storage is mounted; otherwise it only toasts
		// check_sdcard.
		if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
			showProgress();
			// Sends the current VERSION_CODE as a string with the fixed arguments 1 and an empty
			// string; the progress indicator is hidden on both error and success.
			networkModel.loadDataFromServer(new SocketRequest<GetNewAppResult>(new GetNewAppParams(1,String.valueOf(BuildConfig.VERSION_CODE),""),new NetworkListener<GetNewAppResult>(){

				@Override
				public void onError(VolleyError error) {
					hideProgress();
					PromptUtil.toast(getApplicationContext(),R.string.app_no_connection);
				}

				@Override
				public void onSuccess(GetNewAppResult response) {
					hideProgress();
					// Only code 0 is acted on: a non-null url opens the confirm dialog, a null url
					// toasts about_have_update, and any other code shows nothing.
					if(response.code == 0){									
						if(response.result.url != null){
							showCommitDialog(response);
						}else{
							PromptUtil.toast(getApplication(),
                                    getString(R.string.about_have_update));
						}
					}
				}
				
			}));

		}else{
			PromptUtil.toast(getApplicationContext(),
					R.string.check_sdcard);
		}
	}
    /** 显示版本说明 */
    private void showVersionDescription() {
        View contentView = getLayoutInflater().inflate(
                R.layout.popwindow_agreement, null);
        WebView mWebView=(WebView)contentView.findViewById(R.id.agreement_webview);
        mWebView.loadUrl("file:///android_asset/VsersionDesc.html");
        // Wrap-content, focusable popup centered over the activity's root view, showing the
        // bundled asset page.
        PopupWindow mPopupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
    }
	/**
	 * 提示发现新版本的Dialog
	 * @param appInfo GetNewAppResult
	 */
	private void showCommitDialog(final GetNewAppResult appInfo) {		
		new MyUpdateCommitDialog(this,appInfo,new MyUpdateCommitDialog.UpdateCommitDialogCallBack(){
			@Override
			public void onCommit() {
				// Confirming hands the returned url to DownloadAppIntentService under the extra
				// key "url"; cancelling does nothing.
				Intent intent = new Intent(getApplicationContext(), DownloadAppIntentService.class);
				intent.putExtra("url", appInfo.result.url);
				startService(intent);
			}

			@Override
			public void onCancel() {

			}
		}).show();
		
	}

}
