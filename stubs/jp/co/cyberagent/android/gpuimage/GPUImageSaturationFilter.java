/*
 * Stand-in for GPUImage 1.x's GPUImageSaturationFilter (saturation, 0 grey to 2, 1 leaves the
 * picture as it is), which no registry here serves; see GPUImageFilter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {

	private float saturation = 1f;

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	@Override
	protected ColorMatrix getColorMatrix() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(saturation);
		return matrix;
	}
}
