/*
 * Checks runtime permissions and asks the system for any that are missing, then acts on the
 * answer. The check methods return true when every listed permission is already held. Otherwise
 * they call requestPermissions with a request code and return false at once, so the caller must
 * not run the guarded action. onRequestPermissionsResult takes that code and the grant results.
 * For some codes it continues the action on RMainActivity or SBMainActivity. For others, or when
 * access is denied, it shows a dialog that can open the system settings. A caller's code must
 * match one of the private constants for any follow-up to run.
 */
package common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.selravan.kids.R;
import com.selravan.kids.activities.RMainActivity;
import com.selravan.kids.activities.SBMainActivity;
import com.selravan.kids.view.dialog.CommitDialogCallBack;
import com.selravan.kids.view.dialog.MyPromptDialog;

public class PermissionUtils {
    /**
     * Request codes read by the switch in onRequestPermissionsResult; the values 0 to 7 are
     * distinct, so a code selects at most one case.
     */
    private static final int LOCATION = 7;
    private static final int CHAT = 2; //聊天
    private static final int TERMINAL_INFO = 5; //终端信息
    private static final int ADD_TERMINAL = 0; //添加终端
    private static final int TERMINAL_MANAGE = 6; //终端管理
    private static final int DELETE_TERMINAL = 1;
    private static final int READ_CONTACTS = 4;  //读取通讯录

    private static final int STORAGE =3; //存储

    /**
     * api 23以后单个需要权限请求的操作（请求一次权限）
     */
    public static boolean CheckPermission(@NonNull Activity activity, String permission, int code) {
        // Only this one permission is requested. The user's answer arrives later under the same
        // code, not through this return value.
        boolean granted = true;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(
                    activity,new String[]{permission},code);
            granted = false;
        }
        return granted;
    }
    /**
     * api 23以后多个需要权限请求的操作(请求一次权限)
     */
    public static boolean CheckPermission(Activity activity, String[] permission, int code) {
        boolean granted = true;
        // Stops at the first missing permission and then requests the whole array, including any
        // already granted. An empty array returns true and requests nothing.
        for(String permis : permission)
        {
            if (ContextCompat.checkSelfPermission(activity, permis) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,permission,code);
                granted = false;
                break;
            }
        }
        return granted;
    }
    /*
    永远都需要去申请相关权限和6.0以前申请机制不同而已
     */
    public  static boolean checkPermissionAlwaysRequest(Activity activity, String[] permission, int requestCode) {
        boolean granted = true;
        // Below API 23 (M), permissions are granted at install time, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return granted;
        } else {
         boolean needRequest = false;
         for(int i = 0;i < permission.length;i++)
         {
             if(ContextCompat.checkSelfPermission(activity, permission[i]) != PackageManager.PERMISSION_GRANTED){
                 needRequest = true;
                 break;
             }
         }
            if(needRequest)//有权限没有通过，需要申请
            {
                ActivityCompat.requestPermissions(activity, permission, requestCode);
                return false;
            }else {
                return true;
            }
        }
    }
    public static void onRequestPermissionsResult(Context target,int requestCode, int[] grantResults) {
        // Codes that match no case are ignored.
        switch (requestCode) {
            case STORAGE:{
                // Storage and location only react to denial; a grant continues nothing here.
                if(!verifyPermissions(grantResults)) {
                    showRelationDialog(target, R.string.right_storage, R.string.right_function_app);
                }
                break;
            }

            // Branches that continue an action go back to the home screen that asked (SBMainActivity
            // or RMainActivity).
            case TERMINAL_INFO: {
                // Any target that is not an RMainActivity is cast to SBMainActivity, so the target
                // must be one of these two activities or the cast throws ClassCastException.
                if (verifyPermissions(grantResults)) {
                    if (target instanceof RMainActivity) ((RMainActivity) target).startTerminalInfoActivity(); else ((SBMainActivity) target).startTerminalInfoActivity();
                } else {
                    showRelationDialog(target, R.string.right_camera, R.string.right_function_terminal_in);
                }
                break;
            }
            case TERMINAL_MANAGE: {
                if (verifyPermissions(grantResults)) {
                    if (target instanceof RMainActivity) ((RMainActivity) target).startTerminalSettingActivity(); else ((SBMainActivity) target).startTerminalSettingActivity();
                } else {
                    showRelationDialog(target, R.string.right_contact, R.string.right_function_app);
                }
                break;
            }
            case LOCATION: {
                if (!verifyPermissions(grantResults)) {
                    showRelationDialog(target, R.string.right_function_location, R.string.right_function_app);
                }
                break;
            }
            case CHAT: {
                if (verifyPermissions(grantResults)) {
                    if (target instanceof RMainActivity) ((RMainActivity) target).startChatActivity(); else ((SBMainActivity) target).startChatActivity();
                } else {
                    showRelationDialog(target, R.string.right_record, R.string.right_function_chat);
                }
                break;
            }

            case ADD_TERMINAL: {
                if (verifyPermissions(grantResults)) {
                    if (target instanceof RMainActivity) ((RMainActivity) target).addTerminal(); else ((SBMainActivity) target).addTerminal();
                } else {
                    showRelationDialog(target, R.string.right_camera, R.string.right_function_add_watch);
                }
                break;
            }

            case DELETE_TERMINAL: {
                if (verifyPermissions(grantResults)) {
                    if (target instanceof RMainActivity) ((RMainActivity) target).deleteTerminal(); else ((SBMainActivity) target).deleteTerminal();
                } else {
                    showRelationDialog(target, R.string.right_contact, R.string.right_function_contact);
                }
                break;
            }
        }

    }
    /**
     * 所有权限都已授予时返回 true，结果为空时返回 false
     */
    static boolean verifyPermissions(int... grantResults) {
        // Android can deliver an empty result array when the request is interrupted, and that
        // counts as not granted. For example, [GRANTED, DENIED] gives false.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    /**
     *  提示对话框、跳转到部分的任务
     */
    static void showRelationDialog(final Context context,final int permissionName,final int feature) {
        // Builds the message in the order content_1, app name, content_2, permission name,
        // content_3, feature. permissionName and feature must be string resource ids.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.permission_content_1));
        sb.append(context.getString(R.string.app_name));
        sb.append(context.getString(R.string.permission_content_2));
        sb.append(context.getString(permissionName));
        sb.append(context.getString(R.string.permission_content_3));
        sb.append(context.getString(feature));

        MyPromptDialog dialog = new MyPromptDialog(context, context.getString(R.string.permission_title),
                sb.toString(), new CommitDialogCallBack() {


            @Override
            public void onCommit() {
                // Confirming on API 23 or later opens the system's application settings list and
                // finishes the calling screen, so the context must be an Activity. Below API 23,
                // confirming does nothing.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }
}
