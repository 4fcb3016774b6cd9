/*
 * Shows and edits the signed-in user's profile: avatar, name, gender and age. On setup it fetches
 * the profile from the server, caches it locally on success and falls back to the cached copy on
 * error, then binds it to the views. The edit dialogs and the avatar flow write into the shared
 * info object and set isEdited. Leaving through the title-bar back icon or the back key sends one
 * update request and finishes when the reply arrives. It finishes at once instead when nothing
 * changed or progress is showing. The avatar flow runs camera or album, then the crop activity,
 * then saves a PNG whose path goes up with the update.
 */
package com.selravan.kids.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.bean.StringMessage;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.ImageUriFactory;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.mvp.NetworkModel;
import com.selravan.kids.network.HttpRequest;
import com.selravan.kids.network.NetworkListener;
import com.selravan.kids.network.http.request.GetUserInfoParams;
import com.selravan.kids.network.http.request.UpdateUserInfoParams;
import com.selravan.kids.network.http.response.BasicResult;
import com.selravan.kids.network.http.response.GetUserInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.MyInputFilter;
import com.selravan.kids.view.dialog.ChooseHeadImageDialog;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.SetGenderDialog2;
import com.facebook.drawee.view.SimpleDraweeView;

import common.utils.DensityUtil;
import common.utils.PromptUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity implements ChooseHeadImageDialog.Listener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; camera and
	 * album results both lead into the crop step, which answers with PHOTO_REQUEST_CUT.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
    private static final int PHOTO_REQUEST_CUT=3;
    private static final int REQUEST_CHOOSE_CITY=4;
	
	/**
	 * Message id posted with a delay so the keyboard opens only after an edit dialog has built its
	 * view.
	 */
	private static final int SHOW_SOFT_INPUT=10;
	MyHandler mHandler=new MyHandler(this);

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_SOFT_INPUT:
			if (myEdit!=null) {
				// myEdit is assigned in MyEditDialog.initDialogView, which the 50 ms delay gives
				// time to run; flag 2 is InputMethodManager.SHOW_FORCED.
				inputMethodManager.showSoftInput(myEdit, 2);
			}
			break;

		default:
			break;
		}
	}
	private AppDefault appDefault;
	NetworkModel networkModel;
	GetUserInfoResult info;
	/**
	 * Set by any accepted edit; decides whether leaving the screen submits an update or just
	 * finishes.
	 */
	private boolean isEdited;
	UserDefault userDefault;
	InputMethodManager inputMethodManager;
	/**
	 * Path of the saved avatar PNG, sent as the last update argument; null when no avatar was
	 * chosen or the saved file was rejected.
	 */
	String newImage;
	File tempFileSmall;
	TerminallistResult.Terminal terminal;
	/**
	 * Edit field of the dialog currently shown, shared with handleMessage and the dialog's touch
	 * listeners.
	 */
	private EditText myEdit;
	@ViewById(R.id.user_header_iv)
	SimpleDraweeView user_header_iv;
	@ViewById(R.id.user_name_tv)
	TextView user_name_tv;
	@ViewById(R.id.user_account_tv)
	TextView user_account_tv;
	@ViewById(R.id.user_gender_tv)
	TextView user_gender_tv;
	@ViewById(R.id.user_age_tv)
	TextView user_age_tv;
	/**
	 * Camera output location, read back when the capture result returns.
	 */
	File tempFile = null;

	/**
	 * 修改头像
	 */
	@Click(R.id.user_header_iv)
	void changeUserHeader(){
		new ChooseHeadImageDialog(this, this).show();
	}
	/**
	 * 修改用户名
	 */
	@Click(R.id.user_name_tv)
	void changeUserName(){
		// Type 1 edits the name and type 2 edits the age; both dialogs write into info and the
		// label passed in.
		new MyEditDialog(this, 1, user_name_tv).show();
		mHandler.sendEmptyMessageDelayed(SHOW_SOFT_INPUT, 50);
	}
	/**
	 * 修改年龄
	 */
	@Click(R.id.user_age_tv)
	void changeUserAge(){
		new  MyEditDialog(this, 2, user_age_tv).show();
		mHandler.sendEmptyMessageDelayed(SHOW_SOFT_INPUT, 50);
	}
	
	/**
	 * 修改性别
	 */
	@Click(R.id.user_gender_tv)
	void changerUserGender(){
	    // The dialog starts from info.sex; the callback then derives the code from the label left
	    // in user_gender_tv.
	    new SetGenderDialog2(this, info.sex, user_gender_tv, new CommitDialogCallBack() {

            @Override
            public void onCommit() {
                isEdited = true;
                // The male label maps to 1 and any other label to 2, so a female label gives 2.
                info.sex = !getString(R.string.male).equals(user_gender_tv.getText().toString()) ? 2:1;
            }

            @Override
            public void onCancel() {
            }
        }).show();
	}

	@AfterViews
	void setupViews(){
		findViewById(R.id.title_bar_left_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back key in onKeyDown applies the same rule.
				if (isEdited&&(!isProgressShow())) {
					updateInfo();
				}else {
					finish();
				}
			}
		});
		TextView title_bar_name = (TextView)findViewById(R.id.title_bar_title_tv);
		title_bar_name.setText(getString(R.string.app_user_title));
		inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Used only in bindData, as the avatar source when the profile has no picture id.
		terminal = getTerminal();
		//获取用户数据
		appDefault = new AppDefault();
		userDefault = new UserDefault(appDefault.getUserid());
		// Placeholder so the dialogs and updateInfo have an object to read and write before the
		// fetch returns, or when it fails with no cache.
		info = new GetUserInfoResult();
		//网络请求
		networkModel=new NetworkModel();
		showProgress();
		networkModel.loadDataFromServer(new HttpRequest(new GetUserInfoParams(appDefault.getUserid(), appDefault.getUserkey()),
				new NetworkListener<GetUserInfoResult>() {

					@Override
					public void onError(VolleyError error) {
						hideProgress();
						GetUserInfoResult infoLocal = userDefault.getInfo();
						if (infoLocal!=null) {
							info = infoLocal;
							bindData(infoLocal);
						}
					}

					@Override
					public void onSuccess(GetUserInfoResult response) {
						hideProgress();
						// A nonzero code leaves the views as laid out and info as the empty
						// placeholder.
						if (response.code==0) {
							info = response;
							//保存用户数据到本地
							userDefault.setInfo(response);
							bindData(response);
						}

					}
				}));
	}
	/**
	 * 绑定数据到浏览上
	 * @param info
	 */
	private void bindData(GetUserInfoResult info) {
		//绑定头像
		Uri uri=null;
		// Avatar priority is the server picture id, then the terminal's header (a file on disk if
		// that path exists, otherwise an asset of that name), then a default asset.
		if (info.pictureid!=null) {
			uri = ImageUriFactory.getUri(info.pictureid);
		}else if (terminal!=null) {//如果没有用户头像ID就用当前终端关系的头像
			UserTerminalDefault userTerminalDefault = new UserTerminalDefault(terminal.userterminalid);
			String header = userTerminalDefault.getHeader();
			File file = new File(header);
			if (file.exists()) {
				uri=ImageUriFactory.getFileUri(header);
			}else{
				uri = ImageUriFactory.getAssetsUri(header);
			}
		}else{//如果都没有就设置默认头像
			uri = ImageUriFactory.getAssetsUri("relationship_9.png");
		}
		user_header_iv.setImageURI(uri);
		//绑定名字
		if (info.name != null) {
			user_name_tv.setText(info.name);
		}else {
			user_name_tv.setText(getString(R.string.me));
		}
		//绑定账号
		user_account_tv.setText(appDefault.getUsername());
		//性别
		if (1==info.sex) {
			user_gender_tv.setText(getString(R.string.male));
		}else if (2==info.sex) {
			user_gender_tv.setText(getString(R.string.female));
		}
		//年龄
		if (-1!=info.age) {
			user_age_tv.setText(String.valueOf(info.age));
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		networkModel.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (isEdited&&(!isProgressShow())) {
				updateInfo();
			}else {
				finish();
			}
			// Consuming the key stops the default finish, so a pending update can finish the
			// screen when its reply arrives.
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * 提交修改后的用户信息
	 */
	private void updateInfo() {
		showProgress();
		// Two positions are sent as empty strings, and info.area goes back unchanged.
		UpdateUserInfoParams params = new UpdateUserInfoParams(appDefault.getUserid(), appDefault.getUserkey(), info.name, "", info.area, "", info.sex, info.age, newImage);
		networkModel.loadDataFromServer(new HttpRequest(params, new NetworkListener<BasicResult>() {
			@Override
			public void onError(com.android.volley.VolleyError error) {
				hideProgress();
				PromptUtil.toast(getApplicationContext(), R.string.app_no_connection);
				// Clearing the flag makes the next back press finish without retrying; the edits
				// stay only in memory.
				isEdited = false;
			};
			@Override
			public void onSuccess(BasicResult response) {
				hideProgress();
				// Both codes finish the screen, so a rejected update leaves the edit screen with
				// only a toast.
				if(response.code==0){
					EventBus.getDefault().post(new StringMessage("10"));//通知个人信息已更新
					PromptUtil.toast(getApplicationContext(), R.string.info_update_success);
					finish();
				}else {
					PromptUtil.toast(getApplicationContext(), R.string.modify_failed);
					finish();
				}
			}
		}));
	}
	/**
	 * 自定义对话框
	 */

	private class MyEditDialog extends Dialog{
		/**
		 * Type 1 is name, 2 is age; any other value leaves the title and field unfilled.
		 */
		private int type = -1;
		private TextView tv;
		public MyEditDialog(Context context, int type,TextView tv) {
			super(context);
			this.type = type;
			this.tv = tv;
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_myedit);
			setDialogAttributes();
			initDialogView();
		}
		public void setDialogAttributes(){
			Window dialogWindow = this.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm); 
			// Dialog width is the screen width minus 30 dp, e.g. 1080 px at density 3 gives 1080 −
			// 90 = 990 px.
			p.width = dm.widthPixels - DensityUtil.dip2px(getContext(), 30);
			dialogWindow.setAttributes(p); 
			//设置Dialog背景为透明  
			getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000)); 
		}
		public void initDialogView(){
			TextView titleText = (TextView)findViewById(R.id.titleText);
			 myEdit = (EditText)findViewById(R.id.myEdit);
			 //获取要修改的数据
			 String value=tv.getText().toString();
			switch(type){
			case 1://名称
				titleText.setText(getString(R.string.app_user_name));
				//放入数据
				myEdit.setText(value);
				// Puts the caret after the existing text so typing appends.
				myEdit.setSelection(value.length());
				//过滤输入内容
				myEdit.setFilters(new InputFilter[]{new MyInputFilter()});
				break;
			case 2://年龄
				titleText.setText(getString(R.string.app_user_age));
				myEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				myEdit.setText(value);
				myEdit.setSelection(value.length());
				//限制最多3位
				InputFilter.LengthFilter lengthFilter3 = new InputFilter.LengthFilter(3); 
				// Number input plus a length of 3 caps the age at 999.
				myEdit.setFilters(new InputFilter[] {lengthFilter3}); 
				break;

			default:
				break;
			}
			findViewById(R.id.cancelBtn).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Acts only on ACTION_UP; returning false lets the button go on with its own
					// touch handling.
					if (event.getAction() == MotionEvent.ACTION_UP) {
                        inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(),0);
						dismiss();
					}
					return false;
				}
			});
			findViewById(R.id.sureBtn).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						String input = myEdit.getText().toString().trim();
						//判断是否输入信息
						if (!"".equals(input)) {
                            inputMethodManager.hideSoftInputFromWindow(myEdit.getWindowToken(),0);
							isEdited=true;
							tv.setText(input);
							// The label is updated before parsing, so if parsing fails info.age
							// keeps its old value while the label shows the input.
							if (type==1) {
								info.name=input;
							}else{
								try {
									info.age=Integer.parseInt(input);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							dismiss();
						}
						else PromptUtil.toast(getContext(), R.string.input_empty);
					}
					return false;
				}
			});
		}
		
	}
	/**
	 * 获取摄像头的相片
	 */
	@Override
	public void getImageFromCamera() {
		//用于保存调用相机拍照后所生成的文件
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
		// Fixed file name, overwritten by each capture.
		tempFile = new File(Constants.TEMP_PATH+"/tempImage.jpg");
		//指定调用相机拍照后照片的存储路径
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
		startActivityForResult(cameraIntent, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	/**
	 * 获取来自相册的图片
	 */
	@Override
	public void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the avatar unchanged.
		if (resultCode==Activity.RESULT_OK) {
			switch(requestCode){
			case REQUEST_CODE_PICK_IMAGE:
				Uri uri = data.getData();
				startCropImage(uri);
				break;
			case REQUEST_CODE_CAPTURE_CAMEIA:
				// With EXTRA_OUTPUT set the photo sits in tempFile, so the crop reads it from
				// there.
				startCropImage(Uri.fromFile(tempFile));
				break;
			case PHOTO_REQUEST_CUT:
				//图片路径、名称
				Bundle bundle2 = data.getExtras();
				if (bundle2 != null) {
					// The crop activity returns the cropped bitmap under the "data" extra.
					Bitmap bitmap = (Bitmap) bundle2.getParcelable("data");
					if(bitmap != null) {  
						// A fresh UUID name keeps each saved crop in its own file.
						newImage = Constants.ICON_PATH+"/"+UUID.randomUUID().toString()+".png";
						try {
							try (FileOutputStream out = new FileOutputStream(newImage)) {
								// Bitmaps over 204800 bytes become 130×130 thumbnails; e.g.
								// 300×300 ARGB_8888 (360000 bytes) is shrunk, while 200×200
								// (160000 bytes) is kept.
								if (bitmap.getByteCount() > 200 * 1024) {
									bitmap = ThumbnailUtils.extractThumbnail(bitmap, 130, 130);
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								} else {
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								}
							}
						// A written file over 65536 bytes is refused: newImage is cleared and
						// isEdited stays as it was.
						if(new File(newImage).length() > 64*1024){
							PromptUtil.toast(getApplicationContext(),R.string.picture_too_big);
							newImage=null;
						}else {
							isEdited = true;
							Uri fileUri = ImageUriFactory.getFileUri(newImage);
							user_header_iv.setImageURI(fileUri);
						}
						} catch (Exception e) {
							e.printStackTrace();
							// Any write failure also clears newImage, so no path is submitted.
							newImage = null;
						}
					}  
				}
				break;
			}
		}
	}
	/**
	 * 剪切图片
	 * @param uri
	 */
	private void startCropImage(Uri uri) {
        // Cropping runs in the app's own activity, and its result comes back as PHOTO_REQUEST_CUT.
        Intent intent = new Intent(this,CropImageActivity_.class);
        intent.setData(uri);
        startActivityForResult(intent,PHOTO_REQUEST_CUT);
	}
	/**
	 * 剪切图片
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri){
		// Asks the system crop action for a 1:1, 160×160 JPEG written to tempFileSmall, with the
		// same request code as the in-app crop.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX",160);
		intent.putExtra("outputY",160);
		tempFileSmall = new File(Constants.TEMP_PATH+"/tempImageSmall.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFileSmall));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

}
