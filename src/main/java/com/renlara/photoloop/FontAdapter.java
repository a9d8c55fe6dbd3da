/*
 * Lists font files from the app's assets/fonts folder, each row written in its own typeface, and
 * applies the tapped font to a single target TextView. onBindViewHolder passes rows to bindFont,
 * which builds the Typeface from "fonts/" plus the file name, once for the label and again inside
 * the tap handler for the target.
 */
package com.renlara.photoloop;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    Context context;
    /**
     * Plain file names relative to assets/fonts, so an entry "a.ttf" is loaded from fonts/a.ttf;
     * their count is the row count.
     */
    String[] fontFiles;
    TextView targetView;

    public FontAdapter(Context ctx,String[] fontFiles,TextView target){
        this.context = ctx;
        this.fontFiles = fontFiles;
        targetView = target;
    }

    @Override
    public int getItemCount() {
        return fontFiles.length;
    }

    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return makeViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        bindFont(holder,position);
    }

    public void bindFont(FontViewHolder fontViewHolder,final int position){
        // A fresh Typeface is created from assets on every bind, including each rebind of a
        // recycled row.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+fontFiles[position]);
        fontViewHolder.fontLabel.setTypeface(myTypeface);
        Log.d("Tag","Adapter "+fontFiles.length);

        fontViewHolder.fontLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap builds its own Typeface for the captured position instead of reusing the
                // one shown on the label.
                Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+fontFiles[position]);
                targetView.setTypeface(myTypeface);
            }
        });
    }


    public FontViewHolder makeViewHolder(ViewGroup viewGroup,int viewType){

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.font_layout, viewGroup, false);
        return new FontViewHolder(itemView);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {

        public TextView fontLabel;

        public FontViewHolder(View itemView) {
            super(itemView);

            fontLabel = itemView.findViewById(R.id.textfont);
        }
    }

}
