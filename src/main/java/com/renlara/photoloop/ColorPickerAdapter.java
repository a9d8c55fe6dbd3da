/*
 * Fills a RecyclerView with colour swatches that recolour one TextView. The adapter is built with
 * the target view and a mode string, and onBindViewHolder hands each row to bindItem. bindItem
 * draws either the picker icon at position 0 or a tinted swatch, then attaches a tap handler. A
 * tap on position 0 passes the same target and mode to the ColorAdapter picker in the text
 * package. Any other tap goes to applyColor, which reads the mode to set either the text colour or
 * the background colour.
 */
package com.renlara.photoloop;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.PickerViewHolder> {

    Context context;
    /**
     * Read by applyColor, where "font" and "background" are the only values it acts on; any other
     * value leaves the target unchanged.
     */
    String mode;
    TextView targetView;

    /**
     * Indexed by adapter position, so the array length is the row count; entry 0 is never drawn or
     * applied because that row opens the picker instead.
     */
    String colorValues [] = {"#00000000","#FFFFFF","#000000","#EF9A9A","#EF5350","#D32F2F","#B71C1C","#FF5252"
            ,"#FF1744","#D1C4E9","#B39DDB","#9575CD","#7E57C2","#673AB7","#5E35B1","#4527A0","#311B92"
            ,"#CE93D8","#B388FF","#BA68C8","#AB47BC","#B2DFDB","#4DB6AC","#A5D6A7","#66BB6A","#C5E1A5"
            ,"#689F38","#E6EE9C","#C0CA33","#FFF176","#FFE082","#FF8F00","#FFA726","#F57C00","#795548"
            ,"#A1887F","#78909C",
    };

    public ColorPickerAdapter(Context ctx,TextView targetView,String mode){
        this.context = ctx;
        this.targetView = targetView;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return colorValues.length;
    }

    @Override
    public PickerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return makeViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull PickerViewHolder holder, int position) {
        bindItem(holder,position);
    }

    public void bindItem(PickerViewHolder thumbViewHolder, final int position){

        // the first entry opens the picker, the rest are fixed colours; a reused row keeps what
        // its last entry set, so both are cleared first
        thumbViewHolder.colorImage.setImageDrawable(null);
        thumbViewHolder.colorImage.setBackground(null);
        if(position == 0){
            thumbViewHolder.colorImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.picker));
        }else {

            // mutate() gives this row its own drawable state; without it the colour filter would
            // be shared by every drawable loaded from R.drawable.color, and all swatches would
            // take the last bound colour.
            Drawable drawable = ContextCompat.getDrawable(context,
                    R.drawable.color).mutate();
            // SRC_ATOP paints the colour only over the drawable's opaque pixels, so the swatch
            // keeps its shape and transparent edges.
            drawable.setColorFilter(Color.parseColor(colorValues[position]), PorterDuff.Mode.SRC_ATOP);
            thumbViewHolder.colorImage.setBackground(drawable);
        }

        // The listener captures this bind's position, and a recycled row gets a new listener on
        // every bind, so a tap always matches the entry the row currently shows.
        thumbViewHolder.colorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(position == 0){
                    openPicker();
                }else {
                    applyColor(mode,position);
                }
            }
        });

    }

    public void applyColor(String mode,int position){

            switch (mode){
                case "font":{
                    targetView.setTextColor(Color.parseColor(colorValues[position]));
                    break;
                }
                case "background":{
                    targetView.setBackgroundColor(Color.parseColor(colorValues[position]));
                    break;
                }
            }

    }

    public PickerViewHolder makeViewHolder(ViewGroup viewGroup,int viewType){

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.back_color, viewGroup, false);
        return new PickerViewHolder(itemView);
    }

    public void openPicker(){
        new com.renlara.photoloop.text.ColorAdapter(context, targetView, mode).showColorPicker();
    }

    public class PickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView colorImage;

        public PickerViewHolder(View itemView) {
            super(itemView);

            colorImage = itemView.findViewById(R.id.img_color);
        }

    }

}
