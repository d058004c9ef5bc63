/*
 * Finds the largest document-shaped quadrilateral in a camera frame and can crop the full-colour
 * frame around it. process shrinks the grayscale frame and runs blur, adaptive threshold,
 * dilation, Canny and a second dilation. It then finds contours and keeps the four-sided ones
 * above a minimum area, and the biggest whose corners fall inside a box centred on the expected
 * visor rectangle wins. getVisorRect maps the on-screen visor into the scaled image and supplies
 * both that minimum area and the bounds box. The monitor field carries the chosen debug stage or
 * the crop into the returned OcvResult, after rotation by the manager's target rotation.
 */
package com.dravivia.android.capturesdk.opencv;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SizeF;

import com.dravivia.android.capturesdk.VisorView;
import com.dravivia.android.capturesdk.extensions.OpenCvSize_UtilsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Performs all the openCV processing and keeps track of all OpenCV variables
 */
@SuppressWarnings("FieldCanBeLocal")
public class ImageProcessor {
    private static final String TAG = "ImageProcessor";
    private static final float RECT_AREA_THRESHOLD_FACTOR = 0.45f;
    private static final int MIN_CROP_PIXELS = 100; //minimum pixels to crop after a rect has been detected
    private static final int MAX_PROCESSING_DIMENSION = 400;
    // Potential rectangle must be contained within this many pixels from the visor rectangle boundaries
    private static final int MAX_RECT_OVERFLOW_PIXELS = 50;

    
    // Debug preview image, set by the selected debug monitor stage or by the crop
    private Mat monitor = null;
    private final SizeF idDocumentSize;
    /**
     * Display bounds: both sides feed VisorView.largestVisorRect, and the height sets the
     * image-to-display ratio in getVisorRect.
     */
    private final Rect displaySize;
    /**
     * Reused by every findContours call as its hierarchy output; each frame overwrites it and
     * nothing here reads it.
     */
    private final Mat contourHierarchyMat = new Mat();


    //colors for opencv drawContours method
    private static final Scalar colorWhite = new Scalar(255, 255, 255);
    private static final Scalar colorRed = new Scalar(255, 0, 0);
    private static final Scalar colorGray = new Scalar(128, 128, 128);
    private static final Scalar colorYellow = new Scalar(255, 255, 0);

    /**
     * Held weakly so this processor does not keep the manager alive; process returns null once the
     * manager has been collected.
     */
    private final WeakReference<ImageProcessingManager> weakManager;

    ImageProcessor(ImageProcessingManager manager, SizeF idDocumentSize, Rect displaySize) {
        this.weakManager = new WeakReference<>(manager);
        this.idDocumentSize = idDocumentSize;
        this.displaySize = displaySize;
    }

