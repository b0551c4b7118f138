/*
 * Stand-in for GPUImage 1.x's GPUImageVignetteFilter (darkened edges, from a distance from the
 * centre), which no registry here serves; see GPUImageFilter. The stand-in keeps its value but
 * leaves the picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {

	private float vignetteStart = 0.3f;

	public void setVignetteStart(float vignetteStart) {
		this.vignetteStart = vignetteStart;
	}
}
