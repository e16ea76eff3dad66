package com.quanevo.bfg.placeholder.utils;

import android.net.Uri;

import java.io.File;

/**
 * Where the copy of a web site lives: under destDir, by host, then by the site's own paths.
 */
public class WebsiteDownloader {

    static File remoteUrlToLocalFile(String remoteUrl, String destDir) {
        Uri uri = Uri.parse(remoteUrl);
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/index.html" : uri.getPath();
        return new File(new File(destDir, uri.getHost()), path);
    }

    /**
     * The file:// URI of the local copy, or null when that file is not there.
     */
    public static String remoteUrlToLocalUri(String remoteUrl, String destDir) {
        File file = remoteUrlToLocalFile(remoteUrl, destDir);
        return file.isFile() ? Uri.fromFile(file).toString() : null;
    }
}
