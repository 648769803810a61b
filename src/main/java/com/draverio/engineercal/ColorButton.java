/*
 * Draws a calculator key by hand: a centred label, an optional corner subtext, line-and-square
 * highlight icons and a centred bitmap icon. A stroke outline flashes while the key is pressed and
 * fades out after release. Touch events start the flash, and onDraw keeps redrawing itself until
 * the flash ends. The constructor reads the click target from the hosting activity, so that
 * activity must be fully usable as the view's context. Label position is cached in textX and textY
 * and is recomputed on resize and on text change.
 */
package com.draverio.engineercal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Calculator key that draws its own label, an optional corner subtext, highlight icons and a
 * fading flash after release. Clicks go to the hosting FrameActivity's keypadListener.
 */
class ColorButton extends Button implements View.OnClickListener {
	/**
	 * Colour of the press flash; drawPressFlash ORs a fading alpha byte into it.
	 */
	int flameColor;
	/**
	 * Millisecond time at which the release flash began, or -1 when no flash is running.
	 */
	long flashStartTime;

	String subText;
	View.OnClickListener clickListener;

	float textX;
	float textY;
	/**
	 * Zero means the subtext is drawn at the label's own text size.
	 */
	float subTextSize;

	boolean leftHighlighted=false;
	boolean rightHighlighted=false;

	Bitmap icon;

	Paint paint;

	/**
	 * The context must be a FrameActivity; the cast throws ClassCastException for any other
	 * context.
	 */
	public ColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Retrieve click callback from parent activity
		FrameActivity parentActivity = (FrameActivity) context;
		initialize(parentActivity);

		// Clicks on every key go to this one shared listener, which gets the key itself as its
		// argument.
		clickListener = parentActivity.keypadListener;
		setOnClickListener(this);

		leftHighlighted=false;
		rightHighlighted=false;

		subTextSize=0;

