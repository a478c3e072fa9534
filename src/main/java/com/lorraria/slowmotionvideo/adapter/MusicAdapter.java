/*
 * Lists audio entries in a BaseAdapter that recycles rows through a tagged holder. Each row shows
 * the entry's path as the title and its timestamp formatted as a duration. A tap records the
 * selected index, repaints rows through notifyDataSetChanged, and then reports the entry and its
 * position to the selection listener. getView re-applies the selected styling, a white marquee
 * title, from selectedIndex on every bind. setSelectionListener must be called before any tap,
 * because the listener is used without a null check.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.listener.ItemSelectListener;
import com.lorraria.slowmotionvideo.model.MediaInfo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MusicAdapter extends BaseAdapter {

    protected Activity activity;
    private ItemSelectListener<Boolean, MediaInfo, Integer> selectionListener;
    /**
     * The value -1 means nothing is selected yet, so no row is highlighted until the first tap.
     */
    private int selectedIndex=-1;
    protected ArrayList<MediaInfo> songs;
    private Typeface typeface;

    protected LayoutInflater inflater;

    public MusicAdapter(Activity activity, ArrayList<MediaInfo> songs) {
        this.songs = songs;
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
    }
    public void setSelectionListener(ItemSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MusicViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_list_row, null);
            // The typeface is loaded only when a new row is inflated. Recycled rows reuse the one
            // kept in the field from the last inflation.
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/poppins_regular.ttf");

            holder = new MusicViewHolder();
            holder.thumbView = (ImageView) convertView.findViewById(R.id.autioThumb);
            holder.titleView = (TextView) convertView.findViewById(R.id.row_title);
            holder.durationView = (TextView) convertView.findViewById(R.id.audioDuration);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }
        // Marquee scrolling needs single-line text, a repeat limit (-1 repeats forever) and the
        // view in the selected state. The else branch clears the selected state, so a recycled row
        // stops scrolling.
        if (selectedIndex!=-1 && selectedIndex==position) {
            holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.titleView.setMarqueeRepeatLimit(-1);
            holder.titleView.setSingleLine(true);
            holder.titleView.setSelected(true);
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
            holder.durationView.setTextColor(activity.getResources().getColor(R.color.white));

        }
        else {
            holder.titleView.setSelected(false);
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.song_txtcolor));
            holder.durationView.setTextColor(activity.getResources().getColor(R.color.song_txtcolor));

        }

        holder.thumbView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_music_thumb));
        holder.titleView.setText(songs.get(position).getPath());
        holder.titleView.setTypeface(typeface);

        long timeStamp = songs.get(position).getTimestamp();

        // Each unit is taken modulo the next larger one. For example, 3,725,000 ms gives 1 h 2 min
        // 5 s and shows as 01:02:05, while 125,000 ms has zero hours and shows as 02:05.
        // 90,000,000 ms (25 h) wraps to 01:00:00.
        int hours = (int) TimeUnit.MILLISECONDS.toHours(timeStamp) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(timeStamp) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeStamp) % 60;

        holder.durationView.setText(hours > 0 ? String.format("%02d:%02d:%02d",hours,minutes,seconds) : String.format("%02d:%02d",minutes,seconds));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                // The loop touches only this row's holder, so it ends with the colours for the
                // last index. The notifyDataSetChanged call that follows rebinds every visible row
                // and applies the final colours from selectedIndex.
                for (int i=0;i<songs.size();i++)
                {
                    if (i == selectedIndex)
                    {
                        holder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
                        holder.durationView.setTextColor(activity.getResources().getColor(R.color.white));
                    }
                    else
                    {
                        holder.titleView.setTextColor(activity.getResources().getColor(R.color.song_txtcolor));
                        holder.durationView.setTextColor(activity.getResources().getColor(R.color.song_txtcolor));
                    }
                    holder.thumbView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_music_thumb));
                }
                notifyDataSetChanged();
                // The listener is called after the rebind request, with the tapped MediaInfo and
                // its bind-time position.
                selectionListener.onItemSelected(true, songs.get(position), position);
            }
        });
        return convertView;
    }

    private static class MusicViewHolder {
        public ImageView thumbView;
        public TextView titleView;
        public TextView durationView;
    }
}
