/*
 * Shows a locally cached promotional web page and lets the user leave it to continue. onCreate
 * normalises the "URL" extra with getFinalLink, then checks the "IsMoreGamesCacheReady" preference
 * and asks WebsiteDownloader for a local copy under the cache directory. With a cached copy,
 * initContent loads it in a WebView, and the button calls cacheAllAndProceedToGame. Without one,
 * onCreate calls cacheAllAndProceedToGame at once, so the page is downloaded for a later visit and
 * the activity closes. Links clicked in the page go through shouldOverrideUrlLoading.
 */
package com.quanevo.bfg.placeholder.UI;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.bfg.placeholder.utils.WebDownloadTask;
import com.quanevo.bfg.placeholder.utils.WebsiteDownloader;
import com.martian.sdk.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class MoreGames extends AppCompatActivity
{
    String _localWwwDir;

    /**
     * Each call creates a new WebDownloadTask, because an AsyncTask-style task can be executed
     * only once.
     */
    private static void performCachingLoad(String sourceUrl, String destDir)
    {
        new WebDownloadTask(destDir).execute(sourceUrl);
    }

    /**
     * The download is only started here and runs in the background, so finish() does not wait for
     * it; the next visit finds the cache only after the task has finished.
     */
    private void cacheAllAndProceedToGame(String remoteUrl, String localDir)
    {
        performCachingLoad(remoteUrl, localDir);

        JProxy.FetchFirebaseConfig();

        finish();
    }

    private static String getFinalLink(String url)
    {
        if (url==null || url.isEmpty())
            return "https://quanevo.com/promo-amazon-free/index.html";

        if (!url.endsWith("index.html"))
        {
            try{
                // trim_back(/)+add_up(index.html)
                URI uri = new URI(url+"/index.html");
                // getting rid of ".", "..", and "//", etc.
                uri = uri.normalize();
                url = uri.toString();
            }catch(URISyntaxException syntax)
            {
                // practically this should never execute, here just to prevent the crash.
                return "https://quanevo.com/promo-android-free/index.html";
            }
        }
        // protocol conversion (http->https) and removing "www" (www.domain-> domain)
        final String HTTPS = "https:";
        url = url.replaceFirst("^http:",HTTPS).replaceFirst("//www\\.","//");
        return url;
    }

    /**
     * Returning true stops the WebView from loading the URL itself, and returning false lets it
     * load. Store links, dial, message and mail schemes, and intent: URIs are handed to other
     * apps. Other web links stay in the page. Any scheme not listed also returns false and is left
     * to the WebView.
     */
    private boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        //Note: shouldOverrideUrlLoading invoked when window.location.url = ... is set.
        if(url.startsWith("http")) {
            if (url.startsWith("https://play.google.com")) {
                view.stopLoading();
                startBrowser(url);

                return true;
            }

            return false;
        }

        // processing special links (with phone, sms, mailto, etc. schemas)
        if ( url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:")
                || url.startsWith("mailto:") || url.startsWith("mms:") || url.startsWith("mmsto:") ) {
            Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) { /* no app takes this scheme */ }
            return true;
        }

        // processing intents
        // example: intent://device_codes/#Intent;scheme=glstore;package=com.google.android.gsf.gtalkservice;end
        if (url.startsWith("intent:")) {
            view.stopLoading();
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if ((getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) != null)
                    this.startActivity(intent);
                else
                {
                    // the corresponding app is not installed, open the fallback url if there is one
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null)
                        startBrowser(fallbackUrl);
                }
            } catch (URISyntaxException e) {  /* ignore the bad url */ }
            return true;
        }
        return false;
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it. The component and selector are
     * cleared in the same way as for intent: links.
     */
    private void startBrowser(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        startActivity(intent);
    }

    /**
     * Uses _localWwwDir when it is set, otherwise the "www" folder inside the app cache directory.
     */
    String getLocalWwwDir()
    {
        return _localWwwDir==null?new File(getBaseContext().getCacheDir(), "www").toString():_localWwwDir;
    }

    /**
     * localUri is the cached page to display. remoteUrl and destDir are kept only for the button,
     * which downloads the site again and then closes the activity.
     */
    protected void initContent(String localUri, String remoteUrl, String destDir)
    {
        setContentView(R.layout.activity_more_games);

        WebView web=findViewById(R.id.web_more);
        if (web!=null)
        {
            // Delegates to the activity method so that link handling has a single implementation.
            web.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,String url)
                {
                    return MoreGames.this.shouldOverrideUrlLoading(view, url);
                }
            });

            WebSettings webSettings = web.getSettings();

            webSettings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            // LOAD_CACHE_ELSE_NETWORK makes the WebView prefer cached resources, so the page can
            // still render while offline.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            web.loadUrl(localUri);
        }

        TextView title=findViewById(R.id.Title);
        if (title!=null)
            title.setText("Hidden - PLACEHOLDER");

        Button switchButton=findViewById(R.id.to_game);
        if (switchButton!= null)
            switchButton.setOnClickListener((l)->cacheAllAndProceedToGame(remoteUrl, destDir));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // A missing "URL" extra yields null, which getFinalLink replaces with its default
            // page.
            final String remoteUrl = getFinalLink(getIntent().getStringExtra("URL"));

            final boolean isBackgroundWebCachingCompleted=GameActivity.m_SharedPreferences.getBoolean("IsMoreGamesCacheReady", false);
            final String destDir=getLocalWwwDir();
            if (isBackgroundWebCachingCompleted)
            {
                // A null result means no local copy exists for this URL, so control falls through
                // to re-caching.
                String localUrl = WebsiteDownloader.remoteUrlToLocalUri(remoteUrl, destDir);
                if (localUrl != null) // ToDo: empty index.html is also a sign of incorrect cache, consider to check the size of the file
                {
                    initContent(localUrl, remoteUrl, destDir);
                    return;
                }
            }

            cacheAllAndProceedToGame(remoteUrl, destDir);
        }
        catch ( Exception e)
        {
            Log.e("App", "Exception: "+Log.getStackTraceString(e));
            finish();
        }
    }

}
