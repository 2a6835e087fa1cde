// Stand-in for the pay SDK's WeChat check: asks the PackageManager whether WeChat's package is installed.
package com.base.bj.trpayjar.pay;

import android.content.Context;
import android.content.pm.PackageManager;

class WeixinUtil {

    static boolean isInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
