/*
 * Passes the application context to Utils.init when the provider is created, then reports success.
 */
package com.blankj.utilcode.util;

import android.app.Application;

import androidx.core.content.FileProvider;

public class UtilsFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        Utils.init((Application) getContext().getApplicationContext());
        return true;
    }

}
