/*
 * Bitmap helpers for captured frames. decodeFrame turns frame bytes into a Bitmap, converting YUV
 * with RenderScript when an SDK context exists and falling back to plain image decoding.
 * RenderScript objects live in static fields shared by every call. yuvToBitmap destroys and
 * rebuilds the script and both allocations on each call, while the RenderScript context is created
 * once and reused. It also rotates bitmaps and rewrites the density fields of a JPEG re-encoding.
 */
package com.norrilin.mobilesdk.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;

import zallenix.zcard.Converter;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

public class ImageProcessing {

    private static RenderScript renderScript = null;
    private static ScriptIntrinsicYuvToRGB yuvToRgbScript;
    private static Type.Builder inputTypeBuilder;
    private static Type.Builder rgbaTypeBuilder;
    private static Allocation inputAllocation;
    private static Allocation outputAllocation;
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    /**
     * Lazy and cached, so the context only matters on the first successful call. A null context or
     * a failed create returns null and leaves the cache empty, so a later call tries again.
     */
    private static RenderScript getRenderScript(Context context){

        // already initialized
        if(renderScript != null){
            return renderScript;
        }

        // passed in context may be null
        if(context == null){
            return null;
        }

        // initialize
        try {
            renderScript = RenderScript.create(context);
        }catch (Exception e){
            // issue initializing
            return null;
        }
        return renderScript;
    }

    /**
     * Returns null when no RenderScript context exists or when creation throws.
     */
    private static ScriptIntrinsicYuvToRGB createYuvScript() {
        try {
            if(renderScript != null) {
                return ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
            }
        }catch (Exception e){
            // issue setting up script
            return null;
        }
        return null;
    }

    /**
     * Depends on inputTypeBuilder being set first, as yuvToBitmap does just before calling it.
     */
    private static Allocation createInputAllocation() {
        try {
            return Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        }catch (Exception e){
            // issue creating allocation
            return null;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // The bitmap is filtered while rotating; for 90 or 270 degrees the result has width and
        // height swapped.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    // Writes the density in dots per inch into the JFIF header of the JPEG-encoded bitmap
    public static Bitmap setJpegDensity(Bitmap source, int mode)
    {
        if (source != null)
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            byte[] data = outputStream.toByteArray();
            // Assumes the JFIF APP0 segment directly follows the start marker. There, offset 13 is
            // the density unit (1 means dots per inch) and offsets 14 to 17 hold X and Y density
            // as big-endian 16-bit values.
            if(data != null && data.length > 17) {
                NorrilinAndroidMobileSDKController sdkController = NorrilinAndroidMobileSDKController.getInstance();

                // The density is 300 unless the mode and controller width match a listed case; for
                // example, mode 0 with width 2024 gives 600, stored as the bytes 2 and 88.
                int density2 = 300;
                if (mode == 0)
                {
                    if (sdkController.getWidth() == 1250)
                        density2 = 370;
                    else if (sdkController.getWidth() == 2024)
                        density2 = 600;
                }
                else if (mode == 1)
                {
                    if (sdkController.getWidth() == 1500)
                        density2 = 444;
                }
                data[13] = 1;
                data[14] = (byte) (density2 >> 8);
                data[15] = (byte) (density2 & 255);
                data[16] = (byte) (density2 >> 8);
                data[17] = (byte) (density2 & 255);
            }
            // The patched bytes are decoded into a new Bitmap, which is returned; a null source is
            // returned unchanged.
            source = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return source;

    }

    public static Bitmap decodeFrame(byte[] data, int width, int height)
    {
        Bitmap result = null;
        // A zero width or height means the data is an encoded image rather than a raw frame.
        if (width == 0 || height == 0) {
            result = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            // Without an SDK context the Converter library converts; otherwise RenderScript does.
            // A null result from either falls back to plain decoding.
            if (NorrilinAndroidMobileSDKController.getSdkContext() == null)
                result = Converter.yuvToBitmap(data, width, height);
            else
            {
                result = yuvToBitmap(data, NorrilinAndroidMobileSDKController.getSdkContext(), width, height);
            }
            if(result == null){
                result = BitmapFactory.decodeByteArray(data, 0, data.length);
            }

        }
        return result;
    }

    public static Bitmap yuvToBitmap(byte[] data, Context context, int width, int height) {
        Bitmap bitmap = null;
        // Null or empty data returns null, as does a missing RenderScript context.
        if(data != null && data.length > 0 ) {
            renderScript = getRenderScript(context);
            if(renderScript != null) {
                if (yuvToRgbScript != null) yuvToRgbScript.destroy();
                if (inputAllocation != null) inputAllocation.destroy();
                if (outputAllocation != null) outputAllocation.destroy();
                yuvToRgbScript = createYuvScript();
                // Input is a flat byte buffer as long as the frame and output is a width by height
                // RGBA grid; for example, a 640x480 frame at 12 bits per pixel is 460800 bytes.
                inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(data.length);
                inputAllocation = createInputAllocation();
                rgbaTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);
                outputAllocation = Allocation.createTyped(renderScript, rgbaTypeBuilder.create(), Allocation.USAGE_SCRIPT);
                inputAllocation.copyFrom(data);
                yuvToRgbScript.setInput(inputAllocation);
                yuvToRgbScript.forEach(outputAllocation);
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                outputAllocation.copyTo(bitmap);
            }
        }
        return bitmap;
    }
}
