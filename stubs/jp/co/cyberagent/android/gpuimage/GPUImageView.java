/*
 * Stand-in for GPUImage 1.x's GPUImageView, an OpenGL ES view that Robolectric can't run and no
 * registry here serves in this version: a plain View that shows its GPUImage's filtered picture,
 * fitted and centred, gives it back from capture() and saves it with saveToPictures().
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends View {

	private final GPUImage gpuImage = new GPUImage();

	public GPUImageView(Context context) {
		super(context);
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		gpuImage.setImage(bitmap);
		invalidate();
	}

	public void setFilter(GPUImageFilter filter) {
		gpuImage.setFilter(filter);
		invalidate();
	}

	public GPUImage getGPUImage() {
		return gpuImage;
	}

	public void requestRender() {
		invalidate();
	}

	public Bitmap capture() throws InterruptedException {
		return gpuImage.render();
	}

	/**
	 * Saves the current picture as a JPEG file fileName in the folder folderName of the
	 * external Pictures directory, then tells listener its Uri on the main thread.
	 */
	public void saveToPictures(String folderName, String fileName,
			final OnPictureSavedListener listener) {
		// Writes on the calling thread here, unlike GPUImage, which saves on a background task.
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), folderName + "/" + fileName);
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				gpuImage.render().compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		MediaScannerConnection.scanFile(getContext(), new String[] { file.toString() }, null, null);
		final Uri uri = Uri.fromFile(file);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPictureSaved(uri);
			}
		});
	}

	/**
	 * Both are empty here, unlike GPUImage, which resumes or pauses its GL surface.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap picture = gpuImage.render();
		if (picture == null) {
			return;
		}
		float scale = Math.min((float) getWidth() / picture.getWidth(),
				(float) getHeight() / picture.getHeight());
		float w = picture.getWidth() * scale, h = picture.getHeight() * scale;
		float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
		canvas.drawBitmap(picture, null, new RectF(left, top, left + w, top + h), null);
	}

	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri);
	}
}
