/*
 * Stand-in for GPUImage 1.x's GPUImageHueFilter (hue shift in degrees), which no registry here
 * serves; see GPUImageFilter. The stand-in keeps its value but leaves the picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {

	private float hue = 0f;

	public void setHue(float hue) {
		this.hue = hue;
	}
}
