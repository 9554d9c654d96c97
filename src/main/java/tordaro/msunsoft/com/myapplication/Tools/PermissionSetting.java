/*
 * Wraps the permission library's settings service in a dialog that names the permissions still
 * missing. The Context given to the constructor is used for the names, the service and the dialog.
 * The positive button opens the system settings page through the service, and the negative one
 * cancels it.
 */
package tordaro.msunsoft.com.myapplication.Tools;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

/**
 * For permissions the user refused for good: offers the app's settings page, where they can be
 * granted by hand.
 */
public class PermissionSetting {

    private final Context mContext;

    public PermissionSetting(Context context) {
        this.mContext = context;
    }

    public void showSetting(final List<String> permissions) {
        List<String> names = Permission.transformText(mContext, permissions);
        // Created once, before the dialog, so both buttons act on the same service.
        final SettingService settingService = AndPermission.permissionSetting(mContext);
        // Not cancelable, so the service always gets either execute or cancel.
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("请在设置中开启以下权限：\n" + TextUtils.join("\n", names))
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingService.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        settingService.cancel();
                    }
                })
                .show();
    }
}
