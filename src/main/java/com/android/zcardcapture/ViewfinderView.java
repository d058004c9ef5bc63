/*
 * The view dims everything outside the card frame and outlines both the card and the MRZ area in
 * gray. It then paints green bars on the card edges and a green MRZ outline for each flag a caller
 * has set. All state comes in through setters and is read only in onDraw. Nothing is drawn until
 * setFrame has supplied a rectangle. When a bitmap is held, the bitmap is drawn inside the frame
 * instead of the outlines.
 */
package com.android.zcardcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle with MRZ and touch zones.
 */
public final class ViewfinderView extends View {

	/**
	 * pulseIndex steps through these eight entries once per draw and wraps to 0 after the last
	 * one.
	 */
	private static final int[] pulseAlphas = {0x00, 0x40, 0x80, 0xc0, 0xff,
			0xc0, 0x80, 0x40};
	private Rect frameRect; // which part of the image counts as card
	private Rect mrzFrameRect; // which part of video stream gotta be mrz
	private boolean touchedLeft;
	private boolean touchedUp;
	private boolean touchedRight;
	private boolean touchedDown;
	private boolean touchedMRZ;
	private Bitmap bitmap;
	private int frameColor;
	private int highlightColor;
	private Paint paint;
	private int defaultBackgroundColor;
	private int bitmapBackgroundColor;
	private int pulseIndex;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		defaultBackgroundColor = 0x99000000;
		bitmapBackgroundColor = 0xb0000000;
		frameColor = Color.LTGRAY;
		highlightColor = Color.GREEN;
	}

	public void setTouchedLeft(boolean touchedLeft) {
		this.touchedLeft = touchedLeft;
	}

	public void setTouchedUp(boolean touchedUp) {
		this.touchedUp = touchedUp;
	}

	public void setTouchedRight(boolean touchedRight) {
		this.touchedRight = touchedRight;
	}

	public void setTouchedDown(boolean touchedDown) {
		this.touchedDown = touchedDown;
	}

	public void setTouchedMRZ(boolean touchedMRZ) {
		this.touchedMRZ = touchedMRZ;
	}

	/**
	 * The setters only store values. The overlay changes on the next draw, which callers request
	 * through invalidate.
	 */
	public void setFrame(Rect frameRect) {
		this.frameRect = frameRect;
	}

	/**
	 * The MRZ rectangle is drawn without a null check whenever a frame is set and no bitmap is
	 * held, so it has to be supplied before such a draw.
	 */
	public void setFrameMRZ(Rect mrzFrameRect) {
		this.mrzFrameRect = mrzFrameRect;
	}


	@Override
	public void onDraw(Canvas canvas) {
		if (frameRect == null) {
			return;
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// The shared paint is reused across passes. Its style here is FILL, either by default or
		// because the previous pass ended by setting FILL, so these four rectangles are filled.
		paint.setColor(bitmap != null ? bitmapBackgroundColor
				: defaultBackgroundColor);

		// top
		canvas.drawRect(0, 0, width, frameRect.top, paint);

		// left
		canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, paint);

		// right
		canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, paint);

		// bottom
		canvas.drawRect(0, frameRect.bottom, width, height, paint);


		if (bitmap != null) {

			// Draw the result bitmap over the scanning rectangle
			paint.setAlpha(160);
			canvas.drawBitmap(bitmap, null, frameRect, paint);

		} else {

			paint.setColor(frameColor);
			paint.setStrokeWidth(10);
			paint.setStyle(Paint.Style.STROKE);

			// The frame is copied into a RectF because drawRoundRect takes a float rectangle; the
			// corners are rounded with 10 px radii.
			Rect temp = new Rect((int) frameRect.left, (int) frameRect.top,
					(int) frameRect.right, (int) frameRect.bottom);

			RectF rect = new RectF(temp);
			float rx = 10;
			float ry = 10;

			canvas.drawRoundRect(rect, rx, ry, paint); // border of card

			// The MRZ outline uses the same gray 10 px stroke as the card border.
			canvas.drawRect(mrzFrameRect, paint); // border of mrz

			// Animation around Border
			pulseIndex = (pulseIndex + 1) % pulseAlphas.length;
			paint.setColor(highlightColor);

			// The highlighted MRZ is drawn while the paint is still in STROKE style, so it shows
			// as a green outline over the gray one rather than a filled box.
			if (touchedMRZ)
				canvas.drawRect(mrzFrameRect, paint);

			paint.setStyle(Paint.Style.FILL);

			// LEFT
			if(touchedLeft) {
				// Each edge highlight is a filled bar 10 px thick, centred on that edge and inset
				// 10 px from both corners. For the left edge it spans left-5 to left+5 and top+10
				// to bottom-10.
				canvas.drawRect(frameRect.left - 5, frameRect.top + 10,
								frameRect.left + 5, frameRect.bottom - 10, paint);

			}
			// TOP
			if(touchedUp) {
				canvas.drawRect(frameRect.left + 10, frameRect.top - 5,
								frameRect.right - 10, frameRect.top + 5, paint);

			}
			// RIGHT
			if(touchedRight) {
				canvas.drawRect(frameRect.right - 5, frameRect.top + 10,
								frameRect.right + 5, frameRect.bottom - 10, paint);

			}
			// BOTTOM
			if(touchedDown) {
				canvas.drawRect(frameRect.left + 10, frameRect.bottom - 5,
								frameRect.right - 10, frameRect.bottom + 5, paint);

			}
		}
	}
}
