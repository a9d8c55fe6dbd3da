/*
 * Backs one thumbnail strip used in several editor modes. The mode string given at construction
 * decides both the row count and how rows are drawn. Shape, filter and sticker rows decode
 * drawable resources from thumbIds and report their position. Colour rows paint a ColorView from
 * colorValues and report the parsed colour. Both kinds go out through the same SelectionListener
 * with the mode attached, so the receiver tells them apart by the action string.
 */
package com.renlara.photoloop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoloop.photo_collage.ColorView;

public class ColorThumbAdapter extends RecyclerView.Adapter<ColorThumbAdapter.ThumbViewHolder> {

    Context context;
    /**
     * Drawable resource ids, decoded only in the image modes; getItemCount uses their count in
     * every mode except "background".
     */
    int[] thumbIds;
    SelectionListener listener;
    String mode;

    String colorValues [] = {"#00000000","#FFFFFF","#000000","#EF9A9A","#EF5350","#D32F2F","#B71C1C","#FF5252"
            ,"#FF1744","#D1C4E9","#B39DDB","#9575CD","#7E57C2","#673AB7","#5E35B1","#4527A0","#311B92"
            ,"#CE93D8","#B388FF","#BA68C8","#AB47BC","#B2DFDB","#4DB6AC","#A5D6A7","#66BB6A","#C5E1A5"
            ,"#689F38","#E6EE9C","#C0CA33","#FFF176","#FFE082","#FF8F00","#FFA726","#F57C00","#795548"
            ,"#A1887F","#78909C",
    };

    public ColorThumbAdapter(Context ctx,int[] thumbIds,SelectionListener listener,String mode){
        this.listener = listener;
        this.thumbIds = thumbIds;
        this.context = ctx;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {

        // thumbIds is read first in every mode, so it must be non-null even for "background".
        // Example: with mode "sticker" and 20 ids the list has 20 rows, while "background" always
        // gets one row per colour string whatever thumbIds holds.
        int size = thumbIds.length;
        if(mode.equals("background")){
            size = colorValues.length;
        }
        return size;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return makeViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
        bindItem(holder,position);
    }

    public void bindItem(ThumbViewHolder thumbViewHolder, final int position){

        // Rows are recycled between kinds, so both layouts are hidden first and only the one
        // matching the mode is shown again.
        thumbViewHolder.thumbLayout.setVisibility(View.GONE);
        thumbViewHolder.backgroundLayout.setVisibility(View.GONE);

        if(mode.equals("shape") || mode.equals("filter") || mode.equals("sticker")) {
            thumbViewHolder.thumbLayout.setVisibility(View.VISIBLE);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize makes the decoder shrink each side by roughly this factor, so full-size
            // resources are not loaded just for thumbnails; filter previews use the smaller factor
            // and come out larger.
            int scale = 6;
            if(mode.equals("filter")){
                scale = 4;
            }

            options.inSampleSize = scale;

            Bitmap thumbImage = BitmapFactory.decodeResource(context.getResources(),
                    thumbIds[position],options);
            thumbViewHolder.thumbImage.setImageBitmap(thumbImage);

            thumbViewHolder.thumbText.setVisibility(View.GONE);

            thumbViewHolder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Image modes send the row position, and notifyDataSetChanged then rebinds
                    // every visible row.
                    listener.onSelected(position,mode);
                    notifyDataSetChanged();
                }
            });

        }else {

            // Position 0 is drawn as Color.TRANSPARENT, the same colour as its "#00000000" entry.
            if(position == 0){
                thumbViewHolder.backgroundView.setColor(Color.TRANSPARENT);
            }else {
                thumbViewHolder.backgroundView.setColor(Color.parseColor(colorValues[position]));
            }

            thumbViewHolder.backgroundLayout.setVisibility(View.VISIBLE);

            thumbViewHolder.backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Colour rows put the parsed ARGB int in the position argument instead of a
                    // row index.
                    listener.onSelected(Color.parseColor(colorValues[position]),mode);
                }
            });
        }

    }


    public ThumbViewHolder makeViewHolder(ViewGroup viewGroup,int viewType){

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.app_thumb_icon, viewGroup, false);
        return new ThumbViewHolder(itemView);
    }

    public class ThumbViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbImage;
        public LinearLayout thumbLayout,backgroundLayout;
        public TextView thumbText;
        public ColorView backgroundView;

        public ThumbViewHolder(View itemView) {
            super(itemView);

            backgroundView = itemView.findViewById(R.id.backgroundColor);
            thumbLayout = itemView.findViewById(R.id.thumb_layout);
            backgroundLayout = itemView.findViewById(R.id.background_layout);
            thumbImage = itemView.findViewById(R.id.thumb);
            thumbText = itemView.findViewById(R.id.text);
        }

    }

}
