/*
 * Stand-in for GPUImage 1.x's GPUImageHazeFilter (haze added or removed, by a distance), which
 * no registry here serves; see GPUImageFilter. The stand-in keeps its value but leaves the
 * picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHazeFilter extends GPUImageFilter {

	private float distance = 0f;

	public void setDistance(float distance) {
		this.distance = distance;
	}
}
