/*
 * Lists the fonts under the assets inputfont folder, showing each name without its extension and
 * drawn in its own typeface. Tapping a row marks it as selected and rebinds all rows so the
 * highlight moves. It then stores the font in the static Activity_Base_Text.typeface and asks the
 * text screen to add a text sticker using the current shared text colour. The host passed in is
 * cast back to Activity_Base_Text in createHolder to reach addTextSticker.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.listener.ItemClickListener;
import com.lorraria.slowmotionvideo.mainactivity.Activity_Base_Text;
import com.xiaopo.flying.sticker.StickerView;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    ArrayList<String> fontNames;
    ArrayList<Integer> fontSizes;
    Activity activity;
    private Typeface typeface;
    private Activity_Base_Text textHelper;


    private StickerView stickerView;
    /**
     * Starts at 0, so the first font is highlighted before any tap.
     */
    int selectedPosition;

    public FontAdapter(Activity_Base_Text activity, ArrayList<String> fontNames, ArrayList<Integer> fontSizes, StickerView stickerView) {
        super();
        this.activity = activity;
        this.fontNames = fontNames;
        this.fontSizes = fontSizes;
        this.stickerView = stickerView;
    }

    @Override
    public void onBindViewHolder(FontViewHolder viewHolder, int pos) {
        bindItem(viewHolder,pos);
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FontViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_list_row, parent, false);
        FontViewHolder holder = new FontViewHolder(view);
        textHelper = (Activity_Base_Text) activity;
        return holder;
    }

    public void bindItem(final FontViewHolder holder, final int position) {

        String displayName = fontNames.get(position);
        // Only the text after the last dot is dropped, and only when that dot is not the first
        // character. "Lobster.ttf" shows as "Lobster", "a.b.otf" shows as "a.b", and ".ttf" stays
        // unchanged.
        if (displayName != null && displayName.lastIndexOf(".") > 0)
        {
            displayName = displayName.substring(0, displayName.lastIndexOf("."));
        }
        holder.nameView.setText(displayName);

        // The typeface is created from assets on every bind, keyed by the full file name including
        // its extension.
        typeface = Typeface.createFromAsset(activity.getAssets(), "inputfont/"+fontNames.get(position));
        holder.nameView.setTypeface(typeface);

        holder.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, boolean isLongClick) {
                // The bind-time position is used, not the pos argument. notifyDataSetChanged
                // rebinds every row, so the old highlight is cleared and the new one is drawn.
                selectedPosition = position;
                notifyDataSetChanged();
                typeface = Typeface.createFromAsset(activity.getAssets(), "inputfont/"+fontNames.get(position));
                // The static typeface is assigned before addTextSticker is called, and the shared
                // textColor is passed in alongside it.
                Activity_Base_Text.typeface = typeface;
                textHelper.addTextSticker(Activity_Base_Text.textColor,activity,stickerView);
            }
        });

         if(selectedPosition == position){
            holder.nameView.setTextColor(Color.parseColor("#f95972"));
        }else {
            holder.nameView.setTextColor(Color.parseColor("#ffffff"));

        }
    }


    public static class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        public TextView nameView;

        private ItemClickListener listener;

        public FontViewHolder(View view)
        {
            super(view);

            nameView = (TextView)view.findViewById(R.id.fontname);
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
