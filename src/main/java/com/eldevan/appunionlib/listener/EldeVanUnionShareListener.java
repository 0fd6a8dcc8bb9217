/*
 * Share callback receiving a Context plus url, title, description and logo strings.
 */
package com.eldevan.appunionlib.listener;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * 分享回调
 */

@Keep
public interface EldeVanUnionShareListener {

    void share(Context context, String url, String title, String description, String logo);

}
