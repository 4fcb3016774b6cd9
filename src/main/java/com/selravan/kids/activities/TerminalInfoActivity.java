/*
 * Shows one watch's profile and lets the user edit it: phone number, relation, gender or pet type,
 * birthday, height, weight, name and head picture. A Presenter built from the terminal's
 * userterminalid delivers the profile through showTerminalInfo, which stores it in the shared info
 * field and fills the text views. Each edit dialog changes that same info object in place, sends
 * the whole object back through presenter.updateTerminalInfo and shows a progress indicator. The
 * head picture goes from camera or gallery, through CropImageActivity_, into a local PNG, and is
 * then uploaded off the main thread; handleMessage reports the result.
 */
package com.selravan.kids.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.socket.SocketAddressSwitcher;
import com.selravan.kids.R;
import com.selravan.kids.base.BaseActivity;
import com.selravan.kids.base.MyHandler;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.mvp.terminalinfo.ITerminalInfoView;
import com.selravan.kids.mvp.terminalinfo.MyEditDialog;
import com.selravan.kids.mvp.terminalinfo.Presenter;
import com.selravan.kids.mvp.terminalinfo.SetWatchNumberDialog;
import com.selravan.kids.mvp.terminalinfo.TerminalInfoCallBack;
import com.selravan.kids.network.RoundImageRunnable;
import com.selravan.kids.network.socket.response.QueryUserTerminalInfoResult;
import com.selravan.kids.network.socket.response.TerminallistResult;
import com.selravan.kids.view.ImageUtils;
import com.selravan.kids.view.dialog.ChooseHeadImageDialog;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyDateTimePickerDialog;
import com.selravan.kids.view.dialog.SelectPetTypeCallBack;
import com.selravan.kids.view.dialog.SelectPetTypeDialog;
import com.selravan.kids.view.dialog.SetGenderDialog;
import com.selravan.kids.view.dialog.SetHeightDialog;
import com.selravan.kids.view.dialog.SetWeightDialog;

import common.utils.NetUtil;
import common.utils.PromptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.UUID;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_terminal_info)
public class TerminalInfoActivity extends BaseActivity implements ITerminalInfoView {
    /**
     * Request codes for the head-picture flow; onActivityResult tells the gallery, camera and crop
     * results apart by these values.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
    private static final int PHOTO_REQUEST_CUT = 3;

    /**
     * Message codes that handleMessage handles; any other code only hides the progress indicator.
     */
    public static final int ROUND_IMAGE_COMPLETE = 1000;
    public static final int UPLOAD_PIC_FAILED = 999;

    @ViewById(R.id.setting_center_head_iv)
    ImageView setting_center_head_iv;
    @ViewById(R.id.setting_center_name_tv)
    TextView setting_center_name_tv;
    @ViewById(R.id.phone_number_tv)
    TextView phone_number_tv;
    @ViewById(R.id.relation_tv)
    TextView relation_tv;
    @ViewById(R.id.gender_tv)
    TextView gender_tv;
    @ViewById(R.id.birthday_tv)
    TextView birthday_tv;
    @ViewById(R.id.height_tv)
    TextView height_tv;
    @ViewById(R.id.weight_tv)
    TextView weight_tv;
    @ViewById(R.id.terminal_relation_tv)
    TextView terminal_relation_tv;
    @ViewById(R.id.number_describe_tv)
    TextView number_describe_tv;
    @ViewById(R.id.gender_iamge)
    ImageView gender_iamge;
    @ViewById(R.id.gender_desc_tv)
    TextView gender_desc_tv;
    @ViewById(R.id.title_bar_title_tv)
    TextView title_bar_title_tv;
    private AppDefault appDefault;
    /**
     * Filled in setupViews in an order that matches pet type indexes 0 to 7, because
     * showTerminalInfo reads petNameString[info.pettype].
     */
    private String[] petNameString = null;

    /**
     * Latest profile from showTerminalInfo; the click handlers read and change it, so they depend
     * on that callback having run at least once.
     */
    private QueryUserTerminalInfoResult.Data info;
    private Presenter presenter;
    TerminallistResult.Terminal mTerminal;

    /**
     * URI string for the camera's output file, set just before the camera starts and read again
     * when the camera result arrives.
     */
    String tempFile = null;
    File tempFileSmall;

    private MyHandler mHandler = new MyHandler(this);
    /**
     * Kept as a field so that onActivityResult can pass the chosen country code into the dialog
     * that is still open.
     */
    private SetWatchNumberDialog setWatchNumberDialog;


