/*
 * Draws a calculator's equation and its result, and turns taps and drags into cursor moves,
 * panning and switching between result forms. onDraw composes the root EquationRenderer's bitmap
 * and one "name=" row per variable of activity.variableTable into cachedBitmap, draws it at
 * offsetX/offsetY, then paints the result in the bottom-right corner. The first result draw picks
 * a kind through chooseDisplayMode; later draws dispatch on displayState and displaySubState to
 * the decimal, fraction, mixed-number, surd, π or e painter, which record the tappable area in
 * hitRect. onTouchEvent advances displaySubState when that area is tapped and otherwise moves the
 * cursor, while drags shift the offsets that computeBounds also adjusts to keep the caret visible.
 * The number formatting helpers build the decimal strings shared by the decimal painters.
 */
package com.draverio.engineercal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

class MyView extends View {
	/**
	 * Pointer position from the last DOWN or MOVE; each MOVE pans by the distance from it and then
	 * replaces it, and a tap on UP uses it as the touch point.
	 */
	float lastTouchX = 0;
	float lastTouchY = 0;
	/**
	 * Pan of cachedBitmap in view pixels; the move handler clamps each from view size minus bitmap
	 * size up to 0, e.g. an 800-pixel-wide bitmap in a 480-pixel view allows offsetX from −320 to
	 * 0.
	 */
	float offsetX = 0;
	float offsetY = 0;
	/**
	 * Rebuilt on each onDraw that has an equation bitmap; while it is null, drags are ignored.
	 */
	Bitmap cachedBitmap = null;
	// Set when a move since the last ACTION_DOWN shifted the equation; that release is no tap.
	boolean panned = false;
	
	/**
	 * Cleared when a tap moves the cursor into the equation.
	 */
	boolean awaitingVariableInput = false;
	/**
	 * Copied from the canvas at the start of onDraw; the painters use viewWidth as the width the
	 * result text must fit, so it is 0 until the first draw.
	 */
	int viewWidth = 0;
	int viewHeight = 0;
	
	/**
	 * When 1, chooseDisplayMode reports kindDecimalOnly, so the result never cycles to another
	 * form.
	 */
	public int drawMode = 0;
	static boolean sEnabled = false;
	
	/**
	 * Values of displayState. kindNone makes the next onDraw choose a kind; kindDecimalOnly draws
	 * only the decimal.
	 */
	final int kindNone = 0;
	final int kindDecimalOnly = 1;
	final int kindFraction = 2;
	final int kindMixedNumber = 3;
	final int kindSurd = 4;
	final int kindPiMultiple = 5;
	final int kindEulerMultiple = 6;
	
	/**
	 * displayState holds the kind chosen for the current result; displaySubState is the form shown
	 * within it, 0 being the bordered decimal.
	 */
	int displayState = 0;
	int displaySubState = 0;
	
	/**
	 * Root of the equation being edited; cursor is the renderer holding the caret and starts as
	 * this root.
	 */
	EquationRenderer equation = new EquationRenderer();
	EquationRenderer cursor = equation;
	/**
	 * Indexed like activity.variableTable, so the variable count must stay under 255.
	 */
	EquationRenderer[] rowNodes = new EquationRenderer[255];
	
