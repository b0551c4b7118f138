/*
 * Stand-in for GPUImage 1.x's GPUImageBrightnessFilter (brightness, -1 to 1), which no registry
 * here serves; see GPUImageFilter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {

	private float brightness = 0f;

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	@Override
	protected ColorMatrix getColorMatrix() {
		float d = brightness * 255;
		return new ColorMatrix(new float[] { 1, 0, 0, 0, d, 0, 1, 0, 0, d, 0, 0, 1, 0, d, 0, 0, 0, 1, 0 });
	}
}
