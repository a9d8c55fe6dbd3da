/*
 * Shows a list of colour swatches and applies a tapped colour to one target TextView, either as
 * its background or as its text colour, depending on the type string given at construction. Every
 * row after the first tints a shared drawable with its array entry. The first row shows a picker
 * image and opens a colour-wheel dialog instead. Both the swatch tap and the dialog's ok button
 * switch on the same type, so a type other than "background" or "font" changes nothing.
 */
package com.renlara.photoloop.text;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.renlara.photoloop.R;

public class ColorAdapter extends RecyclerView.Adapter {

    /**
     * Hex colour strings read by Color.parseColor, which accepts six-digit and eight-digit forms.
     * The row count equals this array's length. Entry 0 is never parsed, because its row shows the
     * picker.
     */
    String colors[]={"#00000000","#FFFFFF","#000000",
            "#EF9A9A","#EF5350","#D32F2F","#B71C1C",
            "#FF5252","#FF1744",
            "#D1C4E9","#B39DDB","#9575CD","#7E57C2","#673AB7","#5E35B1","#4527A0","#311B92",
            "#CE93D8","#B388FF","#BA68C8","#AB47BC",
            "#B2DFDB","#4DB6AC",
            "#A5D6A7","#66BB6A",
            "#C5E1A5","#689F38",
            "#E6EE9C","#C0CA33",
            "#FFF176","#FFE082","#FF8F00","#FFA726","#F57C00",
            "#795548","#A1887F",
            "#78909C"};

    Context context;
    TextView targetView;

    /**
     * Read by applyColor and the picker dialog and matched by exact string in a switch, so a null
     * value throws when a swatch or ok is tapped.
     */
    String type;

    public ColorAdapter(Context context, TextView textView, String type) {
        this.context = context;
        this.targetView = textView;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder, position);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public ImageView swatch;

        public ColorViewHolder (View itemView) {
            super(itemView);
            swatch = itemView.findViewById (R.id.img_color);
        }
    }

    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.back_color, parent, false);
        return new ColorViewHolder(v);
    }

    public void bindColor(ColorViewHolder v, final int position) {
        // a reused row keeps what its last entry set: clear both before setting one
        v.swatch.setImageDrawable(null);
        v.swatch.setBackground(null);
        // Position 0 decodes a fresh bitmap from resources on every bind and sets it as the image,
        // not the background.
        if(position==0)
            v.swatch.setImageBitmap(BitmapFactory.decodeResource(
                    this.context.getResources(), R.drawable.picker));
        else {
            Drawable unwrappedDrawable = ContextCompat.getDrawable(context, R.drawable.color);
            // mutate() gives this row its own drawable state, so the colour filter set next does
            // not tint other views loaded from the same resource.
            Drawable wrappedDrawable = unwrappedDrawable.mutate();
            // SRC_ATOP keeps the drawable's shape and alpha and paints the parsed colour over its
            // opaque pixels only.
            wrappedDrawable.setColorFilter(Color.parseColor(colors[position]), PorterDuff.Mode.SRC_ATOP);
            v.swatch.setBackground(wrappedDrawable);
        }
        // The listener is replaced on each bind and captures this bind's position, so a recycled
        // row acts for the entry it now shows.
        v.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position == 0)
                    showColorPicker();
                else
                    applyColor(type, position);
            }
        });
    }

    /**
     * Parses the entry again at tap time instead of reusing the tinted drawable. "background" sets
     * a solid fill, and "font" sets the text colour for all states.
     */
    public void applyColor(String type, int position) {
        switch (type) {
            case "background":
                targetView.setBackgroundColor(Color.parseColor(colors[position]));
                break;
            case "font":
                targetView.setTextColor(Color.parseColor(colors[position]));
                break;
        }
    }

    /**
     * The "ok" handler applies the chosen colour under the same type rules as applyColor; the
     * "cancel" handler does nothing.
     */
    public void showColorPicker() {
        // The select listener and the cancel handler are empty, so only ok changes the target. The
        // dialog is built and shown in one chain, so each tap on row 0 opens a new dialog.
        ColorPickerDialogBuilder.with(context).setTitle("Choose color")
                .initialColor(Color.parseColor("#105bae09"))
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener () {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                }).setPositiveButton("ok", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                // selectedColor arrives as an ARGB int, so it is applied without parsing.
                switch (type) {
                    case "background":
                        targetView.setBackgroundColor(selectedColor);
                        break;
                    case "font":
                        targetView.setTextColor(selectedColor);
                        break;
                }
            }
        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).build()
                .show();
    }
}
