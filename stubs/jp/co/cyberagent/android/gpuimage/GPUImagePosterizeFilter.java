/*
 * Stand-in for GPUImage 1.x's GPUImagePosterizeFilter (number of colour levels), which no
 * registry here serves; see GPUImageFilter. The stand-in keeps its value but leaves the picture
 * as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {

	private int colorLevels = 10;

	public void setColorLevels(int colorLevels) {
		this.colorLevels = colorLevels;
	}
}
