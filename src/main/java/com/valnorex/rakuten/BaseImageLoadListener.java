/*
 * Glide listener for Activity_Base.doDisplayImage that retries a failed bitmap load once without
 * the disk cache. Successful loads pass through unchanged. A failure while the activity is alive
 * posts a second load onto the view's queue.
 */
package com.valnorex.rakuten;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class BaseImageLoadListener implements RequestListener<Bitmap> {
        final Activity_Base activity;
        final ImageView imageview;
        final String path;

        public BaseImageLoadListener(Activity_Base activity, ImageView imageview, String path) {
            this.activity = activity;
            this.imageview = imageview;
            this.path = path;
        }

        @Override
        public boolean onResourceReady( Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource ) {
            return false;
        }

        @Override
        public boolean onLoadFailed( GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource ) {

            // Returning true tells Glide the failure is handled, so the target never gets the
            // error image; returning false while finishing leaves Glide's default handling in
            // place.
            if ( activity.isFinishing() ) {
                return false;
            }

            imageview.post( () -> reloadImageAfterFailure( imageview, path ) );

            return true;

        }

    // 画像のロードに失敗した場合、ディスクキャッシュを使わずに画像を再ロードする
    private void reloadImageAfterFailure( ImageView imageview, String path ) {
        if ( activity.isFinishing() ) {
            return;
        }
        // DiskCacheStrategy.NONE forces a fresh fetch, and no listener is attached, so a second
        // failure is not retried.
        Glide.with( imageview ).asBitmap().load( path )
                .dontAnimate()
                .dontTransform()
                .skipMemoryCache( true )
                .diskCacheStrategy( DiskCacheStrategy.NONE )
                .into( imageview );
    }
}
