/*
 * Stand-in for GPUImage 1.x's GPUImageFilter, which no registry here serves (2.x moved it and
 * needs OpenGL ES, which Robolectric lacks). A filter here is no shader: a filter that is a
 * colour transform gives it as a ColorMatrix, applied pixel by pixel; the others leave the
 * picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;

public class GPUImageFilter {

	/** The colour transform of this filter, or null for none. */
	protected ColorMatrix getColorMatrix() {
		return null;
	}

	/** A new picture: picture with this filter applied. */
	Bitmap apply(Bitmap picture) {
		Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
		ColorMatrix matrix = getColorMatrix();
		if (matrix == null) {
			return result;
		}
		float[] m = matrix.getArray();
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		result.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			float r = Color.red(c), g = Color.green(c), b = Color.blue(c), a = Color.alpha(c);
			pixels[i] = Color.argb(clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]),
					clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]),
					clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]),
					clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]));
		}
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	private static int clamp(float value) {
		return Math.max(0, Math.min(255, Math.round(value)));
	}
}
