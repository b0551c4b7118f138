/*
 * Stand-in for GPUImage 1.x's GPUImageToneCurveFilter (a tone curve), which no registry here
 * serves; see GPUImageFilter. The stand-in leaves the picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageToneCurveFilter extends GPUImageFilter {
}