    /**
     * Every message, known or not, ends by hiding the progress indicator that was shown before the
     * upload started.
     */
    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case UPLOAD_PIC_FAILED:
                PromptUtil.toast(getApplicationContext(),R.string.upload_pic_failure);
                break;
            case ROUND_IMAGE_COMPLETE:
                displayImage();
                PromptUtil.toast(getApplicationContext(),R.string.upload_pic_success);
                break;
        }
        hideProgress();
    }

    @AfterViews
    void setupViews() {
        // The presenter is keyed by the terminal's userterminalid, so mTerminal must be set first.
        mTerminal = getTerminal();
        appDefault = new AppDefault();
        petNameString = new String[]{getString(R.string.pet_name_dog), getString(R.string.pet_name_cat), getString(R.string.pet_name_pig), getString(R.string.pet_name_alpaca), getString(R.string.pet_name_rabbit), getString(R.string.pet_name_bird), getString(R.string.pet_name_article), getString(R.string.pet_name_normal)};
        presenter = new Presenter(mTerminal.userterminalid, this);
        // The indicator shown here is hidden by showTerminalInfo or showToast, the view callbacks
        // that call hideProgress.
        showProgress();
        presenter.attachView(this);
        initTitleBar();
        // In pet mode the gender row is reused to choose a pet type, so its icon and label change
        // with it.
        if (appDefault.isPetMode()) {
            number_describe_tv.setText(getString(R.string.terminal_info_phone_number_title));
            gender_iamge.setImageResource(R.drawable.choosepet_icon);
            gender_desc_tv.setText(R.string.info_pet);
        } else {
            number_describe_tv.setText(getString(R.string.watch_phone_number));
            gender_iamge.setImageResource(R.drawable.reai_user_info_gender_icon);
            gender_desc_tv.setText(R.string.gender);
        }

    }

    /**
     * The title depends only on pet mode, which is read from AppDefault each time.
     */
    private void initTitleBar() {
        if (appDefault.isPetMode()) {
            title_bar_title_tv.setText(getString(R.string.pet_user_info_title));
        } else {
            title_bar_title_tv.setText(getString(R.string.user_info_title));
        }
    }

    /**
     * The row and the image both open the same chooser; both choices finish in onActivityResult
     * and go on to cropping.
     */
    @Click({R.id.setting_center_head_rl, R.id.setting_center_head_iv})
    void setTerminalHead() {
        ChooseHeadImageDialog chooseHeadImageDialog = new ChooseHeadImageDialog(this, new ChooseHeadImageDialog.Listener() {

            @Override
            public void getImageFromCamera() {
                Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE", null);
                // The file path is stored in tempFile because the camera result may carry no data,
                // and the crop step takes the URI from this field.
                tempFile = "file:///" + Constants.TEMP_PATH + "/" + "tempImage.jpg";
                cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(tempFile));
                startActivityForResult(cameraintent, REQUEST_CODE_CAPTURE_CAMEIA);

            }

            @Override
            public void getImageFromAlbum() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // ACTION_PICK on the external images URI returns the chosen picture's content URI
                // in the result intent's data.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");//相片类型
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            }
        });
        chooseHeadImageDialog.show();
    }

    @Click(R.id.setting_change_name_rl)
    void setTerminalName() {
        // An empty entry is ignored, so the name cannot be cleared from here; only a non-empty
        // name is sent to the server.
        MyEditDialog dialog = new MyEditDialog(TerminalInfoActivity.this, 3, info.name, new TerminalInfoCallBack() {
            @Override
            public void inputOver(String content) {
                if (!content.isEmpty()) {
                    info.name = content;
                    presenter.updateTerminalInfo(info);
                    showProgress();
                }
            }
        });
        dialog.show();
    }

    @Click(R.id.title_bar_left_ib)
    void back() {
        finish();
    }

    @Click(R.id.setting_change_number_rl)
    void setPhoneNumber() {
        // The dialog receives the area code with a leading "+" and returns it in the same form.
        setWatchNumberDialog = new SetWatchNumberDialog(this, "+" + info.areacode, info.mobile, appDefault.isPetMode(), new SetWatchNumberDialog.CallBack() {
            @Override
            public void onClickCountry() {
                // The country chooser replies with result code 10001 and a "number" extra;
                // onActivityResult matches request code 10000.
                startActivityForResult(new Intent(getApplicationContext(), RChooseCountryActivity_.class), 10000);
            }

            @Override
            public void onClickSure(String areacode, String mobile) {
                // Drops the first character, taking out the "+": "+86" is stored as "86".
                info.areacode = areacode.substring(1, areacode.length());
                info.mobile = mobile;
                presenter.updateTerminalInfo(info);
                showProgress();
            }
        });
        setWatchNumberDialog.show();
    }

    @Click(R.id.qr_icon_iv)
    void showQRCode() {
        startActivityWithTerminal(QRCodeActivity_.class, mTerminal);
    }

    @Click(R.id.relation_rl)
    void setRelation() {
        // Same flow as the name dialog: an empty relation is ignored and a non-empty one is sent
        // at once with the rest of info.
        MyEditDialog dialog = new MyEditDialog(TerminalInfoActivity.this, 1, info.relation, new TerminalInfoCallBack() {
            @Override
            public void inputOver(String content) {
                if (!content.isEmpty()) {
                    info.relation = content;
                    presenter.updateTerminalInfo(info);
                    showProgress();
                }
            }
        });
        dialog.show();
    }

    @Click(R.id.birthday_rl)
    void setBirthday() {
        // Values are passed to the picker as year, month and day; when no birthday is stored,
        // today's date is used.
        int year, month, day;
        String dateStr = info.birthday;
        if (TextUtils.isEmpty(dateStr)) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // A stored birthday is read as year-month-day split on "-"; its month counts from 1
            // while Calendar's counts from 0, so one is subtracted.
            String[] strings = dateStr.split("-");
            year = Integer.parseInt(strings[0]);
            month = Integer.parseInt(strings[1]) - 1;
            day = Integer.parseInt(strings[2]);
        }
        // Builds the stored string from the picker's values, zero-padding month and day: month 7,
        // day 4 become "07" and "04".
        MyDateTimePickerDialog dialog = new MyDateTimePickerDialog(TerminalInfoActivity.this, new MyDateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int year, int month, int dayOfMonth, int hour, int minute) {
                String monthStr, dayStr;
                if (month < 10) {
                    monthStr = "0" + month;
                } else {
                    monthStr = String.valueOf(month);
                }
                if (dayOfMonth < 10) {
                    dayStr = "0" + dayOfMonth;
                } else {
                    dayStr = String.valueOf(dayOfMonth);
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(year);
                stringBuilder.append("-");
                stringBuilder.append(monthStr);
                stringBuilder.append("-");
                stringBuilder.append(dayStr);
                info.birthday = stringBuilder.toString();
                presenter.updateTerminalInfo(info);
                showProgress();
            }
        }, year, month, day);
        dialog.show();
    }

    @Click(R.id.gender_rl)
    void setGender() {
        //para : 1 -> 男
        //        2 -> 女
        if (appDefault.isPetMode()) {
            // In pet mode the head image is made again at once from the chosen pet type, and
            // gender is set to 0 before the update is sent.
            SelectPetTypeDialog selectPetTypeDialog = new SelectPetTypeDialog(this, info.pettype, new SelectPetTypeCallBack() {
                @Override
                public void selected(int petType) {
                    Bitmap bitmap = ImageUtils.getImageBitmap(getApplicationContext(), mTerminal.terminalid, mTerminal.userterminalid, 0, petType);
                    setting_center_head_iv.setImageBitmap(bitmap);

                    info.gender = 0;
                    info.pettype = petType;
                    presenter.updateTerminalInfo(info);
                    showProgress();
                }
            });
            selectPetTypeDialog.show();
        } else {
            // SetGenderDialog writes its choice into gender_tv; onCommit reads it back from that
            // view.
            SetGenderDialog setGenderDialog = new SetGenderDialog(this, info.gender, gender_tv, new CommitDialogCallBack() {
                @Override
                public void onCommit() {
                    int gender = 1;
                    // Only the exact male string gives 1; any other text in the view, including
                    // the not-set label, gives 2.
                    if (getString(R.string.male).equals(gender_tv.getText().toString())) {
                        gender = 1;
                    } else  {
                        gender = 2;
                    }
                    Bitmap bitmap = ImageUtils.getImageBitmap(getApplicationContext(), mTerminal.terminalid, mTerminal.userterminalid, gender, info.pettype);
                    setting_center_head_iv.setImageBitmap(bitmap);

                    info.gender = gender;
                    presenter.updateTerminalInfo(info);
                    showProgress();
                }

                @Override
                public void onCancel() {

                }
            });
            setGenderDialog.show();
        }


    }

    @Click(R.id.height_rl)
    void setHeight() {
        // The dialog's starting value is clamped to 30..200; an unset height of 0 opens at 30.
        int defValue = info.height;
        if (defValue < 30) {
            defValue = 30;
        } else if (defValue > 200) {
            defValue = 200;
        }
        SetHeightDialog setHeightDialog = new SetHeightDialog(this, defValue, height_tv, new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                // The dialog leaves text such as "175cm"; the last two characters are cut off and
                // 175 is parsed, then clamped again to 30..200.
                String s = height_tv.getText().toString().trim();
                // If the text does not end in "cm", such as the not-set label, nothing is changed
                // or sent.
                if (s.endsWith("cm")) {
                    String numberStr = s.substring(0, s.length() - 2);
                    int height = Integer.parseInt(numberStr);
                    if (height < 30) {
                        height = 30;
                    } else if (height > 200) {
                        height = 200;
                    }
                    info.height = height;
                    presenter.updateTerminalInfo(info);
                    showProgress();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        setHeightDialog.show();
    }

    @Click(R.id.weight_rl)
    void setWeight() {
        // Same pattern as height but clamped to 5..185 and the value's suffix is "kg": "42kg"
        // becomes 42.
        int defValue = info.weight;
        if (defValue < 5) {
            defValue = 5;
        } else if (defValue > 185) {
            defValue = 185;
        }
        SetWeightDialog setWeightDialog = new SetWeightDialog(this, defValue, weight_tv, new CommitDialogCallBack() {
            @Override
            public void onCommit() {
                String s = weight_tv.getText().toString().trim();
                if (s.endsWith("kg")) {
                    String numberStr = s.substring(0, s.length() - 2);
                    int weight = Integer.parseInt(numberStr);
                    if (weight < 5) {
                        weight = 5;
                    } else if (weight > 185) {
                        weight = 185;
                    }
                    info.weight = weight;
                    presenter.updateTerminalInfo(info);
                    showProgress();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        setWeightDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country chooser reply is checked before RESULT_OK because it uses its own result
        // code, 10001.
        if (requestCode == 10000 && resultCode == 10001) {
            if (setWatchNumberDialog == null) return;
            String number = data.getStringExtra("number");
            setWatchNumberDialog.setCountryCode(number);
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    startCropImage(data.getData());
                    break;
                case REQUEST_CODE_CAPTURE_CAMEIA:
                    // The camera result carries no URI here, so the path stored in tempFile before
                    // launch is cropped instead.
                    startCropImage(Uri.parse(tempFile));
                    break;
                case PHOTO_REQUEST_CUT:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The cropper returns the bitmap itself under the "data" extra; a missing
                        // bundle or bitmap ends the flow without a message.
                        Bitmap bitmap = bundle.getParcelable("data");
                        if (null != bitmap) {
                            // A random UUID name keeps each cropped picture in its own file under
                            // ICON_PATH.
                            String roundFilePath = Constants.ICON_PATH + "/" + UUID.randomUUID().toString() + ".png";
                            try {
                                File file;
                                try (FileOutputStream out = new FileOutputStream(roundFilePath)) {
                                    // getByteCount is the size of the pixels in memory, not in the
                                    // file: at four bytes a pixel, a 227x227 bitmap (206,116
                                    // bytes) is over the 204,800-byte limit.
                                    if (bitmap.getByteCount() > 200 * 1024) {
                                        // Large images are stored as a thumbnail; the original bitmap is still uploaded
                                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 130, 130);
                                        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    } else {
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    }
                                }
                                // The limit is checked on the written PNG, after the stream is
                                // closed; over 65,536 bytes a toast is shown and nothing is
                                // uploaded.
                                file = new File(roundFilePath);
                                if (file.length() > 64 * 1024) {
                                    PromptUtil.toast(getApplicationContext(), R.string.picture_too_big);
                                    return;
                                }
                                showProgress();
                                // The upload target IP comes from the server_config file in the
                                // app's files directory.
                                String indexIp = new SocketAddressSwitcher(getFilesDir() + "/server_config").getServerAddress().ip;
                                // Runs through NetUtil with mHandler, so the result comes back as
                                // a message; handleMessage reacts to ROUND_IMAGE_COMPLETE and
                                // UPLOAD_PIC_FAILED.
                                NetUtil.execute(new RoundImageRunnable(bitmap, roundFilePath, mTerminal.userterminalid, mHandler, indexIp));
                            } catch (Exception e) {
                                // A failure while writing the file or reading the server address
                                // is only printed; the progress indicator is not shown yet at that
                                // point.
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Every picture source goes through CropImageActivity_; its result arrives under
     * PHOTO_REQUEST_CUT.
     */
    private void startCropImage(Uri uri) {
        Intent intent = new Intent(this, CropImageActivity_.class);
        intent.setData(uri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Asks the system crop action for a square 160x160 JPEG written to tempImageSmall.jpg under
     * TEMP_PATH, with the result under PHOTO_REQUEST_CUT.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("scale", true);
        tempFileSmall = new File(Constants.TEMP_PATH + "/tempImageSmall.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFileSmall));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * The head image is built from the terminal's ids together with info's gender and pet type, so
     * info must be loaded first.
     */
    private void displayImage() {
        Bitmap bitmap = ImageUtils.getImageBitmap(this, mTerminal.terminalid, mTerminal.userterminalid, info.gender, info.pettype);
        setting_center_head_iv.setImageBitmap(bitmap);
    }

    @Override
    public void showTerminalInfo(final QueryUserTerminalInfoResult.Data info) {
        // A null result changes nothing, and the progress indicator stays visible.
        if (info == null) return;
        this.info = info;

        final int colorBlack = Color.rgb(117, 117, 117);
        final int colorGrey = Color.rgb(195, 195, 195);
        // Each row follows the same rule: a set value is drawn in the darker grey (117) and an
        // unset one shows the not-set text in the lighter grey (195).
        if (!info.mobile.isEmpty()) {
            // The area code is shown with a "+" only when there is one, for example "+86" followed
            // by the mobile number.
            if (!TextUtils.isEmpty(info.areacode)){
                phone_number_tv.setText("+" + info.areacode + info.mobile);
            }else {
                phone_number_tv.setText(info.mobile);
            }
            phone_number_tv.setTextColor(colorBlack);
        } else {
            phone_number_tv.setTextColor(colorGrey);
            phone_number_tv.setText(getString(R.string.terminal_info_not_set));
        }

        if (!info.relation.isEmpty()) {
            relation_tv.setTextColor(colorBlack);
            relation_tv.setText(info.relation);
        } else {
            relation_tv.setTextColor(colorGrey);
            relation_tv.setText(getString(R.string.terminal_info_not_set));
        }

        if (appDefault.isPetMode()) {
            gender_tv.setTextColor(colorBlack);
            // Pet type picks its label by index from petNameString, which has eight entries.
            gender_tv.setText(petNameString[info.pettype]);
        } else {
            if (info.gender == 0) {//未设置
                gender_tv.setTextColor(colorGrey);
                gender_tv.setText(getString(R.string.terminal_info_not_set));
            } else if (info.gender == 1) {
                gender_tv.setTextColor(colorBlack);
                gender_tv.setText(getString(R.string.male));//男
            } else if (info.gender == 2) {
                gender_tv.setTextColor(colorBlack);
                gender_tv.setText(getString(R.string.female));//女
            }
        }
        if (!info.birthday.isEmpty()) {
            birthday_tv.setTextColor(colorBlack);
            birthday_tv.setText(info.birthday);
        } else {
            birthday_tv.setTextColor(colorGrey);
            birthday_tv.setText(getString(R.string.terminal_info_not_set));
        }

        // 0 means not set for height and weight; other values are shown with their unit, such as
        // "175cm", which is the form the height and weight dialogs read back.
        if (info.height != 0) {
            height_tv.setTextColor(colorBlack);
            height_tv.setText(info.height + "cm");
        } else {
            height_tv.setTextColor(colorGrey);
            height_tv.setText(getString(R.string.terminal_info_not_set));
        }

        if (info.weight != 0) {
            weight_tv.setTextColor(colorBlack);
            weight_tv.setText(info.weight + "kg");
        } else {
            weight_tv.setTextColor(colorGrey);
            weight_tv.setText(getString(R.string.terminal_info_not_set));
        }

        // Chinese locales show the terminal's name in this row; all other languages show a fixed
        // caregiver label.
        if (appDefault.getLanguageLocale().getLanguage().equals("zh")){
            terminal_relation_tv.setText(info.name);
        }else {
            terminal_relation_tv.setText(R.string.caregiver);
        }

        setting_center_name_tv.setText(info.name);
        displayImage();
        hideProgress();
    }

    @Override
    public void showToast(String msg) {
        // Reports presenter messages and also ends any progress shown for a load or update.
        PromptUtil.toast(this, msg);
        hideProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passed on after the activity's own onStop; the presenter keeps the view until onDestroy
        // detaches it.
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
