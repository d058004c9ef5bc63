/*
 * Plain result holder for one frame's face region, detection flag and per-eye open states and
 * values.
 */
package zallenix.zfacelive;

import zallenix.base.Rect;

public class ZFaceInfo {
	public Rect region;
	public boolean detectedFace = false;
	public boolean leftEyeOpen = false;
	public boolean rightEyeOpen = false;
	public float leftEyeValue = 0.0F;
	public float rightEyeValue = 0.0F;

}
