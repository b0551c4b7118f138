/*
 * Builds GPUImage filters from a FilterType and maps a 0–100 slider value onto each filter's own
 * parameter range. createFilterForType returns a new filter for each call. A FilterAdjuster wraps
 * one filter and, on each adjust call, checks its class and sets the matching parameter through a
 * linear mapping.
 */
package com.velmelio.dfss.utils;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * 图片编辑用的滤镜：按类型创建滤镜，并按0~100的进度调节滤镜的参数
 */
public class GPUImageFilterTools {

	/**
	 * Each constant maps to exactly one filter class in createFilterForType.
	 */
	public enum FilterType {
		PIXELATION, BRIGHTNESS, CONTRAST, SATURATION, HUE, WHITE_BALANCE, GAUSSIAN_BLUR, POSTERIZE,
		GRAYSCALE, LEVELS_FILTER_MIN, MONOCHROME, SHARPEN, VIGNETTE, SEPIA, TONE_CURVE, HAZE
	}

	/**
	 * A FilterType with no case in the switch throws IllegalStateException, so any new constant
	 * needs a case here. A null type throws NullPointerException from the switch.
	 */
	public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
		switch (type) {
		case PIXELATION:
			return new GPUImagePixelationFilter();
		case BRIGHTNESS:
			return new GPUImageBrightnessFilter();
		case CONTRAST:
			return new GPUImageContrastFilter();
		case SATURATION:
			return new GPUImageSaturationFilter();
		case HUE:
			return new GPUImageHueFilter();
		case WHITE_BALANCE:
			return new GPUImageWhiteBalanceFilter();
		case GAUSSIAN_BLUR:
			return new GPUImageGaussianBlurFilter();
		case POSTERIZE:
			return new GPUImagePosterizeFilter();
		case GRAYSCALE:
			return new GPUImageGrayscaleFilter();
		case LEVELS_FILTER_MIN:
			return new GPUImageLevelsFilter();
		case MONOCHROME:
			return new GPUImageMonochromeFilter();
		case SHARPEN:
			return new GPUImageSharpenFilter();
		case VIGNETTE:
			return new GPUImageVignetteFilter();
		case SEPIA:
			return new GPUImageSepiaFilter();
		case TONE_CURVE:
			return new GPUImageToneCurveFilter();
		case HAZE:
			return new GPUImageHazeFilter();
		default:
			throw new IllegalStateException("No filter of that type!");
		}
	}

	/**
	 * 按进度（0~100）设置滤镜自身的参数；调节类滤镜在50时不改变图片。没有参数的滤镜不做任何事
	 */
	public static class FilterAdjuster {
		/**
		 * The wrapped filter is fixed at construction; every adjust call changes parameters on
		 * this same instance.
		 */
		private final GPUImageFilter filter;

		public FilterAdjuster(final GPUImageFilter filter) {
			this.filter = filter;
		}

		/**
		 * Grayscale and tone-curve filters match no branch, so adjust leaves them unchanged.
		 * Because the first matching instanceof wins, a subclass of a listed filter is adjusted as
		 * its parent.
		 */
		public void adjust(final int percentage) {
			// At 50: pixel size is 50.5, brightness 0, contrast and saturation 1.0, hue 0, white
			// balance 5000, sharpness 0, haze 0. Posterize truncates, so 50 gives (int) 25.5 = 25
			// colour levels, 0 gives 1 and 100 gives 50.
			if (filter instanceof GPUImagePixelationFilter) {
				((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1.0f, 100.0f));
			} else if (filter instanceof GPUImageBrightnessFilter) {
				((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
			} else if (filter instanceof GPUImageContrastFilter) {
				((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageSaturationFilter) {
				((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageHueFilter) {
				((GPUImageHueFilter) filter).setHue(range(percentage, -180.0f, 180.0f));
			} else if (filter instanceof GPUImageWhiteBalanceFilter) {
				((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 4000.0f, 6000.0f));
			} else if (filter instanceof GPUImageGaussianBlurFilter) {
				((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImagePosterizeFilter) {
				((GPUImagePosterizeFilter) filter).setColorLevels((int) range(percentage, 1.0f, 50.0f));
			} else if (filter instanceof GPUImageLevelsFilter) {
				((GPUImageLevelsFilter) filter).setMin(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImageMonochromeFilter) {
				((GPUImageMonochromeFilter) filter).setIntensity(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImageSharpenFilter) {
				((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
			} else if (filter instanceof GPUImageVignetteFilter) {
				((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImageSepiaFilter) {
				((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageHazeFilter) {
				((GPUImageHazeFilter) filter).setDistance(range(percentage, -0.3f, 0.3f));
			}
		}

		/**
		 * Maps 0 to start and 100 to end along a straight line.
		 */
		private static float range(final int percentage, final float start, final float end) {
			// Values outside 0–100 are not clamped: 120 on brightness gives 2 × 120 / 100 − 1 =
			// 1.4.
			return (end - start) * percentage / 100.0f + start;
		}
	}
}
