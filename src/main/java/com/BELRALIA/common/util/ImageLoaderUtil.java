/*
 * Static shortcuts that hand a URL and an ImageView to the shared ImageLoader singleton,
 * optionally with display options that apply to that single call.
 */
package com.BELRALIA.common.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shortcuts to Universal Image Loader, which the Application initialises.
 */
public class ImageLoaderUtil {

    public static void display(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view);
    }

    public static void display(String url, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }
}