	/**
	 * Result area a tap cycles, in view coordinates without the pan offsets. The error and
	 * infinite/NaN branches of drawValue set it empty, and an empty Rect contains no point, so
	 * such taps fall through to cursor placement.
	 */
	Rect hitRect = new Rect(0, 0, 0, 0);
	/**
	 * Must be set before the first draw or touch: onDraw and the painters read its variableTable,
	 * inputRow and resultValid.
	 */
	FrameActivity activity;
	
	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cursor = equation;
		// Gives the root a node before anything reads cursor.current.
		cursor.ensureFirstChild();
		awaitingVariableInput = false;
		drawMode = 0;
	}
	
	/**
	 * Paints val as a standalone bitmap with suffix (π or e) after it: "Error" for an invalid
	 * result, ∞/NaN text as is, a renderScientific layout when the formatted string has an
	 * exponent, and otherwise plain digits shrunk one text size at a time until they fit viewWidth
	 * minus twice the font leading.
	 */
	Bitmap renderValue(double val, String suffix)	{
		Bitmap bitmap = null;
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setTextSize(EquationRenderer.bigTextSize);
		paint.setStyle(Paint.Style.STROKE);
		FontMetrics metrics = paint.getFontMetrics();
		if(!activity.resultValid) {
			bitmap = Bitmap.createBitmap((int)paint.measureText("Error"), (int)(-metrics.ascent), Bitmap.Config.RGB_565);
			Canvas bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.drawText("Error", 0, -metrics.ascent, paint);
		} else if(Double.isInfinite(val) || Double.isNaN(val)) {
			// 14 significant digits, at most 14 characters; the hyphen becomes the U+2212 minus
			// sign and "Infinity" becomes ∞.
			String dblstr = formatRounded(val, 14, 1);
			dblstr = dblstr.replace('-', '\u2212').replace("Infinity", "\u221e");
			bitmap = Bitmap.createBitmap((int)paint.measureText(dblstr), (int)(-metrics.ascent), Bitmap.Config.RGB_565);
			Canvas bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.drawText(dblstr, 0, -metrics.ascent, paint);
		} else {
			String dblstr = formatRounded(val, 14, 1);
			// A unit coefficient before a suffix is dropped: 1 becomes a space, so 1π shows as "
			// π" with nonzero width, and −1 shows as "−π".
			if(suffix != null && (val == 1.0d || val == -1.0d)) {
				if(val == 1.0d) {
					dblstr = " ";
				} else {
					dblstr = "-";
				}
			}
			dblstr = dblstr.replace('-', '\u2212').replace("Infinity", "\u221e");
			if(dblstr.indexOf("E") != -1) {
				// The part before E is the mantissa and the part after it the power of ten, e.g.
				// "1.5E20" gives 1.5, 10 and 20.
				bitmap = EquationRenderer.renderScientific(dblstr.substring(0, dblstr.indexOf("E")), "10", dblstr.substring(dblstr.indexOf("E")+1, dblstr.length()), suffix, EquationRenderer.bigTextSize, viewWidth);
			} else {
				//Apply mode
				if(EquationRenderer.getRenderMode() == 1) {
					int[] count = {0};
					// The sign is removed before grouping so it is not counted as a digit, then
					// put back.
					if(dblstr.charAt(0) == '\u2212') {
						String valSubstring = EquationRenderer.groupThousands(dblstr.substring(1, dblstr.length()), count);
						dblstr = '\u2212' + valSubstring;
					} else {
						dblstr = EquationRenderer.groupThousands(dblstr, count);
					}
				}
				
				int totalwidth = (int)paint.measureText(dblstr);
				if(suffix != null) {
					totalwidth += (int)paint.measureText(suffix);
				}
				
				int size = (int)paint.getTextSize();
				// Shrinks by one text unit per pass and re-measures number plus suffix; the bitmap
				// height below still comes from the metrics read at the starting size.
				while((viewWidth-metrics.leading*2) < totalwidth) {
					size--;
					paint.setTextSize(size);
					totalwidth = (int)paint.measureText(dblstr);
					if(suffix != null) {
						totalwidth += (int)paint.measureText(suffix);
					}
				}
				
				// RGB_565 has no alpha channel, so the bitmap background is opaque.
				bitmap = Bitmap.createBitmap(totalwidth, (int)(-metrics.ascent+metrics.descent), Bitmap.Config.RGB_565);
				Canvas bitmapCanvas = new Canvas(bitmap);
				
				//Draw alternating digits or normal text
				if(EquationRenderer.getRenderMode() != 1) {
					EquationRenderer.drawAlternatingText(bitmapCanvas, dblstr, 0, -metrics.ascent, paint);
					if(suffix != null)	{
						// The suffix is right-aligned in the bitmap, just after the number's
						// measured width.
						bitmapCanvas.drawText(suffix, totalwidth-(int)paint.measureText(suffix), -metrics.ascent, paint);
					}
				} else {
					paint.setColor(EquationRenderer.getOddColor());
					bitmapCanvas.drawText(dblstr, 0, -metrics.ascent, paint);
					
					if(suffix != null) {
						bitmapCanvas.drawText(suffix, totalwidth-(int)paint.measureText(suffix), -metrics.ascent, paint);
					}
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Turns the caret rectangle into coordinates within cachedBitmap's layout and scrolls
	 * offsetX/offsetY so it is visible. The shifts are applied to EquationRenderer.cursorBounds
	 * itself, so the returned Rect is that shared object.
	 */
	Rect computeBounds()	{
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setTextSize(EquationRenderer.bigTextSize);
		paint.setStyle(Paint.Style.STROKE);
		
		ExprNode node = cursor.current;
		
		EquationRenderer renderer = cursor;
		
		Rect cursorRect = EquationRenderer.cursorBounds;
		// Climbs from the cursor's renderer to the root. At each level, the first node of the line
		// holding the node is matched against the three children, and the rectangle is shifted by
		// that child's bounds.
		while(renderer != null) {
			//Walk the next links to the line's first node
			while(node.getNext() != null) {
				node = node.getNext();
			}
			
			// If the line's node is none of the three children, no offset is added for this level.
			int i = 0;
			for(i = 0; i < 3; i++) {
				if(node == renderer.children[i]) {
					cursorRect.offset(renderer.bounds[i].left, renderer.bounds[i].top);
					break;
				}
			}
			
			// Moves up: the renderer's owning node becomes the node to locate inside the parent
			// renderer; the root's null parent ends the loop.
			node = renderer.ownerNode;
			renderer = renderer.parent;
		}
		
		// When a variable row is being edited, adds the height of the equation and of every row
		// above it, using bigTextSize for rows without a bitmap, the same stacking onDraw uses to
		// compose cachedBitmap.
		if(activity.inputRow != null) {
			int subY = equation.getBitmaps()[0] != null ? equation.getBitmaps()[0].getHeight() : 0;
			for(int i = 0; i < activity.variableTable.count; i++) {
				if(activity.inputRow == rowNodes[i]) {
					cursorRect.top += subY;
					cursorRect.bottom += subY;
					
					// The row is drawn right of its "name=" label.
					int labelWidth = (int)paint.measureText(String.valueOf(activity.variableTable.names[i]) + "=");
					cursorRect.left += labelWidth;
					cursorRect.right += labelWidth;
					break;
				}
				if(rowNodes[i] != null && rowNodes[i].getBitmaps()[0] != null) {
					subY += rowNodes[i].getBitmaps()[0].getHeight();
				} else {
					subY += EquationRenderer.bigTextSize;
				}
			}
		}
		
		//Right bound
		if(offsetX + (cursorRect.left + EquationRenderer.padding * EquationRenderer.fontScale) > viewWidth) {
			offsetX = viewWidth - (cursorRect.left+EquationRenderer.padding*EquationRenderer.fontScale);
		} else if(offsetX*-1 > cursorRect.left) {
			if(cursorRect.left < EquationRenderer.padding*EquationRenderer.fontScale) {
				offsetX = 0;
			} else {
				offsetX = -cursorRect.left+EquationRenderer.padding*EquationRenderer.fontScale;
			}
		}
		
		//Down bounds
		if(offsetY + cursorRect.bottom > getHeight()) {
			offsetY = getHeight()-cursorRect.bottom;
		} else if(offsetY*-1 > cursorRect.top) {
			if(cursorRect.top < cursorRect.height()) {
				offsetY = 0;
			} else {
				offsetY = -cursorRect.top+cursorRect.height();
			}
		}
		
		return cursorRect;
	}
	
	/**
	 * Returns the result text drawValue would draw, without painting: zero is "0", an exponent
	 * form stays ungrouped, and grouping applies only in render mode 1.
	 */
	String formatValue(double val)	{
		String dblstr = "";
		if(val == 0) {
			dblstr = "0";
		} else if(Double.isInfinite(val) || Double.isNaN(val)) {
			dblstr = formatRounded(val, 14, 1).replace('-', '\u2212').replace("Infinity", "\u221e");
		} else {
			dblstr = formatRounded(val, 14, 1).replace('-', '\u2212').replace("Infinity", "\u221e");
			if(dblstr.indexOf("E") == -1) {
				//Apply mode
				if(EquationRenderer.getRenderMode() == 1) {
					int[] count = {0};
					if(dblstr.charAt(0)==0x2212) {
						String valSubstring = EquationRenderer.groupThousands(dblstr.substring(1, dblstr.length()), count);
						dblstr = '\u2212' + valSubstring;
					} else {
						dblstr = EquationRenderer.groupThousands(dblstr, count);
					}
				}
			}
		}
		
		return dblstr;
	}
	
	// Rounds to a fixed number of digits and uses exponent notation for very large or small values
	public String formatDouble(double val, int precision) {
		// Precision above 13 is treated as 0. index is how many significant digits to keep: 17 for
		// precision 0, otherwise 15 − precision, e.g. 14 for precision 1 as formatRounded is
		// called.
		if(precision > 13) precision = 0;
		int index = (precision == 0) ? 17 : 15 - precision;
		
		// Get the digits into the buffer by converting to string.
		String valString = Double.toString(Math.abs(val));
		StringBuffer buf = new StringBuffer(valString);
		
		// Find exponent.
		int exp = valString.lastIndexOf('E');
		
		int exponent = 0;
		
		if(exp != -1) {
			exponent = Integer.parseInt(valString.substring(exp + 1));
		}
		
		// Set buf to the mantissa.
		if(exp != -1) {
			buf.setLength(exp);
		}
		
		// Remove the decimal point and fold its position into the exponent.
		int len = buf.length();
		int dec;
		for(dec = 0; dec < len; dec++) {
			if(buf.charAt(dec) == '.') {
				break;
			}
		}
		// exponent now counts digits before the point: "123.456" gives 3, and "1.23E-4" gives −4 +
		// 1 = −3.
		exponent += dec;
		if(dec < len) {
			buf.deleteCharAt(dec);
			len--;
		}
		
		// Skip leading zeros so they don't count toward the kept digits.
		for(dec = 0; dec < len; dec++) {
			if(buf.charAt(dec) != '0') {
				break;
			}
			// Each leading zero moves the cut one place right, e.g. "030000000000000004" from
			// 0.30000000000000004 gives index 15.
			index++;
		}
		
		// Round to the desired digits past the decimal point.
		if(index < len) {
			// Rounds half up at the first dropped digit, carrying through nines; if every kept
			// digit is 9, a 1 is prepended and exponent grows by one.
			if(buf.charAt(index) >= '5') {
				int i = index - 1;
				for(; i >= 0; i--) {
					if(buf.charAt(i) == '9') {
						buf.setCharAt(i, '0');
					} else {
						break;
					}
				}
				if(i >= 0) {
					buf.setCharAt(i, (char)(buf.charAt(i) + 1));
				} else {
					buf.insert(0, '1');
					exponent++;
					index++;
				}
			}
			// For 0.30000000000000004 the digit at index 15 is 0, so nothing rounds and the buffer
			// is cut to "030000000000000".
			buf.setLength(index);
		}
		
		// Place the decimal point and adjust the exponent.
		if(exponent < -5 || exponent > 10) {
			buf.insert(1, '.');
			exponent--;
		} else {
			// Pads with zeros after the digits up to the point, and in front for values below 1 so
			// a single 0 precedes the point, e.g. "123" with exponent −3 becomes "0000123", then
			// "0.000123".
			for(int i = len; i < exponent; i++) buf.append('0');
			for(int i = exponent; i <= 0; i++) buf.insert(0, '0');
			if(exponent <= 0) exponent = 1;
			buf.insert(exponent, '.');
			exponent = 0;
		}
		
		// Strip off trailing zeros.
		int p;
		// The loop stops on the last nonzero character and leaves p there, so a bare trailing
		// point can be removed: "0.30000000000000" ends as "0.3" and "1.0" as "1".
		for(p = buf.length() - 1; p >= 0; p--) {
			if(buf.charAt(p) != '0') {
				break;
			}
			buf.deleteCharAt(p);
		}
		if(p >= 0) {
			if(buf.charAt(p) == '.') {
				buf.deleteCharAt(p);
			}
		}
		
		// Reinsert the exponent if necessary.
		if(exponent != 0) {
			buf.append('E').append(exponent);
		}
		
		// Put in the negative sign and return the buffer.
		if(val < 0) {
			buf.insert(0, '-');
		}
		return buf.toString();
		
	}
	
	public String formatRounded(double val, int maxLength, int precision) {
		// Called throughout with 14 and 1: 14 significant digits, then at most 14 characters in
		// total.
		return trimDigits(formatDouble(val, precision), maxLength);
	}
	
	//Truncate to the given length, keeping the exponent part
	public String trimDigits(String valString, int maxLength) {
		int exp = valString.lastIndexOf('E');
		
		String endString = exp != -1 ? valString.substring(exp) : "";
		
		int tail = endString.length();
		// No rounding happens here, e.g. "1.2345678901234E20" with maxLength 14 keeps 11 mantissa
		// characters, giving "1.234567890E20".
		int lastLength = Math.min(valString.length() - tail, maxLength - tail);
		
		return valString.substring(0, lastLength) + endString;
	}
	
	/**
	 * Paints the simplified surd result as a row of term bitmaps, each a coefficient (as a
	 * fraction when Fraction accepts it) with an optional root of the radicand, joined left to
	 * right and drawn in the bottom-right corner with a border that hitRect covers. An invalid
	 * result falls back to the plain decimal.
	 */
	void drawTerms(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setTextSize(EquationRenderer.bigTextSize);
		paint.setStyle(Paint.Style.STROKE);
		
		FontMetrics metrics = paint.getFontMetrics();
		if(activity.resultValid) {
			// A 1×1 start bitmap lets the loop combine every term the same way; it adds one pixel
			// to the width.
			Bitmap finalResult = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
			
			// The first term gets no sign unless negative; after each term sign becomes "+", so
			// later terms show "+" or, when negative, "−".
			String sign = null;
			Surd term;
			equation.getResult().simplify();
			for(int i = 0; i < equation.getResult().countTerms(); i++) {
				Bitmap partial = null;
				term = equation.getResult().getTerm(i);
				
				//Handle fractions
				Fraction frac = new Fraction(term.getCoefficient());
				// The whole result must be finite, not only this term, for the fraction form to be
				// used.
				if(frac != null && frac.isValid() && !Double.isInfinite(equation.getResult().evaluate()) && !Double.isNaN(equation.getResult().evaluate())) {
					String num = Integer.toString(Math.abs(frac.getNumerator()));
					String den = Integer.toString(frac.getDenominator());
					if(frac.getDenominator() == 1) den = null;
					
					String radicand = Integer.toString((int) term.getRadicand());
					
					if(term.getRadicand() > 1) {
						// A unit coefficient before a root is left out, so 1·√2 shows as √2.
						if(Math.abs(frac.getNumerator()) == 1) num = null;
						
						if(term.evaluate() < 0) {
							sign = "-".replace('-', '\u2212');
						}
						partial = EquationRenderer.renderFraction(sign, num, den, radicand, EquationRenderer.bigTextSize);
					} else {
						if(frac.getNumerator() < 0) {
							sign = "-".replace('-', '\u2212');
						}
						partial = EquationRenderer.renderStackedRight(sign, num, den, null, EquationRenderer.bigTextSize);
					}
				} else {
					String coeff;
					// Whole coefficients print without ".0"; others use Double.toString.
					if((int) term.getCoefficient() == term.getCoefficient()) {
						coeff = Integer.toString((int) Math.abs(term.getCoefficient()));
					} else {
						coeff = Double.toString(Math.abs(term.getCoefficient()));
					}
					String radicand = null;
					if(term.getRadicand() > 1) {
						if(Math.abs(term.getCoefficient()) == 1) {
							coeff = null;
						}
						radicand = Integer.toString((int) term.getRadicand());
					}
					
					if(term.evaluate() < 0) {
						sign = "-".replace('-', '\u2212');
					}
					partial = EquationRenderer.renderFraction(sign, coeff, null, radicand, EquationRenderer.bigTextSize);
				}
				//Combine all partial results
				int height;
				// The combined height is the taller of the two, and each part is centred
				// vertically in it.
				if(finalResult.getHeight() > partial.getHeight()) {
					height = finalResult.getHeight();
				} else {
					height = partial.getHeight();
				}
				
				Bitmap temp = Bitmap.createBitmap(finalResult.getWidth()+partial.getWidth(), height, Bitmap.Config.RGB_565);
				
				Canvas canv = new Canvas(temp);
				canv.drawBitmap(finalResult, 0, height/2-finalResult.getHeight()/2, null);
				canv.drawBitmap(partial, finalResult.getWidth(), height/2-partial.getHeight()/2, null);
				finalResult = temp;
				sign = "+";
			}
			int cachedWidth = finalResult.getWidth();
			canvas.drawBitmap(finalResult, canvas.getWidth()-cachedWidth, getHeight()-finalResult.getHeight(), null);
			canvas.drawRect(canvas.getWidth()-cachedWidth, getHeight()-finalResult.getHeight(), canvas.getWidth(), getHeight(), paint);
			hitRect.set(canvas.getWidth()-cachedWidth, getHeight()-finalResult.getHeight(), canvas.getWidth(), getHeight());
		} else {
			drawValue(canvas, false);
		}
	}
	
	/**
	 * Paints the decimal result right-aligned at the bottom of the view and sets hitRect.
	 * bDrawBorder frames it; onDraw passes true in sub-state 0 of a kind that has other forms.
	 * Too-wide text shrinks one size at a time until it fits viewWidth minus twice the leading; an
	 * exponent form is drawn as a renderScientific bitmap instead.
	 */
	void drawValue(Canvas canvas, boolean bDrawBorder) {
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setTextSize(EquationRenderer.bigTextSize);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		FontMetrics metrics = paint.getFontMetrics();
		if(!activity.resultValid) {
			int rightTextWidth = (int) paint.measureText("Error");
			
			if(bDrawBorder) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(canvas.getWidth() - rightTextWidth, getHeight() + metrics.ascent, canvas.getWidth(), getHeight(), paint);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
			}
			
			canvas.drawText("Error", canvas.getWidth() - rightTextWidth, getHeight(), paint);
			// An error leaves nothing to cycle, so the hit area is emptied.
			hitRect.set(0, 0, 0, 0);
		} else if(Double.isInfinite(equation.getResult().evaluate()) || Double.isNaN(equation.getResult().evaluate())) {
			String dblstr = formatRounded(equation.getResult().evaluate(), 14, 1);
			dblstr = dblstr.replace('-', '\u2212').replace("Infinity", "\u221e");
			
			int rightTextWidth = (int) paint.measureText(dblstr);
			
			int size = (int) paint.getTextSize();
			while((viewWidth - metrics.leading * 2) < rightTextWidth) {
				size--;
				paint.setTextSize(size);
				rightTextWidth = (int) paint.measureText(dblstr);
			}
			
			if(bDrawBorder) {
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(canvas.getWidth() - rightTextWidth, getHeight() + metrics.ascent, canvas.getWidth(), getHeight(), paint);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
			}
			
			canvas.drawText(dblstr, canvas.getWidth() - rightTextWidth, getHeight(), paint);
			
			hitRect.set(0, 0, 0, 0);
		} else {
			String dblstr = formatRounded(equation.getResult().evaluate(), 14, 1);
			dblstr = dblstr.replace('-', '\u2212').replace("Infinity", "\u221e");
			
			if(dblstr.indexOf("E") == -1) {
				//Apply mode
				if(EquationRenderer.getRenderMode() == 1) {
					int[] count = { 0 };
					if(dblstr.charAt(0) == '\u2212')	{
						String valSubstring = EquationRenderer.groupThousands(dblstr.substring(1, dblstr.length()), count);
						dblstr = '\u2212' + valSubstring;
					} else {
						dblstr = EquationRenderer.groupThousands(dblstr, count);
					}
				}
				
				int rightTextWidth = (int) paint.measureText(dblstr);
				
				int size = (int) paint.getTextSize();
				while ((viewWidth - metrics.leading * 2) < rightTextWidth) {
					size--;
					paint.setTextSize(size);
					rightTextWidth = (int) paint.measureText(dblstr);
				}
				
				if(bDrawBorder) {
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawRect(canvas.getWidth() - rightTextWidth, getHeight() + metrics.ascent - metrics.descent, canvas.getWidth(), getHeight(), paint);
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
				}
				
				if(EquationRenderer.getRenderMode() != 1) {
					// The baseline is lifted by the descent so descenders stay inside the view.
					EquationRenderer.drawAlternatingText(canvas, dblstr, canvas.getWidth() - rightTextWidth, getHeight() - metrics.descent,
							paint);
				} else {
					paint.setColor(EquationRenderer.getOddColor());
					canvas.drawText(dblstr, canvas.getWidth() - rightTextWidth, getHeight() - metrics.descent, paint);
				}
				
				hitRect.set(canvas.getWidth() - rightTextWidth, (int) (getHeight() + metrics.ascent), canvas.getWidth(), getHeight());
			} else {
				Bitmap scientificBitmap = EquationRenderer.renderScientific(dblstr.substring(0, dblstr.indexOf("E")), "10",
						dblstr.substring(dblstr.indexOf("E") + 1, dblstr.length()), null, EquationRenderer.bigTextSize, viewWidth);
				
				canvas.drawBitmap(scientificBitmap, canvas.getWidth() - scientificBitmap.getWidth(), getHeight() - scientificBitmap.getHeight(), null);
				
				if(bDrawBorder) {
					canvas.drawRect(canvas.getWidth() - scientificBitmap.getWidth(), getHeight() - scientificBitmap.getHeight(), canvas.getWidth(), getHeight(), paint);
				}
				
				hitRect.set(canvas.getWidth() - scientificBitmap.getWidth(), getHeight() - scientificBitmap.getHeight(), canvas.getWidth(), getHeight());
			}
		}
	}
	
	/**
	 * Paints the result as a signed fraction: the sign is passed separately, the numerator as its
	 * absolute value, and a denominator of 1 is dropped so a whole number shows alone. Values
	 * Fraction rejects, and an invalid result, fall back to the decimal.
	 */
	void drawFraction(Canvas canvas)	{
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setTextSize(EquationRenderer.bigTextSize);
		paint.setStyle(Paint.Style.STROKE);    			
		FontMetrics metrics = paint.getFontMetrics();
		if(activity.resultValid) {
			Fraction frac = new Fraction(equation.getResult().evaluate());
			if(frac != null && frac.isValid() && !Double.isInfinite(equation.getResult().evaluate()) && !Double.isNaN(equation.getResult().evaluate())) {
				String num = Integer.toString(frac.getNumerator() < 0 ? frac.getNumerator()*-1 : frac.getNumerator());
				String den = Integer.toString(frac.getDenominator());
				if(frac.getDenominator() == 1) den = null;
				
				String sign = null;
				if(frac.getNumerator() < 0) {
					sign = "-".replace('-', '\u2212');
				}
				Bitmap temp = EquationRenderer.renderStackedRight(sign, num, den, null, EquationRenderer.bigTextSize);
				int cachedWidth = temp.getWidth();
				
				canvas.drawBitmap(temp, canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), null);
				canvas.drawRect(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight(), paint);
				hitRect.set(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight());
			} else {
				drawValue(canvas, false);
			}
		} else {
			drawValue(canvas, false);
		}
	}
	
	public boolean isWholeNumber(double n) {
		// True when the cast to long loses nothing; NaN, infinities and values beyond long's range
		// give false.
		return (n == (long) n);
	}
	
	/**
	 * Paints the result as a multiple of π; the quotient is rounded to 12 decimal places to remove
	 * floating-point noise, e.g. 6.283185307179586/π gives 2 and draws "2π". A whole factor goes
	 * through renderValue with a π suffix; otherwise Fraction supplies the coefficient, e.g. 0.5
	 * draws 1 over 2 followed by π.
	 */
	void drawPi(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setTextSize(EquationRenderer.bigTextSize);
		paint.setStyle(Paint.Style.STROKE);
		FontMetrics metrics = paint.getFontMetrics();
		double factor = Math.round(equation.getResult().evaluate()/Math.PI*1000000000000.0)/1000000000000.0;
		if(isWholeNumber(factor)) {
			Bitmap temp = renderValue(factor, "\u03c0");
			int cachedWidth = temp.getWidth();
			
			canvas.drawBitmap(temp, canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), null);
			canvas.drawRect(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight(), paint);
			hitRect.set(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight());
		} else {
			Fraction frac  = new Fraction(factor);
			if(frac != null && frac.isValid()) {
				String num = Integer.toString(frac.getNumerator() < 0 ? frac.getNumerator()*-1 : frac.getNumerator());
				String den = Integer.toString(frac.getDenominator());
				if(frac.getDenominator() == 1) den = null;
				
				String sign = null;
				if(frac.getNumerator() < 0) {
					sign = "-".replace('-', '\u2212');
				}
				Bitmap temp = EquationRenderer.renderStackedRight(sign, num, den, "\u03c0", EquationRenderer.bigTextSize);
				int cachedWidth = temp.getWidth();
				
				canvas.drawBitmap(temp, canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), null);
				canvas.drawRect(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight(), paint);
				hitRect.set(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight());
			}
		}
	}
	
	public boolean isPiValue(double n) {
		// A nonzero whole or fractional multiple, as the draw method finds it.
		Fraction frac = new Fraction(Math.round(n/Math.PI*1000000000000.0)/1000000000000.0);
		return frac.isValid() || (frac.getDenominator() == 1 && frac.getNumerator() != 0);
	}
	
	/**
	 * Works as drawPi with e as the unit and "e" as the suffix.
	 */
	void drawEuler(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setTextSize(EquationRenderer.bigTextSize);
		paint.setStyle(Paint.Style.STROKE);
		FontMetrics metrics = paint.getFontMetrics();
		double factor = Math.round(equation.getResult().evaluate()/Math.E*1000000000000.0)/1000000000000.0;
		if(isWholeNumber(factor))	{
			Bitmap temp = MyView.this.renderValue(factor, "e");
			int cachedWidth = temp.getWidth();
			
			canvas.drawBitmap(temp, canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), null);
			canvas.drawRect(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight(), paint);
			hitRect.set(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight());
		} else {
			Fraction frac  = new Fraction(factor);
			if(frac != null && frac.isValid()) {
				String num = Integer.toString(frac.getNumerator() < 0 ? frac.getNumerator()*-1 : frac.getNumerator());
				String den = Integer.toString(frac.getDenominator());
				if(frac.getDenominator() == 1) den = null;
				
				String sign = null;
				if(frac.getNumerator() < 0) sign = "-".replace('-', '\u2212');
				Bitmap temp = EquationRenderer.renderStackedRight(sign, num, den, "e", EquationRenderer.bigTextSize);
				int cachedWidth = temp.getWidth();
				
				canvas.drawBitmap(temp, canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), null);
				canvas.drawRect(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight(), paint);
				hitRect.set(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight());
			}
		}
	}
	
	public boolean isEulerValue(double n) {
		// A nonzero whole or fractional multiple, as the draw method finds it.
		Fraction frac = new Fraction(Math.round(n/Math.E*1000000000000.0)/1000000000000.0);
		return frac.isValid() || (frac.getDenominator() == 1 && frac.getNumerator() != 0);
	}
	
	/**
	 * Paints an improper fraction as a whole part plus a proper fraction; integer division
	 * truncates toward zero, so −7/2 gives whole part "−3" and remainder 1 over 2. A proper
	 * fraction is drawn as num over den with the sign kept in the numerator. Whole numbers,
	 * rejected values and an invalid result fall back to the decimal.
	 */
	void drawMixedNumber(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setTextSize(EquationRenderer.bigTextSize);
		paint.setStyle(Paint.Style.STROKE);    			
		FontMetrics metrics = paint.getFontMetrics();
		if(activity.resultValid) {
			Fraction frac = new Fraction(equation.getResult().evaluate());
			if(frac != null && frac.isValid() && !Double.isInfinite(equation.getResult().evaluate()) && !Double.isNaN(equation.getResult().evaluate()) && frac.getDenominator() != 1) {
				if(Math.abs(frac.getDenominator()) < Math.abs(frac.getNumerator())) {
					String wholePart = Integer.toString(frac.getNumerator()/frac.getDenominator()).replace('-', '\u2212');
					// The remainder is taken of the numerator's absolute value, since the whole
					// part already shows the sign.
					String num = Integer.toString(frac.getNumerator() < 0 ? frac.getNumerator()*-1%frac.getDenominator() : frac.getNumerator()%frac.getDenominator());
					String den = Integer.toString(frac.getDenominator());
					
					Bitmap temp = EquationRenderer.renderStackedRight(wholePart, num, den, null, EquationRenderer.bigTextSize);
					int cachedWidth = temp.getWidth();
					
					canvas.drawBitmap(temp, canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), null);
					canvas.drawRect(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight(), paint);
					hitRect.set(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight());
				} else {
					String num = Integer.toString(frac.getNumerator());
					String den = Integer.toString(frac.getDenominator());
					
					Bitmap temp = EquationRenderer.renderStackedRight(null, num, den, null, EquationRenderer.bigTextSize);
					int cachedWidth = temp.getWidth();
					
					canvas.drawBitmap(temp, canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), null);
					canvas.drawRect(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight(), paint);
					hitRect.set(canvas.getWidth()-cachedWidth, getHeight()-temp.getHeight(), canvas.getWidth(), getHeight());
				}
			} else {
				drawValue(canvas, false);
			}
		} else {
			drawValue(canvas, false);
		}
	}
	
	/**
	 * Always draws the decimal once and returns the kind that sets which forms a tap cycles
	 * through. kindSurd means surd terms; kindMixedNumber means decimal, mixed number and fraction;
	 * kindFraction means decimal and fraction. kindDecimalOnly (invalid result, zero, no fraction, or drawMode
	 * 1) means no cycling.
	 */
	int chooseDisplayMode(Canvas canvas)	{
		int dstate = kindDecimalOnly;
		if(activity.resultValid && drawMode != 1) {
			// Checks run in order surd, π, e, fraction, so a value matching several is classed by
			// the first.
			if(equation.getResult().hasExactSurdForm()) {
				drawValue(canvas, false);
				dstate = kindSurd;
			}	else if(isPiValue(equation.getResult().evaluate())) {
				drawValue(canvas, false);
				dstate = kindPiMultiple;
			}	else if(isEulerValue(equation.getResult().evaluate())) {
				drawValue(canvas, false);
				dstate = kindEulerMultiple;
			}	else {
				Fraction frac = new Fraction(equation.getResult().evaluate());
				if(frac != null && frac.isValid() && !Double.isInfinite(equation.getResult().evaluate()) && !Double.isNaN(equation.getResult().evaluate()) && frac.getNumerator() != 0) {
					// Improper and not whole, e.g. 7/2, allows the mixed number; a proper fraction
					// or a nonzero whole number gives kindFraction.
					if((Math.abs(frac.getDenominator()) < Math.abs(frac.getNumerator()) && frac.getDenominator() != 1)) {
						drawValue(canvas, false);
						dstate = kindMixedNumber;
					} else {	
						drawValue(canvas, false);
						dstate = kindFraction;
					}
				}	else	{
					drawValue(canvas, false);
				}
			}
		} else {
			drawValue(canvas, false);
		}
		
		return dstate;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The painters read viewWidth, so it is set before anything else is drawn.
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();
		
		Paint paint = new Paint();
		paint.setColor(EquationRenderer.getOddColor());
		paint.setAntiAlias(true);
		paint.setTextSize(EquationRenderer.bigTextSize);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		FontMetrics metrics = paint.getFontMetrics();
		
		// Nothing is drawn until the root renderer has produced a bitmap.
		if(equation.getBitmaps()[0] != null) {
			// The composed bitmap is at least the view's width, and at least the view's height
			// unless the equation bitmap is within one text size of it, in which case its own
			// height is used.
			int startHeight = equation.getBitmaps()[0].getHeight() < getHeight() - paint.getTextSize() ? getHeight() : equation.getBitmaps()[0].getHeight();
			int cachedWidth = equation.getBitmaps()[0].getWidth() < canvas.getWidth() ? canvas.getWidth() : equation.getBitmaps()[0].getWidth();
			int cachedHeight = equation.getBitmaps()[0] != null ? equation.getBitmaps()[0].getHeight() : 0;
			
			//Adjust for selection row matrix, if necessary
			for(int i = 0; i < activity.variableTable.count; i++) {
				String selLabel = String.valueOf(activity.variableTable.names[i]) + "=";
				int subX = (int) paint.measureText(selLabel);
				
				if(rowNodes[i] != null && rowNodes[i].getBitmaps()[0] != null) {
					if(rowNodes[i].getBitmaps()[0].getWidth() + subX > cachedWidth) {
						cachedWidth = rowNodes[i].getBitmaps()[0].getWidth() + subX;
					}
					cachedHeight += rowNodes[i].getBitmaps()[0].getHeight();
				}	else {
					if(subX > cachedWidth) {
						cachedWidth = subX;
					}
					cachedHeight += EquationRenderer.bigTextSize;
				}
			}
			
			//Cover at least the start height
			if(cachedHeight <= startHeight) {
				cachedHeight = startHeight;
			}
			
			// Rebuilt on every draw; touch panning clamps against this bitmap's size.
			cachedBitmap = Bitmap.createBitmap(cachedWidth, cachedHeight, Bitmap.Config.RGB_565);
			
			Canvas bitmapCanvas = new Canvas(cachedBitmap);
			bitmapCanvas.drawBitmap(equation.getBitmaps()[0], 0, 0, null);
			
			int subY = equation.getBitmaps()[0].getHeight();
			for(int i = 0; i < activity.variableTable.count; i++) {
				String selLabel = String.valueOf(activity.variableTable.names[i]) + "=";
				int subX = (int) paint.measureText(selLabel);
				
				if(rowNodes[i] != null && rowNodes[i].getBitmaps()[0] != null) {
					// With a row bitmap the label baseline sits at the row's middle plus half the
					// ascent's size, centring it; a bare label takes one bigTextSize band.
					bitmapCanvas.drawText(selLabel, 0, subY + rowNodes[i].getBitmaps()[0].getHeight() / 2 - metrics.ascent / 2, paint);
					bitmapCanvas.drawBitmap(rowNodes[i].getBitmaps()[0], subX, subY, null);
					subY += rowNodes[i].getBitmaps()[0].getHeight();
				}	else {
					bitmapCanvas.drawText(selLabel, 0, subY - metrics.ascent, paint);
					subY += EquationRenderer.bigTextSize;
				}
			}
			
			// Only the content is panned; the result is drawn at fixed view positions.
			canvas.drawBitmap(cachedBitmap, offsetX, offsetY, null);
			
			//In equation mode show a label instead of the result
			if(EquationRenderer.equalsPressed) {
				int rightTextWidth = (int) paint.measureText("Equation Mode");
				canvas.drawText("Equation Mode", canvas.getWidth() - rightTextWidth, getHeight(), paint);
			}	else {
				//Choose state
				if(displayState == 0) {
					displayState = chooseDisplayMode(canvas);
					displaySubState = 0;
				}	else {
					if(displayState == kindFraction) {
						if(displaySubState == 0) {
							drawValue(canvas, true);
						} else {
							drawFraction(canvas);
						}
					}	else if(displayState == kindMixedNumber) {
						// Mixed kind: 0 is the decimal, 1 the mixed number, 2 the fraction.
						if(displaySubState == 0) {
							drawValue(canvas, true);
						}	else if(displaySubState == 1) {
							drawMixedNumber(canvas);
						}	else {
							drawFraction(canvas);
						}
					}	else if(displayState == kindSurd) {
						if(displaySubState == 0) {
							drawValue(canvas, true);
						} else {
							drawTerms(canvas);
						}
					}	else if(displayState == kindPiMultiple) {
						if(displaySubState == 0) {
							drawValue(canvas, true);
						} else {
							drawPi(canvas);
						}
					}	else if(displayState == kindEulerMultiple) {
						if(displaySubState == 0) {
							drawValue(canvas, true);
						} else {
							drawEuler(canvas);
						}
					}	else {
						drawValue(canvas, false);
					}
				}
			}
		}
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:	{
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				// A new gesture counts as a tap until a move actually changes an offset.
				panned = false;
				
				break;
			}
			case MotionEvent.ACTION_UP:
				Log.e("MyView", "ACTION_UP input x=" + event.getX() + " Y=" + event.getY());
				// kindMixedNumber cycles through three sub-states; the others toggle between 0 and 1.
				if(hitRect.contains((int) event.getX(), (int) event.getY())) {
					if(displayState == kindFraction) {
						if(displaySubState == 0) {
							displaySubState = 1;
						} else {
							displaySubState = 0;
						}
						invalidate();
					}	else if(displayState == kindMixedNumber) {
						if(displaySubState == 0) {
							displaySubState = 1;
						}	else if(displaySubState == 1) {
							displaySubState = 2;
						}	else {
							displaySubState = 0;
						}
						invalidate();
					}	else if(displayState == kindSurd) {
						if(displaySubState == 0) {
							displaySubState = 1;
						} else {
							displaySubState = 0;
						}
						invalidate();
					}	else if(displayState == kindPiMultiple) {
						if(displaySubState == 0) {
							displaySubState = 1;
						} else {
							displaySubState = 0;
						}
						invalidate();
					}	else if(displayState == kindEulerMultiple) {
						if(displaySubState == 0) {
							displaySubState = 1;
						} else {
							displaySubState = 0;
						}
						invalidate();
					}
				}	else if(!panned) {
					//Factor in panning
					Point point = new Point((int) (lastTouchX - offsetX), (int) (lastTouchY - offsetY));
					
					//Detect click region
					Rect bounds = new Rect(0, 0, equation.getBitmaps()[0].getWidth(), equation.getBitmaps()[0].getHeight());
					// Only taps within the equation's own band pick a node; taps on the variable
					// rows below leave the cursor as it is.
					if(point.y < bounds.bottom) {
						// The old caret is cleared first, then the renderer found on the first
						// line becomes the cursor, any row being edited is dropped, and the
						// activity redraws.
						cursor.current.clearCursor();
						cursor = equation.findNodeOnFirstLine(point);
						awaitingVariableInput = false;
						activity.inputRow = null;
						activity.refreshDisplay();
					}
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				if(cachedBitmap != null) {
					float offX = event.getX() - lastTouchX;
					float offY = event.getY() - lastTouchY;
					
					lastTouchX = event.getX();
					lastTouchY = event.getY();
					float lastOffsetX = offsetX;
					float lastOffsetY = offsetY;
					
					//Pin to the left edge if narrower than the view
					offsetX += offX;
					if(cachedBitmap.getWidth() < getWidth()) {
						offsetX = 0;
					}	else {	//Stay within the screen
						float rightBound = getWidth() - cachedBitmap.getWidth();
						if(offsetX < rightBound) {
							offsetX = rightBound;
						}
						if(offsetX > 0) {
							offsetX = 0;
						}
					}
					
					//Pin to the top edge if shorter than the view
					offsetY += offY;
					if(cachedBitmap.getHeight() < getHeight()) {
						offsetY = 0;
					}	else {	//Stay within the screen
						float bottomBound = getHeight() - cachedBitmap.getHeight();
						if(offsetY < bottomBound) {
							offsetY = bottomBound;
						}
						if(offsetY > 0) {
							offsetY = 0;
						}
					}
					// panned becomes true only when clamping left an offset changed, so a drag
					// pressed against both edges still counts as a tap on release.
					panned |= offsetX != lastOffsetX || offsetY != lastOffsetY;
					
					invalidate();
				}
				
				break;
		}
		
		// Returning true for every event keeps the rest of the gesture coming to this view after
		// ACTION_DOWN.
		return true;
	}
}
