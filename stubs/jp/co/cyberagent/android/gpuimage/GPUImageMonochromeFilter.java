/*
 * Stand-in for GPUImage 1.x's GPUImageMonochromeFilter (one-colour tint and its intensity),
 * which no registry here serves; see GPUImageFilter. The stand-in keeps its value but leaves the
 * picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMonochromeFilter extends GPUImageFilter {

	private float intensity = 1f;

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}
}
