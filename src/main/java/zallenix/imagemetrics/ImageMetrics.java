package zallenix.imagemetrics;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * the class to implement image defect detect
 */
public class ImageMetrics {
	 static {
	        try {
	            System.loadLibrary("ImageMetrics");
	        } catch (UnsatisfiedLinkError e) {
	            Log.e("ImageMetrics", "Failed to load native library ImageMetrics", e);
	        } catch (Exception e) {
	            e.getMessage();
	        }
	    }


	/**
	 * the function to compute sharpness value of an image
	 * 
	 * @param bm
	 *            a bitmap
	 * @return sharpness score, or 0 if the bitmap is null
	 * 
	 */
	public float getSharpness(Bitmap bm) {
		if (bm == null)
			return 0;
		return computeSharpness(bm);
	}

	/**
	 * the function to compute glare value of an image
	 * 
	 * @param bm
	 *            a bitmap
	 * @return glare score, or 0 if the bitmap is null
	 * 
	 */
	public float getGlare(Bitmap bm) {
		if (bm == null)
			return 0;
		return computeGlare(bm);
	}

	/**
	 * the function to compute sharpness value of an image
	 * 
	 * @param first
	 *            a bitmap
	 * @return sharpness score
	 * 
	 */
	public float computeSharpness(Bitmap first) {
		int w = first.getWidth();
		int h = first.getHeight();
		byte[] bytes = toRgbBytes(first);
		float gv = native_sharpness(bytes, w, h, 3, 24);
		return gv;
	}

	/**
	 * the function to compute glare value of an image
	 * 
	 * @param first
	 *            a bitmap
	 * @return glare score
	 * 
	 */
	public float computeGlare(Bitmap first) {
		int w = first.getWidth();
		int h = first.getHeight();
		byte[] bytes = toRgbBytes(first);
		float gv = native_glare(bytes, w, h, 3, 24);
		return gv;
	}

	private native float native_sharpness(byte[] bytes, int w, int h,
			int channels, int bitcount);

	private native float native_glare(byte[] bytes, int w, int h, int channels,
			int bitcount);

	public byte[] toRgbBytes(Bitmap image) {
		// construct buffer holding the bitmap pixels
		ByteBuffer buffer = ByteBuffer.allocate(image.getByteCount());
		image.copyPixelsToBuffer(buffer);

		// transfer 4-byte pixels to 3-byte pixels, dropping the fourth byte
		byte[] bytes = buffer.array();
		byte[] rgbBytes = new byte[bytes.length / 4 * 3];

		for (int i = 0; i < bytes.length / 4; i++) {
			rgbBytes[i * 3 + 0] = bytes[i * 4 + 0];
			rgbBytes[i * 3 + 1] = bytes[i * 4 + 1];
			rgbBytes[i * 3 + 2] = bytes[i * 4 + 2];
		}

		return rgbBytes;
	}

}
