/*
 * Stand-in for GPUImage 1.x's GPUImageGrayscaleFilter (grey picture), which no registry here
 * serves; see GPUImageFilter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

	@Override
	protected ColorMatrix getColorMatrix() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		return matrix;
	}
}
