/*
 * Stand-in for GPUImage 1.x's GPUImageLevelsFilter (input levels, with the lowest level as its
 * value), which no registry here serves; see GPUImageFilter. The stand-in keeps its value but
 * leaves the picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLevelsFilter extends GPUImageFilter {

	private float min = 0f;

	public void setMin(float min) {
		this.min = min;
	}
}
