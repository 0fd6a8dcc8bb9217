/*
 * Holds the external storage read and write permissions as one shared array.
 */
package com.eldevan.appunionlib;

import android.Manifest;

/**
 * 外部存储读写权限
 */

public interface StoragePermissions {

    String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

}
