/*
 * Shows a three-image introduction pager with a matching row of indicator dots, and on the last
 * page reveals the finish button and, when showProtocol is set, the agreement row.
 * AndroidAnnotations injects the views and calls setupViews once layout is ready; setupViews
 * requests storage permissions, builds the images and dots by shared index, wires the adapter and
 * page listener, and then starts an update check. Finishing requires the agreement checkbox to be
 * ticked and opens LoginActivity. The update check runs only when external storage is mounted and
 * may offer a dialog that starts a download service.
 */
package com.selravan.kids.activities;

import android.Manifest.permission;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selravan.kids.view.LazyViewPager;
import com.selravan.kids.view.MyViewPager;
import com.selravan.kids.view.dialog.MyUpdateCommitDialog;

import common.utils.DensityUtil;
import common.utils.PermissionUtils;
import common.utils.PromptUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {
    @ViewById(R.id.root)
    FrameLayout root;
    @ViewById(R.id.guide_over_btn)
    View guide_over_btn;
    @ViewById(R.id.guide_point_group)
    LinearLayout guide_point_group;
    @ViewById(R.id.viewpager)
    MyViewPager pager;
    @ViewById(R.id.agreement_tv)
    TextView agreement_tv;
    @ViewById(R.id.agreement_ll)
    View agreement_ll;
    @ViewById(R.id.agreement_cb)
    CheckBox agreement_cb;

    /**
     * Gates whether the agreement row is shown with the finish button on the last page.
     */
    private boolean showProtocol;

    @Click({R.id.guide_over_btn, R.id.agreement_tv})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_over_btn:
                // The finish button is refused with a toast until the checkbox is ticked.
                if (!agreement_cb.isChecked()) {
                    PromptUtil.toast(getApplicationContext(), R.string.choose_agreement);
                    return;
                }
                startActivity(LoginActivity.class);
                finish();
                break;
            case R.id.agreement_tv:
                showAgreement();
                break;
        }
    }

    /**
     * The order of this array sets the page order, and each image shares its index with one
     * indicator dot.
     */
    private int[] resIds = new int[]{R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};
    private List<ImageView> images = new ArrayList<>();
    /**
     * Starts at 0, matching the first dot enabled at the end of setupViews.
     */
    private int previousPointPosition;

    @AfterViews
    void setupViews() {
        String[] permissionManifest = new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE};
        // Asks for both storage permissions with request code 3.
        PermissionUtils.CheckPermission(this, permissionManifest, 3);
        if (!"BrandA-AppA".equals("") && !"BrandB_KidsGuard".equals("") && !"BrandC_Bird".equals("") && !"\u4e2d\u6027-\u624b\u8868".equals("")
                && !"BrandD-ModelA".equals("") && !"BrandE-ModelB".equals("") && !"BrandE-ModelC".equals("")) {
            showProtocol = true;
            agreement_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        }
        // dip2px converts the dp sizes to pixels for the device density.
        int iconSpaceWidth = DensityUtil.dip2px(this, 12); // 每个点宽度是12dp
        int iconSpaceHeight = DensityUtil.dip2px(this, 16); // 每个点高度是16dp
        int iconSpaceMargin = DensityUtil.dip2px(this, 8); // 每个点间距是8dp
        for (int i = 0; i < resIds.length; i++) {
            // ImageView
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(resIds[i]);
            images.add(iv);

            // View
            View v = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSpaceWidth, iconSpaceHeight);
            // Every dot, the first included, gets the left margin, so the row starts with a gap.
            params.leftMargin = iconSpaceMargin;
            v.setLayoutParams(params);
            v.setBackgroundResource(R.drawable.selector_guide_point_bg);
            // Dots start disabled, and the selector background shows the current page as enabled.
            v.setEnabled(false);
            guide_point_group.addView(v);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same ImageView instances are re-added each time rather than recreated, and
                // each is returned as its own key, which is why isViewFromObject compares by
                // identity.
                container.addView(images.get(position));
                return images.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(images.get(position));
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three images the last index is 2; leaving it hides the button and the
                // agreement row again.
                if (position == images.size() - 1) { // 最后一页
                    guide_over_btn.setVisibility(View.VISIBLE);
                    if (showProtocol) {
                        agreement_ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (guide_over_btn.getVisibility() == View.VISIBLE) {
                        guide_over_btn.setVisibility(View.GONE);
                    }
                    if (agreement_ll.getVisibility() == View.VISIBLE) {
                        agreement_ll.setVisibility(View.GONE);
                    }
                }
                // Disabling the previous dot before enabling the new one leaves exactly one dot
                // enabled.
                guide_point_group.getChildAt(previousPointPosition).setEnabled(false);
                guide_point_group.getChildAt(position).setEnabled(true);
                previousPointPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        guide_point_group.getChildAt(0).setEnabled(true);
        // networkModel is created here, so onStop depends on setupViews having run first.
        networkModel = new NetworkModel();
        checkForUpdate();
    }

    NetworkModel networkModel;

    private void checkForUpdate() {
        // Without mounted external storage no update request is sent.
        boolean canWriteExternal = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!canWriteExternal) {
            return;
        }
        networkModel.loadDataFromServer(
                new SocketRequest<GetNewAppResult>(new GetNewAppParams(1, String.valueOf(BuildConfig.VERSION_CODE), ""), new NetworkListener<GetNewAppResult>() {
                    @Override
                    public void onError(VolleyError error) {
                    }

                    @Override
                    public void onSuccess(GetNewAppResult response) {
                        if (response.code == 0) {
                            if (response.result.url != null) {
                                showCommitDialog(response);
                            }
                        }
                    }
                }));
    }

    private void showCommitDialog(final GetNewAppResult appInfo) {
        MyUpdateCommitDialog dialog = new MyUpdateCommitDialog(GuideActivity.this, appInfo, new MyUpdateCommitDialog.UpdateCommitDialogCallBack() {
            @Override
            public void onCommit() {
                // Passes the server's url to the download service under the "url" extra;
                // cancelling does nothing.
                Intent in = new Intent(getApplicationContext(), DownloadAppIntentService.class);
                in.putExtra("url", appInfo.result.url);
                startService(in);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void showAgreement() {
        View contentView = getLayoutInflater().inflate(R.layout.popwindow_agreement, null);
        WebView web = (WebView) contentView.findViewById(R.id.agreement_webview);
        // Loads the agreement from the bundled assets, so it needs no network.
        web.loadUrl("file:///android_asset/agreement.html");
        // The final true makes the popup focusable, and it is centred over the root layout.
        PopupWindow mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        networkModel.onStop();
    }
}
