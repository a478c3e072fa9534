/*
 * Feeds emoji images stored under the assets emoji folder, one file name per row, and turns a tap
 * into an emoji sticker. Glide shows the asset as a thumbnail. The click builds a TextSticker
 * whose text is invisible and whose drawable is decoded from the same asset. It then adds that
 * sticker to the sticker view reached through Activity_Base_Emoji.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.mainactivity.Activity_Base_Emoji;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EmojiAdapter extends BaseAdapter {

    /**
     * The inflater is static and every new adapter replaces it, so all instances inflate rows with
     * the context of the most recently constructed one.
     */
    private static LayoutInflater inflater = null;
    Context context;
    Activity_Base_Emoji emojiActivity;
    ArrayList<String> emojiFiles;

    public EmojiAdapter(Activity_Base_Emoji emojiActivity, ArrayList<String> files) {
        this.context = emojiActivity;
        this.emojiFiles = files;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return emojiFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class EmojiViewHolder {

        ImageView imageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row and ignores convertView, so rows are never recycled.
        EmojiViewHolder holder = new EmojiViewHolder();
        View rowView;
        rowView = inflater.inflate(R.layout.emoji_list_row, null);
        holder.imageView = (ImageView) rowView.findViewById(R.id.imgEmoji);

        emojiActivity = new Activity_Base_Emoji();

        Glide.with(context)
                .load(Uri.parse("file:///android_asset/emoji/" + emojiFiles.get(position)))
                .centerCrop()
                .placeholder(R.drawable.emoji_placeholder)
                .into(holder.imageView);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the sticker is built, the tapped index is stored in the static emojiIndex
                // shared with the emoji screen.
                Activity_Base_Emoji.emojiIndex = position;

                TextSticker emoji = new TextSticker(context);

                // A single space in transparent colour keeps the text part of the sticker
                // invisible, so only the drawable set below shows.
                emoji.setText(" ");
                emoji.setTextColor(Color.TRANSPARENT);
                emoji.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                emoji.resizeText();

                try {
                    InputStream ims = context.getAssets().open("emoji/" + emojiFiles.get(position));
                    // load image as Drawable
                    emoji.setDrawable(Drawable.createFromStream(ims, null));

                    // The stream is closed only after the sticker has been added. An IOException
                    // from opening the asset skips both steps and is only printed.
                    emojiActivity.stickerView.addSticker(emoji);
                    ims.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        });
        return rowView;
    }

}
