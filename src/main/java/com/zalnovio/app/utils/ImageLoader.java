/*
 * One shared instance runs downloads on a pool of two threads. loadImage tags the view with its
 * URL and shows the placeholder on the calling thread. A pool thread then opens the URL, decodes
 * the stream and may scale the bitmap, and a Handler on the main looper sets the result. The URL
 * tag is the only state shared between the caller and the posted step, so only the latest request
 * for a view shows its image. Because loadImage touches the view directly, it must be called on
 * the main thread.
 */
package com.zalnovio.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalnovio.app.R;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images off the main thread and shows them in their views.
 */
public class ImageLoader {

	private static final ImageLoader sInstance = new ImageLoader();

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);

	public static ImageLoader getInstance() {
		return sInstance;
	}

	public void loadImage(ImageView imageView, String url) {
		loadImage(imageView, url, null, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows placeholder (null clears the view) until the image at url arrives. A view that was
	 * given another URL meanwhile keeps that one's image.
	 *
	 * @param width the width to scale the image to, or WRAP_CONTENT for its own size
	 */
	public void loadImage(final ImageView imageView, final String url, Drawable placeholder, final int width) {
		// The tag is set before the empty-URL return, so a view given null or an empty URL also
		// drops any older download still under way.
		imageView.setTag(R.id.image_url_tag, url);
		imageView.setImageDrawable(placeholder);
		if(url == null || url.isEmpty()) {
			return;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mExecutor.execute(() -> {
			Bitmap bitmap;
			try(InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				// An open or read failure ends the task and the view keeps the placeholder; a
				// stream that does not decode gives null and is dropped at the post instead.
				return;
			}
			if(bitmap != null && width > 0) {
				// Keeps the aspect ratio: a 300 × 200 image at width 120 becomes 120 × 80, with
				// the height rounded down by integer division.
				bitmap = Bitmap.createScaledBitmap(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth(), true);
			}
			final Bitmap image = bitmap;
			mainHandler.post(() -> {
				if(image != null && url.equals(imageView.getTag(R.id.image_url_tag))) {
					imageView.setImageBitmap(image);
				}
			});
		});
	}
}
