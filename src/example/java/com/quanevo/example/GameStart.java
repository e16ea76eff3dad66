/*
 * Runs one Robolectric test that launches GameActivity and then calls the app's Java entry points
 * in turn: analytics, shared storage, billing, the HTTP bridge, the rate dialog, the cached promo
 * page and the club screens. A local club server and a static site built in a temp directory
 * answer the network calls. The helpers pump the main looper so that posted work and background
 * results land before each check, and printLog drains the log buffer between sections. Later steps
 * lean on earlier ones: the activity sets up the shared preferences, the second app's providers
 * must exist before the storage and club reads, and the login comes before the invite and resource
 * calls.
 */
package com.quanevo.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.UI.MoreGames;
import com.quanevo.bfg.placeholder.UI.RateAppDialog;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.quanevo.bfg.placeholder.server.AndroidServerHelper;
import com.quanevo.bfg.placeholder.sharedStorage.SharedStorage;
import com.quanevo.bfg.placeholder.sharedStorage.SharedStorageProvider;
import com.quanevo.dominiclub.DCActivity;
import com.quanevo.dominiclub.DCContentProvider;
import com.quanevo.dominiclub.Helper;
import com.quanevo.dominiclub.UserInfoHelper;
import com.quanevo.stubs.DominiClubServer;
import com.quanevo.stubs.SiteServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * The start: Robolectric starts the app as Android does (the manifest's App, then the launcher
 * GameActivity), and this example does the native game's part: it calls the game's entry points
 * and opens what the game opens, printing each screen's texts. The native stand-in prints its
 * callback lines ("native ...") itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * Package name of the second app that installOtherGame registers; its two provider authorities
     * are this name plus a suffix, and the test builds content URIs from them directly.
     */
    public static final String OTHER_GAME = "com.dominigames.othergame";

    public static void main(String[] args) {
        // Runs the test class without an IDE runner and prints each failure's trace; the exit
        // status is 0 only when every test passed, so a shell can check it.
        Result result = JUnitCore.runClasses(GameStart.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper until done or until maxMs have passed. */
    public static void waitFor(BooleanSupplier done, long maxMs) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true returns
        // at once; otherwise each round sleeps 20 ms and then idles the main looper, which runs
        // queued messages such as async task results. With maxMs 10000 that is about 500 rounds. A
        // timeout returns quietly, so callers must check the state themselves.
        for (long end = System.currentTimeMillis() + maxMs; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void settle() throws InterruptedException {
        // The condition is never true, so this always spends the full second (about 50 idle
        // rounds), giving background requests and their callbacks time to finish.
        waitFor(() -> false, 1000);
    }

    /** Prints what the analytics backend (the Adjust stand-in) and the downloader logged since the last call. */
    static void printLog() {
        // Only entries from the two tags are printed, but all tags are cleared below, so entries
        // with other tags from the same interval are dropped.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.equals("AdjustWrapper") || item.tag.equals("WebDownloadTask"))
                System.out.println("  log " + item.tag + ": " + item.msg);
        // Clearing after printing makes each call show only what was logged since the previous
        // call.
        ShadowLog.clear();
    }

    /**
     * Builds a row in the shared-storage provider's column names; updated is whole seconds, e.g.
     * 5250 ms becomes 5. A row with the same key replaces the old one in the provider.
     */
    public static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(SharedStorageProvider.dbFields._key, key);
        values.put(SharedStorageProvider.dbFields._value, value);
        values.put(SharedStorageProvider.dbFields._updated, System.currentTimeMillis() / 1000);
        return values;
    }

    /**
     * Depth-first walk. The "==" header is printed only when the group is the root view, so a
     * subtree such as the sign-in form prints its texts with no header. Leaves count only if they
     * are TextViews (which includes buttons and edit fields), are shown with all their ancestors,
     * and have text.
     */
    static void printTexts(String screen, View view) {
        if (view instanceof ViewGroup) {
            if (view == view.getRootView())
                System.out.println("== " + screen);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(screen, ((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }

    /** Another of the publisher's games on this device, with its own shared storage and DominiClub providers. */
    public static void installOtherGame(FragmentActivity activity) {
        // The ProviderInfo names are this app's own provider classes, so
        // DCContentProvider.getDCContentProviders finds the club provider by class name and a
        // different authority.
        ProviderInfo storage = new ProviderInfo();
        storage.authority = OTHER_GAME + ".SharedStorageProvider";
        storage.name = SharedStorageProvider.class.getName();
        ProviderInfo club = new ProviderInfo();
        club.authority = OTHER_GAME + ".DCContentProvider";
        club.name = DCContentProvider.class.getName();
        PackageInfo other = new PackageInfo();
        other.packageName = OTHER_GAME;
        other.providers = new ProviderInfo[]{storage, club};
        // Registering the package makes getInstalledPackages return it; the two create calls below
        // then bind real provider instances to those authorities. Each provider keeps its database
        // under its own authority, so the other app's rows stay in separate files.
        shadowOf(activity.getPackageManager()).installPackage(other);
        Robolectric.buildContentProvider(SharedStorageProvider.class).create(storage);
        Robolectric.buildContentProvider(DCContentProvider.class).create(club);
    }

    @Test
    public void start() throws Exception {
        // The page links a stylesheet and an image for the downloader to fetch, plus a tel: link
        // that WebDownloadTask cannot open as a URL and so logs as skipped.
        Path site = Files.createTempDirectory("promo-site");
        Files.createDirectories(site.resolve("promo/img"));
        Files.createDirectories(site.resolve("promo/css"));
        Files.writeString(site.resolve("promo/index.html"), "<html><head><link rel=\"stylesheet\" href=\"css/site.css\"></head><body>"
                + "<h1>More games</h1><img src=\"img/logo.png\"><a href=\"tel:+15551234567\">Call us</a></body></html>");
        Files.writeString(site.resolve("promo/img/logo.png"), "logo");
        Files.writeString(site.resolve("promo/css/site.css"), "h1 { color: navy; }");

        // Try-with-resources closes both servers when the test ends, even when it fails.
        try (DominiClubServer club = new DominiClubServer(DominiClubServer.DEFAULT_CONFIG);
             SiteServer promo = new SiteServer(site)) {
            // Set before the activity starts, so the value is already in place for any startup
            // code that reads it.
            System.setProperty("dominiclub.server.url", club.url());
            promo.trust();

            System.out.println("== App started, launcher GameActivity:");
            // setup runs create through resume; onCreate sets the static activity and
            // m_SharedPreferences that later steps (the cache-ready wait, SessionEvent) read, and
            // sends the first-start event only once per preferences file.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            GameActivity activity = game.get();
            // Needs the activity's package manager, so this comes after setup.
            installOtherGame(activity);

            // Flushes what was logged during startup so that the analytics section shows only its
            // own calls.
            printLog();
            System.out.println("== Analytics");
            HashMap<String, Object> level = new HashMap<>();
            level.put("level", 3);
            AnalyticsWrapper.sendEvent(activity, "Level_complete", level);
            AnalyticsWrapper.sendRevenue("coins_100", 0.99, "USD", "{}");
            AnalyticsWrapper.setCurrentScreen(activity, "MainMenu");
            Configuration landscape = new Configuration(activity.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // If the controller recreates the activity, the new instance's onCreate overwrites the
            // static, and the next line prints false; it prints true only when the same instance
            // kept running.
            game.configurationChange(landscape);
            System.out.println("  device turned, same game activity: " + (GameActivity.getGameActivity() == activity));
            AnalyticsWrapper.sendEvent(activity, "Level_start", level);

            printLog();
            System.out.println("== Shared storage");
            // The path segment "records" is the provider's table, and the row goes only into the
            // other app's database. The read below shows whether SharedStorage finds a key that
            // only that provider holds.
            activity.getContentResolver().insert(Uri.parse("content://" + OTHER_GAME + ".SharedStorageProvider/records"),
                    values("saved_by_other_game", "hello from the other game"));
            SharedStorage.setValue(activity, "best_score", "4200");
            System.out.println("  best_score=" + SharedStorage.getValue(activity, "best_score")
                    + ", saved_by_other_game=" + SharedStorage.getValue(activity, "saved_by_other_game"));

            // create is called again after the installer changes, so the printed name shows which
            // backend it picks for that installer. Both billing backends answer every purchase as
            // billing unavailable.
            System.out.println("== Billing (" + Billing.create(activity).getName() + ")");
            Billing.create(activity).purchase("coins_100", "order-1");
            // Changes the installer recorded for this app's own package in Robolectric's package
            // manager.
            activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.amazon.venezia");
            System.out.println("== Billing when installed from the Amazon Appstore (" + Billing.create(activity).getName() + ")");
            Billing.create(activity).purchase("crystals_10", "order-2");

            System.out.println("== Native HTTP bridge");
            // The second URL points at port 1 on the loopback address, where no connection is
            // expected, so it takes the failure path; settle lets both callbacks run.
            AndroidServerHelper.getRequest(club.url() + "/getDominiClubConfig", 0x11, 0x12);
            AndroidServerHelper.getRequest("http://127.0.0.1:1/refused", 0x21, 0x22);
            settle();

            System.out.println("== Rate dialog");
            // show commits the fragment transaction asynchronously; idling the looper runs it, so
            // that findFragmentByTag and getDialog below return the dialog.
            new RateAppDialog().show(activity.getSupportFragmentManager(), "rate");
            shadowOf(Looper.getMainLooper()).idle();
            View dialog = ((RateAppDialog) activity.getSupportFragmentManager().findFragmentByTag("rate")).getDialog().getWindow().getDecorView();
            printTexts("RateAppDialog", dialog);
            dialog.findViewById(com.martian.sdk.R.id.rate_dialog_btn_ok).performClick();
            // Drains every activity that the OK click started, so the check after the cancel click
            // sees only what that click started.
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
                System.out.println("  started: " + started);
            // A new tag keeps this lookup from finding the first dialog.
            new RateAppDialog().show(activity.getSupportFragmentManager(), "rate later");
            shadowOf(Looper.getMainLooper()).idle();
            ((RateAppDialog) activity.getSupportFragmentManager().findFragmentByTag("rate later")).getDialog().getWindow().getDecorView()
                    .findViewById(com.martian.sdk.R.id.rate_dialog_btn_cancel).performClick();
            // getNextStartedActivity is non-null only if the cancel click started an activity.
            System.out.println("  \"Later\" opens the store page: " + (shadowOf(activity).getNextStartedActivity() != null));

            printLog();
            System.out.println("== More games");
            // The site is opened under /promo, the directory that holds index.html.
            Intent moreGames = new Intent(activity, MoreGames.class).putExtra("URL", promo.url() + "/promo");
            MoreGames first = Robolectric.buildActivity(MoreGames.class, moreGames).setup().get();
            System.out.println("  first open finishing: " + first.isFinishing());
            // WebDownloadTask sets this flag only after it has saved the page. If the flag never
            // comes, the wait ends after 10 s and the second open goes ahead anyway.
            waitFor(() -> GameActivity.m_SharedPreferences.getBoolean("IsMoreGamesCacheReady", false), 10000);
            MoreGames second = Robolectric.buildActivity(MoreGames.class, moreGames).setup().get();
            printLog();
            printTexts("MoreGames", second.getWindow().getDecorView());
            System.out.println("  WebView shows " + shadowOf((WebView) second.findViewById(com.martian.sdk.R.id.web_more)).getLastLoadedUrl());
            // The expected paths assume the copy is under www in the cache dir, laid out by host
            // and then by the site's own paths.
            for (String file : new String[]{"promo/index.html", "promo/css/site.css", "promo/img/logo.png"})
                System.out.println("  cached " + file + ": " + new File(second.getCacheDir(), "www/127.0.0.1/" + file).exists());

            printLog();
            System.out.println("== DominiClub");
            // Start resources are set before initDClub, and settle lets its server calls finish
            // before the screen opens.
            Helper.setStartRes("{\"COINS\":{\"FREE\":100}}");
            Helper.initDClub(activity, "martian", "Martian");
            settle();
            DCActivity clubScreen = Robolectric.buildActivity(DCActivity.class).setup().get();
            View progress = clubScreen.findViewById(com.quanevo.dominiclub.R.id.progressBar);
            // The club screen loads asynchronously; its texts are printed only once the progress
            // bar is gone.
            waitFor(() -> progress.getVisibility() == View.GONE, 10000);
            printTexts("DCActivity, logged out", clubScreen.getWindow().getDecorView());
            ComponentName mailApp = new ComponentName("mail", "Mail");
            // Registers an activity with a mailto SENDTO filter, so that the support click has an
            // app to resolve to.
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
            IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
            mailto.addDataScheme("mailto");
            mailto.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
            clubScreen.findViewById(com.quanevo.dominiclub.R.id.contactSupportTV).performClick();
            // Uri.decode turns the percent-escapes of the mailto data back into readable text.
            System.out.println("  support mail: " + Uri.decode(shadowOf(clubScreen).getNextStartedActivity().getDataString()));

            while (shadowOf(clubScreen).getNextStartedActivityForResult() != null) ; // what the screens above started
            // The login click starts the sign-in screen for a result; peek below waits for it
            // without taking it off the queue.
            clubScreen.findViewById(com.quanevo.dominiclub.R.id.loginBtn).performClick();
            waitFor(() -> shadowOf(clubScreen).peekNextStartedActivityForResult() != null, 10000);
            Intent signIn = shadowOf(clubScreen).getNextStartedActivityForResult().intent;
            // Builds the Firebase UI sign-in activity from the exact intent the club screen sent.
            ActivityController<?> signInScreen = Robolectric.buildActivity(com.firebase.ui.auth.SignInActivity.class, signIn).setup();
            // The form is the first child of the content frame; below, its first child is the
            // email field and its second is clicked to submit.
            ViewGroup form = (ViewGroup) ((ViewGroup) signInScreen.get().findViewById(android.R.id.content)).getChildAt(0);
            printTexts("SignInActivity", form);
            ((TextView) form.getChildAt(0)).setText("player@example.com");
            form.getChildAt(1).performClick();
            // Delivers the sign-in screen's result code and intent to the club screen as the
            // answer to its request, as Android would when that screen finishes.
            shadowOf(clubScreen).receiveResult(signIn, shadowOf(signInScreen.get()).getResultCode(), shadowOf(signInScreen.get()).getResultIntent());
            View invite = clubScreen.findViewById(com.quanevo.dominiclub.R.id.inviteFriendBtn);
            waitFor(() -> invite.isShown() && progress.getVisibility() == View.GONE, 10000);
            printTexts("DCActivity, logged in", clubScreen.getWindow().getDecorView());

            clubScreen.findViewById(com.quanevo.dominiclub.R.id.inviteFriendBtn).performClick();
            // The share goes out as a chooser, so the text is read from the target intent wrapped
            // in EXTRA_INTENT; this getParcelableExtra overload needs API 33.
            System.out.println("  invite shared: " + shadowOf(clubScreen).getNextStartedActivity()
                    .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));

            // Each resource change is followed by settle so that its server round trip finishes
            // before the next one starts.
            Helper.addResCPP(activity, "{\"COINS\":{\"FREE\":30}}");
            settle();
            Helper.subResCPP(activity, "{\"COINS\":{\"FREE\":10}}");
            settle();
            Helper.updateDominiClubInfoCPP(activity);
            settle();
            System.out.println("  server resources: " + Helper.getServerResJSON());

            clubScreen.findViewById(com.quanevo.dominiclub.R.id.logoutDebug).performClick();
            // Logout is done only when the screen is finishing and the user info has become an
            // empty JSON object.
            waitFor(() -> clubScreen.isFinishing() && Helper.getUserInfoJsonString().equals("{}"), 10000); // the user id removed everywhere
            System.out.println("  logged out, screen closed: " + clubScreen.isFinishing());

            System.out.println("== DominiClub user of another game");
            ContentValues user = new ContentValues();
            user.put("key", "USER_ID");
            user.put("value", "uid-from-other-game");
            // Writes a user id only into the other game's club provider. getDCContentProviders
            // lists other apps' providers before ours, so the init below can find it there.
            activity.getContentResolver().insert(Uri.parse("content://" + OTHER_GAME + ".DCContentProvider/dominiclub"), user);
            Helper.initDClub(activity, "martian", "Martian");
            settle();
            System.out.println("  logged in: " + UserInfoHelper.isLoggedIn() + " as " + UserInfoHelper.Companion.getCrtUserId());
            DCActivity again = Robolectric.buildActivity(DCActivity.class).setup().get();
            settle();
            printTexts("DCActivity, logged in from the other game", again.getWindow().getDecorView());
            again.findViewById(com.quanevo.dominiclub.R.id.logoutDebug).performClick();
            settle();
            System.out.println("  after logout, logged in: " + UserInfoHelper.isLoggedIn());

            // finish before destroy makes isFinishing true, so GameActivity.onDestroy forwards
            // shutdown to analytics.
            game.pause().stop().get().finish();
            game.destroy();
            // Prints the lines logged during pause, stop and destroy.
            printLog();
        }
    }
}