    /**
     * Runs the whole pipeline on one frame. cropResult decides whether the RGBA frame is cropped,
     * and that crop replaces any debug image. The Mats returned by frame.gray() and frame.rgba()
     * are released here.
     */
    OcvResult process(CameraFrame frame, OpencvProcessingParameters params, boolean cropResult) {
        // Cleared on every call so a debug image from the previous frame is never returned again.
        monitor = null;
        final Mat scalableMat = frame.gray();

        final ImageProcessingManager manager = weakManager.get();
        if (manager == null) {
            return null;
        }
        // Work happens on a copy resized via scaleTo with the 400 limit; every coordinate below,
        // the visor rect included, is in this scaled space until the crop scales back up.
        final Size newSize = OpenCvSize_UtilsKt.scaleTo(scalableMat.size(), MAX_PROCESSING_DIMENSION);
        final Mat toScale = new Mat();
        Imgproc.resize(scalableMat, toScale, newSize);
        final Mat scaledMat = toScale;

        // The visor rect is built in scaled-image coordinates; the original frame size is passed
        // so the display-to-image ratio can be derived.
        final RectF visorRect = getVisorRect(new android.util.Size((int) scaledMat.width(), (int) scaledMat.height()), new android.util.Size((int) scalableMat.width(), (int) scalableMat.height()), idDocumentSize);
        // Minimum contour area as a fraction of the visor area
        int minArea = (int) (visorRect.width() * visorRect.height() * (double) 0.18f);

        final Mat thresholdMat = new Mat();

        String debugMonitor = params.getDebugMonitor();
        if (debugMonitor.equals("original")) {
            monitor = scaledMat.clone();
        }

        // Box blur in place, using blur as both kernel width and height; a value of 0 or less
        // skips it.
        if (params.getBlur() > 0) {
            Imgproc.blur(scaledMat, scaledMat, new Size(params.getBlur(), params.getBlur()));
        }
        if (debugMonitor.equals("blur")) {
            monitor = scaledMat.clone();
        }

        // Gaussian adaptive threshold over 21x21 neighbourhoods with C=2, inverted so dark edges
        // and marks become white on black for the steps that follow.
        Imgproc.adaptiveThreshold(scaledMat, thresholdMat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY_INV, 21, 2);
        if (params.getDilateThreshold() > 0) {
            final int size = params.getDilateThreshold();
            Imgproc.dilate(thresholdMat, thresholdMat, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(size, size)));
        }
        if (debugMonitor.equals("threshold")) {
            monitor = thresholdMat.clone();
        }

