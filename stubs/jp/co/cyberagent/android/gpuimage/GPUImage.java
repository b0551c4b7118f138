/*
 * Stand-in for GPUImage 1.x's GPUImage, an OpenGL ES renderer that Robolectric can't run and no
 * registry here serves in this version: it keeps the picture and the filter, and renders by
 * applying the filter to a copy of the picture (see GPUImageFilter).
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {

	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();

	/**
	 * setImage and setFilter are package-private here; in GPUImage they are public.
	 */
	void setImage(Bitmap image) {
		this.image = image;
	}

	void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public void deleteImage() {
		image = null;
	}

	/** The filtered picture, or null when there is no picture. */
	Bitmap render() {
		return image == null ? null : filter.apply(image);
	}
}
