/*
 * Stand-in for GPUImage 1.x's GPUImageGaussianBlurFilter (blur size), which no registry here
 * serves; see GPUImageFilter. The stand-in keeps its value but leaves the picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

	private float blurSize = 0f;

	public void setBlurSize(float blurSize) {
		this.blurSize = blurSize;
	}
}
