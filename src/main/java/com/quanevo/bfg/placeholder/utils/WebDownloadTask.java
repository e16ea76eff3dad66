/*
 * Runs on a background thread: it fetches one page, scans its HTML for src and href values, and
 * fetches each link that resolves to the same host. Each file is written by WebsiteDownloader's
 * layout, destDir/host/path. A failed link is logged and skipped, while a failed page ends the
 * task with false. The result goes back on the main thread, which sets the shared preference flag
 * only on success.
 */
package com.quanevo.bfg.placeholder.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.quanevo.bfg.placeholder.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads a page and the files of the same site that it links to by src or href (one level)
 * into destDir, in the background. Sets "IsMoreGamesCacheReady" when the page is saved.
 */
public class WebDownloadTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "WebDownloadTask";
    /**
     * Captures the text after src= or href= up to a quote, # or ?, so "img/logo.png?v=2" yields
     * "img/logo.png"; empty values do not match.
     */
    private static final Pattern LINK = Pattern.compile("(?:src|href)\\s*=\\s*[\"']([^\"'#?]+)", Pattern.CASE_INSENSITIVE);

    private final String m_destDir;

    public WebDownloadTask(String destDir) {
        m_destDir = destDir;
    }

    private static byte[] download(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            // getInputStream already throws for error codes of 400 and up; this catches any other
            // code that is not 200.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException(url + ": " + connection.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops at end of stream, which read reports as -1; with a non-empty buffer it never
            // returns 0.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            // Runs after the stream is closed and also when the status check throws.
            connection.disconnect();
        }
    }

    private void save(URL url, byte[] data) throws IOException {
        // An empty URL path maps to index.html under the host directory.
        File file = WebsiteDownloader.remoteUrlToLocalFile(url.toString(), m_destDir);
        // The mkdirs result is ignored; if the directory cannot be made, the FileOutputStream
        // below throws and the caller handles it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            // Only the first URL passed to execute is used.
            URL page = new URL(urls[0]);
            byte[] html = download(page);
            Matcher links = LINK.matcher(new String(html, StandardCharsets.UTF_8));
            while (links.find()) {
                try {
                    // A relative link is resolved against the page URL. A scheme Java does not
                    // know, such as tel:, throws MalformedURLException, which is an IOException
                    // and so is logged below as skipped.
                    URL link = new URL(page, links.group(1));
                    // getHost leaves out the port, so a link to the same host on another port is
                    // still fetched. A link back to the page itself is skipped because the page is
                    // saved separately.
                    if (!link.getHost().equals(page.getHost()) || link.toString().equals(page.toString()))
                        continue;
                    save(link, download(link));
                } catch (IOException e) {
                    Log.w(TAG, "Skipped " + links.group(1) + ": " + e);
                }
            }
            // The page is saved last, so a page on disk means its files were tried first.
            save(page, html);
            return true;
        } catch (IOException e) {
            // Any failure with the page itself ends here, so the cache-ready flag stays unset.
            Log.e(TAG, "Download failed: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // Runs on the main thread; the null check covers a task that finishes when GameActivity
        // has never been created.
        if (saved && GameActivity.m_SharedPreferences != null)
            GameActivity.m_SharedPreferences.edit().putBoolean("IsMoreGamesCacheReady", true).apply();
    }
}
