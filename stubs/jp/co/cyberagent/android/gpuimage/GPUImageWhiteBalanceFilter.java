/*
 * Stand-in for GPUImage 1.x's GPUImageWhiteBalanceFilter (colour temperature in kelvin), which
 * no registry here serves; see GPUImageFilter. The stand-in keeps its value but leaves the
 * picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

	private float temperature = 5000f;

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
}
