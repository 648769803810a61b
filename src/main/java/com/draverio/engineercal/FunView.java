/*
 * Shows a rendered equation that can be dragged when it is larger than the view. On each draw the
 * renderer's first bitmap is copied into a backing bitmap at least as wide as the view and padded
 * in height. That backing bitmap is drawn at offsetX and offsetY. Drags move the offsets and clamp
 * them so the bitmap edges never come inside the view.
 */
package com.draverio.engineercal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class FunView extends View {

	Bitmap bitmap;

	int viewWidth;
	int viewHeight;

	/**
	 * Touch position from the last event, used to work out drag deltas.
	 */
	float lastTouchX = 0;
	float lastTouchY = 0;
	/**
	 * Scroll offsets, which stay at or below 0.
	 */
	float offsetX = 0;
	float offsetY = 0;

	EquationRenderer renderer;
	Paint paint;

	public FunView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmap = null;
		viewWidth = 0;
		viewHeight = 0;
		renderer = new EquationRenderer();
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();

		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLUE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(renderer.bigTextSize);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.getFontMetrics();

		// Height rule: if the render is shorter than the view minus one text size, the view height
		// is used; otherwise the render height plus one text size. For example, with a view of 800
		// and text of 40, a render of 500 gives 800 and a render of 900 gives 940.
		if (renderer.getBitmaps()[0] != null) {
			int tempHeight = 0;
			if (renderer.getBitmaps()[0].getHeight() < (this.getHeight() - textPaint
					.getTextSize())) {
				tempHeight = this.getHeight();
			} else {
				tempHeight = renderer.getBitmaps()[0].getHeight()
						+ (int) textPaint.getTextSize();
			}

			int newHeight = tempHeight > 0 ? tempHeight : 0;
			int newWidth = renderer.getBitmaps()[0].getWidth();
			if (newWidth < canvas.getWidth()) {
				newWidth = canvas.getWidth();
			}

			// A new RGB_565 bitmap, which has no alpha, is allocated on every draw.
			bitmap = Bitmap
					.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
			Canvas tempCanvas = new Canvas(bitmap);

			tempCanvas.drawBitmap(renderer.getBitmaps()[0], 0, 0, null);
			newHeight = renderer.getBitmaps()[0].getHeight();
		}

		// onTouchEvent keeps the offsets between view size minus bitmap size and 0. With no
		// rendering (an empty script) there is no backing bitmap to draw.
		if (bitmap != null)
			canvas.drawBitmap(bitmap, offsetX, offsetY, null);

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = (event.getX());
			lastTouchY = (event.getY());
			break;
		case MotionEvent.ACTION_MOVE:

			// Drags are ignored until a backing bitmap exists.
			if (bitmap != null) {
				float recentX = event.getX();
				float recentY = event.getY();
				float moveX = (recentX - lastTouchX);
				float moveY = (recentY - lastTouchY);
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				Log.e("MyView", "ACTION_MOVE input x=" + lastTouchX + " Y="
						+ lastTouchY);
				Log.e("MyView", "ACTION_MOVE move  x=" + moveX + " Y=" + moveY);

				// Scroll the bitmap, clamped to the view bounds
				offsetX += moveX;
				// A bitmap narrower than the view is pinned at 0. Otherwise the offset is kept in
				// [view - bitmap, 0]; for example, a 480 px view and a 600 px bitmap allow -120 to
				// 0.
				if (bitmap.getWidth() < this.getWidth()) {
					offsetX = 0;
				} else {
					float left = (this.getWidth() - bitmap.getWidth());
					if (offsetX < left) {
						offsetX = left;
					}
					if (offsetX > 0) {
						offsetX = 0;
					}
				}

				offsetY += moveY;
				if (bitmap.getHeight() < this.getHeight()) {
					offsetY = 0;
				} else {
					float top = (this.getHeight() - bitmap.getHeight());
					Log.e("MyView", "this.getHeight()=" + this.getHeight()
							+ " m_ViewBitmap.getHeight()=" + bitmap.getHeight());
					if (offsetY < top) {
						offsetY = top;
					}
					if (offsetY > 0) {
						offsetY = 0;
					}
				}
				Log.e("MyView", "m_Display input x=" + offsetX + " Y="
						+ offsetY);

				this.invalidate();
			}
			break;
		}
		// Returning true for every event keeps the MOVE events coming after DOWN.
		return true;
	}
}
