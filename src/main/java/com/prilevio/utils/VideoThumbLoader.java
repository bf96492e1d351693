/*
 * Shows a video thumbnail. An AsyncTask takes one frame from a local path or an http(s) address in
 * the background, then scales and center-crops it to a width-by-width square. It sets the result
 * on the ImageView back on the UI thread, and any failure leaves the view as it was.
 */
package com.prilevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * 视频缩略图：后台取第一帧，裁成 width x width 后显示
 */
public class VideoThumbLoader {

    public void showThumbByAsynctack(Context context, String path, ImageView imageView, int width) {
        new ThumbTask(imageView, path, width).execute();
    }

    private static class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private String path;
        private int width;

        ThumbTask(ImageView imageView, String path, int width) {
            this.imageView = imageView;
            this.path = path;
            this.width = width;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Addresses starting with http go through the URL overload with an empty header
                // map, and anything else is read as a local file path.
                if (path.startsWith("http")) {
                    retriever.setDataSource(path, new HashMap<String, String>());
                } else {
                    retriever.setDataSource(path);
                }
                Bitmap frame = retriever.getFrameAtTime();
                if (frame == null) {
                    return null;
                }
                // OPTIONS_RECYCLE_INPUT recycles the full-size frame once the square copy exists,
                // so only the thumbnail stays in memory.
                return ThumbnailUtils.extractThumbnail(frame, width, width, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The retriever is released on every path, and an error from release is only
                // logged so it cannot replace the result.
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
