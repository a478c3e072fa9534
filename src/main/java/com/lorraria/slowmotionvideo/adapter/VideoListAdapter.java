/*
 * Displays a list of VideoItem entries in a RecyclerView, optionally framed by a header row
 * showing a title and a footer row, and sends a tapped thumbnail's video on to the trimming
 * screen. getItemCount, getItemViewType and getVideoAt together turn adapter positions into list
 * indexes, shifting by one when a header is shown. A thumbnail tap shows a blocking progress
 * dialog and starts CopyVideoTask, which copies the file to defaultVideo.mp4 in the app's external
 * files directory, registers the copy in MediaStore and looks up its content Uri. Back on the main
 * thread it launches Activity_Base_Video_TrimmerK4L with that Uri. Entries whose path is "adsView"
 * are drawn as an ad slot instead of a video card.
 */
package com.lorraria.slowmotionvideo.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.mainactivity.Activity_Base_Video_TrimmerK4L;
import com.lorraria.slowmotionvideo.model.VideoItem;
import com.lorraria.slowmotionvideo.utility.FileUtils;
import com.lorraria.slowmotionvideo.utility.VideoPlayerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.protyposis.android.mediaplayer.MediaSource;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    /**
     * One Bundle shared by reference with every VideoHolder this adapter binds.
     */
    Bundle extras = new Bundle();
    /**
     * Created anew on each thumbnail tap and dismissed by CopyVideoTask on both the success and
     * the failure path.
     */
    private ProgressDialog progressDialog;
    private String title;
    private boolean showHeader;
    private boolean showFooter;
    private List<VideoItem> videos;
    /**
     * Path of the latest copy, set by CopyVideoTask and used for both the MediaStore insert and
     * the lookup that follows.
     */
    private String outputPath;
    /**
     * Content Uri of the copied video; it is null after a failed copy, which makes onPostExecute
     * return without opening the trimmer.
     */
    private Uri videoUri;
    /**
     * Media source rebuilt from videoUri after each successful copy.
     */
    MediaSource player;
    /**
     * Overwritten on every bind, so it holds the name of the last item bound.
     */
    String videoName;

    public VideoListAdapter(List<VideoItem> videos, final Activity mActivity, String title, boolean showHeader, boolean showFooter) {
        this.videos = videos;
        this.activity = mActivity;
        this.title = title;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
    }


    /**
     * Queries MediaStore for the row whose DATA column matches filePath and builds a content Uri
     * from that row's _ID. Only the first matching row is read, and the projection asks for the
     * _ID column alone.
     */
    private Uri findVideoUri(String filePath) {

        Uri contentUri = MediaStore.Video.Media.getContentUri("external");

        String[] projection = {
                MediaStore.Video.VideoColumns._ID
        };

// TODO This will break if we have no matching item in the MediaStore.
        Cursor cursor = activity.getContentResolver().query(contentUri, projection,
                MediaStore.Video.Media.DATA + " LIKE ?", new String[] { filePath }, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);
        long fileId = cursor.getLong(columnIndex);

        cursor.close();
        // Appends the id to the external video collection Uri; a row id of 42 gives that
        // collection Uri followed by "/42".
        return Uri.parse(contentUri.toString() + "/" +  fileId);
    }

    /**
     * Fades the view from fully transparent to opaque over 1000 ms.
     */
    private void fadeIn(View view) {
        AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
        fadeImage.setDuration(1000);
        view.startAnimation(fadeImage);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Uses getItemCount, which already counts header and footer; with 3 videos and both shown the
     * count is 5, so the footer sits at position 4.
     */
    private boolean isFooterPosition(int position) {
        return position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // Adds one slot each for the header and the footer on top of the video count.
        int itemCount = videos.size();
        if (showHeader) itemCount++;
        if (showFooter) itemCount++;
        return itemCount;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header and footer rows return early, so only item rows read from the video list or reach
        // the fade-in below.
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.titleView.setText(title);
            return;
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            footerHolder.context = activity;
            return;
        }
        final VideoItem item = getVideoAt(position);
        // A path equal to "adsView" marks a placeholder entry. Both branches set both visibilities
        // because holders are recycled between ad rows and video rows.
        if (item.getPath().equals("adsView")) {
            VideoHolder itemHolder = (VideoHolder) holder;
            itemHolder.videoCard.setVisibility(View.GONE);
            itemHolder.adsLayout.setVisibility(View.VISIBLE);
        } else {
            VideoHolder itemHolder = (VideoHolder) holder;
            itemHolder.adsLayout.setVisibility(View.GONE);
            itemHolder.videoCard.setVisibility(View.VISIBLE);
            videoName = item.getName();
            // Clears the image left by a recycled holder before Glide loads the new one.
            itemHolder.thumbnail.setImageResource(R.color.cardview_dark_background);
            // These fields feed the row click listener set up in VideoHolder, which reads them at
            // click time.
            itemHolder.path = item.getPath();
            itemHolder.context = activity;
            itemHolder.extras = extras;
            itemHolder.position = position;


            Glide.with(activity).load(item.getPath()).centerCrop().placeholder(R.color.white).crossFade().into(itemHolder.thumbnail);

            long mDuration = item.getDuration();

            // Minutes wrap at 60 and hours are dropped. For 3,725,000 ms (62 min 5 s), toMinutes
            // gives 62 % 60 = 2 and toSeconds gives 3725 % 60 = 5, so the label reads "02:05".
            int min = (int) TimeUnit.MILLISECONDS.toMinutes(mDuration) % 60;
            int sec = (int) TimeUnit.MILLISECONDS.toSeconds(mDuration) % 60;

            itemHolder.durationView.setText(String.format("%02d:%02d", min, sec));

            // The thumbnail has its own listener, so tapping it starts the copy-and-trim flow
            // instead of the row listener's external viewer.
            itemHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View it) {
                    if (!item.getPath().equals("adsView")) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage("Please wait...");
                        // Not cancelable, so the user waits until CopyVideoTask dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new CopyVideoTask(item.getPath()).execute(new Void[0]);
                    }
                }

            });
        }
        // The cast holds because header and footer holders returned earlier.
        fadeIn(((VideoHolder) holder).thumbnail);

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        if (showHeader && isHeaderPosition(position)) {
            return ViewType.HEADER.ordinal();
        } else if (showFooter && isFooterPosition(position)) {
            return ViewType.FOOTER.ordinal();
        }
        return ViewType.ITEM.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        if (viewType == ViewType.HEADER.ordinal()) {
            View headerView = LayoutInflater.from(group.getContext()).inflate(R.layout.header, group, false);
            return new HeaderHolder(headerView);
        } else if (viewType == ViewType.FOOTER.ordinal()) {
            View footerView = LayoutInflater.from(group.getContext()).inflate(R.layout.footer, group, false);
            return new FooterHolder(footerView);
        }
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.video_item, group, false);
        VideoHolder holder = new VideoHolder(view);
        view.setTag(holder);
        return holder;
    }

    /**
     * Subtracts one when a header takes position 0, so with a header, position 1 maps to
     * videos[0]. A footer position would index one past the list.
     */
    protected VideoItem getVideoAt(int position) {
        return showHeader ? videos.get(position - 1) : videos.get(position);
    }

    /**
     * The ordinals are used as RecyclerView view type values, so reordering the constants changes
     * those integers.
     */
    private enum ViewType {
        HEADER, ITEM, FOOTER
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;

        public HeaderHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.gallery_title);
        }
    }

    /**
     * Row holder whose path, context and position are filled in by onBindViewHolder on every bind.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        protected ImageView thumbnail;
        protected TextView durationView;
        protected LinearLayout adsLayout;
        protected CardView videoCard;
        protected String path;
        protected int position;
        protected Context context;
        protected Bundle extras;

        public VideoHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.media_img_bck);
            durationView = (TextView) view.findViewById(R.id.txtDuration);
            adsLayout = (LinearLayout) view.findViewById(R.id.adsLayout);
            videoCard = (CardView) view.findViewById(R.id.videoviewLayout);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setAction(android.content.Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(path), "video/*");
                    context.startActivity(i);
                }
            });
        }
    }

    /**
     * doInBackground copies and registers the file off the main thread; onPostExecute runs on the
     * main thread and opens the trimmer.
     */
    private class CopyVideoTask extends AsyncTask<Void, String, Void> {

        String sourcePath;

        public CopyVideoTask(String sourcePath) {
            this.sourcePath = sourcePath;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                FileOutputStream fos;
                FileInputStream inputStream;

                // The destination is the app's external files directory, created if missing.
                File folder = new File(activity.getExternalFilesDir(null).getPath());
                if (!folder.exists())
                    folder.mkdirs();

                inputStream = new FileInputStream(sourcePath);

                // Every copy uses the same name, so an existing defaultVideo.mp4 is deleted first
                // and each tap replaces the previous copy.
                File file = new File(folder + "/defaultVideo.mp4");

                if (file.exists())
                    FileUtils.deleteFile(activity, file);

                outputPath = folder + "/defaultVideo.mp4";
                fos = new FileOutputStream(outputPath);

                // Copies in 1024-byte chunks until read reports end of stream.
                byte[] buffer = new byte[1024];
                int length = 0;

                //copy the file content in bytes
                while ((length = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }

                inputStream.close();
                fos.close();

                progressDialog.dismiss();

                // Registers the copy in MediaStore, with the current time as DATE_TAKEN, so
                // findVideoUri can then find its row by path.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.VideoColumns.DATA, outputPath);
                activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                // need to update video uri after the insert!
                videoUri = findVideoUri(outputPath);
                player = VideoPlayerUtils.createSource(activity, videoUri);

            } catch (Exception e) {
                e.printStackTrace();
                videoUri = null;
                progressDialog.dismiss();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (videoUri == null)
                return;

            // The intent carries the MediaStore content Uri, not the file path.
            Intent intent = new Intent(activity, Activity_Base_Video_TrimmerK4L.class);
            intent.setData(videoUri);
            activity.startActivity(intent);
        }
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        protected Context context;

        public FooterHolder(View itemView) {
            super(itemView);
        }

    }
}
