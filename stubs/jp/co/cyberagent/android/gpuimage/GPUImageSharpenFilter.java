/*
 * Stand-in for GPUImage 1.x's GPUImageSharpenFilter (sharpness, 0 leaves the picture as it is),
 * which no registry here serves; see GPUImageFilter. The stand-in keeps its value but leaves the
 * picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

	private float sharpness = 0f;

	public void setSharpness(float sharpness) {
		this.sharpness = sharpness;
	}
}
