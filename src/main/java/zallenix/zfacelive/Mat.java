/*
 * Owns a native matrix through a long handle created in the constructor and freed in finalize; the
 * protected native methods take that handle to read size and channels, save to a file and rotate.
 */
package zallenix.zfacelive;

/*zallenix.zfacelive Mat main class
 * */
public class Mat {
	static {
		System.loadLibrary("cvlibbase");
		System.loadLibrary("cvlibcore");
		System.loadLibrary("zfaceliveness");
	}
	
	private long nativeHandle = 0;
	public Mat(){
		nativeHandle = n_createMat();
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			// The zero check plus reset keeps the handle from being freed twice.
			if (nativeHandle != 0) {
				n_destoryMat(nativeHandle);
				nativeHandle = 0;
			}
		} finally {
			super.finalize();
		}
	}
	
	protected native long n_createMat();
	protected native void n_destoryMat(long handle);
	protected native int n_getWidth(long handle);
	protected native int n_getHeight(long handle);
	protected native int n_channels(long handle);
	protected native boolean n_toImage(long handle,String file);
	protected native void n_rotateLeft(long handle);
	protected native void n_rotateRight(long handle);
	protected native void n_rotate180(long handle);

}
