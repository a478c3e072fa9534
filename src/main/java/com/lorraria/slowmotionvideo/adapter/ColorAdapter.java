/*
 * Lists colour swatches in a RecyclerView. A tap makes the chosen colour the shared text colour
 * and asks the hosting text screen to add a text sticker in that colour to the given StickerView.
 * Each Settings item's getIndex() value is used directly as the colour int, both for the swatch
 * background and for the text. The host activity must be an Activity_Base_Text, because
 * createHolder casts it to that type.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.listener.ItemClickListener;
import com.lorraria.slowmotionvideo.mainactivity.Activity_Base_Text;
import com.lorraria.slowmotionvideo.model.Settings;
import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    ArrayList<Settings> items;
    protected Activity activity;

    private Activity_Base_Text textHelper;
    private StickerView stickerView;

    public ColorAdapter(Activity activity, ArrayList<Settings> items, StickerView stickerView) {
        this.activity = activity;
        this.items = items;
        this.stickerView = stickerView;
        // This helper is replaced by the cast host activity in createHolder, so sticker calls made
        // after any holder exists go to the hosting screen.
        textHelper = new Activity_Base_Text();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder viewHolder, int pos) {
        bindItem(viewHolder, pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ColorViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_gridrow, parent, false);
        ColorViewHolder holder = new ColorViewHolder(view);
        textHelper = (Activity_Base_Text) activity;
        return holder;
    }

    public void bindItem(final ColorViewHolder holder, final int position) {
        // setBackgroundColor treats getIndex() as an ARGB colour int, so a value such as
        // 0xFFFF0000 paints an opaque red swatch.
        holder.colorView.setBackgroundColor(items.get(position).getIndex());

        holder.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position, boolean isLongClick) {
                Activity_Base_Text.textColor = items.get(position).getIndex();
                textHelper.addTextSticker(Activity_Base_Text.textColor,activity,stickerView);
            }
        });
    }


    public static class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView colorView;

        private ItemClickListener listener;

        public ColorViewHolder(View view) {
            super(view);

            colorView = (ImageView) view.findViewById(R.id.image_view_image_select);

            // Short and long clicks go to the same listener and differ only in the isLongClick
            // flag. setListener must run in bindItem before any click, or the listener is null.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;

        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemClick(v, getAdapterPosition(), true);
            return true;
        }

    }
}
