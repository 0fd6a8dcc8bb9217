package com.eldevan.appunionlib.listener;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * 分享回调
 */

@Keep
public interface EldeVanUnionShareListener {

    void share(Context context, String logo, String url, String description, String title);

}
