/*
 * Lists font files from the assets' fonts folder, showing each row's label in that face, and sets
 * the tapped font on one target TextView. The names array supplies both the row count and the file
 * names.
 */
package com.renlara.photoloop.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoloop.R;

public class FontAdapter extends RecyclerView.Adapter {

    String[] fonts;
    Context context;

    TextView targetView;

    public FontAdapter(Context context, String[] fonts, TextView textView) {
        this.context = context;
        this.fonts = fonts;
        this.targetView = textView;
    }

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFont((FontViewHolder) holder, position);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {

        public TextView label;

        public FontViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.textfont);
        }
    }

    public FontViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.font_layout, parent, false);
        return new FontViewHolder(v);
    }

    public void bindFont(FontViewHolder f, final int position) {
        // Loads the typeface from assets on every bind, so scrolling reloads the file. The name
        // must match a file under fonts/, or loading fails.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[position]);
        f.label.setTypeface(font);
        Log.d("Tag", "Adapter "+fonts.length);

        // The click loads the file again instead of reusing the bound typeface. position is
        // captured per bind, so a recycled row applies the font it now shows.
        f.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fonts[position]);
                targetView.setTypeface(font);

            }
        });
    }
}
