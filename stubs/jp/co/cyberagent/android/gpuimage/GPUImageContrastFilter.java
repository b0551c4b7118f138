/*
 * Stand-in for GPUImage 1.x's GPUImageContrastFilter (contrast, 1 leaves the picture as it is),
 * which no registry here serves; see GPUImageFilter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {

	private float contrast = 1f;

	public void setContrast(float contrast) {
		this.contrast = contrast;
	}

	@Override
	protected ColorMatrix getColorMatrix() {
		// This pivots on 128, while GPUImage's shader pivots on half of full scale (127.5).
		float d = 128 * (1 - contrast);
		return new ColorMatrix(new float[] { contrast, 0, 0, 0, d, 0, contrast, 0, 0, d, 0, 0, contrast, 0, d, 0, 0, 0, 1, 0 });
	}
}
