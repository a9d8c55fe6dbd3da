/*
 * Robolectric tests of the result screen. Most tests call open(), which puts a red 40x30 bitmap in
 * the editor's static result slot and builds the activity. They then drive it with clicks, back
 * presses and main-looper idling. Saving is checked through the files in the PhotoLoop folder on
 * external storage, the scanner broadcast and toasts; sharing, store links and the custom tab are
 * checked through the next started intent. Two tests serve an app list over HTTP on
 * AppListServer.PORT and stop the server in finally, so a later test can bind the same port.
 */
package com.renlara.photoloop;

import static com.renlara.photoloop.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoloop.apps.AppAdapter;
import com.renlara.photoloop.apps.AppInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import applist.AppListServer;

/**
 * Native graphics gives bitmaps real pixels, which the decoded PNG and the getPixel checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {

    static ResultActivity open() {
        // The bitmap is set before the activity is built because the screen shows this very object
        // (asserted with assertSame). Red lets the saved file be checked at a known colour.
        EditorActivity.resultBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        EditorActivity.resultBitmap.eraseColor(Color.RED);
        return Robolectric.buildActivity(ResultActivity.class).setup().get();
    }

    static File[] saved() {
        // listFiles returns null while the folder is missing or is not a directory, so the empty
        // array lets length checks run before any save.
        File[] files = new File(Environment.getExternalStorageDirectory(), "PhotoLoop").listFiles();
        return files == null ? new File[0] : files;
    }

    /** Lets the ads stand-in report (a request takes it a moment) and runs what is posted. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsTheResultAndCountsEachOpening() {
        // The count is read first and compared as count + 1, because the static counter keeps its
        // value between activities.
        int count = EditorActivity.resultCount;
        ResultActivity activity = open();
        ImageView image = activity.findViewById(R.id.resultimage);
        assertSame(EditorActivity.resultBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(count + 1, EditorActivity.resultCount);
    }

    @Test
    public void saveWritesOnePngAndHasItScanned() throws Exception {
        ResultActivity activity = open();
        activity.findViewById(R.id.resultsave).performClick();
        File[] files = saved();
        assertEquals(1, files.length);
        // The saved name must be exactly 13 digits followed by .png.
        assertTrue(files[0].getName().matches("\\d{13}\\.png"));
        // (20, 15) is the centre of the 40x30 bitmap, so the decoded file must still be red there.
        assertEquals(Color.RED, BitmapFactory.decodeStream(new FileInputStream(files[0])).getPixel(20, 15));
        // The first broadcast of the run is the media-scanner request, and it carries the saved
        // file's Uri.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
        assertEquals("Image saved to " + files[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // A second tap must write no second file and only report that the image is saved.
        activity.findViewById(R.id.resultsave).performClick();
        assertEquals(1, saved().length);
        assertEquals("Image is Already Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveThatFailsIsToldSharesNothingAndTheNextTapTriesAgain() throws Exception {
        ResultActivity activity = open();
        File folder = new File(Environment.getExternalStorageDirectory(), "PhotoLoop");
        // A plain file now sits where the PhotoLoop folder would go, so the folder can't be made
        // and the save fails.
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.resultsave).performClick();
        // The saved flag stays false. The share click below therefore starts nothing, and a later
        // tap still tries to save.
        assertFalse(activity.saved);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Removing the blocking file lets the retry create the folder and write one PNG.
        assertTrue(folder.delete());
        activity.findViewById(R.id.resultsave).performClick();
        assertEquals(1, saved().length);
    }

    @Test
    public void shareSavesThenOffersTheFileThroughTheProvider() {
        ResultActivity activity = open();
        // Share saves first, which is why exactly one file exists afterwards.
        activity.findViewById(R.id.share).performClick();
        assertEquals(1, saved().length);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri from the app's provider authority, not a file Uri, and its
        // path ends with the saved file's name.
        assertEquals("content", stream.getScheme());
        assertEquals("com.renlara.photoloop.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/PhotoLoop/" + saved()[0].getName()));
    }

    @Test
    public void promotedAppsComeFromTheServerAndOpenTheirStorePages() throws Exception {
        ResultActivity offline = open();
        // No server is listening yet, so two seconds of idling leave the promoted-apps panel
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, offline.findViewById(R.id.appAdLayout).getVisibility());

        HttpServer server = AppListServer.start(AppListServer.PORT);
        try {
            ResultActivity activity = open();
            ImageView app1 = activity.findViewById(R.id.app_1);
            // The list and icons arrive from background work that posts to the main looper, so the
            // test idles until the panel shows and the first icon is set.
            idleUntil(() -> activity.adLayout.getVisibility() == View.VISIBLE && app1.getDrawable() != null);
            assertEquals("Sketch Board", ((TextView) activity.findViewById(R.id.text_1)).getText().toString());
            // the list's second entry is this app itself, left out
            assertEquals("Sticker Lab", ((TextView) activity.findViewById(R.id.text_2)).getText().toString());

            app1.performClick();
            // The store's market link is tried first.
            assertEquals("market://details?id=com.renlara.sketchboard", shadowOf(activity).getNextStartedActivity().getDataString());
            // no store app: the web page
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            // With activity checking on, starting an intent that nothing resolves fails, so the
            // market link can't open. The browser registered here for http is what the web page
            // fallback resolves to.
            IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
            web.addCategory(Intent.CATEGORY_DEFAULT);
            web.addDataScheme("http");
            ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
            activity.findViewById(R.id.app_2).performClick();
            assertEquals("http://play.google.com/store/apps/details?id=com.renlara.stickerlab",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            // Stopping with no delay frees the port for the next test that starts a server.
            server.stop(0);
        }
    }

    @Test
    public void anAppListWithAnEntryLackingAKeyLeavesThePanelHidden() throws Exception {
        // Counts served requests, raised only after the response is closed, so the test knows the
        // body was sent.
        AtomicInteger served = new AtomicInteger();
        // Bound on loopback at the same port as AppListServer, so the activity fetches this list
        // instead.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), AppListServer.PORT), 0);
        server.createContext("/apps.json", exchange -> {
            // One entry with a name and a package name but no icon field.
            byte[] body = "{\"app\":[{\"name\":\"No icon\",\"package_name\":\"a.b\"}]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            served.incrementAndGet();
        });
        server.start();
        try {
            ResultActivity activity = open();
            // Waits until the request is served, then idles so the parse result can post before
            // the check.
            idleUntil(() -> served.get() == 1);
            idle();
            assertEquals(View.GONE, activity.adLayout.getVisibility());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void gameIconOpensTheGamePageInACustomTab() {
        ResultActivity activity = open();
        activity.findViewById(R.id.game).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // A custom tab is an ACTION_VIEW aimed at the Chrome package and carrying the custom-tabs
        // session extra.
        assertTrue(tab.getDataString().startsWith("https://games."));
        assertEquals("com.android.chrome", tab.getPackage());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void waitOverlayShowsUntilTheAdsStandInReportsNoAdAndBackOnlyHidesIt() {
        ResultActivity waiting = open();
        // The wait overlay shows as soon as the screen opens.
        assertEquals(View.VISIBLE, waiting.waitLayout.getVisibility());
        // Back while waiting hides the overlay but does not finish the activity.
        waiting.onBackPressed();
        assertEquals(View.GONE, waiting.waitLayout.getVisibility());
        assertFalse(waiting.isFinishing());

        ResultActivity reported = open();
        assertEquals(View.VISIBLE, reported.waitLayout.getVisibility());
        // A second of idling lets the ad request report back, which hides the overlay.
        idle();
        assertEquals(View.GONE, reported.waitLayout.getVisibility());
    }

    @Test
    public void backAfterASaveAsksForARating() {
        ResultActivity unsaved = open();
        // Idling first hides the wait overlay; otherwise this back press would only hide it, as
        // the test above shows.
        idle();
        unsaved.onBackPressed();
        assertTrue(unsaved.isFinishing());

        // Back after a save shows the rating dialog instead of finishing, and Not now then
        // finishes.
        ResultActivity notNow = savedThenBack();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(notNow.isFinishing());

        ResultActivity rate = savedThenBack();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.renlara.photoloop", shadowOf(rate).getNextStartedActivity().getDataString());
        // Rate opens the app's own store page and stores "rate" = true in preferences named after
        // the package.
        assertTrue(rate.getSharedPreferences(rate.getPackageName(), Context.MODE_PRIVATE).getBoolean("rate", false));
        assertTrue(rate.isFinishing());

        // The "rate" flag stored just above persists for this test, so back after a save now
        // finishes without a new dialog; the latest dialog stays the same object.
        ResultActivity rated = open();
        idle();
        rated.findViewById(R.id.resultsave).performClick();
        Object lastDialog = ShadowDialog.getLatestDialog();
        rated.onBackPressed();
        assertSame(lastDialog, ShadowDialog.getLatestDialog());
        assertTrue(rated.isFinishing());
    }

    /**
     * Opens, idles away the overlay, saves and presses back, then checks that the rating dialog is
     * up and the activity is still open.
     */
    static ResultActivity savedThenBack() {
        ResultActivity activity = open();
        idle();
        activity.findViewById(R.id.resultsave).performClick();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        return activity;
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idles so the work the button posts, such as finishing, has run before the caller
        // asserts.
        idle();
    }

    @Test
    public void appAdapterRowsShowEachAppAndOpenItsStorePage() {
        // A plain activity hosts the list, so AppAdapter is tested apart from ResultActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (String name : new String[]{"One", "Two"}) {
            AppInfo app = new AppInfo();
            app.setName(name);
            app.setPackageName("com.example." + name.toLowerCase());
            app.setUrl("http://localhost:1/none.png");
            apps.add(app);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new AppAdapter(activity, apps));
        activity.setContentView(list);
        // Idling lets the RecyclerView lay out, so both rows have view holders.
        idle();
        // Position 1 is the second app, "Two".
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Two", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        row.findViewById(R.id.app_icon).performClick();
        // A tap on the icon opens the market link built from that row's package name.
        assertEquals("market://details?id=com.example.two", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