        double cannyParam1 = params.getCannyLow();
        // The high threshold is twice the low one, so the default cannyLow 42 gives 42/84; the
        // Canny output overwrites the threshold image.
        Imgproc.Canny(thresholdMat, thresholdMat, cannyParam1, cannyParam1 * 2, 3);
        if (params.getDilateCanny() > 0) {
            final int size = params.getDilateCanny();
            Imgproc.dilate(thresholdMat, thresholdMat,
                    Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(size, size)));
        }
        if (debugMonitor.equals("canny")) {
            monitor = thresholdMat.clone();
        }

        final List<MatOfPoint> contours = new ArrayList<>();
        // RETR_LIST returns every contour flat with no nesting, and CHAIN_APPROX_NONE keeps all
        // points, so contourArea below measures the raw outline.
        Imgproc.findContours(thresholdMat, contours, contourHierarchyMat, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_NONE);
        if (debugMonitor.equals("contours")) {
            Mat toDraw = Mat.zeros(thresholdMat.size(), CvType.CV_8UC3);
            Imgproc.drawContours(toDraw, contours, -1, colorRed);
            monitor = toDraw;
        }

        // Starting the running maximum at minArea means only contours larger than 18% of the visor
        // area can be picked.
        double maxArea = minArea;
        MatOfPoint2f largestRectangle = null;

        MatOfPoint contourWithLargestRect = null;

        ArrayList<MatOfPoint2f> allRectangles = new ArrayList<>();
        ArrayList<MatOfPoint> allRectangleContours = new ArrayList<>();
        for (MatOfPoint contour : contours) {

            final MatOfPoint2f data2f = new MatOfPoint2f(contour.toArray());
            final MatOfPoint2f perfect = new MatOfPoint2f();

            // The tolerance is 12% of the perimeter, coarse enough that rounded or jagged card
            // outlines collapse to four vertices.
            Imgproc.approxPolyDP(data2f, perfect, Imgproc.arcLength(data2f, true) * 0.12, true);

            // Only polygons with exactly four vertices are candidates; their area is taken from
            // the original contour, not the simplified one.
            if (perfect.rows() == 4) {
                // areas of all 4-sided contours
                double contourArea = Imgproc.contourArea(contour);
                if (contourArea > minArea) {
                    allRectangleContours.add(contour);
                    allRectangles.add(perfect);
                }

                if (contourArea > maxArea && contourArea > minArea) {
                    // Every simplified corner must lie inside the bound-check box; a larger quad
                    // that reaches outside it is skipped and the previous best is kept.
                    boolean withinBounds = isContourWithinVisorRect(new android.util.Size((int) thresholdMat.width(), (int) thresholdMat.height()), visorRect, perfect.toList());
                    if (withinBounds) {
                        maxArea = contourArea;
                        largestRectangle = perfect;
                        contourWithLargestRect = contour;
                    }
                }
            }
        }

        if (debugMonitor.equals("rects")) {
            Mat toDraw = Mat.zeros(thresholdMat.size(), CvType.CV_8UC3);
            for (MatOfPoint2f rect : allRectangles) {
                drawRect(toDraw, rect, colorGray);
                Imgproc.drawContours(toDraw, allRectangleContours, -1, colorWhite);
            }
            if (largestRectangle != null) {
                drawRect(toDraw, largestRectangle, colorYellow);
                Imgproc.drawContours(toDraw, Collections.singletonList(contourWithLargestRect), 0, colorRed);
            }
            monitor = toDraw;
        }

        RectF detectedRect = null;
        // Cropping works on the full-resolution RGBA frame, so the scaled-space box is mapped back
        // up first.
        if (cropResult) {
            final Mat full = frame.rgba();
            final org.opencv.core.Rect rect;
            final int offset;
            // With a detection, the negative offset grows the box by 100 full-resolution pixels on
            // each side; without one, the whole frame is shrunk by 100 pixels on each side.
            if (contourWithLargestRect != null) {
                rect = Imgproc.boundingRect(contourWithLargestRect);
                offset = -MIN_CROP_PIXELS;
            } else {
                rect = new org.opencv.core.Rect(0, 0, thresholdMat.width(), thresholdMat.height());
                offset = MIN_CROP_PIXELS;
            }

            // Crop the full image using the position of the detected rectangle scaled back up
            final double scaleFactor = full.size().height / thresholdMat.height();
            // Example: scaled height 400 and full height 1200 give scaleFactor 3, so box
            // (50,40,200,120) with offset -100 becomes roi (50,20,800,560). The height ratio is
            // applied to both axes, and submat needs the roi to stay inside the full frame.
            org.opencv.core.Rect roi = new org.opencv.core.Rect((int) (rect.x * scaleFactor) + offset, (int) (rect.y * scaleFactor) + offset,
                    (int) (rect.width * scaleFactor) - 2 * offset, (int) (rect.height * scaleFactor) - 2 * offset);

            this.monitor = full.submat(roi);
            full.release();
            // detectedRect reports the crop in full-frame pixels as left, top, right and bottom.
            detectedRect = new RectF(roi.x, roi.y, roi.x + roi.width, roi.y + roi.height);
        }
        thresholdMat.release();
        scaledMat.release();
        scalableMat.release();


        // Rotation applies to whatever ended up in monitor, debug image or crop; with no matching
        // debug stage and no crop the image stays null.
        if (monitor != null)
            Core.rotate(monitor, monitor, manager.getTargetImageRotation());

        // largestRectangle is in scaled-image coordinates, unlike detectedRect, and is null when
        // no quad qualified.
        return new OcvResult(monitor, largestRectangle, detectedRect);
    }

    /**
     * Draws an upright box using corners 1 and 3 as opposite ends of a diagonal, so a tilted quad
     * shows as its bounding diagonal, not its true outline.
     */
    private void drawRect(Mat destinationMat, MatOfPoint2f matOfPoint, Scalar color) {
        Imgproc.rectangle(destinationMat,
                new Point(matOfPoint.get(1, 0)),
                new Point(matOfPoint.get(3, 0)),
                color);
    }

    /**
     * An empty point list counts as outside. Points are tested against the shrunk bound-check box,
     * not the visor rect itself.
     */
    private boolean isContourWithinVisorRect(android.util.Size frameSize, RectF visorRect, List<Point> contourPoints) {
        if (contourPoints.isEmpty()) {
            return false;
        }
        RectF boundCheckRect = getContourBoundCheckRect(frameSize, visorRect);
        for (Point p : contourPoints) {
            if (!boundCheckRect.contains((float) p.x, (float) p.y)) {
                return false;
            }
        }
        return true;
    }

    /**
     * This calculates the frame rectangle that a contour must be contained within to be considered eligible for cropping.
     * <p>The bound check rectangle is 90% of the visor rectangle width, keeps the visor rectangle aspect ratio
     * and is centered within the frame.</p>
     *
     * @param frameSize   size of Camera Frame
     * @param visorRect   rectangle of visor
     * @return the centered bound check rectangle
     */
    private RectF getContourBoundCheckRect(android.util.Size frameSize, RectF visorRect) {

        // Shrink the width by a factor
        float frameWidth = visorRect.width() * 0.90f;

        // Calculate the height using original rectangle aspect ratio to avoid distortion in any dimension
        float aspectRatio = visorRect.height() / visorRect.width();
        float frameHeight = frameWidth * aspectRatio;

        // The box is centred in the frame rather than placed at visorRect, but getVisorRect
        // centres the visor in the same scaled image, so both share a centre. Example: a 200x126
        // visor in a 400x300 frame gives a 180x113.4 box at left 110, top 93.3.
        float left = (frameSize.getWidth() - frameWidth) / 2;
        float top = (frameSize.getHeight() - frameHeight) / 2;
        return new RectF(left, top, left + frameWidth, top + frameHeight);
    }


    /**
     * Result of one process call: imageMat is the rotated debug or crop image or null,
     * largestQuadrilateral the chosen quad in scaled coordinates or null, and detectedRect the
     * crop in full-frame pixels or null when not cropping.
     */
    class OcvResult {
        OcvResult(Mat imageMat, MatOfPoint2f largestQuadrilateral, RectF detectedRect) {
            this.imageMat = imageMat;
            this.largestQuadrilateral = largestQuadrilateral;
            this.detectedRect = detectedRect;
        }

        final Mat imageMat;
        final MatOfPoint2f largestQuadrilateral;
        final RectF detectedRect;
    }


    /**
     * Maps the display visor into the scaled image, then shrinks it by a margin of three times
     * MIN_CROP_PIXELS converted to scaled pixels.
     */
    private RectF getVisorRect(android.util.Size targetScaledImageSize, android.util.Size targetImageSize, SizeF idSize) {
        // First up: find the visor size in Display Frame
        RectF displayVisorRect = VisorView.largestVisorRect(idSize, new android.util.Size(displaySize.width(), displaySize.height()), 0);

        //Convert to the scaled opencv image
        float scaleCorrection = targetScaledImageSize.getHeight() / (float) targetImageSize.getHeight();
        float originalImageToDisplayScale = targetImageSize.getHeight() / (float) displaySize.height();
        // Example: scaled height 300, original 1200 and display 2000 give 0.25 * 0.6 = 0.15 scaled
        // pixels per display pixel.
        float correctedScaleForDisplayedImage = originalImageToDisplayScale * scaleCorrection;
        float height = displayVisorRect.height() * correctedScaleForDisplayedImage;

        float deltaPixelsWhenItWasSetTo = MIN_CROP_PIXELS * correctedScaleForDisplayedImage;
        float factor = 3.0f;
        // With that 0.15 ratio the margin is 100 * 0.15 * 3 = 45 scaled pixels, so a 1000-pixel
        // display visor becomes 150 - 45 = 105 pixels high.
        float extraMarginPixels = deltaPixelsWhenItWasSetTo * factor;
        height -= extraMarginPixels;

        // Width is determined using aspect ratio of the ID document
        float width = ((float) idSize.getWidth() / idSize.getHeight()) * height;
        width -= extraMarginPixels;

        // Center the rectangle within the scaled image
        float left = (targetScaledImageSize.getWidth() - width) / 2;
        // Centred in the scaled image, matching the centring used by getContourBoundCheckRect.
        float top = (targetScaledImageSize.getHeight() - height) / 2;
        // VisorRect uses aspect ratio of the document type being scanned rather than screen
        return new RectF(left, top, left + width, top + height);
    }

}
