/*
 * Builds a rating dialog and opens the app's store page. The constructor inflates the dialog,
 * wires both buttons to one listener, and opens the preferences file named after the package.
 * "Rate it" records isRated there, closes the dialog and calls openStore, while "not now" only
 * closes it. ResultActivity also calls openStore and isNetworkAvailable directly.
 */
package com.renlara.photoloop;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

public class RateDialogHelper {

    Context context;
    Dialog dialog;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;

    int dialogMode = -1;
    int selectedIndex = -1;

    public RateDialogHelper(Context ctx){
        context = ctx;
        dialog = new Dialog(ctx);
        // A transparent window background lets the rate_dialog layout's own shape show in place of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.rate_dialog);

        // clickListener is set by a field initializer, which runs before the constructor body, so
        // it is already assigned here.
        dialog.findViewById(R.id.rate_it).setOnClickListener(clickListener);
        dialog.findViewById(R.id.not_now).setOnClickListener(clickListener);

        prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()){
                case R.id.rate_it:{
                    prefsEditor.putBoolean("isRated",true);
                    // apply() writes the flag in the background, so the dialog can close and the
                    // store open without waiting on disk.
                    prefsEditor.apply();
                    dialog.dismiss();
                    openStore(context.getPackageName());

                    break;
                }
                case R.id.not_now:{
                    dialog.dismiss();
                    break;
                }
            }
        }
    };

    public void openStore(String packageName){
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            // no store app installed, fall back to the browser
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever any network is active; it does not check that the internet is actually
        // reachable.
        return connectivityManager.getActiveNetworkInfo() != null;
    }
}
