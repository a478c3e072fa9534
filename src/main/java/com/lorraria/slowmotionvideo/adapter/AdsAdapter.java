/*
 * Shows promoted apps from a list of Labels in a RecyclerView. Each row gets its title in a font
 * loaded from assets and an icon that Glide fetches from a remote folder keyed by the label's
 * note. A click on a row opens a store details page keyed by the label's footer. The holder looks
 * up the title and icon views once, when the row layout is inflated.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.model.Labels;

import java.util.ArrayList;

public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.AdsViewHolder> {

    ArrayList<Labels> items;
    Activity activity;
    private Typeface typeface;

    public AdsAdapter(ArrayList<Labels> items, Activity activity) {
        this.items = items;
        this.activity = activity;

        // The font is loaded from assets once here and reused for every bound row, so binding
        // never reads the asset again.
        typeface = Typeface.createFromAsset(this.activity.getAssets(), "fonts/SEGOEUI.TTF");
    }


    @Override
    public void onBindViewHolder(AdsViewHolder viewHolder, int pos) {
        bindItem(viewHolder,pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AdsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AdsViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_list_row, parent, false);
        return new AdsViewHolder(view);
    }

    public void bindItem(final AdsViewHolder holder, final int position) {

        holder.titleView.setText(items.get(position).getTitle());
        holder.titleView.setTypeface(typeface);

        // The icon address is a fixed folder followed by getNote(), so the note must be a file
        // name inside that folder.
        final String imgUri = "http://moreapps.example/MoreApp/SloMo/AllIcons/"+ items.get(position).getNote();
        // Glide decodes the image as a bitmap and center-crops it to the icon view. The target
        // override only defers to the default behaviour.
        Glide.with(activity)
                .load(imgUri)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(holder.iconView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                    }
                });

        // The listener captures the bind-time position, so a click reads the footer of the item
        // that was bound at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = "https://play.google.com/store/apps/details?id="+items.get(position).getFooter();
                openUrl(link);
            }
        });
    }

    public class AdsViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public AdsViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.txtTitle);
            iconView = (ImageView) view.findViewById(R.id.imgLogo);
        }
    }

    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The first attempt opens the page in a new document task that keeps no history. If no
        // activity accepts that intent, the catch block retries with a plain ACTION_VIEW intent
        // for the same URL and no flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
