/*
 * Drives a native face liveness detector: the constructor creates it and sets a frame edge of
 * 0.45, and the public methods set frame size and rotation, initialise it and feed frames to
 * getFaceInfo. getFaceInfo asks the native side for a per-frame result handle, copies each field
 * into a new ZFaceInfo and releases the handle before returning. getImage, getStatus and
 * isDetectedLiveness read native state directly; release frees the detector.
 */
package zallenix.zfacelive;

import zallenix.base.Rect;

public class ZFaceLiveCapture {
	static {
		System.loadLibrary("cvlibbase");
		System.loadLibrary("cvlibcore");
		System.loadLibrary("zfaceliveness");
	}

	public ZFaceLiveCapture() {
		n_create();
		n_setParameter(0.45f);
	}

	public void release() {
		n_release();
	}

	public void setFrameSize(int width, int height) {
		this.frameWidth = width;
		this.frameHeight = height;
		n_setFrameSize(width, height);
	}

	public void setRotateMode(int mode) {
		n_setRotateMode(mode);
	}

	public void init() {
		n_init();
	}

	public ZFaceInfo getFaceInfo(byte[] buffer, int orientation) {
		// The result handle is owned here and must be released; the frame edge of 10.0 applies per
		// call, apart from the 0.45 set in the constructor.
		long handle = n_extractFaceInfo(buffer, orientation, 10.0f);
		ZFaceInfo faceInfo = new ZFaceInfo();
		faceInfo.region = new Rect(n_faceInfo_region(handle));
		faceInfo.detectedFace = n_faceInfo_detectedFace(handle);
		faceInfo.leftEyeOpen = n_faceInfo_leftEyeOpen(handle);
		faceInfo.rightEyeOpen = n_faceInfo_rightEyeOpen(handle);
		faceInfo.leftEyeValue = n_faceInfo_leftEyeValue(handle);
		faceInfo.rightEyeValue = n_faceInfo_rightEyeValue(handle);
		// Released only after every field is read, since each read needs the handle to stay valid.
		n_releaseFaceInfo(handle);
		return faceInfo;
	}

	public native int[] getImage();
	
	public native String getStatus();
	
	public native boolean isDetectedLiveness();

	private native void n_create();

	private native long n_extractFaceInfo(byte[] buffer, int orientation,
			float frameEdge);

	private native boolean n_faceInfo_detectedFace(long handle);

	private native boolean n_faceInfo_leftEyeOpen(long handle);

	private native float n_faceInfo_leftEyeValue(long handle);

	private native int[] n_faceInfo_region(long handle);

	private native boolean n_faceInfo_rightEyeOpen(long handle);

	private native float n_faceInfo_rightEyeValue(long handle);

	private native int[] n_getFaceRegion();

	private native void n_init();

	private native boolean n_process(byte[] buffer, int orientation);

	private native void n_release();

	private native void n_releaseFaceInfo(long handle);

	private native void n_setFrameSize(int width, int height);

	private native void n_setParameter(float frameEdge);

	private native void n_setRotateMode(int mode);

	private int frameWidth;
	private int frameHeight;
}
