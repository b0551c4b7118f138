/*
 * Stand-in for GPUImage 1.x's GPUImagePixelationFilter (pixel size, 1 leaves the picture as it
 * is), which no registry here serves; see GPUImageFilter. The stand-in keeps its value but
 * leaves the picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixelationFilter extends GPUImageFilter {

	private float pixel = 1f;

	public void setPixel(float pixel) {
		this.pixel = pixel;
	}
}
