/*
 * Adds no methods to EldeVanUnionListener; @Keep protects it from shrinking.
 */
package com.eldevan.appunionlib.listener;

import android.support.annotation.Keep;

@Keep
public interface ChineLifeUnionListener extends EldeVanUnionListener{
}
