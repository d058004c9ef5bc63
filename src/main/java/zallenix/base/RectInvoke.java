/*
 * Holds a long handle to a native rectangle made at construction; static native methods read and
 * write its int values through that handle.
 */
package zallenix.base;

public class RectInvoke {
   
	private long nativeHandle = 0;

	 static {
	        System.loadLibrary("cvlibbase");
	    }
	    

	public RectInvoke() {
		nativeHandle = ncreateRect();
				
	}

	private static native long ncreateRect();

	
	private static native int[] ngetRect(long mrect);
	private static native void nsetRect(long mrect,int index,int[] value);
	
    
}
