/*
 * Shows video filters in a RecyclerView. Each row has a placeholder thumbnail, the filter's
 * preview image loaded by Glide into glitchView, its name and a lock overlay. A filter counts as
 * unlocked when the stored "ispurchase" preference equals "yes" or its own purchased flag is true.
 * Tapping an unlocked filter reports it to the selection listener. Tapping a locked one opens an
 * unlock dialog, which offers a rewarded ad when a connection exists. The name highlight follows
 * the static ShareUtils.selectedFilterPosition.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAdLayout;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.b.AdsManager;
import com.lorraria.slowmotionvideo.b.ConnectionUtil;
import com.lorraria.slowmotionvideo.listener.ItemClickListener;
import com.lorraria.slowmotionvideo.listener.ItemSelectListener;
import com.lorraria.slowmotionvideo.util.AdManager;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;
import com.lorraria.slowmotionvideo.utility.ShareUtils;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder>{

    /**
     * Receives (true, position, position) when an unlocked filter is tapped. It is used without a
     * null check, so setSelectionListener must be called before any row can be tapped.
     */
    private ItemSelectListener<Boolean, Integer, Integer> selectionListener;
    Integer[] filterImages;
    String[] names;
    boolean[] purchased;
    private Activity activity;
    private int screenWidth;
    private int screenHeight;
    private PrefsHelper premiumHelper;
    private Bitmap placeholderBitmap;

    /**
     * filterImages sets the item count, and each entry is what gets loaded into glitchView. names
     * and premiums must be at least as long as filterImages.
     */
    public FilterAdapter(Activity activity, Integer[] filterImages, boolean[] premiums, String[] names, int screenHeight, int screenWidth, Bitmap placeholderBitmap) {
        this.activity = activity;
        this.filterImages = filterImages;
        this.purchased = premiums;
        this.names = names;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.placeholderBitmap = placeholderBitmap;

        // PrefsHelper is read on every bind and every click, so a change to the "ispurchase" value
        // shows on rows as they are rebound.
        premiumHelper = new PrefsHelper(activity);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder viewHolder, int pos) {
        bindItem(viewHolder,pos);
    }

    @Override
    public int getItemCount() {
        return filterImages.length;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_list_row, parent, false);
        return new FilterViewHolder(view);
    }

    public void bindItem(final FilterViewHolder holder, final int position) {

        // The shared placeholder bitmap goes into thumbnailView on every bind, while Glide fills
        // glitchView separately.
        holder.thumbnailView.setImageBitmap(placeholderBitmap);
        holder.nameView.setText(names[position]);

        // Each filterImages entry is handed to Glide as an Integer model. The video placeholder
        // drawable shows until it loads.
        Glide.with(activity)
                .load(filterImages[position])
                .placeholder(R.drawable.video_place_holder)
                .into(holder.glitchView);

        holder.glitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lock test is repeated at click time instead of reusing the bind-time result,
                // so a purchase made after binding already counts. Position is the bind-time
                // index, so names and purchased must cover it.
                if (premiumHelper.getString("ispurchase").equals("yes") || purchased[position]) {
                    selectionListener.onItemSelected(true, position, position);
                }else{
                    showUnlockDialog(position);
                }
            }
        });

        // This is the same rule as the click. The lock overlay is hidden when either the global
        // purchase flag or this filter's own flag allows it; for example, row 3 with purchased[3]
        // true shows as unlocked even without a purchase.
        if(premiumHelper.getString("ispurchase").equals("yes") || purchased[position]){
            holder.lockedView.setVisibility(View.GONE);
        }
        else{
            holder.lockedView.setVisibility(View.VISIBLE);
        }

        // The selected filter's row gets the highlighted name.
        if(ShareUtils.selectedFilterPosition == position) {
            holder.nameView.setTextColor(activity.getResources().getColor(R.color.selected_filter_color));
        }else {
            holder.nameView.setTextColor(activity.getResources().getColor(R.color.black_mid));
        }
    }

    public void setSelectionListener(ItemSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView glitchView,thumbnailView;
        TextView nameView;
        LinearLayout lockedView;
        private ItemClickListener listener;

        public FilterViewHolder(View view) {
            super(view);
            glitchView = (ImageView) view.findViewById(R.id.glitch);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail_view);
            nameView = (TextView) view.findViewById(R.id.txtFilterName);
            lockedView = (LinearLayout) view.findViewById(R.id.isLocked);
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

    /**
     * Builds the unlock dialog. The title and the button use a font loaded from assets, and a
     * native ad is loaded into its container while the dialog is being created.
     */
    public void showUnlockDialog(final int position) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.unlock_dialog);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setText("Unlock Effects");
        txtTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/seguisb.ttf"));

        NativeAdLayout nativeAdLayout = (NativeAdLayout) dialog.findViewById(R.id.native_ad_container);
        AdManager.loadNativeAd(activity, nativeAdLayout);

        Button btnUnlockNow = (Button) dialog.findViewById(R.id.btnUnlockNow);
        btnUnlockNow.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/seguisb.ttf"));
        btnUnlockNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed first, so it is gone whether or not the rewarded ad can
                // be requested.
                dialog.dismiss();

                if (ConnectionUtil.isConnected()) {
                    // The tapped position is saved under "UnlockFilterPosition" before the
                    // rewarded ad is requested, so it is already stored when the ad starts.
                    // Without a connection nothing is saved and only a toast appears.
                    premiumHelper.putInt("UnlockFilterPosition", position);
                    AdsManager.showRewardedAd(activity);
                } else {
                    Toast.makeText(activity, "No Internet Connected.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }
}
