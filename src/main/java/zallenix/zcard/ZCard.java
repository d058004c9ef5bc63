/*
 * Wraps a native card detector: create sets it up, detectBuffer examines an int pixel frame of the
 * given width and height, getCardType, crop and the crop size getters read results, and release
 * frees it. No handle is passed, so each result depends on state the native side keeps between
 * calls.
 */
package zallenix.zcard;

public class ZCard {
	static {
		try {
			System.loadLibrary("cvlibbase");
			System.loadLibrary("zcard");
		} catch (Exception e) {
			e.getMessage();
		}
	}

	public enum CardType {
		id, passport
	}

	public ZCard() {

	}

	public void create() {
		n_create();
	}

	public void release() {
		n_release();
	}

	public int detectBuffer(int[] bytes, int w, int h) {
		return n_detectBuffer(bytes, w, h);
	}

	public CardType getCardType() {
		int type = n_getCardType();
		// Only 0 maps to id; every other code is reported as passport.
		if (type == 0)
			return CardType.id;
		else
			return CardType.passport;
	}

	public int[] crop(int dpi) {
		return n_crop(dpi);
	}

	public int getCropWidth() {
		return n_getCropWidth();
	}

	public int getCropHeight() {
		return n_getCropHeight();
	}


	public byte[] convertJ2KToJpg(byte[] j2k) {
		// A null array throws here when its length is read.
		return n_convertJ2KToJPG(j2k, j2k.length);
	}
	
	 private native byte[] n_convertJ2KToJPG(byte[] buf,int size);

	private native int[] n_crop(int dpi);

	private native byte[] n_cropNV21(int dpi);

	private native void n_create();

	private native void n_release();

	private native int n_detect(String file);

	private native int n_detectBuffer(int[] bytes, int w, int h);

	private native int n_detectBufferNV21(byte[] bytes, int w, int h);

	private native int n_detectJPGBuffer(byte[] bytes, int size);

	private native int n_getCardType();

	private native int n_getCropHeight();

	private native int n_getCropWidth();
}