		icon = null;

	}


	@Override
	public void onClick(View v) {
		clickListener.onClick(this);
	}

	public void setLeftHighlight() {
		leftHighlighted=true;
	}
	public void setRightHighlight() {
		rightHighlighted=true;
	}

	/**
	 * Alpha falls linearly from 255 at 0 ms to 0 at 350 ms. For example, pressDelta 175 gives 255
	 * - (44625 / 350) = 255 - 127 = 128 in integer math. The rectangle is inset by 1 px on each
	 * side.
	 */
	private void drawPressFlash(int pressDelta, Canvas canvas) {
		int alpha = 255 - ((pressDelta*255) / 350);
		int flashColor = (alpha << 24) | flameColor;
		paint.setColor(flashColor);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
	}

	private void initialize(FrameActivity parentActivity) {
		Resources res = getResources();
		flameColor = res.getColor(R.color.magic_flame);

		// Paint will not be anti-aliased for quick drawing
		paint = new Paint();
		// Stroke style makes the flash a 2 px outline rather than a filled key.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		Paint textPaint = getPaint();
		textPaint.setColor(res.getColor(R.color.button_text));

		flashStartTime = -1;

		// The activity's scaleTextSize is given the key before its first layout.
		parentActivity.scaleTextSize(this);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int pressDelta;

		// Elapsed time is measured again on each draw. Below 350 ms the flash is drawn and a
		// redraw is queued 10 ms later. At 350 ms or more the flash is cleared. A key held down
		// with no flash running gets a solid full-alpha outline.
		if (flashStartTime != -1) {
			pressDelta = (int) (System.currentTimeMillis() - flashStartTime);
			if (pressDelta >= 350) {
				flashStartTime = -1;
			} else {
				drawPressFlash(pressDelta, canvas);
				// Causes a redraw in 10 ms
				postInvalidateDelayed(10);
			}
		} else if (isPressed()) {
			drawPressFlash(0, canvas);
		}

		// Only a key with neither highlight shows its label and subtext; any highlight replaces
		// them with icons.
		if (leftHighlighted==false && rightHighlighted==false)
		{
			CharSequence text = getText();
			canvas.drawText(text, 0, text.length(), textX, textY, getPaint());

			if ((subText!=null) && (subText.length()>0)) {
				// With no special size, the current text size serves as the baseline y, so the
				// subtext's top sits near the top edge. An x of width minus measured width
				// right-aligns it.
				if (subTextSize==0) {
					int tempColor = getPaint().getColor();
					float tempTextSize = getPaint().getTextSize();

					// Draw in upper right corner
					getPaint().setColor(Color.BLUE);

					float textWidth = getPaint().measureText(subText);

					canvas.drawText(subText, 0, subText.length(),
							(getWidth() - textWidth), tempTextSize, getPaint());

					// getPaint is the button's own text paint, which also draws the label, so the
					// colour is put back after use.
					getPaint().setColor(tempColor);
				}
				else {
					int tempColor = getPaint().getColor();
					float tempTextSize = getPaint().getTextSize();

					// Set special size
					getPaint().setTextSize(subTextSize);
					// Draw in upper right corner
					getPaint().setColor(Color.BLUE);

					float textWidth = getPaint().measureText(subText);

					canvas.drawText(subText, 0, subText.length(),
							(getWidth() - textWidth), subTextSize, getPaint());

					getPaint().setColor(tempColor);
					// The size is restored as well, or the next label would be drawn at the
					// subtext size.
					getPaint().setTextSize(tempTextSize);
				}
			}				
		} else if (leftHighlighted==true && rightHighlighted==false) {
			// Icon unit b is half the text size; the left icon gets an x offset of b.
			float buttonSize = getPaint().getTextSize()/2;
			float centerX = getWidth() / 2 - buttonSize*2;
			//draw left button;
			drawLeftIcon(buttonSize, 0, canvas);
		} else if (leftHighlighted==false && rightHighlighted==true) {
			float buttonSize = getPaint().getTextSize()/2;
			float centerX = getWidth() / 2 - buttonSize*2;
			//draw right button;
			drawRightIcon(buttonSize, 0, canvas);			
		} else if (leftHighlighted==true && rightHighlighted==true) {
			float buttonSize = getPaint().getTextSize()/2;
			float centerX = getWidth() / 2 - buttonSize*2;
			//draw left and right button;
			drawLeftIcon(buttonSize, 0, canvas);
			// Since centerX is W/2 - 2b, the x offset reduces to W/2, and the y offset lifts the
			// icon's line to 1.5b from the top. For example, a 200x100 key with b = 10 gives an x
			// offset of 100 and puts the line at y = 15.
			drawRightIcon(-(centerX - buttonSize) + getWidth() - 3*buttonSize, -(getHeight() / 2 - buttonSize - buttonSize/2), canvas);			
		}
		// The bitmap icon is drawn centred at its natural size, on top of whatever was drawn
		// above.
		if (icon != null) {
			canvas.drawBitmap(icon, getWidth() / 2 - icon.getWidth() / 2,
					getHeight() / 2 - icon.getHeight() / 2, null);
		}
	}
	void drawLeftIcon(float iconOfsetX, float iconOfsetY, Canvas canvas) {
			float buttonSize = getPaint().getTextSize()/2;
			float centerX = getWidth() / 2 - buttonSize*2;
			//draw heavy line
			float lineLength=buttonSize*2;
			canvas.drawLine(iconOfsetX+centerX, iconOfsetY+getHeight() / 2, iconOfsetX+centerX+lineLength, iconOfsetY+getHeight() / 2, getPaint());
			//draw sunken square left button
			canvas.drawRect(iconOfsetX+centerX+buttonSize/2, getHeight() / 2+iconOfsetY-buttonSize-0.5f*buttonSize, iconOfsetX+centerX+buttonSize/2+buttonSize, getHeight() / 2+iconOfsetY-0.5f*buttonSize, getPaint());
			//stroke bottom
			canvas.drawRect(iconOfsetX+centerX+buttonSize/2, getHeight() / 2+iconOfsetY+0.5f*buttonSize, iconOfsetX+centerX+buttonSize/2+buttonSize, getHeight() / 2+iconOfsetY+0.5f*buttonSize+buttonSize, getPaint());
	}
	/**
	 * Uses the same shape as the left icon plus a b-wide square just left of the line. It is drawn
	 * blue only when both highlights are set, and the paint colour is restored afterwards.
	 */
	void drawRightIcon(float iconOfsetX, float iconOfsetY, Canvas canvas) {
		float buttonSize = getPaint().getTextSize()/2;
		float centerX = getWidth() / 2 - buttonSize*2;
		//draw heavy line
		int primitiveColor = getPaint().getColor();
		if (leftHighlighted==true && rightHighlighted==true) {
			getPaint().setColor(Color.BLUE);
		}
		float lineLength=buttonSize*2;
		canvas.drawLine(iconOfsetX+centerX, iconOfsetY+getHeight() / 2, iconOfsetX+centerX+lineLength, iconOfsetY+getHeight() / 2, getPaint());
		//draw sunken square left button
		canvas.drawRect(iconOfsetX+centerX+buttonSize/2, getHeight() / 2+iconOfsetY-buttonSize-0.5f*buttonSize, iconOfsetX+centerX+buttonSize/2+buttonSize, getHeight() / 2+iconOfsetY-0.5f*buttonSize, getPaint());
		//stroke bottom
		canvas.drawRect(iconOfsetX+centerX+buttonSize/2, getHeight() / 2+iconOfsetY+0.5f*buttonSize, iconOfsetX+centerX+buttonSize/2+buttonSize, getHeight() / 2+iconOfsetY+0.5f*buttonSize+buttonSize, getPaint());
		// square left of the line
		canvas.drawRect(iconOfsetX+centerX-buttonSize, getHeight() / 2+iconOfsetY-0.5f*buttonSize, iconOfsetX+centerX, getHeight() / 2+iconOfsetY+0.5f*buttonSize, getPaint());
		getPaint().setColor(primitiveColor);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateTextPosition();
	}

	/**
	 * Baseline y is (H - ascent - descent) / 2, with ascent negative. For example, H = 100, ascent
	 * -30 and descent 8 give (100 + 30 - 8) / 2 = 61.
	 */
	private void updateTextPosition() {
		Paint paint = getPaint();

		float textWidth = paint.measureText(getText().toString());
		textX = (getWidth() - textWidth) / 2;
		textY = (getHeight() - paint.ascent() - paint.descent()) / 2;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		// Text changes move the label too, because its width is measured again.
		updateTextPosition();
	}

	public void setSubText(String text)
	{
		subText = text;
		// Putting the size back to 0 makes plain subtext follow the label's text size.
		subTextSize=0; // reset
	}
	public void setSubTextWithSize(String text, float size)
	{
		subText = text;
		subTextSize=size;
	}

	/**
	 * Changes the shared text paint, so the label and the icons keep this colour until the paint
	 * is changed again.
	 */
	public void setRedColor()
	{
		Resources res = getResources();
		getPaint().setColor(Color.RED);
	}
	public void setMagentaColor()
	{
		Resources res = getResources();
		getPaint().setColor(Color.MAGENTA);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass result is returned unchanged, so click delivery works as on a normal
		// Button.
		boolean ret = super.onTouchEvent(event);

		switch (event.getAction()) {
		// Down and cancel only redraw, which turns the solid pressed outline on or off.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_CANCEL:
			// Toggle button press highlight
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Release starts the fading flash.
			startPressFlash();

			break;
		}

		return ret;
	}

	/**
	 * Public, so a flash can also be started without a touch.
	 */
	public void startPressFlash() {
		flashStartTime = System.currentTimeMillis();
		invalidate();
	}
}
