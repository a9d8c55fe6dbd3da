/*
 * Shows the finished image held in EditorActivity.resultBitmap and lets the user save it, share it
 * and follow promoted links. A wait overlay covers the screen at start and is cleared when the
 * interstitial ad loads or fails, or by Back. Saving and sharing both work through the saved flag
 * and savedFile: share saves first when needed and goes on only after a successful write. When a
 * network is active, an AppListLoader runs in the background and calls onAppsLoaded. That fills
 * the two app slots whose taps later read the same apps list. Back asks for a rating after a save
 * unless the "rate" preference is set.
 */
package com.renlara.photoloop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.renlara.photoloop.apps.AppInfo;
import com.renlara.photoloop.apps.AppListCallback;
import com.renlara.photoloop.apps.AppListLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ResultActivity extends AppCompatActivity implements RewardedVideoAdListener,AppListCallback{

    ImageView resultImage;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Set only after a successful write; it stops a second save and gates sharing.
     */
    boolean saved = false;
    RelativeLayout waitLayout;
    RewardedVideoAd rewardAd;
    ArrayList<AppInfo> apps;

    ImageView app1Icon, gameIcon,app2Icon;
    TextView label1,label2;
    LinearLayout adLayout;
    int count = 0;

    RateDialogHelper rateDialog;

    private InterstitialAd adInterstitial;
    /**
     * The last file written; it is assigned before the write starts, so it is read only once saved
     * is true.
     */
    File savedFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // Static counter on EditorActivity, raised once each time this screen is created.
        EditorActivity.resultCount++;

        waitLayout = findViewById(R.id.waitLayout);
        // The overlay stays up until an ad callback or Back hides it.
        waitLayout.setVisibility(View.VISIBLE);

        // The same preferences file that RateDialogHelper opens, keyed by package name.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        findViewById(R.id.resultback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        resultImage = findViewById(R.id.resultimage);
        resultImage.setImageBitmap(EditorActivity.resultBitmap);

        findViewById(R.id.resultsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!saved){
                    saveBitmap(EditorActivity.resultBitmap);
                }else {
                    Toast.makeText(ResultActivity.this,"Image is Already Saved",Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing passes savedFile through a FileProvider URI, so the image is written to
                // disk first if it has not been, and shared only once that write succeeded.
                if(!saved){
                    saveBitmap(EditorActivity.resultBitmap);
                }
                if(saved){
                    shareImage();
                }
            }
        });

        adLayout = findViewById(R.id.appAdLayout);
        rateDialog = new RateDialogHelper(this);

        // The app list is fetched only with an active network; without one onAppsLoaded never runs
        // and apps stays null.
        if(rateDialog.isNetworkAvailable()) {
            AppListLoader appListLoader = new AppListLoader(ResultActivity.this, ResultActivity.this);
            // executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks
            // instead of queuing behind them on the serial default.
            appListLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The rewarded ad reports to this activity through the RewardedVideoAdListener methods
        // below.
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(this);

        app1Icon = findViewById(R.id.app_1);
        app2Icon = findViewById(R.id.app_2);

        label1 = findViewById(R.id.text_1);
        label2 = findViewById(R.id.text_2);

        app1Icon.setOnClickListener(clickListener);
        app2Icon.setOnClickListener(clickListener);

        gameIcon = findViewById(R.id.game);
        gameIcon.setOnClickListener(clickListener);

        adInterstitial = new InterstitialAd(ResultActivity.this);
        adInterstitial.setAdUnitId(getString(R.string.fullScreen));
        // The ad unit id is set before loadAd, which needs it to request an ad.
        loadAd();
    }

    /**
     * Shared by both app icons and the game icon. The app cases index apps at 0 and 1, so they
     * depend on onAppsLoaded having run with at least two entries.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()){

                case R.id.app_1:
                {
                    rateDialog.openStore(apps.get(0).getPackageName());
                    // The store page opens first, then pingServer sends its request; the tap does
                    // not wait for a reply.
                    pingServer();
                    break;
                }
                case R.id.app_2:
                {
                    rateDialog.openStore(apps.get(1).getPackageName());
                    pingServer();
                    break;
                }
                case R.id.game:
                {
                 openGame();
                 break;
                }
            }
        }
    };

    /**
     * Opens the game page in a Custom Tab, then queues a Volley StringRequest and only logs its
     * response.
     */
    private void openGame() {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(ResultActivity.this, R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();

        // setPackage limits the launch to that one browser package instead of letting the system
        // choose.
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(ResultActivity.this, Uri.parse("https://games.gamezop.com/?id=YOUR_GAMEZOP_ID"));

        // A new request queue is created on every tap, and failures reach an empty error listener.
        Volley.newRequestQueue(ResultActivity.this).
                add(new StringRequest(Request.Method.PUT, "http://bit.ly/YOUR_GAME_LINK", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) { Log.d("Response", response); }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {   }
        }));
    }

    @Override
    public void onDestroy() {
        // The rewarded ad instance is released before the activity is torn down.
        rewardAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Writes the bitmap as a PNG named <current millis>.png into a folder named after the app on
     * external storage. It then asks the media scanner to index the file. On IOException it logs
     * and tells the user, and saved stays false.
     */
    public void saveBitmap(Bitmap bitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        String app_name = this.getResources().getString(R.string.app_name);
        File myDir = new File(root + "/"+app_name+"/");
        // Creates the app folder and any missing parent folders on the first save.
        if(!myDir.exists()) myDir.mkdirs();

        try {
            // Naming by the current milliseconds gives each save its own file in the shared
            // folder.
            String fileName = System.currentTimeMillis()+".png";
            savedFile = new File(root + "/"+app_name+"/" + fileName);
            FileOutputStream out = new FileOutputStream(savedFile);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            // let the media scanner pick up the new image
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(savedFile));
            sendBroadcast(intent);

            // Reached only when opening, flushing and closing the stream all succeeded.
            saved = true;
            Toast.makeText(ResultActivity.this,"Image saved to "+savedFile.getAbsolutePath(),Toast.LENGTH_LONG).show();
        }
        catch (IOException e) {
            Log.d("Tag", "Exception "+e.getMessage());
            Toast.makeText(ResultActivity.this,"Image could not be saved",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> apps) {
        // Kept for clickListener, which opens the store pages of these same two entries.
        this.apps = apps;

        // Glide fetches each icon from its URL asynchronously and sets it on the view when ready.
        Glide.with(ResultActivity.this).load(apps.get(0).getUrl()).into(app1Icon);
        Glide.with(ResultActivity.this).load(apps.get(1).getUrl()).into(app2Icon);

        // Concatenating with "" turns the name into a String for setText.
        label1.setText(""+apps.get(0).getName());
        label2.setText(""+apps.get(1).getName());

        // Each view gets its own Animation instance, so the three fades run independently.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        app1Icon.startAnimation(anim);

        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        app2Icon.startAnimation(anim2);

        Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        gameIcon.startAnimation(anim3);
        // The promo block is made visible only after its icons and labels are filled.
        adLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Hides the overlay and shows the rewarded ad as soon as it loads.
        waitLayout.setVisibility(View.GONE);
        if (rewardAd.isLoaded()) {
            rewardAd.show();
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {}

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) { }

    @Override
    public void onRewardedVideoAdOpened() { }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() { }

    @Override
    public void onRewardedVideoAdLeftApplication() { }

    @Override
    public void onRewardedVideoCompleted() { }

    public void loadAd(){

        // The listener shows the ad the moment it loads, and either outcome hides the wait
        // overlay.
        adInterstitial.loadAd(new AdRequest.Builder().build());
        adInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adInterstitial.show();
                waitLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                waitLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }

        });

    }

    public void shareImage(){

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The authority string must match the FileProvider declared in the manifest; the content
        // URI lets the receiving app read savedFile without a raw file path.
        Uri photoURI = FileProvider.getUriForFile(this,
                "com.renlara.photoloop.provider", savedFile);
        intent.setType("image/*");

        intent.putExtra(Intent.EXTRA_STREAM,photoURI);

        try {
            startActivity(Intent.createChooser(intent, "Share Image Using"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "App is not install", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // A Back press on a visible overlay only hides it, and the next Back goes on to the checks
        // below.
        if(waitLayout.isShown()){
            waitLayout.setVisibility(View.GONE);
        }else if(saved){
            // ask for a rating once an image was saved, unless already rated
            if(!prefs.getBoolean("rate",false)){
                // showRateDialog finishes the activity from either button, so Back does not call
                // super here.
                showRateDialog();
            }else {
                super.onBackPressed();
            }
        }else {
              super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        super.onPause();
    }

    public void showRateDialog() {

        // Both buttons dismiss the dialog and finish the activity.
        AlertDialog.Builder alertBox = (new AlertDialog.Builder(this,R.style.MyDialogTheme))
                .setTitle("Rate").
                        setMessage("Would you mind giving us feedback");
        alertBox.setNegativeButton("Not Now", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
                ResultActivity.this.finish();
            }
        });
        alertBox.setPositiveButton("Rate 5 Star", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                rateDialog.openStore(ResultActivity.this.getPackageName());
                // commit() writes "rate" synchronously before finish, so onBackPressed skips the
                // prompt on later result screens.
                prefsEditor.putBoolean("rate",true);
                prefsEditor.commit();
                dialog.dismiss();
                ResultActivity.this.finish();
            }
        });
        alertBox.show();
    }

    /**
     * Sends a Volley StringRequest when an app icon is tapped. The response body is not used; only
     * errors are logged.
     */
    public void pingServer(){

        // A new request queue is built for each call, and the tap that triggered it does not wait
        // for the reply.
        Volley.newRequestQueue(ResultActivity.this).
                add(new StringRequest(Request.Method.GET, "http://bit.ly/YOUR_APP_LINK", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) { Log.d("Response", ""); }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) { Log.d("Response", "Error "+error.getMessage()); }
                }));
    }

}
