/*
 * Declares a native call turning camera frame bytes, orientation and size into a long handle.
 */
package zallenix.zfacelive;

public class CameraFrame {
	static{
		System.loadLibrary("cvlibbase");
		System.loadLibrary("cvlibcore");
		System.loadLibrary("zfaceliveness");
	}
	protected native long n_makeMatFromCameraFrame(byte[] data,int orientation,int width, int height);
}
