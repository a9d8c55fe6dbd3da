/*
 * Feeds a RecyclerView that lets the user pick a collage background. When mode is "bg" the choices
 * are the image resources in imageIds; in any other mode they are the colours in colors. Every row
 * inflates the same layout, which holds both a thumbnail section and a colour section, and
 * bindHolder shows only the section for the current mode. Taps are passed to the hosting context,
 * which must be a GridActivity or the cast throws.
 */
package com.renlara.photoloop.photo_collage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoloop.GridActivity;
import com.renlara.photoloop.R;

public class ColorAdapter extends RecyclerView.Adapter {
    int[] imageIds;
    Context context;
    String mode;

    /**
     * Entry 0 is fully transparent in #AARRGGBB form. The others are #RRGGBB, which
     * Color.parseColor reads as opaque.
     */
    String colors[] = {"#00000000", "#FFFFFF", "#000000", "#EF9A9A", "#EF5350", "#D32F2F", "#B71C1C", "#FF5252", "#FF1744", "#D1C4E9",
            "#B39DDB", "#9575CD", "#7E57C2", "#673AB7", "#5E35B1", "#4527A0", "#311B92", "#CE93D8", "#B388FF", "#BA68C8", "#AB47BC",
            "#B2DFDB", "#4DB6AC", "#A5D6A7", "#66BB6A", "#C5E1A5", "#689F38", "#E6EE9C", "#C0CA33", "#FFF176", "#FFE082", "#FF8F00",
            "#FFA726", "#F57C00", "#795548", "#A1887F", "#78909C"};

    public ColorAdapter(Context context, int[] imageIds, String mode) {
        this.imageIds = imageIds;
        this.context = context;
        this.mode = mode;

    }

    @Override
    public int getItemCount() {

        // mode is compared with equals, so it must not be null.
        if (mode.equals("bg")) {
            return imageIds.length;
        }
        return colors.length;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHolder((ColorViewHolder) viewHolder, position);
    }

    public void bindHolder(ColorAdapter.ColorViewHolder holder, final int position) {

        // Both sections are hidden first because a recycled holder may still show the section from
        // its previous mode.
        holder.thumbLayout.setVisibility(View.GONE);
        holder.backgroundLayout.setVisibility(View.GONE);

        if (mode.equals("bg")) {

            holder.thumbLayout.setVisibility(View.VISIBLE);
            holder.thumb.setImageResource(imageIds[position]);
        } else {

            //Position 0 is the transparent swatch, the rest use their palette colour
            if (position == 0) {

                holder.colorView.setColor(Color.TRANSPARENT);

            } else {

                holder.colorView.setColor(Color.parseColor(colors[position]));

            }

            holder.backgroundLayout.setVisibility(View.VISIBLE);

        }

        // The colour listener is set in both modes. It sends colors[position] after parsing, so
        // position 0 picks transparent.
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((GridActivity)context).setCollageBackgroundColor(Color.parseColor(colors[position]));



            }
        });
        // The tap sends the row position, not the resource id stored at imageIds[position].
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((GridActivity)context).setCollageBackgroundImage(position);

            }
        });

    }

    public ColorAdapter.ColorViewHolder createHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_thumb_icon, parent, false);

        return new ColorViewHolder(itemView);

    }

    /**
     * Looks up the row's views once, so binding a recycled row does not search the layout again.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public ColorView colorView;
        public ImageView thumb;
        public LinearLayout thumbLayout;
        public LinearLayout backgroundLayout;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.backgroundColor);
            thumbLayout = itemView.findViewById(R.id.thumb_layout);
            backgroundLayout = itemView.findViewById(R.id.background_layout);
            thumb = itemView.findViewById(R.id.thumb);
            label = itemView.findViewById(R.id.text);
        }
    }


}
