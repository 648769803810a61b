/*
 * Edits, draws and evaluates a calculator expression held in frames of up to three slots, each
 * slot a chain of ExprNode values that starts at children[i] and runs rightward through getPrev,
 * where structure nodes own nested frames. Key and cursor methods like pressKey, backspace,
 * moveLeft and moveRight reshape these chains and return the frame that then holds the caret.
 * renderNodes draws each slot left to right, every helper widening the bitmap built so far and
 * filling hit boxes. evaluate folds each chain through a SlotRef stack and applyOperators into
 * lineValues. Static fields share sizes, colours and flags across all frames.
 */
package com.draverio.engineercal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;
import java.util.Stack;

/**
 * One frame of the expression tree. current marks the node holding the caret, and most editing
 * methods dereference it, so a frame being edited needs a non-null current. A nested frame keeps
 * parent and ownerNode so cursor moves, backspace and normalizeCursor can climb back to the
 * enclosing chain and resume beside the owning node.
 */
public class EquationRenderer
{
	/**
	 * These three flags are raised by readLine when parsed markup holds a level 2, 3 or 4 node
	 * respectively, and nothing in this class lowers them, so once set they stay set for the life
	 * of the process.
	 */
	public static boolean summationEntered = false;
    public static boolean integralEntered = false;
    public static boolean derivativeEntered = false;
    public static boolean maxEvaluationReached = false;
    /**
     * Raised by renderNodes whenever it draws a level-38 node, which it labels "="; this class
     * never lowers it.
     */
    public static boolean equalsPressed = false;
    /**
     * Cleared by the editing and cursor methods here, such as pressKey, backspace, moveCursor and
     * the insert methods; nothing in this class sets it.
     */
    public static boolean resultShown = false;

	/**
	 * Builds a root frame with no parent and no owner. All three slots start with null heads, zero
	 * boxes and zero values, and bitmaps stays all null until renderNodes runs, so
	 * ensureFirstChild or parseLine has to give slot 0 a node before any editing method reads
	 * current.
	 */
	public EquationRenderer()
	{
		kind = 3;
		bounds = new Rect[3];
		bitmaps = new Bitmap[3];
		lineValues = new SurdSum[3];
		children = new ExprNode[3];
		activeSlot = 0;
		maxSlots = 3;
		autoScale = true;
		defaultWidth = 150;
        // Each box and value gets its own object because render helpers and evaluate write into
        // them in place with set; children stay null so that a null head marks an unused slot for
        // evaluate, toMarkup and renderNodes.
        for(int i = 0; i < 3; i++)
        {
            children[i] = null;
            bounds[i] = new Rect(0, 0, 0, 0);
            lineValues[i] = new SurdSum();
        }
		current = null;
		parent = null;
		ownerNode = null;
	}

	/**
	 * Builds a nested frame for a structure node: parent is the enclosing frame and activeChild
	 * the node in parent's chain that owns it. Slots start empty just like the root; the caller,
	 * usually pressKey or readLine, creates the heads it needs and sets current.
	 */
	public EquationRenderer(EquationRenderer parent, ExprNode activeChild)
	{
		kind = 3;
		bounds = new Rect[3];
		bitmaps = new Bitmap[3];
		lineValues = new SurdSum[3];
		children = new ExprNode[3];
		activeSlot = 0;
		maxSlots = 3;
		autoScale = true;
		defaultWidth = 150;
		for(int i = 0; i < 3; i++)
		{
			children[i] = null;
			bounds[i] = new Rect(0, 0, 0, 0);
			lineValues[i] = new SurdSum();
		}
		current = null;
		this.parent = parent;
		ownerNode = activeChild;
	}
    
    /**
     * Converts a value in the unit selected by angleUnit into radians for Math.sin, cos and tan.
     * 200 gradians are pi, so 100 grad gives pi/2 and 180 degrees gives pi. An angleUnit outside 0
     * to 2 matches no branch and the result is 0.
     */
    private double angleToRadians(double angle)
    {
        double radians = 0;
        // Degrees
        if (angleUnit == 0)
        {
            radians = Math.toRadians(angle);
        }
        // Radians
        else if (angleUnit == 1)
        {
            radians = angle;
        }
        // Gradians
        else if (angleUnit == 2)
        {
            radians = ((angle * Math.PI) / 200);
        }
        return radians;
    }

    /**
     * Inverse of angleToRadians, used on asin, acos and atan results so they come back in the
     * selected unit; pi/2 gives 90 in degrees or 100 in gradians, and an unknown angleUnit again
     * gives 0.
     */
    private double radiansToAngle(double radians)
    {
        double angle = 0;
        // Degrees
        if (angleUnit == 0)
        {
            angle = Math.toDegrees(radians);
        }
        // Radians
        else if (angleUnit == 1)
        {
            angle = radians;
        }
        // Gradians
        else if (angleUnit == 2)
        {
            angle = ((radians / Math.PI) * 200);
        }
        return angle;
    }

    // Exact sine for multiples of 15 degrees, null when there is no tabulated form
    private SurdSum sineTermsFor(double degrees)
    {
        // The coefficient and radicand pairs passed to set match the exact values, for example sin
        // 75° = (√2 + √6)/4 as 0.25, 2, 0.25, 6 and sin 30° = 1/2 as a lone 0.5. Callers pass the
        // angle after % 360, which keeps its sign, so each group lists one angle in (-360, 360)
        // together with the other angles in that range that share its sine.
        SurdSum value = new SurdSum();
        // Rounding to ten decimal places lets values such as 29.999999999999996, which degree
        // conversion of radian or gradian input can produce, compare equal to 30.0 below. Angles
        // that are not multiples of 15, and the multiples of 90, are absent from the table and
        // return null.
        double rounded = Math.round(1E10 * degrees) / 1E10;
        if (rounded == 15.0 || rounded == 165.0 || rounded == -195.0 || rounded == -345.0)
        {
            return value.set(-0.25, 2.0, 0.25, 6.0);
        }
        else if (rounded == 30.0 || rounded == 150.0 || rounded == -210.0 || rounded == -330.0)
        {
            return value.set(0.5);
        }
        else if (rounded == 45.0 || rounded == 135.0 || rounded == -225.0 || rounded == -315.0)
        {
            return value.set(0.5, 2.0);
        }
        else if (rounded == 60.0 || rounded == 120.0 || rounded == -240.0 || rounded == -300.0)
        {
            return value.set(0.5, 3.0);
        }
        else if (rounded == 75.0 || rounded == 105.0 || rounded == -255.0 || rounded == -285.0)
        {
            return value.set(0.25, 2.0, 0.25, 6.0);
        }
        else if (rounded == 195.0 || rounded == 345.0 || rounded == -15.0 || rounded == -165.0)
        {
            return value.set(0.25, 2.0, -0.25, 6.0);
        }
        else if (rounded == 210.0 || rounded == 330.0 || rounded == -30.0 || rounded == -150.0)
        {
            return value.set(-0.5);
        }
        else if (rounded == 225.0 || rounded == 315.0 || rounded == -45.0 || rounded == -135.0)
        {
            return value.set(-0.5, 2.0);
        }
        else if (rounded == 240.0 || rounded == 300.0 || rounded == -60.0 || rounded == -120.0)
        {
            return value.set(-0.5, 3.0);
        }
        else if (rounded == 255.0 || rounded == 285.0 || rounded == -75.0 || rounded == -105.0)
        {
            return value.set(-0.25, 2.0, -0.25, 6.0);
        }
        return null;
    }

    // Exact tangent for multiples of 15 degrees, null when there is no tabulated form
    private SurdSum tangentTermsFor(double degrees)
    {
        // Callers reduce the angle with % 180, so each group pairs an angle in (0, 180) with the
        // negative angle 180 below it, which has the same tangent; tan 15° = 2 - √3 appears as 2,
        // 1, -1, 3. Multiples of 90 are absent because evaluate handles 0 and ±90 itself, and
        // everything else returns null so the caller uses Math.tan.
        SurdSum value = new SurdSum();
        double rounded = Math.round(1E10 * degrees) / 1E10;
        if (rounded == 15.0 || rounded == -165.0)
        {
            return value.set(2.0, 1.0, -1.0, 3.0);
        }
        else if (rounded == 30.0 || rounded == -150.0)
        {
            return value.set(0.3333333333333333, 3.0);
        }
        else if (rounded == 45.0 || rounded == -135.0)
        {
            return value.set(1.0, 1.0);
        }
        else if (rounded == 60.0 || rounded == -120.0)
        {
            return value.set(1.0, 3.0);
        }
        else if (rounded == 75.0 || rounded == -105.0)
        {
            return value.set(2.0, 1.0, 1.0, 3.0);
        }
        else if (rounded == 105.0 || rounded == -75.0)
        {
            return value.set(-2.0, 1.0, -1.0, 3.0);
        }
        else if (rounded == 120.0 || rounded == -60.0)
        {
            return value.set(-1.0, 3.0);
        }
        else if (rounded == 135.0 || rounded == -45.0)
        {
            return value.set(-1.0, 1.0);
        }
        else if (rounded == 150.0 || rounded == -30.0)
        {
            return value.set(-0.3333333333333333, 3.0);
        }
        else if (rounded == 165.0 || rounded == -15.0)
        {
            return value.set(-2.0, 1.0, 1.0, 3.0);
        }
        return null;
    }

    // Exact cosine for multiples of 15 degrees, null when there is no tabulated form
    private SurdSum cosineTermsFor(double degrees)
    {
        SurdSum value = new SurdSum();
        double rounded = Math.round(1E10 * degrees) / 1E10;
        // Cosine is even, so a negative input is mirrored first and only angles in [0, 360) need
        // listing, each paired with 360 minus itself; for example -60 becomes 60 and yields 0.5.
        // 0, 90, 180 and 270 are handled by evaluate before this is called.
        if (rounded < 0.0)
        {
            rounded *= -1.0;
        }
        if (rounded == 15.0 || rounded == 345.0)
        {
            return value.set(0.25, 2.0, 0.25, 6.0);
        }
        else if (rounded == 30.0 || rounded == 330.0)
        {
            return value.set(0.5, 3.0);
        }
        else if (rounded == 45.0 || rounded == 315.0)
        {
            return value.set(0.5, 2.0);
        }
        else if (rounded == 60.0 || rounded == 300.0)
        {
            return value.set(0.5);
        }
        else if (rounded == 75.0 || rounded == 285.0)
        {
            return value.set(-0.25, 2.0, 0.25, 6.0);
        }
        else if (rounded == 105.0 || rounded == 255.0)
        {
            return value.set(0.25, 2.0, -0.25, 6.0);
        }
        else if (rounded == 120.0 || rounded == 240.0)
        {
            return value.set(-0.5);
        }
        else if (rounded == 135.0 || rounded == 225.0)
        {
            return value.set(-0.5, 2.0);
        }
        else if (rounded == 150.0 || rounded == 210.0)
        {
            return value.set(-0.5, 3.0);
        }
        else if (rounded == 165.0 || rounded == 195.0)
        {
            return value.set(-0.25, 2.0, -0.25, 6.0);
        }
        return null;
    }
    
    /**
     * Chooses text sizes and spacing for a view width in four bands, below 240, up to 320, up to
     * 500, and wider, with role 0 getting the smaller set in each band. smallTextSize is always
     * half of bigTextSize and padding stays 3. Width 300 with role 1 gives 72 and 36, fontScale 3,
     * gap 6. The values are static, so the call affects every frame and has to come before
     * renderNodes for the new sizes to appear.
     */
    public static void setLayoutForWidth(int width, int role)
    {
        if (width < 240)
        {
            if (role == 0)
            {
                bigTextSize = 24;
                smallTextSize = 12;
                padding = 3;
                fontScale = 1;
                gap = 3;
            }
            else
            {
                bigTextSize = 36;
                smallTextSize = 18;
                padding = 3;
                fontScale = 1;
                gap = 3;
            }
        }
        else if (width <= 320)
        {
            if (role == 0)
            {
                bigTextSize = 48;
                smallTextSize = 24;
                padding = 3;
                fontScale = 2;
                gap = 3;
            }
            else
            {
                bigTextSize = 72;
                smallTextSize = 36;
                padding = 3;
                fontScale = 3;
                gap = 6;
            }
        }
        else if (width <= 500)
        {
            if (role == 0)
            {
                bigTextSize = 96;
                smallTextSize = 48;
                padding = 3;
                fontScale = 4;
                gap = 6;
            }
            else
            {
                bigTextSize = 144;
                smallTextSize = 72;
                padding = 3;
                fontScale = 6;
                gap = 6;
            }
        }
        else
        {
            if (role == 0)
            {
                bigTextSize = 144;
                smallTextSize = 72;
                padding = 3;
                fontScale = 6;
                gap = 6;
            }
            else
            {
                bigTextSize = 192;
                smallTextSize = 96;
                padding = 3;
                fontScale = 8;
                gap = 6;
            }        
        }
    }

    /**
     * Enclosing frame; null only for a root frame, which is where cursor moves and backspace stop
     * climbing.
     */
    public EquationRenderer parent;

    /**
     * Node in parent's chain that owns this frame. Its level decides how the slots are treated:
     * evaluate runs sums, integrals and derivatives from it, isKeyAllowed and the insert methods
     * restrict keys by it, and renderNodes picks small fonts from its text.
     */
    public ExprNode ownerNode;

    int activeSlot;

    public final int kind;

    /**
     * Node that holds the caret in this frame. Editing methods read it without a null check, so it
     * must point into one of the slot chains before pressKey, backspace or the insert methods run.
     */
    public ExprNode current;

    /**
     * Heads of the three slots. A head is the leftmost node and the rest follow through getPrev.
     * The owner decides how many are used: one for functions and brackets, two for fractions,
     * powers, nth roots, log with base, P, C and the derivative, three for level 43, summation and
     * integral.
     */
    public ExprNode children[];

    final int maxSlots;

    final boolean autoScale;

    /**
     * Per-slot images from the last renderNodes call; the owning frame reads them with getBitmaps
     * and composes them into its own row, so a nested frame is rendered before its owner's helper
     * runs.
     */
    Bitmap bitmaps[];

    /**
     * Per-slot boxes written by the owner's render helper in the coordinates of the owner's new
     * bitmap; findNodeAt and findNodeOnFirstLine use them to decide which slot a tap falls in.
     */
    public Rect bounds[];

    /**
     * Per-slot results of the last evaluate call. Slot 0 of a root frame is the answer returned by
     * getResult; nested frames expose all three through getLineValues for their owner's case in
     * evaluate.
     */
    SurdSum lineValues[];

    /**
     * Value used for level 44 (Ans) nodes during evaluation and written out for them by toMarkup.
     * Nothing in this class assigns it after creation.
     */
    public static SurdSum lastAnswer = new SurdSum();

    // Angle unit: 0 = degrees, 1 = radians, 2 = gradians
    public static int angleUnit = 0;

    /**
     * Nesting depth of the renderNodes calls now running: incremented on entry and decremented on
     * exit, so it returns to its earlier value after each full render.
     */
    static int renderDepth = 0;

    static boolean collapsed = false;

    /**
     * Zero-width box of the last caret drawn by renderTextToken, in the coordinates of the bitmap
     * being built at that time; one instance is shared by all frames and updated in place.
     */
    public static Rect cursorBounds = new Rect(0, 0, 0, 0);

    /**
     * Scale for root-sign strokes and caret spacing. An empty text node renders exactly
     * padding*fontScale wide, so several helpers compare a slot's width with that product to
     * detect an empty slot.
     */
    public static int fontScale = 1;

    /**
     * Main text size; setLayoutForWidth changes it together with smallTextSize, which is used for
     * limits, root indices, log bases, the exponent in renderScientific and the -1 of inverse
     * functions.
     */
    public static int bigTextSize = 24;

    public static int smallTextSize = 12;

    /**
     * padding pads tokens and brackets; gap is how far a bracket stroke reaches sideways, so
     * content inside brackets is placed gap pixels past the left stroke.
     */
    public static int padding = 3;

    public static int gap = 3;

    /**
     * Node most recently chosen by a tap, or the node found holding the caret during renderNodes;
     * shared by all frames.
     */
    static ExprNode activeNode;    

    final int defaultWidth;


    /**
     * Makes a fresh anti-aliased text paint in the odd colour; helpers then change its size,
     * stroke or colour freely, because no paint is shared between calls.
     */
    static Paint createPaint(int size)
    {
        Paint paint = new Paint();
        paint.setColor(getOddColor());
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
        
        return paint;
    }
    
    
    /**
     * Selects number formatting in renderTextToken: 1 inserts comma separators into level 0
     * numbers, while any other value draws them with drawAlternatingText, whose digit groups
     * alternate between the odd and even colours.
     */
    static int renderMode = 0;

            
    static int lineThickness = 2;

	
    /**
     * Colour of ordinary text and of the rightmost digit group; evenColor colours every second
     * group to its left, and altColor is used for brackets, bars, root signs and the summation
     * label.
     */
    static int oddColor = Color.WHITE;
	
    public static int getOddColor()
    {
        return oddColor;
    }

    public static void setOddColor(int value)
    {
        oddColor = value;
    }
	
            
	static int evenColor = Color.CYAN;
	
    public static int getEvenColor()
    {
        return evenColor;
    }
    
    public static void setEvenColor(int value)
    {
        evenColor = value;
    }
	
            
	static int altColor = Color.BLUE;
	
    public static int getAltColor()
    {
        return altColor;
    }
    
    public static void setAltColor(int value)
    {
        altColor = value;
    }
	
            
	/**
	 * Colour of the caret drawn by renderTextToken.
	 */
	public static int getRed()
	{
        return Color.RED;
    }
    

    public static int getRenderMode()
    {
        return renderMode;
    }

    public static void setRenderMode(int value)
    {
        renderMode = value;
    }

	static int getLineThickness()
	{
        return lineThickness;
    }
	
    /**
     * Draws a standalone value image from strings: an optional sign, an upper row holding
     * numerator and optionally a root sign over radicand, and an optional denominator under a bar.
     * Null parts take no width. Row heights come from the paint's ascent at baseBigFontSize, and
     * the sign is vertically centred on the whole image.
     */
    public static Bitmap renderFraction(String sign, String numerator, String denominator, String radicand, int baseBigFontSize)
    {
        Paint paint = createPaint(baseBigFontSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int ascent, digitHeight, lowerRowHeight, rootSignWidth, signWidth, rootWidth, rootHeight;
        digitHeight = (int)Math.abs(metrics.ascent);
        lowerRowHeight = (int)Math.abs(metrics.ascent);
        if (denominator == null)
        {
            lowerRowHeight = 0;
        }
        ascent = (int)Math.abs(metrics.ascent);
        rootHeight = (int)Math.abs(metrics.ascent);
        // The root sign's width is half the ascent, or 0.4 of it once the ascent reaches twice
        // bigTextSize, so very large text gets a relatively narrower sign; an ascent of 20 gives
        // 10.
        rootSignWidth = (int)(4 * Math.abs(metrics.ascent)) / 8;
        
        if (Math.abs(metrics.ascent) >= (bigTextSize * 2))
        {
             rootSignWidth = (int)(4 * Math.abs(metrics.ascent)) / 10;
        }
        
        rootWidth = 0;
        int denominatorWidth = 0, numeratorWidth = 0, rowWidth = 0;
        if (sign != null)
        {
            signWidth = (int)paint.measureText(sign);
        }
        else
        {
            signWidth = 0;
        }
        if (numerator != null)
        {
            numeratorWidth = (int)paint.measureText(numerator);
        }
        if (denominator != null)
        {
            denominatorWidth = (int)paint.measureText(denominator);
            denominatorWidth += (padding * 2);
        }
        // The root part reserves the sign width, padding, 5 pixels and padding again beside the
        // radicand, which matches the overbar drawRootSign draws: it runs width + padding + 5 past
        // the sign.
        if (radicand != null)
        {
            rootWidth = (int)paint.measureText(radicand);
            rootWidth += rootSignWidth;
            rootWidth += padding;
            rootWidth += 5;
            rootWidth += padding;
        }

        Point size = new Point(0,0);
        // Width is the wider of the upper row and the denominator, plus the sign; for example sign
        // 10, numerator 30, no root and denominator 40 (which already includes two paddings) give
        // 50.
        size.x = (numeratorWidth + rootWidth > denominatorWidth ? numeratorWidth + rootWidth : denominatorWidth) + signWidth;
        if (denominator != null)
        {
            lowerRowHeight += 4;
        }
        else
        {
            lowerRowHeight = 0;
        }
        // Height is one row plus 4, plus a second row of ascent + 4 only when denominator is
        // present. Example: ascent 20 gives 24, or 48 with denominator.
        size.y = lowerRowHeight + rootHeight + 4;

        // RGB_565 carries no alpha channel, so the image is opaque and starts with all pixels
        // zero; text and lines are drawn over that background.
        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.RGB_565);  
        Canvas canvas = new Canvas(bitmap);
        
        if (signWidth != 0)
        {
            canvas.drawText(sign, 0, (size.y / 2) + (ascent / 2), paint);
        }

        if ((numeratorWidth + rootWidth) > (denominatorWidth))
        {
            rowWidth = (numeratorWidth + rootWidth);
        }
        else
        {
            rowWidth = denominatorWidth;
        }
        if (numerator != null)
        {
            // (rowWidth - numeratorWidth - rootWidth) / 2 centres the upper row over the wider of
            // the two rows.
            canvas.drawText(numerator, (rowWidth - numeratorWidth - rootWidth) / 2 + signWidth, digitHeight + 4, paint);
        }
        if (radicand != null)
        {
            // The radicand starts after the centring offset, the sign, the numerator, the root
            // sign's width and one padding, which is the layout drawRootSign assumes for its
            // overbar.
            canvas.drawText(radicand, (rowWidth - numeratorWidth - rootWidth) / 2 + signWidth + numeratorWidth + rootSignWidth + padding, digitHeight + 4, paint);
            drawRootSign(canvas,
            (rowWidth - numeratorWidth - rootWidth) / 2 + signWidth + numeratorWidth, rootHeight + 4,
            rootWidth,
            rootHeight,
            rootSignWidth, // width of V at its middle
            paint);
        }
        
        if (denominator != null)
        {
            float width = paint.getStrokeWidth();
            paint.setStrokeWidth(getLineThickness());
            // The bar is drawn four pixels below the image's vertical middle, from the end of the
            // sign to the right edge, at the line thickness; the stroke width is then restored for
            // the denominator text.
            canvas.drawLine(signWidth, (size.y / 2) + 4, size.x, (size.y / 2) + 4, paint);
            paint.setStrokeWidth(width);
            // Baseline at the bottom edge, so the denominator row fills the lower part of the
            // image.
            canvas.drawText(denominator, (rowWidth - denominatorWidth) / 2 + signWidth, size.y, paint);
        }

        return bitmap;
    }
    
    /**
     * Draws leading text, then numerator over denominator with a bar between them, then suffix
     * level with the bar. Rows are one ascent high and the image adds 4 pixels. With no
     * denominator the image is one row and only the leading text and numerator are drawn, since
     * the bar, denominator and suffix are all inside the denominator branch.
     */
    public static Bitmap renderStackedRight(String leadingText, String numerator, String denominator, String suffix, int baseBigFontSize)
    {
        Paint paint = createPaint(baseBigFontSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int ascent, digitHeight, lowerRowHeight, leadingWidth, denominatorWidth;
        digitHeight = (int)Math.abs(metrics.ascent);
        lowerRowHeight = 0;
        ascent = (int)Math.abs(metrics.ascent);
        
        leadingWidth = 0;
        denominatorWidth = 0;
        int numeratorWidth = 0, suffixWidth = 0, rowWidth = 0;
        if (leadingText != null)
        {
            leadingWidth = (int)paint.measureText(leadingText);
        }
        if (numerator != null)
        {
            numeratorWidth = (int)paint.measureText(numerator);
        }
        if (denominator != null)
        {
            denominatorWidth = (int)paint.measureText(denominator);
            lowerRowHeight = (int)Math.abs(metrics.ascent);
        }
        if (suffix != null)
        {
            suffixWidth = (int)paint.measureText(suffix);
        }

        Point size = new Point(0,0);
        // Width is the wider row, the leading text plus two paddings, and the suffix; leading 20,
        // numerator 30, denominator 25, suffix 10 and padding 3 give 30 + 26 + 10 = 66.
        size.x = (numeratorWidth > denominatorWidth ? numeratorWidth : denominatorWidth) + (leadingWidth + 2 * padding) + suffixWidth;
        size.y = digitHeight + lowerRowHeight + 4;

        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.RGB_565);  
        Canvas canvas = new Canvas(bitmap);
        
        if (leadingWidth != 0)
        {
            canvas.drawText(leadingText, 0, (size.y / 2) + (ascent / 2), paint);
        }
        // The stack box is two paddings wider than the wider row, and both rows are centred in it.
        rowWidth = (numeratorWidth > denominatorWidth ? numeratorWidth : denominatorWidth) + 2 * padding;
        // numerator is drawn whatever its value, so callers must pass a non-null numerator.
        canvas.drawText(numerator, (rowWidth - numeratorWidth) / 2 + leadingWidth, digitHeight, paint);
            
        if (denominator != null)
        {
            // With a denominator, size.y / 2 equals digitHeight + 2, since an ascent a gives (2a +
            // 4) / 2, so each bar below is horizontal. Its length depends on which row is wider:
            // numerator plus padding, denominator plus two paddings when equal, or denominator
            // plus padding.
            float width = paint.getStrokeWidth();
            paint.setStrokeWidth(getLineThickness());
            // 2 is padding added from digitHeight.
            if (numeratorWidth > denominatorWidth)
            {
                canvas.drawLine(leadingWidth, digitHeight + 2, leadingWidth + numeratorWidth + padding, (size.y / 2), paint);
            }
            else if (numeratorWidth == denominatorWidth)
            {
                canvas.drawLine(leadingWidth, digitHeight + 2, leadingWidth + denominatorWidth + 2 * padding, (size.y / 2), paint);
            }
            else
            {
                canvas.drawLine(leadingWidth, digitHeight + 2, leadingWidth + denominatorWidth + padding, (size.y / 2), paint);
            }
            paint.setStrokeWidth(width);
            canvas.drawText(denominator, (rowWidth - denominatorWidth) / 2 + leadingWidth, size.y, paint);
            if (suffixWidth != 0)
            {
                // The suffix starts exactly where the bar ends in each of the three width cases,
                // and is centred on the image's height.
                canvas.drawText(suffix, (numeratorWidth > denominatorWidth ? leadingWidth + numeratorWidth + padding : numeratorWidth == denominatorWidth ? leadingWidth + denominatorWidth + 2 * padding : leadingWidth + denominatorWidth + padding), (size.y / 2) + (ascent / 2), paint);
            }
        }

        return bitmap;
    
    }
    
    // Shrinks the font until the whole expression fits into availableWidth
    public static Bitmap renderScientific(String mantissa, String base, String exponent, String suffix, int baseBigFontSize, int availableWidth)
    {
        // Draws mantissa ×base^exponent plus suffix on one line, using "10" when base is null. The
        // exponent is measured and drawn at smallTextSize while everything else shrinks, and the
        // bitmap height comes from the starting font size, so the image keeps one height however
        // much shrinking happened.
        Paint paint = createPaint(baseBigFontSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int mantissaWidth, baseWidth, exponentWidth, suffixWidth;
        int smallSize = smallTextSize;
        String symbol;
        mantissaWidth = 0;
        exponentWidth = 0;
        suffixWidth = 0;

        if (base != null)
        {
            // The multiplication sign is measured together with the base, so baseWidth covers
            // both.
            baseWidth = (int)paint.measureText("×" + base);
            symbol = base;
        }
        else
        {
            symbol = "10";
            baseWidth = (int)paint.measureText("×" + "10");
        }
        if (mantissa != null)
        {
            mantissaWidth = (int)paint.measureText(mantissa);
        }
        if (exponent != null)
        {
            paint.setTextSize(smallTextSize);
            exponentWidth = (int)paint.measureText(exponent);
            paint.setTextSize(baseBigFontSize);
        }
        int fontSize = baseBigFontSize;
        if (suffix != null)
        {
            suffixWidth = (int)paint.measureText(suffix);
        }
        // Each pass lowers the font by one point and re-measures the mantissa, ×base and suffix,
        // while the exponent keeps its small-size width. The leading term uses metrics read at the
        // starting size, so it stays fixed across passes.
        while (availableWidth - metrics.leading * 2 < mantissaWidth + baseWidth + exponentWidth + suffixWidth)
        {
            fontSize--;
            paint.setTextSize(fontSize);
            if (symbol != null)
            {
                baseWidth = (int)paint.measureText("×" + symbol);
            }
            else
            {
                symbol = "10";
                baseWidth = (int)paint.measureText("×" + "10");
            }
            if (mantissa != null)
            {
                mantissaWidth = (int)paint.measureText(mantissa);
            }
            if (exponent != null)
            {
                paint.setTextSize(smallTextSize);
                exponentWidth = (int)paint.measureText(exponent);
                paint.setTextSize(fontSize);
            }
            if (suffix != null)
            {
                suffixWidth = (int)paint.measureText(suffix);
            }
        }

        Point size = new Point(0,0);
        size.x = suffixWidth + (mantissaWidth + baseWidth + exponentWidth);
        // Height is the starting font size plus half the small size, so the mantissa baseline at
        // the bottom edge leaves room above for the raised exponent.
        size.y = (smallSize / 2) + baseBigFontSize;

        Bitmap bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.RGB_565);  
        Canvas canvas = new Canvas(bitmap);
        
        // mantissa and exponent are drawn whatever their value, so callers must pass them
        // non-null.
        canvas.drawText(mantissa, 0, size.y, paint);
        canvas.drawText("×" + symbol, mantissaWidth, size.y, paint);
        paint.setTextSize(smallTextSize);
        // The exponent's baseline sits half the current font size above the bottom, which raises
        // it beside the ×base text.
        canvas.drawText(exponent, mantissaWidth + baseWidth, size.y - (fontSize / 2), paint);
        paint.setTextSize(fontSize);
        if (suffix != null)
        {
            canvas.drawText(suffix, baseWidth + mantissaWidth + exponentWidth, size.y, paint);
        }
        
        return bitmap;
    }


    /**
     * Draws a root sign whose foot is at (left + 6·fontScale, bottom) and whose climb ends at
     * bottom - height - 2, followed by the overbar. The overbar reaches rootSignWidth + width +
     * padding + 5 from left, which callers reserve when they size the bitmap.
     */
    static void drawRootSign(Canvas canvas, int left, int bottom, int width, int height, int rootSignWidth, Paint paint)
    {

        // The tick is scaled by fontScale. At fontScale 1 it runs up 5 pixels over 3, down 10 over
        // 3, then climbs from left+6 to the overbar's height at left+rootSignWidth.
        canvas.drawLine(left, bottom - (fontScale * 5), left + (fontScale * 3), bottom - (fontScale * 10), paint);
        canvas.drawLine(left + (fontScale * 3), bottom - (fontScale * 10), left + (fontScale * 6), bottom, paint);
        canvas.drawLine(left + (fontScale * 6), bottom, left + rootSignWidth, bottom - height - 2, paint);
        
        // The overbar runs one pixel below the point where the climb ends.
        canvas.drawLine(left + rootSignWidth, bottom - height - 2 + 1, left + rootSignWidth + width + padding + 5, bottom - height - 2 + 1, paint);
	}    

    // Draws the digit groups of the integer part in alternating colours
    public static void drawAlternatingText(Canvas canvas, String src, float x, float y, Paint paint)
    {
        // Splits the string at the first "." so only digits before it are grouped; the fractional
        // part, point included, is drawn last in the odd colour. A string without a point has an
        // empty fractional part.
        int pointIndex = src.indexOf(".");
        String integerPart, fractionPart;
        if (src.indexOf(".") == -1)
        {
            integerPart = src;
            fractionPart = "";
        }
        else
        {
            integerPart = src.substring(0, pointIndex);
            fractionPart = src.substring(pointIndex, src.length());
        }
       
        int groupsLeft = 0;
        int groupStart = 0;
        // Groups count from the right: length / 3 full groups plus a leading part of length % 3,
        // counted as one extra group even when empty. For "1234567" that gives "1", "234", "567";
        // for "123456" a leading "" then "123" and "456".
        groupsLeft = integerPart.length() / 3;
        groupStart = integerPart.length() % 3;
        groupsLeft += 1;
        float drawnWidth;
        // The colour comes from the parity of the groups still to draw, counting the current one,
        // so the rightmost group always has an odd count and uses the odd colour; in "1234567" the
        // colours run odd, even, odd.
        int groups = groupsLeft;

        String group = src.substring(0, groupStart);
        // draw the first digit
        if ((groupsLeft % 2) == 0)
        {
            paint.setColor(getEvenColor());
        }
        else
        {
            paint.setColor(getOddColor());
        }
        groupsLeft -= 1;

        canvas.drawText(group, x, y, paint);
        drawnWidth = paint.measureText(group);

        // Each pass draws the next three characters directly after the width drawn so far, so
        // groups touch without separators and differ only in colour.
        for(int i = 1; i < groups; i++)
        {
            group = src.substring(groupStart, groupStart + 3);
            
            if ((groupsLeft % 2) == 0)
            {
                paint.setColor(getEvenColor());
            }
            else
            {
                paint.setColor(getOddColor());
            }
            canvas.drawText(group, x + drawnWidth, y, paint);
            groupStart += 3;
            drawnWidth += paint.measureText(group);
            groupsLeft -= 1;
        }

        paint.setColor(getOddColor());
        canvas.drawText(fractionPart, x + drawnWidth, y, paint);
    }
    
    /**
     * Returns input with a comma before every group of three digits in its integer part, keeping
     * any fraction after the point unchanged. location[0] is a caret index into input that moves
     * right by one for each comma placed at or before it, so the caret stays behind the same
     * digit. Input is expected to be digits with at most one point.
     */
    public static String groupThousands(String input, int[] location)
    {
        String integerPart, fractionPart, group;
        int groupCount, groupStart;
        int pointIndex = input.indexOf(".");

        String grouped;

        if (input.indexOf(".") == -1)
        {
            integerPart = input;
            fractionPart = "";
        }
        else
        {
            pointIndex = input.indexOf(".");
            integerPart = input.substring(0, pointIndex);
            fractionPart = input.substring(pointIndex, input.length());
        }

        // groupStart is the length of the short leading group, which becomes the start of the
        // result; for "12345.6" it is 2, so grouped starts as "12" and one full group follows,
        // giving "12,345.6".
        groupCount = integerPart.length() / 3;
        groupStart = integerPart.length() % 3;
        grouped = input.substring(0, groupStart);


        for(int i = 1; i < groupCount + 1; i++)
        {
            // No comma in front of the first group
            if (grouped.length() > 0)
            {
                grouped += ",";
                
                 // location[0] already counts the earlier commas, so it is compared with this
                 // comma's place in grouped. Example: "1234567" with location 2 becomes
                 // "1,234,567" with location 3.
                 if (location[0] >= grouped.length())
                {
                    location[0] += 1;
                 }
             }
            
            group = input.substring(groupStart, groupStart + 3);
            grouped += group;
            groupStart += 3;
        }

        // reconstruct the input string with the "decimal part"
        grouped += fractionPart;
        return grouped;
    }

	// paint with the line thickness and the alternate color.

	static Paint createLinePaint(int textSize) {
		// Used for strokes whose colour and width must be set before the first draw: root signs
		// and the fraction bars of renderFraction and composeStackedBitmaps.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(getLineThickness());
		paint.setColor(getAltColor());
		return (paint);
	}

	/**
	 * Appends a square-root sign over b2 to the row bitmap b1, which holds the earlier nodes, and
	 * returns the wider image. A null b2 reserves padding width and textSize height. slotBounds[0]
	 * gets the radicand's box and rect the box of sign plus radicand, both in the new image's
	 * coordinates. When the sign needs headroom, cursor.lineTop and shift.y move down so later
	 * nodes and the caller stay aligned.
	 */
	Bitmap composeSquareRoot(Bitmap b1, Bitmap b2, LayoutCursor cursor, 
			int textSize, Rect rect, Rect [] slotBounds, Point shift) {

		Point p1 = bitmapSize(b1);

		// root sign specific code
		Paint paint = createLinePaint(textSize);
		int w2 = padding; 
		int h2 = textSize;

		if (b2 != null) {
			w2 = b2.getWidth();
			h2 = b2.getHeight();
		}

		// The sign is half the radicand's height wide, or 0.4 of it once the radicand is twice
		// bigTextSize tall; a 40-pixel radicand at bigTextSize 24 gives 20.
		int bracketWidth   = h2 * 4/8;
		if (h2 >= bigTextSize * 2) {
			bracketWidth = h2 * 4/10;
		}

		int bracketMarginBottom = 0; // increase height
		int bracketMarginTop = 0; // increase height
		// The line centre; the radicand is centred on it. bracketMarginTop pushes everything down
		// until the radicand top (baseLine - h2/2) is at least 4 px from the top edge.
		int baseLine = cursor.lineTop + textSize/2;

		// Extra height goes below when the part of b1 under the centre line is shorter than half
		// the radicand; p1.y 30, baseLine 20 and h2 30 leave 10 against 15, so 5 pixels are added.
		if ((p1.y - baseLine) < h2/2) {
			bracketMarginBottom = h2/2 - (p1.y - baseLine);
		}

		if (baseLine < (h2/2 + 4)) {
			bracketMarginTop = (h2/2 + 4) - baseLine;
			// Shifting cursor.lineTop and shift.y keeps later siblings on the same moved line.
			cursor.lineTop += bracketMarginTop;
			baseLine += bracketMarginTop;
			shift.y += bracketMarginTop;
		}

		// Width grows by the radicand, the sign and padding + 5 + padding, matching the overbar
		// drawn by drawRootSign.
		p1.x += (w2 + bracketWidth + padding + 5 + padding);
		p1.y += (bracketMarginBottom + bracketMarginTop);

		Bitmap bitmap = Bitmap.createBitmap(p1.x, p1.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// draw the contents of bitmap 1
		int w1 = 0, h1 = 0;
		// b1 is drawn lower by the top margin so its contents stay level with the moved line.
		if (b1 != null) {
			w1 = b1.getWidth();
			h1 = b1.getHeight();
			canvas.drawBitmap(b1, 0, bracketMarginTop, null);
		}

		// draw the root sign
		drawRootSign(
				canvas, 
				w1, 
				baseLine + h2/2, 
				w2, 
				h2, 
				bracketWidth, 
				paint
				);

		// draw the contents of bitmap 2
		if (b2 != null) {
			// The radicand's bottom sits at baseLine + h2/2, which centres it on the line;
			// slotBounds[0] records the same box so taps inside it reach the nested frame.
			canvas.drawBitmap(b2, w1 + bracketWidth + padding, 
					(baseLine + h2/2) - h2, null);
			slotBounds[0].set(
					w1 + bracketWidth + padding, 
					(baseLine + h2/2) - h2, 
					w1 + bracketWidth + padding + 
					b2.getWidth(), 
					(baseLine + h2/2) - h2 + 
					b2.getHeight()
					);
		}

		// bounds for the current input. 

		rect.set(
				w1, 
				(baseLine + h2/2) - h2 -2, 
				w1 + w2 + bracketWidth + padding + 5, 
				(baseLine + h2/2)
				);
		return bitmap;
	}

	/**
	 * Appends label and then b2 raised with its bottom on the row's centre line, which renderNodes
	 * uses for e^x and π^x (levels 14 and 41). A null b2 reserves padding width and textSize
	 * height, and then neither label nor b2 is drawn. A top margin is added when b2 is taller than
	 * the space above that line, moving cursor.lineTop and shift.y down by the same amount.
	 */
	Bitmap composeBitmapAndText(Bitmap b1, Bitmap b2, LayoutCursor cursor, 
			int textSize, String label, 
			Rect rect, Rect [] slotBounds, Point shift) {
		Point p1 = bitmapSize(b1);

		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w2 = (int) paint.measureText(label);

		int w3 = padding;
		int h3 = textSize;
		if (b2 != null) {
			w3 = b2.getWidth();
			h3 = b2.getHeight();
		}

		int w1 = 0, h1 = textSize;
		if (b1 != null) {
			w1 = b1.getWidth();
			h1 = b1.getHeight();
		}

		int bracketMarginTop = 0; // increase height

		// The right operand's bottom sits on the line at cursor.lineTop + textSize/2. If it is
		// taller than the space above, the gap is added on top and the cursor is moved down.
		if (cursor.lineTop + textSize/2 < h3) {
			bracketMarginTop = h3 - cursor.lineTop - textSize/2;
			cursor.lineTop += (h3 - cursor.lineTop - textSize/2);
		}

		// Width grows by the label and the raised operand. An empty operand measures exactly
		// padding*fontScale, as renderTextToken makes it, and then gets 3 more pixels.
		p1.x += (w2 + w3);
		if (w3 == padding * fontScale) {
			p1.x += 3;
		}

		// Height is b1's height, or textSize when b1 is null, plus the top margin.
		p1.y = h1 + bracketMarginTop;
		shift.y += bracketMarginTop;

		Bitmap bitmap = Bitmap.createBitmap(p1.x, p1.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// draw the contents of bitmap 1
		if (b1 != null) {
			canvas.drawBitmap(b1, 0, bracketMarginTop, null);
		}

		if (b2 != null) {
			canvas.drawText(label, w1, cursor.lineTop - fm.ascent, paint);
			canvas.drawBitmap(b2, w1 + w2, cursor.lineTop + textSize/2 - h3, null);
			// The operand's box runs padding past its right edge, so a tap just after it still
			// lands in the slot.
			slotBounds[0].set(
					w1 + w2, 
					cursor.lineTop + textSize/2 - h3, 
					w1 + w2 + padding + w3, 
					cursor.lineTop + textSize/2
					);
		}
		return bitmap;
	}

	/**
	 * Appends a function name and b2 in brackets, with b2 centred on the row's centre line;
	 * renderNodes uses it for sin, cos, tan, sinh, cosh and tanh. A null b2 reserves padding width
	 * and textSize height. Margins above and below grow the image when b2 is taller than the row,
	 * and the top margin also moves cursor.lineTop and shift.y.
	 */
	Bitmap composeCenteredText(Bitmap b1, Bitmap b2, LayoutCursor cursor, 
			boolean closedBracket,
			int textSize, String label,
			Rect rect, Rect [] slotBounds, Point shift) {
		Point p1 = bitmapSize(b1);

		// integral specific code
		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w2 = (int) paint.measureText(label);

		int w3 = padding;
		int h3 = textSize;
		if (b2 != null) {
			w3 = b2.getWidth();
			h3 = b2.getHeight();
		}

		int w1 = 0, h1 = 0;
		if (b1 != null) {
			w1 = b1.getWidth();
			h1 = b1.getHeight();
		}
		
		int bracketMarginTop = 0;
		// The operand is centred on cursor.lineTop + textSize/2. With position 0, textSize 24 and
		// h3 = 40, the centre is 12, so an 8 px top margin is added and the cursor moves to 8.
		if (cursor.lineTop + textSize/2 < h3/2) {
			bracketMarginTop = h3/2 - (cursor.lineTop + textSize/2);
			cursor.lineTop += (h3/2 - (cursor.lineTop + textSize/2));
		}

		// A bottom margin is added when b1, moved down by the top margin, ends above the operand's
		// lower edge; h1 20, margin 8, line centre 20 and h3 40 give 40 - 28 = 12.
		int bracketMarginBottom = 0;
		if (h1 + bracketMarginTop < 
				cursor.lineTop + textSize/2 + h3/2) {
			bracketMarginBottom = (cursor.lineTop + textSize/2 + h3/2) - 
					(h1 + bracketMarginTop);
		}

		// Width adds the label, padding, the operand, another padding and two gaps for the strokes
		// of the left and right brackets, each of which reaches gap pixels sideways.
		int w4 = gap * 2;
		p1.x += (w2 + padding + w3 + padding + w4);
		p1.y += (bracketMarginBottom + bracketMarginTop);
		shift.y += bracketMarginTop;

		Bitmap bitmap = Bitmap.createBitmap(p1.x, p1.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// draw the contents of bitmap 1
		if (b1 != null) {
			canvas.drawBitmap(b1, 0, bracketMarginTop, null);
		}

		canvas.drawText(label, w1, cursor.lineTop - fm.ascent, paint);
		paint.setStrokeWidth(getLineThickness());
		paint.setColor(getAltColor());

		// The bracket starts one padding after the label and spans the operand's height, so
		// bracket and operand share top and bottom.
		drawBracket(canvas, w1 + w2 + padding, cursor.lineTop + textSize/2 - h3/2, h3, paint);

		if (b2 != null) {
			canvas.drawBitmap(b2, w1 + w2 + padding + gap, 
					cursor.lineTop + textSize/2 - h3/2, null);
			slotBounds[0].set(
					w1 + w2 + padding + gap, 
					cursor.lineTop + textSize/2 - h3/2, 
					w1 + w2 + padding + gap + w3, 
					cursor.lineTop + textSize/2 + h3/2
					);
		}

		drawRightBracket(canvas, w1 + w2 + padding + gap + w3, 
				cursor.lineTop + textSize/2 - h3/2, h3, paint);
		return bitmap;
	}

	/**
	 * Appends one token of text to bitmap and returns the new image, filling bounds with the
	 * token's box. textPos is a caret index into text, or -1 for none; with a caret a red bar is
	 * drawn and cursorBounds updated. Empty text still takes padding*fontScale width and textSize
	 * height, so an empty slot keeps a visible, tappable size.
	 */
	Bitmap renderTextToken(
			Bitmap bitmap, 		// cached bitmap
			String text, 		// full text
			int textPos, 		// cursor position
			LayoutCursor cursor,	// vertical position
			int textSize,		// text size
			Rect bounds, 		// text bounds
			boolean indent		// apply digit grouping
			) 
	{

		Point pt = bitmapSize(bitmap);
		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics(); 

		Point size = new Point(0, 0);

		String showText;
		if (text.length() <= 0) {
			size.y = textSize;
			size.x = 0;
			showText = text;
		} else {
			/*
			 * 1) Add thousands separators if required.
			 * 2) Remember where the cursor has to be placed.
			 */
			int [] pos = new int [1];
			// Separators are inserted only in render mode 1 and only for tokens that ask for
			// grouping. A leading minus is kept out of grouping, so "-1234" becomes "-1,234"
			// rather than the sign being counted as a digit; pos carries the caret through
			// groupThousands.
			if (getRenderMode() == 1 && indent) {
				pos[0] = textPos;
				if (text.charAt(0) == '-') {
					showText = groupThousands(
							text.substring(1, text.length()), pos);
					showText = '-' + showText;
				} else {
					showText = groupThousands(text, pos);
				}
				// The caret index is only replaced when there is a caret, so -1 stays -1.
				if (textPos > -1) {
					textPos = pos[0];
				}
			} else {
				showText = text;
			}

			// measure the text
			size.x = (int) paint.measureText(showText);
			size.y = textSize;
		}

		// Width adds padding*fontScale after the text; height is the larger of the previous image
		// and textSize, so a token never crops a taller structure drawn before it on the row.
		pt.x += (size.x + padding * fontScale);
		pt.y = (pt.y < size.y) ? size.y : pt.y;

		Bitmap result = Bitmap.createBitmap(pt.x, pt.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(result);

		int width = 0;
		if (bitmap != null) {
			width = bitmap.getWidth();
			canvas.drawBitmap(bitmap, 0, 0, null);
		}

		// Tokens without grouping are drawn plainly; grouped tokens get comma text in render mode
		// 1 and coloured digit groups otherwise.
		if (indent == false) {
			canvas.drawText(showText, width, cursor.lineTop - fm.ascent, paint);
		} else {
			if (getRenderMode() == 1) {
				canvas.drawText(showText, width, cursor.lineTop - fm.ascent, paint);
			} else {
				drawAlternatingText(canvas, showText, width, cursor.lineTop - fm.ascent, paint);
			}
		}

		// The caret's x is the width of the text before it. At index 0 it is 0, moved to padding
		// for an empty token at fontScale 2, and an empty token's caret is then offset by
		// padding*fontScale/2 instead of padding/2.
		if (textPos > -1) {
			String prefix = showText.substring(0, textPos);
			// draw cursor
			Point p1 = new Point(0, 0);
			p1.x = (int) paint.measureText(prefix);
			p1.y = textSize;
			if (prefix.length() == 0) {
				p1.x = 0;
				if (text.length() == 0 && fontScale == 2) {
					p1.x = padding;
				}
				p1.y = size.y;
			}
			// The caret is padding pixels thick and runs from lineTop - ascent + stroke to lineTop
			// + descent - stroke; ascent is negative, so this covers the text height less one
			// stroke at each end.
			paint.setStrokeWidth(padding);
			paint.setColor(getRed());

			if (text.length() == 0) {
				canvas.drawLine(
						p1.x  + width + padding * fontScale/2, 
						cursor.lineTop - fm.ascent + paint.getStrokeWidth(),
						p1.x + width + padding * fontScale/2, 
						cursor.lineTop + fm.descent - paint.getStrokeWidth(),
						paint);
			} else {
				canvas.drawLine(
						p1.x  + width + padding/2, 
						cursor.lineTop - fm.ascent + paint.getStrokeWidth(),
						p1.x + width + padding/2, 
						cursor.lineTop + fm.descent - paint.getStrokeWidth(),
						paint);
			}

			cursorBounds.set(
					p1.x  + width + padding/2, 
					(int) (cursor.lineTop + fm.descent - paint.getStrokeWidth()),
					p1.x + width + padding/2, 
					(int) (cursor.lineTop - fm.ascent + paint.getStrokeWidth())
					);
		} // done with cursor drawing section

		// The box runs from the previous width to the text end plus one and a half paddings. Its
		// vertical ends use the paint's current stroke width, which is padding only when a caret
		// was drawn.
		bounds.set(
				width, 
				(int) (cursor.lineTop + fm.descent - paint.getStrokeWidth()),
				width + size.x + padding + padding/2, 
				(int) (cursor.lineTop - fm.ascent + paint.getStrokeWidth())
				);

		return result;
	}

	/**
	 * Appends an nth root: branchBitmaps[0] is the index drawn above the sign's left end and
	 * branchBitmaps[1] the radicand under the overbar. A null index reserves padding width and
	 * textSize height, a null radicand padding width and smallTextSize height. slotBounds[0] and
	 * [1] receive their boxes, and margins move cursor.lineTop and shift.y down when the sign or
	 * the index needs headroom.
	 */
	Bitmap composeNthRoot(
			Bitmap b1, 
			Bitmap [] branchBitmaps, 
			LayoutCursor cursor, 
			int textSize, 
			Rect rect, 
			Rect [] slotBounds, 
			Point shift) {
		Point p1 = bitmapSize(b1);

		// root sign specific code
		Paint paint = createLinePaint(textSize);
		int w2 = padding;
		int h2 = textSize;

		int w3 = padding;
		int h3 = smallTextSize; 

		if (branchBitmaps[1] != null) {
			w3 = branchBitmaps[1].getWidth();
			h3 = branchBitmaps[1].getHeight();
		}

		if (branchBitmaps[0] != null) {
			w2 = branchBitmaps[0].getWidth();
			h2 = branchBitmaps[0].getHeight();
		}

		// Sign width follows the radicand's height as in composeSquareRoot: half of it, or 0.4
		// when the radicand is at least twice bigTextSize.
		int bracketWidth   = h3 * 4/8;
		if (h3 >= bigTextSize * 2) {
			bracketWidth = h3 * 4/10;
		}

		int bracketMarginBottom = 0;
		int bracketMarginTop = 0;
		int baseLine = cursor.lineTop + textSize/2;

		if ((p1.y - baseLine) < h3/2) {
			bracketMarginBottom = h3/2 - (p1.y - baseLine);
		}

		if (baseLine < (h3/2 + 4)) {
			bracketMarginTop = (h3/2 + 4) - baseLine;
			cursor.lineTop += bracketMarginTop;
			baseLine += bracketMarginTop;
		}

		// baseLine now marks the radicand's bottom. The index must end 5 pixels above it; when it
		// is taller than baseLine - 5 everything moves down by the shortfall, so baseLine 20 and
		// an index 24 high give 24 - 15 = 9.
		baseLine +=  h3/2;
		if (h2 > baseLine - 5) {
			bracketMarginTop += (h2 - (baseLine - 5));
			cursor.lineTop += (h2 - (baseLine - 5));
			baseLine += (h2 - (baseLine - 5));
		}

		// Width grows by the index, the radicand, the sign and padding + 5 + padding for the
		// overbar.
		p1.x += (w2 + w3 + bracketWidth + padding + 5 + padding);
		p1.y += (bracketMarginTop + bracketMarginBottom);
		// Only the top margin shifts the line; bracketMarginBottom adds room below.
		shift.y +=  bracketMarginTop;

		Bitmap bitmap = Bitmap.createBitmap(p1.x, p1.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// draw the contents of bitmap 1
		int w1 = 0, h1 = 0;
		if (b1 != null) {
			w1 = b1.getWidth();
			h1 = b1.getHeight();
			canvas.drawBitmap(b1, 0, bracketMarginTop, null);
		}

		if (branchBitmaps[0] != null) {
			canvas.drawBitmap(branchBitmaps[0], w1, baseLine - 5 - h2, null);
			slotBounds[0].set(w1, baseLine - 5 - h2, w1 + w2, baseLine - 5);
		}

		// The sign starts right after the index, so the index sits over the sign's short tick.
		drawRootSign(canvas, 
				w1 + w2,  // start
				baseLine, // y 
				w3,      
				h3, 
				bracketWidth, 
				paint);

		// draw the contents of bitmap 2
		if (branchBitmaps[1] != null) {
			canvas.drawBitmap(branchBitmaps[1],  
					w1 + w2 + bracketWidth + padding, 
					baseLine - h3, 
					null);
			slotBounds[1].set(
					w1 + w2 + bracketWidth + padding, 
					baseLine - h3,
					w1 + w2 + bracketWidth + padding + 
					w3, 
					baseLine 
					);
		}
		return bitmap;
	}

	/**
	 * Appends left operand, label and right operand, as renderNodes does for P and C (levels 27
	 * and 28). Both operands rest with their bottoms on the label's baseline, cursor.lineTop -
	 * ascent. Null operands reserve padding width and textSize height, and slotBounds[0] and [1]
	 * receive the operands' boxes.
	 */
	Bitmap composeTextBetweenBitmaps(
			Bitmap b1, 
			Bitmap [] branchBitmaps, 
			LayoutCursor cursor, 
			int textSize ,
			String label,
			Rect rect, 
			Rect [] slotBounds, 
			Point shift) {

		Point p1 = bitmapSize(b1);

		// integral specific code
		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int w4 = (int) paint.measureText(label);

		int w2 = padding;
		int h2 = textSize;
		if (branchBitmaps[0] != null) {
			w2 = branchBitmaps[0].getWidth();
			h2 = branchBitmaps[0].getHeight();
		}
		
		int w3 = padding;
		int h3 = textSize;
		if (branchBitmaps[1] != null) {
			w3 = branchBitmaps[1].getWidth();
			h3 = branchBitmaps[1].getHeight();
		}

		int w1 = 0, h1 = 0;
		if (b1 != null) {
			w1 = b1.getWidth();
			h1 = b1.getHeight();
		}
		
		int bracketMarginTop = 0;
		
		// The tallest of the two operands and textSize decides the height; for textSize 24,
		// operands 30 and 20 and lineTop 0, max is 30 and 6 pixels are added on top.
		int max = h3 > h2 ? h3 : h2;
		max = textSize > max ? textSize : max;
		// Both branches and the text share the text baseline cursor.lineTop - fm.ascent, with
		// each branch's bottom on it. The tallest of the three decides the top margin.
		if (cursor.lineTop + textSize < max) {
			bracketMarginTop = max - (cursor.lineTop + textSize);
			cursor.lineTop += (max - (cursor.lineTop + textSize));
		}

		// An empty left operand measures exactly padding*fontScale. Then the row gets 3 extra
		// pixels and spaceAdjust below stays 0; otherwise no pixels are added and the label and
		// right operand are pulled 3 pixels left.
		if (w2 == padding * fontScale) {
			p1.x += (w2 + w4 + w3 + 3);
		} else {
			p1.x += (w2 + w4 + w3);
		}

		// Height is max unless b1 is taller, in which case b1's height is kept.
		p1.y = h1 > max ? p1.y : max;
		shift.y += bracketMarginTop;

		Bitmap bitmap = Bitmap.createBitmap(p1.x, p1.y,
				Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		// draw the contents of bitmap 1
		if (b1 != null) {
			canvas.drawBitmap(b1, 0, bracketMarginTop, null);
		}

		int spaceAdjust = 3;
		if (w2 == padding * fontScale) {
			spaceAdjust = 0;
		}
		if (branchBitmaps[0] != null) {
			canvas.drawBitmap(branchBitmaps[0],
					w1, 
					cursor.lineTop - fm.ascent - h2, null);
			slotBounds[0].set(
					w1, 
					(int) (cursor.lineTop - fm.ascent - h2), 
					w1 + w2,
					(int) (cursor.lineTop - fm.ascent)
					);
		}

		canvas.drawText(
				label, 
				w1 + w2 - spaceAdjust, 
				cursor.lineTop - fm.ascent, 
				paint);

		if (branchBitmaps[1] != null) {
			canvas.drawBitmap(branchBitmaps[1], 
					w1 + w2 + w4 - spaceAdjust, 
					cursor.lineTop - fm.ascent - h3, null);
			slotBounds[1].set(
					w1 + w2 + w4 - spaceAdjust, 
					(int) (cursor.lineTop - fm.ascent - h3), 
					w2 + w1 + w4 + w3,
					(int) (cursor.lineTop - fm.ascent)
					);
		}
		return bitmap;
	}

	/**
	 * Size of a bitmap, or (0, 0) for null, so helpers can treat an absent prefix as empty.
	 */
	Point bitmapSize(Bitmap b) {
		if (b != null) {
			return new Point(b.getWidth(), b.getHeight());
		} else {
			return new Point(0, 0);
		}
	}

	/**
	 * Maps a tap to a caret position and returns the frame that now holds the caret. pointInRoot
	 * is in this frame's coordinates and is changed in place as it is translated into a slot's
	 * coordinates. A hit on a structure recurses into its nested frame.
	 */
	public EquationRenderer findNodeAt(Point pointInRoot) {
		// find the child whose bounds contain the point
		int nodeId = 0;
		// Finds the first slot whose box holds the point; nodeId stays 3 when none does.
		while (nodeId < 3) {
			if (children[nodeId] != null 
					&& bounds[nodeId].
			          contains(pointInRoot.x, pointInRoot.y)) {
				break;
			}
			nodeId++;
		}

		if (nodeId == 3) { // not inside any child
			// Outside every slot of a fraction frame (owner level 5), a point above the owner's
			// centre goes to the numerator and anything else to the denominator; level 43 picks
			// between its stacked parts, slots 1 and 2, the same way.
			if (getOwnerNode().getLevel() == 5) {
				if (getOwnerNode().bounds.centerY() > pointInRoot.y) {			
					current = activeNode = children[0];
					current.moveCursorToStart();
				} else {
					current = activeNode = children[1];
					current.moveCursorToStart();
				}
				return (this);
			}
			if (getOwnerNode().getLevel() == 43) {
				if (getOwnerNode().bounds.centerY() > pointInRoot.y) {			
					current = activeNode = children[1];
					current.moveCursorToStart();
				} else {
					current = activeNode = children[2];
					current.moveCursorToStart();
				}
				return (this);
			}

			int i = 0;
			while (i < 3) {
				if (children[i] == null) {
					break;
				}
				i++;
			}

			// For other frames, a point left of slot 0's box puts the caret at the start of slot
			// 0's head, and any other point at its end.
			if (children[0] != null && pointInRoot.x < bounds[0].left) { 
				current = activeNode = children[0]; // you clicked at the start? 
				current.moveCursorToStart();
				return (this);
			}


			// simple node 
			if (pointInRoot.x >= bounds[0].left) {
				current = activeNode = children[0]; // you clicked at the end?
				current.moveCursorToEnd();
			} else {
				current = activeNode = children[0];  // you clicked at the start?
				current.moveCursorToStart();
			}
			return (this);

		} else { // search child nodes
			// The point is made relative to the slot's box, since node bounds are stored in slot
			// coordinates.
			pointInRoot.x -= bounds[nodeId].left;
			pointInRoot.y -= bounds[nodeId].top;
			ExprNode node = children[nodeId];
			// Walks the slot's chain left to right and takes the first node whose horizontal range
			// holds the point; the vertical position is not tested.
			while (node != null) {
				if (
						node.bounds.left <= pointInRoot.x && 
						pointInRoot.x <= node.bounds.right) { // contained?
					// A structure node passes the point, made relative to its own top, to its
					// nested frame.
					if (node.getPrimary() != null) { 
						// the node holds a nested expression
						Point pt = new Point(pointInRoot.x, pointInRoot.y - node.bounds.top);
						return (node.getPrimary().findNodeAt(pt));
					} else { // contained in operands
						// Operators, constants and named values hold no caret, so it goes to the
						// end of the node on their left (getNext).
						if (isOperator(node.getLevel()) 
								|| isConstantOrPercent(node.getLevel()) 
								|| isNamedValue(node.getLevel())) {
							current = node.getNext();
							current.moveCursorToEnd();
							return (this);
						}
						activeNode = node;

						current = node;
						String s = current.getText();
						Paint paint = new Paint();
						paint.setColor(getOddColor());
						paint.setAntiAlias(true);
						// Font size is inferred from the node's height: taller than smallTextSize
						// + padding means it was drawn at bigTextSize.
						if (node.bounds.height() > smallTextSize + padding) {
							paint.setTextSize(bigTextSize);
						} else {
							paint.setTextSize(smallTextSize);
						}
						paint.setStyle(Paint.Style.STROKE);

						Point pt = new Point(pointInRoot.x - node.bounds.left, 
								pointInRoot.y - node.bounds.top);
						current.moveCursorToStart();
						int i = 1;
						// Steps the caret right one character at a time until the width of the
						// prefix passes the tap; with prefix widths 10, 20 and 30 and a tap at 15
						// it stops after one step. A tap past all the text leaves the caret at the
						// end.
						while (i < s.length() + 1) {
							int width = (int) paint.measureText(s.substring(0, i));
							if (pt.x < width) {
								return (this);
							}
							current.moveCursorRight();
							i++;
						}
						current.moveCursorToEnd();
						return (this);
					}
				}
				node = node.getPrev();
			}
			// No node in the slot covers the point horizontally, so the caret goes to the start of
			// slot 0.
			current = activeNode = children[0];
			current.moveCursorToStart();
			return (this);
		}
	}

	/**
	 * Returns the deepest frame holding the rightmost node of ast's last used slot, trying slot 2,
	 * then 1, then 0, and sets that frame's current to it. The loop body always breaks on its
	 * first pass; it only chooses the index. Slot 0 has to be non-null when the others are null.
	 */
	EquationRenderer descendToLast (EquationRenderer ast) {
		int i = 0;
		while (i < 3) {
			if (ast.children[2] != null) {
				i = 2;
				break;
			}
			if (ast.children[1] != null) {
				i = 1;
				break;
			}
			i = 0;
			break;
		}

		// findLast gives the rightmost node of the chain; if it owns a nested frame the search
		// continues inside, so the chosen current is never a structure node.
		ExprNode lastNode = ast.children[i].findLast(ast.children[i]);
		if (lastNode.getPrimary() != null) {
			ast = descendToLast(lastNode.getPrimary());
		} else {
			ast.current = lastNode;
		}
		return (ast);
	}

	/**
	 * Inserts a level-1 variable named s at the caret and returns this frame. current keeps the
	 * text before the caret, the variable goes to its right, and a new node after the variable
	 * gets the text after the caret and the caret at its start. Both paths leave an editable node
	 * after the variable.
	 */
	public EquationRenderer insertVariable(String s) {
		EquationRenderer.resultShown = false;
		ExprNode insertedNode = new ExprNode(this);
		insertedNode.insertText(s + "");
		insertedNode.setLevel(1);
		insertedNode.clearCursor();
		current.insertBefore(insertedNode);

		String textBeforeCursor = current.getTextBeforeCursor();
		String textAfterCursor = current.getTextAfterCursor();
		current.setText(textBeforeCursor);
		current.clearCursor();

		if (textAfterCursor.length() > 0) {
			ExprNode extra = new ExprNode(this);
			insertedNode.insertBefore(extra);
			extra.setText(textAfterCursor);
			extra.moveCursorToStart();
			current = extra;
		} else {
			ExprNode extra = new ExprNode(this);
			insertedNode.insertBefore(extra);
			extra.moveCursorToStart();
			current = extra;
		}
		return (this);
	}

    /**
     * Evaluates the chain of slot slotID into lineValues[slotID]. Nested brackets are evaluated
     * first through their own evaluate call. Returns false on incomplete or invalid input: an
     * empty required box, an unknown variable, a malformed number, two operators in a row, an
     * out-of-range factorial argument, or a pending operator. On false, lineValues[slotID] keeps the
     * zero set here, because values are only added to it after the loop ends.
     */
    boolean evaluate(SlotBank slots, int slotID, double newX) {
        this.lineValues[slotID].setZero();
        // This local current shadows the field, so walking the chain does not move the caret. It
        // starts at the slot head and runs left to right through getPrev, and some branches also
        // advance it past a consumed percent node.
        ExprNode current = children[slotID];
        // The stack holds values (level 0) and pending markers 32 to 36. Each new value is folded
        // in at once by applyOperators, so ×, ÷ and remainder bind to the value on their left
        // while + and - act as signs, and the final loop adds the values. For 2-3×4 the stack ends
        // as 2 and -12, giving -10; two values in a row multiply, so 2π is 2×π.
        Stack<SlotRef> stack = new Stack<>();
        for (; current != null; current = current.getPrev()) {
            SurdSum operand = new SurdSum();
            if (current.getPrimary() != null) {
                // A structure's nested frame is evaluated first with the same slots and newX; its
                // per-slot values are then read through getLineValues.
                if (!current.getPrimary().evaluate(slots, newX)) {
                    return false;
                }
                // A nested frame whose slot 0 is a lone empty level-0 node counts as incomplete
                // and fails the whole evaluation; the same test is repeated below for slots 1 and
                // 2 where a form needs them.
                if (current.getPrimary().children[0].getPrev() == null && current.getPrimary().children[0].getLevel() == 0 && current.getPrimary().children[0].getText().length() == 0) {
                    return false;
                }
                switch (current.getLevel()) {
                    case 5: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        // Level 5 is the fraction: numerator slot 0 divided by denominator slot 1,
                        // kept as a SurdSum.
                        operand.set(ops[0].divide(ops[1]));
                        // a following percent sign scales the quotient by 100
                        if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                            operand = operand.multiply(100.0d);
                            current = current.getPrev();
                            break;
                        }
                        if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null
                                && current.getPrev().getPrev().getLevel() == 157) {
                            operand = operand.multiply(100.0d);
                            current = current.getPrev().getPrev();
                        }
                        break;
                    }
                    case 6:
                    case 11: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        // Levels 6 and 11 are powers with the base in slot 0 and the exponent in
                        // slot 1. An integer exponent from 1 to 5 is done by repeated
                        // multiplication and -5 to -1 by dividing 1 by that product, so 2 to the 3
                        // is 2·2·2 and 2 to the -2 is 1/4. Exponent 0, larger ones and fractions
                        // go through Math.pow on doubles.
                        long exponent = (long) ops[1].evaluate();
                        double exponentValue = exponent;
                        // small integer exponents are done by repeated multiplication to keep exact terms
                        if (exponentValue == ops[1].evaluate() && exponent <= 5L && exponent > 0L) {
                            SurdSum product = ops[0];
                            for (long step = 0L; step < exponent - 1L; step += 1L) {
                                product = product.multiply(ops[0]);
                            }
                            operand.set(product);
                            break;
                        }
                        if (exponentValue == ops[1].evaluate() && exponent >= -5L && exponent < 0L) {
                            SurdSum product = ops[0];
                            long positiveExponent = exponent * -1L;
                            for (long step = 0L; step < positiveExponent - 1L; step += 1L) {
                                product = product.multiply(ops[0]);
                            }
                            operand.set(1.0d);
                            operand.set(operand.divide(product));
                            break;
                        }
                        operand.set(Math.pow(ops[0].evaluate(), ops[1].evaluate()));
                        break;
                    }
                    case 7: {
                        operand.set(current.getPrimary().getLineValues()[0].sqrt());
                        break;
                    }
                    case 8: {
                        // Levels 8 and 9 take base-10 and natural logarithms of the double value;
                        // zero gives -Infinity and negative input NaN, as Math.log10 and Math.log
                        // return them.
                        operand.set(Math.log10(current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    case 9: {
                        operand.set(Math.log(current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    case 12: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        // Level 12: slot 0 is the root index and slot 1 the radicand. An index of
                        // exactly 2 uses SurdSum.sqrt; other indices take pow(radicand, 1/index),
                        // and a negative index takes the reciprocal of pow with 1/|index|, so
                        // index -2 on 4 gives 1/2.
                        double rootIndex = (long) ops[0].evaluate();
                        if (rootIndex == ops[0].evaluate() && rootIndex == 2.0d) {
                            operand.set(ops[1].sqrt());
                            break;
                        }
                        if (ops[1].evaluate() >= 0.0d) {
                            if (ops[0].evaluate() >= 0.0d) {
                                operand.set(Math.pow(ops[1].evaluate(), 1.0d / ops[0].evaluate()));
                                break;
                            }
                            operand.set(1.0d / Math.pow(ops[1].evaluate(), 1.0d / ops[0].evaluate() * -1.0d));
                            break;
                        }
                        // negative radicand: take the root of its magnitude and restore the sign
                        if (ops[0].evaluate() >= 0.0d) {
                            operand.set(Math.pow(ops[1].evaluate() * -1.0d, 1.0d / ops[0].evaluate()));
                        } else {
                            operand.set(1.0d / Math.pow(ops[1].evaluate() * -1.0d, 1.0d / ops[0].evaluate() * -1.0d));
                        }
                        // The sign is restored as (-1)^|index|, so for index 3 and radicand -8 the
                        // root of 8 is 2 and the result -2, while even indices come out positive.
                        // Math.pow returns NaN for -1 raised to a non-integer, so a fractional
                        // index on a negative radicand yields NaN.
                        double absIndex = Math.abs(ops[0].evaluate());
                        double magnitude = operand.evaluate();
                        operand.set(Math.pow(-1.0d, absIndex) * magnitude);
                        break;
                    }
                    case 13: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        // Level 13: slot 0 is the base and slot 1 the argument, through the change
                        // of base rule; base 2 and argument 8 give 3.
                        operand.set(Math.log10(ops[1].evaluate()) / Math.log10(ops[0].evaluate()));
                        break;
                    }
                    case 14: {
                        operand.set(Math.exp(current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    case 15: {
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        // Level 15, sine. Each unit first gets the angle in degrees, reduced with
                        // % 360, which keeps the sign, and rounded to ten decimal places. Then 0
                        // and ±180 give exact 0, 90 and -270 give 1, -90 and 270 give -1, other
                        // multiples of 15 come from sineTermsFor, and anything else uses Math.sin
                        // on the unreduced angle.
                        switch (angleUnit) {
                            case 0: {
                                double angle = Math.round(ops[0].evaluate() % 360.0d * 1.0E10d) / 1.0E10d;
                                if (angle != 0.0d && angle != 180.0d && angle != -180.0d) {
                                    if (angle != 90.0d && angle != -270.0d) {
                                        if (angle != -90.0d && angle != 270.0d) {
                                            SurdSum surdVal = sineTermsFor(ops[0].evaluate() % 360.0d);
                                            if (surdVal == null) {
                                                operand.set(Math.sin(angleToRadians(ops[0].evaluate())));
                                                break;
                                            }
                                            operand.set(surdVal);
                                            break;
                                        }
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    operand.set(1.0d);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            case 1: {
                                // Radian input is converted to degrees for the exact checks; the
                                // fallback still passes the original value through angleToRadians,
                                // which leaves radians unchanged.
                                double angle = Math.round(Math.toDegrees(ops[0].evaluate()) % 360.0d * 1.0E10d) / 1.0E10d;
                                if (angle != 0.0d && angle != 180.0d && angle != -180.0d) {
                                    if (angle != 90.0d && angle != -270.0d) {
                                        if (angle != -90.0d && angle != 270.0d) {
                                            SurdSum surdVal = sineTermsFor(Math.toDegrees(ops[0].evaluate()) % 360.0d);
                                            if (surdVal == null) {
                                                operand.set(Math.sin(angleToRadians(ops[0].evaluate())));
                                                break;
                                            }
                                            operand.set(surdVal);
                                            break;
                                        }
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    operand.set(1.0d);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            case 2: {
                                // Gradian input reaches degrees through radians, so 100 grad
                                // becomes 90 and gives exactly 1.
                                double angle = Math.round(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 360.0d * 1.0E10d) / 1.0E10d;
                                if (angle != 0.0d && angle != 180.0d && angle != -180.0d) {
                                    if (angle != 90.0d && angle != -270.0d) {
                                        if (angle != -90.0d && angle != 270.0d) {
                                            SurdSum surdVal = sineTermsFor(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 360.0d);
                                            if (surdVal == null) {
                                                operand.set(Math.sin(angleToRadians(ops[0].evaluate())));
                                                break;
                                            }
                                            operand.set(surdVal);
                                            break;
                                        }
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    operand.set(1.0d);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 16: {
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        switch (angleUnit) {
                            case 0: {
                                // Level 16, cosine: the reduced angle is mirrored to be
                                // non-negative, then 90 and 270 give 0, 180 gives -1, 0 gives 1,
                                // other multiples of 15 come from cosineTermsFor, and the rest
                                // from Math.cos.
                                double angle = Math.round(ops[0].evaluate() % 360.0d * 1.0E10d) / 1.0E10d;
                                if (angle < 0.0d) {
                                    angle *= -1.0d;
                                }
                                if (angle != 90.0d && angle != 270.0d) {
                                    if (angle == 180.0d) {
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    if (angle == 0.0d) {
                                        operand.set(1.0d);
                                        break;
                                    }
                                    SurdSum surdVal = cosineTermsFor(ops[0].evaluate() % 360.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.cos(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            case 1: {
                                double angle = Math.round(Math.toDegrees(ops[0].evaluate()) % 360.0d * 1.0E10d) / 1.0E10d;
                                if (angle < 0.0d) {
                                    angle *= -1.0d;
                                }
                                if (angle != 90.0d && angle != 270.0d) {
                                    if (angle == 180.0d) {
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    if (angle == 0.0d) {
                                        operand.set(1.0d);
                                        break;
                                    }
                                    SurdSum surdVal = cosineTermsFor(Math.toDegrees(ops[0].evaluate()) % 360.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.cos(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            case 2: {
                                double angle = Math.round(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 360.0d * 1.0E10d) / 1.0E10d;
                                if (angle < 0.0d) {
                                    angle *= -1.0d;
                                }
                                if (angle != 90.0d && angle != 270.0d) {
                                    if (angle == 180.0d) {
                                        operand.set(-1.0d);
                                        break;
                                    }
                                    if (angle == 0.0d) {
                                        operand.set(1.0d);
                                        break;
                                    }
                                    SurdSum surdVal = cosineTermsFor(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 360.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.cos(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.setZero();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 17: {
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        switch (angleUnit) {
                            case 0: {
                                // Level 17, tangent: the angle is reduced with % 180. 0 gives 0,
                                // ±90 gives a NaN pair since the tangent is undefined there,
                                // multiples of 15 come from tangentTermsFor and the rest from
                                // Math.tan. An input of 180 reduces to 0 and so gives 0.
                                double angle = Math.round(ops[0].evaluate() % 180.0d * 1.0E10d) / 1.0E10d;
                                if (angle == 0.0d) {
                                    operand.setZero();
                                    break;
                                }
                                if (angle != 90.0d && angle != -90.0d) {
                                    SurdSum surdVal = tangentTermsFor(ops[0].evaluate() % 180.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.tan(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.set(Surd.NAN, Surd.NAN);
                                break;
                            }
                            case 1: {
                                double angle = Math.round(Math.toDegrees(ops[0].evaluate()) % 180.0d * 1.0E10d) / 1.0E10d;
                                if (angle == 0.0d) {
                                    operand.setZero();
                                    break;
                                }
                                if (angle != 90.0d && angle != -90.0d) {
                                    SurdSum surdVal = tangentTermsFor(Math.toDegrees(ops[0].evaluate()) % 180.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.tan(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.set(Surd.NAN, Surd.NAN);
                                break;
                            }
                            case 2: {
                                double angle = Math.round(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 180.0d * 1.0E10d) / 1.0E10d;
                                if (angle == 0.0d) {
                                    operand.setZero();
                                    break;
                                }
                                if (angle != 90.0d && angle != -90.0d) {
                                    SurdSum surdVal = tangentTermsFor(Math.toDegrees(angleToRadians(ops[0].evaluate())) % 180.0d);
                                    if (surdVal == null) {
                                        operand.set(Math.tan(angleToRadians(ops[0].evaluate())));
                                        break;
                                    }
                                    operand.set(surdVal);
                                    break;
                                }
                                operand.set(Surd.NAN, Surd.NAN);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 18: {
                        operand.set(Math.sinh(current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    case 19: {
                        operand.set(Math.cosh(current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    case 20: {
                        operand.set(Math.tanh(current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    case 21: {
                        // Levels 21 to 23 are the inverse functions; asin and acos of values
                        // outside [-1, 1] give NaN from Math, and every result is converted into
                        // the selected angle unit.
                        operand.set(radiansToAngle(Math.asin(current.getPrimary().getLineValues()[0].evaluate())));
                        break;
                    }
                    case 22: {
                        operand.set(radiansToAngle(Math.acos(current.getPrimary().getLineValues()[0].evaluate())));
                        break;
                    }
                    case 23: {
                        operand.set(radiansToAngle(Math.atan(current.getPrimary().getLineValues()[0].evaluate())));
                        break;
                    }
                    case 24: {
                        // Level 24, a plain bracket, passes slot 0's value through unchanged.
                        operand.set(current.getPrimary().getLineValues()[0]);
                        break;
                    }
                    case 26: {
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        // Level 26, factorial: slot 0 must be a whole number from 0 to 150,
                        // otherwise evaluation fails. 150! is about 5.7e262 and still fits a
                        // double.
                        int n = (int) ops[0].evaluate();
                        if (n != ops[0].evaluate()) {
                            return false;
                        }
                        if (ops[0].evaluate() >= 0.0d && ops[0].evaluate() <= 150.0d) {
                            operand.set(factorial(n));
                            break;
                        }
                        return false;
                    }
                    case 27: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        int n = (int) ops[0].evaluate();
                        int k = (int) ops[1].evaluate();
                        if (n != ops[0].evaluate()) {
                            return false;
                        }
                        if (k != ops[1].evaluate()) {
                            return false;
                        }
                        // Levels 27 and 28 need whole n and k with k at most n and both from 0 to
                        // 150, so 5 and 2 give 20 for P and 10 for C; anything else fails.
                        if (ops[0].evaluate() >= 0.0d && ops[0].evaluate() <= 150.0d && n >= k) {
                            if (ops[1].evaluate() >= 0.0d && ops[1].evaluate() <= 150.0d) {
                                operand.set(computePermutation(n, k));
                                break;
                            }
                            return false;
                        }
                        return false;
                    }
                    case 28: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        int n = (int) ops[0].evaluate();
                        int k = (int) ops[1].evaluate();
                        if (n != ops[0].evaluate()) {
                            return false;
                        }
                        if (k != ops[1].evaluate()) {
                            return false;
                        }
                        if (ops[0].evaluate() >= 0.0d && ops[0].evaluate() <= 150.0d && n >= k) {
                            if (ops[1].evaluate() >= 0.0d && ops[1].evaluate() <= 150.0d) {
                                operand.set(computeCombination(n, k));
                                break;
                            }
                            return false;
                        }
                        return false;
                    }
                    case 29: {
                        operand.set(Math.abs(current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    case 41: {
                        operand.set(Math.pow(Math.PI, current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    case 43: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        if (current.getPrimary().children[2].getPrev() == null && current.getPrimary().children[2].getLevel() == 0 && current.getPrimary().children[2].getText().length() == 0) {
                            return false;
                        }
                        SurdSum[] ops = current.getPrimary().getLineValues();
                        // Level 43 holds whole part, numerator and denominator in slots 0, 1 and
                        // 2: (|whole·den| + |num|) / |den|, then one sign flip per negative part.
                        // 1, 1, 2 gives 1.5 and -1, 1, 2 gives -1.5, while two negative parts
                        // cancel. A percent sign right after it, or after one empty node,
                        // multiplies by 100 and is consumed.
                        operand.set((Math.abs(ops[0].evaluate() * ops[2].evaluate()) + Math.abs(ops[1].evaluate())) / Math.abs(ops[2].evaluate()));
                        if (ops[0].evaluate() < 0.0d) {
                            operand.set(operand.multiply(-1.0d));
                        }
                        if (ops[1].evaluate() < 0.0d) {
                            operand.set(operand.multiply(-1.0d));
                        }
                        if (ops[2].evaluate() < 0.0d) {
                            operand.set(operand.multiply(-1.0d));
                        }
                        if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                            operand = operand.multiply(100.0d);
                            current = current.getPrev();
                            break;
                        }
                        if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null
                                && current.getPrev().getPrev().getLevel() == 157) {
                            operand = operand.multiply(100.0d);
                            current = current.getPrev().getPrev();
                        }
                        break;
                    }
                    case 150: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        if (current.getPrimary().children[2].getPrev() == null && current.getPrimary().children[2].getLevel() == 0 && current.getPrimary().children[2].getText().length() == 0) {
                            return false;
                        }
                        // For summation and integral (150 and 151) the nested frame's own evaluate
                        // has already replaced slot 2 with the sum or integral, and for the
                        // derivative (152) slot 1 with the slope, so the value is just copied.
                        operand.set(current.getPrimary().getLineValues()[2]);
                        break;
                    }
                    case 151: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        if (current.getPrimary().children[2].getPrev() == null && current.getPrimary().children[2].getLevel() == 0 && current.getPrimary().children[2].getText().length() == 0) {
                            return false;
                        }
                        operand.set(current.getPrimary().getLineValues()[2]);
                        break;
                    }
                    case 152: {
                        if (current.getPrimary().children[1].getPrev() == null && current.getPrimary().children[1].getLevel() == 0 && current.getPrimary().children[1].getText().length() == 0) {
                            return false;
                        }
                        operand.set(current.getPrimary().getLineValues()[1]);
                        break;
                    }
                    case 153: {
                        // Levels 153 to 155 use the inverse hyperbolic functions of HyperbolicMath
                        // on the double value.
                        operand.set(HyperbolicMath.asinh(current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    case 154: {
                        operand.set(HyperbolicMath.acosh(current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    case 155: {
                        operand.set(HyperbolicMath.atanh(current.getPrimary().getLineValues()[0].evaluate()));
                        break;
                    }
                    default:
                        break;
                }
                // Every structure value then goes through the same percent check and stack fold as
                // a plain number. For levels 5 and 43 a percent sign was already consumed above,
                // so this check looks at the node after it.
                CalcState state = new CalcState(this);
                boolean percentFlag;
                if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                    current = current.getPrev();
                    percentFlag = true;
                } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                    current = current.getPrev().getPrev();
                    percentFlag = true;
                } else {
                    percentFlag = false;
                }
                // Combines this value with what is on the stack. If state.missingOperand is left set, the
                // expression cannot be completed and evaluation fails.
                operand.set(applyOperators(stack, operand, state, percentFlag));
                if (state.missingOperand) {
                    return false;
                }
                stack.push(new SlotRef(this, operand, 0));
            } else if (current.getLevel() == 40) {
                // A formula node (level 40) evaluates its own frame with the same slots and newX
                // and contributes that frame's slot 0.
                if (!current.getFormula().evaluate(slots, newX)) {
                    return false;
                }
                operand.set(current.getFormula().lineValues[0]);
                CalcState state = new CalcState(this);
                boolean percentFlag = false;
                if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                    percentFlag = true;
                    current = current.getPrev();
                } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                    percentFlag = true;
                    current = current.getPrev().getPrev();
                }
                operand.set(applyOperators(stack, operand, state, percentFlag));
                if (state.missingOperand) {
                    return false;
                }
                stack.push(new SlotRef(this, operand, 0));
            } else {
                if (current.getLevel() == 1) {
                    // look up the named variable in the slot bank
                    int index;
                    // Linear search for the node's text among the bank's names; a name not found,
                    // or found but not marked used, fails the evaluation.
                    for (index = 0; index < slots.count && current.getText().compareTo(slots.names[index]) != 0; index++) {}
                    if (index < slots.count && slots.used[index]) {
                        operand.set(slots.slots[index]);
                        CalcState state = new CalcState(this);
                        boolean percentFlag = false;
                        if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                            percentFlag = true;
                            current = current.getPrev();
                        } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null
                                && current.getPrev().getPrev().getLevel() == 157) {
                            percentFlag = true;
                            current = current.getPrev().getPrev();
                        }
                        operand.set(applyOperators(stack, operand, state, percentFlag));
                        if (state.missingOperand) {
                            return false;
                        }
                        stack.push(new SlotRef(this, operand, 0));
                        continue;
                    }
                    return false;
                }
                // Levels 2, 3 and 4 are the variables of a summation, integral and derivative;
                // each takes newX, the value the enclosing evaluate(SlotBank, double) passes for
                // the current step.
                if (current.getLevel() == 2) {
                    operand.set(newX);
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.missingOperand) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 3) {
                    operand.set(newX);
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.missingOperand) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 4) {
                    operand.set(newX);
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.missingOperand) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 44) {
                    // Level 44 takes the shared lastAnswer.
                    operand.set(lastAnswer);
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.missingOperand) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 32) {
                    // Sign nodes are folded on the stack top. A 32 after a 33 leaves the 33, and a
                    // 32 after a 32 adds nothing. Only level-0 entries reach the result, so
                    // leftover signs contribute no value.
                    if (!stack.empty()) {
                        if (stack.peek().level == 33) {
                            stack.pop();
                            stack.push(new SlotRef(this, new SurdSum(), 33));
                        } else if (stack.peek().level != 32) {
                            stack.push(new SlotRef(this, new SurdSum(), 32));
                        }
                    } else {
                        stack.push(new SlotRef(this, new SurdSum(), 32));
                    }
                } else if (current.getLevel() == 33) {
                    // A minus on a minus turns into a plus, and a minus on a plus into a minus, so
                    // 5 - - 3 folds to a single plus and gives 8.
                    if (!stack.empty()) {
                        if (stack.peek().level == 33) {
                            stack.pop();
                            stack.push(new SlotRef(this, new SurdSum(), 32));
                        } else if (stack.peek().level == 32) {
                            stack.pop();
                            stack.push(new SlotRef(this, new SurdSum(), 33));
                        } else {
                            stack.push(new SlotRef(this, new SurdSum(), 33));
                        }
                    } else {
                        stack.push(new SlotRef(this, new SurdSum(), 33));
                    }
                } else if (current.getLevel() == 34) {
                    // ×, ÷ and the level-36 remainder directly after another operator fail, so 2 +
                    // × 3 is rejected, while a sign after × is allowed and handled by
                    // applyOperators.
                    if (!stack.empty() && isOperator(stack.peek().level)) {
                        return false;
                    }
                    stack.push(new SlotRef(this, new SurdSum(), 34));
                } else if (current.getLevel() == 36) {
                    if (!stack.empty() && isOperator(stack.peek().level)) {
                        return false;
                    }
                    stack.push(new SlotRef(this, new SurdSum(), 36));
                } else if (current.getLevel() == 35) {
                    if (!stack.empty() && isOperator(stack.peek().level)) {
                        return false;
                    }
                    stack.push(new SlotRef(this, new SurdSum(), 35));
                } else if (current.getLevel() == 30) {
                    operand.set(Math.PI);
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.missingOperand) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 157) {
                    // a standalone percent sign turns the preceding value into a fraction
                    if (stack.empty()) {
                        return false;
                    }
                    if (isOperator(stack.peek().level)) {
                        return false;
                    }
                    // The top here is always a value, which is replaced by itself divided by 100,
                    // so 50 followed by % gives 0.5.
                    if (stack.peek().level == 0) {
                        operand.set(stack.pop().value.evaluate() / 100.0d);
                        stack.push(new SlotRef(this, operand, 0));
                    }
                } else if (current.getLevel() == 39) {
                    operand.set(Math.exp(1.0d));
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, operand, state, percentFlag));
                    if (state.missingOperand) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                } else if (current.getLevel() == 0 && current.getText().length() > 0) {
                    // reject numbers with more than one decimal point or a lone point
                    int index = current.getText().indexOf(".");
                    // A text with a second point, or a text that is only ".", fails before
                    // parsing; "1.5.2" is caught by the second indexOf.
                    if (index >= 0) {
                        String text = current.getText();
                        index++;
                        if (text.indexOf(".", index) >= 0 || current.getText().length() == 1) {
                            return false;
                        }
                    }
                    double number;
                    try {
                        // Any other text that Double.valueOf rejects ends evaluation with false
                        // instead of throwing.
                        number = Double.valueOf(current.getText());
                    } catch (NumberFormatException ex) {
                        return false;
                    }
                    CalcState state = new CalcState(this);
                    boolean percentFlag = false;
                    if (current.getPrev() != null && current.getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev();
                    } else if (current.getPrev() != null && current.getPrev().getText().length() <= 0 && current.getPrev().getPrev() != null && current.getPrev().getPrev().getLevel() == 157) {
                        percentFlag = true;
                        current = current.getPrev().getPrev();
                    }
                    operand.set(applyOperators(stack, new SurdSum(number), state, percentFlag));
                    if (state.missingOperand) {
                        return false;
                    }
                    stack.push(new SlotRef(this, operand, 0));
                }
            }
        }
        // Values are summed and markers left on the stack are dropped, so a trailing sign adds
        // nothing to the result.
        while (!stack.empty()) {
            SlotRef cur = stack.pop();
            if (cur.level == 0) {
                this.lineValues[slotID].set(this.lineValues[slotID].add(cur.value));
            }
        }
        return true;
    }

    // outline empty slots so they still show up
    boolean drawEmptyFrames(Bitmap[] slots, EquationRenderer node)
    {
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getLineThickness());
        Paint.FontMetrics m = paint.getFontMetrics();
        boolean drawn = false;
        for (int i = 0; i < 3; i++)
        {
            // Draws a blue outline in each slot bitmap whose slot head is an empty, caret-less
            // level-0 node and whose width is exactly padding*fontScale, the size renderTextToken
            // gives empty text. The slot bitmaps are changed in place before the owner composes
            // them, so the outline appears in the owner's row; the result tells whether any
            // outline was drawn.
            if (slots[i] != null && node.children[i].getCursor() < 0 && node.children[i].getLevel() == 0
                    && node.children[i].getText().length() == 0)
            {
                Canvas canvas = new Canvas(slots[i]);
                if (slots[i].getWidth() == padding * fontScale)
                {
                    int w = slots[i].getWidth();
                    int h = slots[i].getHeight();
                    // The box is inset by the paint's descent at top and bottom and spans the full
                    // narrow width.
                    canvas.drawLine(0, m.descent, w, m.descent, paint);
                    canvas.drawLine(w, m.descent, w, h - m.descent, paint);
                    canvas.drawLine(w, h - m.descent, 0, h - m.descent, paint);
                    canvas.drawLine(0, h - m.descent, 0, m.descent, paint);
                    drawn = true;
                }
            }
        }
        return drawn;
    }

    /**
     * Draws child between two vertical bars, centred on lc.lineTop + fontSize/2. With no child, a
     * padding-wide, fontSize-tall space is reserved. lc.lineTop and cursorOffset.y are shifted in
     * place.
     */
    Bitmap renderVerticalBars(Bitmap prefix, Bitmap child, LayoutCursor lc, int fontSize, Rect nodeBounds, Rect[] slotBounds, Point cursorOffset)
    {
        // first compute the bitmaps
        int w0, w1, h0, h1;
        Point combined = bitmapSize(prefix);
        Paint paint = createPaint(fontSize);
        paint.getFontMetrics();

        if (child != null)
        {
            w1 = child.getWidth();
            h1 = child.getHeight();
        }
        else  // put some bogus sizes in so they have some height
        {
            w1 = padding;
            h1 = fontSize;
        }

        if (prefix != null)
        {
            w0 = prefix.getWidth();
            h0 = prefix.getHeight();
        }
        else
        {
            w0 = 0;
            h0 = 0;
        }

        int offv = 0;
        int offh = 0;
        // If the child's upper half sticks out above the row, everything moves down by offh. For
        // example, fontSize 24, lc.lineTop 0 and h1 40 give centre 12 and half-height 20, so offh is 8
        // and lc.lineTop becomes 8.
        if ((lc.lineTop + (fontSize/2)) < (h1/2))
        {
            offh = ((h1/2) - (lc.lineTop + (fontSize/2)));
            lc.lineTop += ((h1/2) - (lc.lineTop + (fontSize/2)));
        }
        // lc.lineTop has already been shifted, so this checks whether the lower half of the child
        // still fits below the existing bitmap. Any shortfall goes into offv.
        if ((h0 + offh) < (lc.lineTop + (fontSize/2) + (h1/2)))
            offv = ((lc.lineTop + (fontSize/2)) + (h1/2) - (h0 + offh));

        // Width adds padding, the left bar, padding, the child, padding, the right bar and
        // padding, that is four paddings plus the child; both bars span the child's height.
        combined.x += (padding + padding) + w1 + padding + padding;
        combined.y += offh + offv;
        // Only the top shift is reported through cursorOffset; the bottom growth offv changes the
        // image height alone.
        cursorOffset.y += (offh);

        Bitmap rendered = Bitmap.createBitmap(combined.x, combined.y,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(rendered);
        // The prefix is drawn offh lower so it stays level with the moved line.
        if (prefix != null)
            canvas.drawBitmap(prefix, 0, offh, null);

        // add a left line
        paint.setStrokeWidth(getLineThickness());
        paint.setColor(getAltColor());
        canvas.drawLine(w0+padding, lc.lineTop+(fontSize/2)-(h1/2),
                w0+padding, lc.lineTop+(fontSize/2)+(h1/2), paint);

        if (child != null)
        {
            canvas.drawBitmap(child, w0+padding+padding, lc.lineTop+(fontSize/2)-(h1/2), null);
            slotBounds[0].left = w0 + padding + padding;
            slotBounds[0].right = w0 + padding + padding + w1;
            slotBounds[0].top = lc.lineTop+(fontSize/2)-(h1/2);
            slotBounds[0].bottom = lc.lineTop + (fontSize/2) + (h1/2);
        }

        // add a right line
        canvas.drawLine(w0+padding+padding+w1+padding, lc.lineTop + (fontSize/2) - (h1/2),
                w0+padding+padding+w1+padding, lc.lineTop+(fontSize/2)+(h1/2), paint);

        return rendered;
    }

    /**
     * Numerator slotBitmaps[0] sits above the centre line, the bar is 2 px below it, and the
     * denominator slotBitmaps[1] starts 4 px below it. An empty side reserves zero width and
     * fontSize height.
     */
    Bitmap renderFraction(Bitmap prefix, Bitmap[] slotBitmaps, LayoutCursor lc, int fontSize, Rect nodeBounds, Rect[] slotBounds, Point cursorOffset)
    {
        // first compute the bitmaps
        int w0, w1, h0, h1;
        int w2, h2;
        Point combined = bitmapSize(prefix);
        Paint paint = createLinePaint(fontSize);

        if (slotBitmaps[0] != null)
        {
            w1 = slotBitmaps[0].getWidth();
            h1 = slotBitmaps[0].getHeight();
        }
        else  // put some bogus sizes in so they have some height
        {
            w1 = 0;
            h1 = fontSize;
        }

        if (slotBitmaps[1] != null)
        {
            w2 = slotBitmaps[1].getWidth();
            h2 = slotBitmaps[1].getHeight();
        }
        else
        {
            w2 = 0;
            h2 = fontSize;
        }

        if (prefix != null)
        {
            w0 = prefix.getWidth();
            h0 = prefix.getHeight();
        }
        else
        {
            w0 = 0;
            h0 = 0;
        }

        int offv = 0;
        int offfv = 0;
        // offv grows the image below when the part of prefix under the centre line is shorter than
        // the denominator plus its 2-pixel gap; h0 30, centre 12 and h2 24 leave 18 against 26, so
        // 8 is added.
        if (h0 - (lc.lineTop + (fontSize/2)) < (h2+2))
        {
            offv = (h2 + 2 - ((h0 - (lc.lineTop + (fontSize/2)))));
        }

        // Shifts everything down so the numerator's full height fits above the centre. For
        // example, fontSize 24, lc.lineTop 0 and h1 30 give offfv 18.
        if ((lc.lineTop + (fontSize/2)) < h1)
        {
            offfv = (h1 - (lc.lineTop + (fontSize/2)));
            lc.lineTop += offfv;
        }

        int widest = w1 > w2 ? w1 : w2;

        // Width is the wider side plus two paddings, after the prefix; both sides are centred in
        // that slot.
        combined.x = widest + (padding + padding) + (combined.x);

        // both slots empty: leave a little extra room
        if (w1 == padding*fontScale && w2 == padding*fontScale)
            combined.x += padding;
        // The extra 4 pixels cover the bar and the gap under it.
        combined.y = offv + offfv + combined.y + 4;
        cursorOffset.y += offfv;

        Bitmap rendered = Bitmap.createBitmap(combined.x, combined.y,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(rendered);
        if (prefix != null)
            canvas.drawBitmap(prefix, 0, offfv, null);

        int slot = widest + padding + padding;
        // draw the first bitmap
        if (slotBitmaps[0] != null)
        {
            canvas.drawBitmap(slotBitmaps[0], (slot-w1)/2 + w0, lc.lineTop+(fontSize/2)-h1, null);
            slotBounds[0].left = (slot-w1)/2 + w0;
            slotBounds[0].top = lc.lineTop+(fontSize/2)-h1;
            slotBounds[0].right = slotBounds[0].left + w1;
            slotBounds[0].bottom = lc.lineTop+(fontSize/2);
        }

        // now draw the bar across the whole slot
        canvas.drawLine(w0, lc.lineTop + (fontSize/2)+2, w0+slot, lc.lineTop + (fontSize/2)+2, paint);

        if (slotBitmaps[1] != null)
        {
            canvas.drawBitmap(slotBitmaps[1], (slot-w2)/2 + w0, lc.lineTop+(fontSize/2)+2+2, null);
            slotBounds[1].left = (slot-w2)/2 + w0;
            slotBounds[1].top = lc.lineTop+(fontSize/2)+2+2;
            slotBounds[1].right = slotBounds[1].left + w2;
            slotBounds[1].bottom = lc.lineTop + (fontSize/2)+2+2 + h2;
        }

        // nodeBounds spans the whole fraction from the numerator's top to the denominator's
        // bottom, starting after the prefix.
        nodeBounds.left = w0;
        nodeBounds.top = lc.lineTop + (fontSize/2) - h1;
        nodeBounds.right = padding+padding + (w1 > w2 ? w1 : w2) + w0;
        nodeBounds.bottom = lc.lineTop + (fontSize/2) + 2 + 2 + h2;

        return rendered;
    }

    /**
     * Draws child between an opening and a closing bracket centred on the row's centre line, as
     * renderNodes does for level 24. A null child reserves padding width and fontSize height. As
     * in renderVerticalBars, offh moves the row and prefix down when the child sticks out above,
     * and offv grows the image below.
     */
    Bitmap renderBracketed(Bitmap prefix, Bitmap child, LayoutCursor lc, int fontSize, Rect nodeBounds, Rect[] slotBounds, Point cursorOffset)
    {
        // first compute the bitmaps
        int w0, w1, h0, h1;
        Point combined = bitmapSize(prefix);
        Paint paint = createPaint(fontSize);
        paint.getFontMetrics();

        if (child != null)
        {
            w1 = child.getWidth();
            h1 = child.getHeight();
        }
        else  // put some bogus sizes in so they have some height
        {
            w1 = padding;
            h1 = fontSize;
        }

        if (prefix != null)
        {
            w0 = prefix.getWidth();
            h0 = prefix.getHeight();
        }
        else
        {
            w0 = 0;
            h0 = 0;
        }

        int offv = 0;
        int offh = 0;

        if ((lc.lineTop + (fontSize/2)) < (h1/2))
        {
            offh = ((h1/2) - (lc.lineTop + (fontSize/2)));
            lc.lineTop += ((h1/2) - (lc.lineTop + (fontSize/2)));
        }
        if ((h0 + offh) < (lc.lineTop + (fontSize/2) + (h1/2)))
            offv = ((lc.lineTop + (fontSize/2)) + (h1/2) - (h0 + offh));

        // Width adds padding, the child, padding and two gaps; each bracket stroke reaches gap
        // pixels sideways from its x, which is why the child starts gap past the left bracket.
        combined.x += padding + w1 + padding + gap + gap;
        combined.y += offh + offv;
        cursorOffset.y += (offh);

        Bitmap rendered = Bitmap.createBitmap(combined.x, combined.y,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(rendered);
        // The prefix is drawn offh lower so its contents stay on the moved line.
        if (prefix != null)
            canvas.drawBitmap(prefix, 0, offh, null);

        paint.setStrokeWidth(getLineThickness());
        paint.setColor(getAltColor());

        drawBracket(canvas, w0+padding, lc.lineTop + (fontSize/2)-(h1/2), h1, paint);

        if (child != null)
        {
            canvas.drawBitmap(child, w0+padding+gap, lc.lineTop+(fontSize/2)-(h1/2), null);
            slotBounds[0].left = w0 + padding + gap;
            slotBounds[0].top = lc.lineTop+(fontSize/2)-(h1/2);
            slotBounds[0].right = slotBounds[0].left + w1;
            slotBounds[0].bottom = lc.lineTop + (fontSize/2) + (h1/2);
        }

        // add a right bracket
        drawRightBracket(canvas, (w0+padding+gap)+w1, lc.lineTop + (fontSize/2) - (h1/2), h1, paint);

        return rendered;
    }

    /**
     * Appends label, a small "-1" right after it, and child in brackets centred on the row, which
     * renderNodes uses for the inverse trigonometric and inverse hyperbolic levels. A null child
     * reserves padding width and fontSize height, and offh and offv grow the image as in
     * renderBracketed.
     */
    Bitmap renderInverseFunction(Bitmap prefix, Bitmap child, LayoutCursor lc, boolean closedBracket, int fontSize,
            String label, Rect nodeBounds, Rect[] slotBounds, Point cursorOffset)
    {
        // first compute the bitmaps
        int w0, w1, h0, h1;
        int w2, w3;
        Point combined = bitmapSize(prefix);
        Paint paint = createPaint(fontSize);
        Paint.FontMetrics m = paint.getFontMetrics();

        w2 = (int) paint.measureText(label);
        // The -1 is measured at smallTextSize, then the size is restored for the label; both
        // widths go before the bracket.
        paint.setTextSize(smallTextSize);
        Paint.FontMetrics m1 = paint.getFontMetrics();
        w3 = (int) paint.measureText("-1");
        paint.setTextSize(fontSize);

        if (child != null)
        {
            w1 = child.getWidth();
            h1 = child.getHeight();
        }
        else  // put some bogus sizes in so they have some height
        {
            w1 = padding;
            h1 = fontSize;
        }

        if (prefix != null)
        {
            w0 = prefix.getWidth();
            h0 = prefix.getHeight();
        }
        else
        {
            w0 = 0;
            h0 = 0;
        }

        int offv = 0;
        int offh = 0;

        if ((lc.lineTop + (fontSize/2)) < (h1/2))
        {
            offh = ((h1/2) - (lc.lineTop + (fontSize/2)));
            lc.lineTop += ((h1/2) - (lc.lineTop + (fontSize/2)));
        }
        if ((h0 + offh) < (lc.lineTop + (fontSize/2) + (h1/2)))
            offv = ((lc.lineTop + (fontSize/2)) + (h1/2) - (h0 + offh));

        combined.x += w2 + w3 + padding + w1 + padding + gap + gap;
        combined.y += offh + offv;
        cursorOffset.y += (offh);

        Bitmap rendered = Bitmap.createBitmap(combined.x, combined.y,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(rendered);
        if (prefix != null)
            canvas.drawBitmap(prefix, 0, offh, null);

        // add a label with a small "-1" after it
        canvas.drawText(label, w0, lc.lineTop - m.ascent, paint);
        paint.setTextSize(smallTextSize);
        // Using the small font's ascent puts the top of the -1 at lineTop, level with the top of
        // the label.
        canvas.drawText("-1", w0+w2, lc.lineTop - m1.ascent, paint);

        paint.setTextSize(fontSize);

        paint.setStrokeWidth(getLineThickness());
        paint.setColor(getAltColor());

        drawBracket(canvas, w0+(w2+w3)+padding, lc.lineTop + (fontSize/2)-(h1/2), h1, paint);

        if (child != null)
        {
            canvas.drawBitmap(child, w0+(w2+w3)+padding+gap, lc.lineTop+(fontSize/2)-(h1/2), null);
            slotBounds[0].left = w0 + (w2+w3) + (padding) + gap;
            slotBounds[0].top = lc.lineTop+(fontSize/2)-(h1/2);
            slotBounds[0].right = slotBounds[0].left + w1;
            slotBounds[0].bottom = lc.lineTop + (fontSize/2) + (h1/2);
        }

        // add a right bracket
        drawRightBracket(canvas, (w0+(w2+w3)+padding + gap + w1), lc.lineTop + (fontSize/2) - (h1/2), h1, paint);

        return rendered;
    }

    /**
     * Descends into primary's first enterable node, slot 0's head or slot 1's head when slot 0
     * starts with a named value, and keeps descending while that node owns a nested frame. Returns
     * the innermost frame with its current set; the caller places the caret.
     */
    EquationRenderer enterFirstChild(EquationRenderer primary)
    {
        if (!isNamedValue(primary.children[0].getLevel()))  // skip a leading function key
            primary.current = primary.children[0];
        else
            primary.current = primary.children[1];
        if (primary.current.getPrimary() != null)
            return enterFirstChild(primary.current.getPrimary());
        else
            return primary;
    }

    /**
     * Like findNodeAt but searches only slot 0 and tests only x. Returns the frame that receives
     * the caret: this one, or a nested frame when the hit node is a structure, or when the tap
     * lies past the last node and that node is a structure.
     */
    public EquationRenderer findNodeOnFirstLine(Point pt)
    {
        ExprNode thisOne = children[0];
        ExprNode lastOne = null;
        boolean done = false;
        EquationRenderer foundNode = this;
        while (!done)
        {
            if (thisOne != null)
            {
                if ((thisOne.bounds.left <= pt.x) && (pt.x <= thisOne.bounds.right))
                {
                    if (thisOne.getPrimary() == null)
                    {
                        if (!this.isOperator(thisOne.getLevel()) &&
                            !this.isConstantOrPercent(thisOne.getLevel()) && !this.isNamedValue(thisOne.getLevel()))
                        {
                            current.clearCursor();
                            activeNode = thisOne;
                            current = thisOne;

                            // scan through the text to find the cursor position
                            Paint paint = new Paint();
                            // Text width is measured at bigTextSize, so this mapping assumes slot
                            // 0 uses the main font.
                            paint.setColor(getOddColor());
                            paint.setAntiAlias(true);
                            paint.setTextSize(bigTextSize);
                            paint.setStyle(Paint.Style.STROKE);

                            String text = current.getText();
                            int width = 0;
                            Point relPt;

                            relPt = new Point(pt.x - thisOne.bounds.left, pt.y - thisOne.bounds.top);
                            current.moveCursorToStart();
                            int i;
                            // Moves the caret right one character per step until the prefix width
                            // passes the tap; a tap past the text leaves the caret at the end.
                            for (i = 1; i < text.length()+1; i++)
                            {
                                width = (int) (paint.measureText(text.substring(0, i)));

                                if (relPt.x < (width)) // got it!
                                    {break;}
                                else
                                    current.moveCursorRight();
                            }
                            if (i == text.length()+1)
                                current.moveCursorToEnd();

                            return foundNode;
                        }
                        else // its an operator
                        {
                            // Operators, constants and named values take no caret, so it goes to
                            // the end of the node on their left.
                            current.clearCursor();
                            current = thisOne.getNext(); current.moveCursorToEnd();

                            return foundNode;
                        }
                    }
                    else // enter the thing - its a Split
                    {
                        // For a structure, the point is made relative to the node's top and handed
                        // to its nested frame; every path of findNodeAt returns a frame.
                        current.clearCursor();
                        Point innerPt = new Point(pt.x, pt.y - thisOne.bounds.top);
                        EquationRenderer innerNode = thisOne.getPrimary().findNodeAt(innerPt);
                        if (innerNode != null)
                            return innerNode;
                    }
                }

                lastOne = thisOne;
                thisOne = thisOne.getPrev();
            }
            else
                done = true;
        }

        // it ran out of stuff
        if (lastOne != null && (pt.x > lastOne.bounds.right))
        {
            // A tap right of every node enters the last node's structure at its start, or puts the
            // caret at the end of its text.
            if (lastOne.getPrimary() != null)
            {
                foundNode = enterFirstChild(lastOne.getPrimary());
                foundNode.current.moveCursorToStart();
                return foundNode;
            }
            else
            {
                current = lastOne;
                current.moveCursorToEnd();
                return foundNode;
            }
        }
        return foundNode;
    }

    /**
     * Inserts a level-2 summation variable at the caret, but only inside a summation. The walk up
     * stops at the first frame owned by 150; meeting a frame with no owner, or one owned by 151 or
     * 152, first ignores the key. Returns this frame in every case.
     */
    public EquationRenderer insertSumVariable(String text)
    {
        resultShown = false;

        EquationRenderer foundNode;

        foundNode = this;
        while (foundNode != null)
        {
            if (foundNode.getOwnerNode() == null
                    || (foundNode.getOwnerNode().getLevel() == 152) || foundNode.getOwnerNode().getLevel() == 151)
                return this;  // ignore it
            if (foundNode.getOwnerNode().getLevel() == 150)
            {
                break;
            }
            foundNode = foundNode.getParent();
        }

        if (foundNode != null)
        {
            // Directly inside the summation, slots 0 and 1 hold the limits, so the variable is
            // refused there and only the summand in slot 2 accepts it.
            if (ownerNode.getLevel() == 150)
            {
                int i;
                // findFirst gives the head of the caret's chain; comparing it with each slot head
                // gives the slot index, 3 when none matches.
                ExprNode lineHead = current.findFirst(current);
                for (i = 0; i < 3; i++)
                {
                    if (children[i] == lineHead)
                        break;
                }
                if (i == 0 || i == 1)
                {
                    // ignore it
                    return this;
                }
            }
            // The variable node goes to the right of current, and the caret node is then split
            // around it as in insertVariable.
            ExprNode variableNode = new ExprNode(this);
            variableNode.insertText("" + text);
            variableNode.setLevel(2);
            variableNode.clearCursor();
            current.insertBefore(variableNode);

            // Splits current at the cursor. Current keeps the text before it, and a new node holds
            // the text after it, or nothing if the cursor was at the end. That leaves an editable
            // node with the cursor at its start after the new variable node.
            String before = current.getTextBeforeCursor();
            String after = current.getTextAfterCursor();
            current.setText(before);
            current.clearCursor();
            if (after.length() > 0) // i'm in the middle
            {
                ExprNode tail = new ExprNode(this);
                variableNode.insertBefore(tail);
                tail.setText(after);
                tail.moveCursorToStart();
                current = tail;
            }
            else
            {
                ExprNode tail = new ExprNode(this);
                variableNode.insertBefore(tail);
                tail.moveCursorToStart();
                current = tail;
            }
        }

        return this;
    }

    public void clearResult()
    {
        // Only slot 0 is zeroed; the other slots keep their last values.
        lineValues[0].setZero();
    }

    /**
     * Draws ")" as three strokes: in by gap, down, and back. It extends gap pixels right of x and
     * spans height.
     */
    void drawRightBracket(Canvas canvas, int x, int y, int height, Paint p)
    {
        canvas.drawLine(x, y, x+gap, y+gap, p);
        canvas.drawLine(x+gap, y+gap, x+gap, y + height-gap, p);
        canvas.drawLine(x+gap, y + height-gap, x, y + height, p);
    }

    public boolean isOperator(int level)
    {
        // These are the markers the evaluator stacks: 32 +, 33 -, 34 ×, 35 ÷, 36 (drawn as % and
        // applied as a remainder) and 38 =.
        if (level == 32 || level == 33 || level == 34 || level == 35 || level == 36 || level == 38)
            return true;
        return false;
    }

    double computeCombination(int n, int k)
    {
        // n!/(k!·(n-k)!) in doubles; 10 and 3 give 3628800/(6·5040) = 120. Callers keep k at most
        // n and both within 0 to 150.
        return (factorial(n) / (factorial(k) * factorial(n-k)));
    }

    double computePermutation(int n, int k)
    {
        // n!/(n-k)!; 10 and 3 give 3628800/5040 = 720.
        return (factorial(n) / factorial(n-k));
    }

	   Bitmap renderPower(Bitmap prefix, Bitmap[] slotBitmaps,
	            LayoutCursor cursor, int textSize, Rect nodeBounds,
	            Rect[] slotBounds, Point cursorOffset) {
	        // Draws the base (slotBitmaps[0]) in brackets centred on the row and the exponent
	        // (slotBitmaps[1]) to its right, with the exponent's bottom textSize/2 below the
	        // base's top. renderNodes uses it for levels 6 and 11. Null parts reserve padding
	        // width and textSize height.
	        Point dim = bitmapSize(prefix);
	        Paint p = createPaint(textSize);
	        Paint.FontMetrics fm = p.getFontMetrics();
	        int deltaY = 0;
	        int bh = 0;
	        int d1w = padding;
	        int d1h = padding;
	        int d2w = padding;
	        int d2h = padding;
	        int w = 0;
	        if (slotBitmaps[0] != null) {
	            d1w = slotBitmaps[0].getWidth();
	            d1h = slotBitmaps[0].getHeight();
	        } else
	            d1h = textSize;
	        if (slotBitmaps[1] != null) {
	            d2w = slotBitmaps[1].getWidth();
	            d2h = slotBitmaps[1].getHeight();
	        } else {
	            d2h = textSize;
	        }
	        if (prefix != null) {
	            w = prefix.getWidth();
	            bh = prefix.getHeight();
	        }
	        // If the first operand's top half would start above row 0, everything moves down. For
	        // example, textSize 20, cursor.lineTop 0 and d1h 40 give a centre of 10 against a half
	        // height of 20, so deltaY is 10 and cursor.lineTop becomes 10.
	        if (cursor.lineTop + (textSize / 2) < d1h / 2) {
	            deltaY = (d1h / 2) - (cursor.lineTop + (textSize / 2));
	            cursor.lineTop += (d1h / 2) - (cursor.lineTop + (textSize / 2));
	        }
	        // The exponent's top must not go above row 0; with textSize 20, lineTop 10, base 40
	        // and exponent 20 its bottom would be at 10, so both values grow by 10 more.
	        if (cursor.lineTop + (textSize / 2) - d1h / 2 + (textSize / 2) < d2h) {
	            deltaY += d2h
	                    - (cursor.lineTop + (textSize / 2) - d1h / 2 + (textSize / 2));
	            cursor.lineTop += d2h
	                    - (cursor.lineTop + (textSize / 2) - d1h / 2 + (textSize / 2));
	        }

	        // recompute y difference:
	        int deltaY2 = 0;
	        // deltaY2 grows the image below when the base's lower half passes the prefix's bottom;
	        // lineTop - deltaY is the line before the shifts, matching the unshifted prefix
	        // height.
	        if (cursor.lineTop - deltaY + (textSize / 2) + d1h / 2 > bh)
	            deltaY2 = (cursor.lineTop - deltaY + (textSize / 2) + d1h / 2) - bh;
	        dim.x += padding + d1w + padding + (gap * 2) + d2w;
	        // An empty exponent is exactly padding*fontScale wide and gets 3 more pixels.
	        if (d2w == padding * fontScale)
	            dim.x += 3;
	        dim.y += deltaY + deltaY2;
	        cursorOffset.y += deltaY;
	        Bitmap bitmap = Bitmap.createBitmap(dim.x, dim.y,
	                Bitmap.Config.RGB_565);
	        Canvas canvas = new Canvas(bitmap);
	        if (prefix != null)
	            canvas.drawBitmap(prefix, 0, deltaY, null);
	        else
	            w = 0;
	        
	        p.setStrokeWidth(getLineThickness());
	        p.setColor(getAltColor());
	        drawBracket(canvas, w + padding, cursor.lineTop + (textSize / 2) - d1h
	                / 2, d1h, p);
	        if (slotBitmaps[0] != null) {
	            canvas.drawBitmap(slotBitmaps[0], w + padding + gap, cursor.lineTop
	                    + (textSize / 2) - d1h / 2, null);
	            // Bounds are only updated for operands that exist, and slotBounds must hold at least
	            // two Rects. Callers use them to find which operand was hit.
	            slotBounds[0].set(w + padding + gap, cursor.lineTop + (textSize / 2)
	                    - d1h / 2, w + padding + gap + d1w, cursor.lineTop
	                    + (textSize / 2) + d1h / 2);
	        }
	        drawRightBracket(canvas, w + padding + gap + d1w, cursor.lineTop
	                + (textSize / 2) - d1h / 2, d1h, p);

	        if (slotBitmaps[1] != null) {
	            // The exponent starts one gap and one padding after the right bracket.
	            canvas.drawBitmap(slotBitmaps[1], w + padding + gap + d1w + gap + padding, cursor.lineTop
	                    + (textSize / 2) - d1h / 2 + (textSize / 2) - d2h, null);
	            slotBounds[1].set(w + padding + gap + d1w
	                    + gap + padding, cursor.lineTop + (textSize / 2)
	                    - d1h / 2 + (textSize / 2) - d2h, w + padding + gap
	                    + d1w + gap + padding + d2w, cursor.lineTop + (textSize / 2) - d1h
	                    / 2 + (textSize / 2));
	        }
	        return bitmap;
	    }

	/**
	 * Moves the editing position to the next node in this tree. At the end of a tree it resumes in
	 * the parent at ownerNode and recurses upward. It returns the tree that now holds the
	 * cursor, which may differ from the one passed in.
	 */
	EquationRenderer advanceNode(EquationRenderer tree) {
		ExprNode current = tree.current;
		// getNext is the node on the left. If it is plain text, the caret moves to its end, a
		// structure node on its right (the one the caret came from) is removed, and the text of
		// the node that then follows is appended and that node removed, so "12" [structure] "34"
		// becomes "1234".
		if (current.getNext() != null) {
			ExprNode next = current.getNext();
			// When the left node is itself a structure, operator or constant, the node that held
			// the caret is removed. Unless that node was a power (6 or 11), the caret then goes to
			// the last character of the left structure's frame, which descendToLastAndDelete
			// erases; for a power it goes to the end of the node now following.
			if ((next.getPrimary() != null)
					|| isOperator(next.getLevel())
					|| isConstantOrPercent(next.getLevel())) {
				if (next.getPrev().getLevel() != 11
						&& next.getPrev().getLevel() != 6) {
					next.getPrev().remove();
					tree = descendToLastAndDelete(next.getPrimary());
				} else {
					next.getPrev().remove();
					tree.current = next.getPrev();
					tree.current.moveCursorToEnd();
				}
			} else {
				tree.current = next;
				if (tree.current.getPrev().getPrimary() != null)
					tree.current.getPrev().remove();
				tree.current.moveCursorToEnd();
				tree.current
						.setText(tree.current.getText()
								+ tree.current.getPrev().getText());
				tree.current.getPrev().remove();
			}
		} else if (tree.parent != null) {
			// go up a level and advance
			tree.parent.current = tree.ownerNode;
			tree = advanceNode(tree.parent);
		}
		return tree;
	}

	public void parseLine(String input) {
		// Reads only the first line block of input, into slot 0; input that does not begin with a
		// line tag leaves the frame unchanged.
		TagParser tp = new TagParser(this, input);
		if (!tp.atEnd()) {
			String firstToken = tp.nextToken();
			if (firstToken.compareTo("line") == 0)
				readLine(tp, 0);
		}
	}
	
/**
 * Appends child in brackets followed by "!", as renderNodes does for level 26. The parameter
 * bounds is the nested frame's slot array and slot 0 receives the child's box; it shadows the
 * field of the same name, as cursorBounds does. A null child reserves padding width and textSize
 * height.
 */
Bitmap renderFactorial(Bitmap lineBitmap, Bitmap child,
        LayoutCursor cursor, int textSize,
        Rect cursorBounds, Rect[] bounds, Point cursorOffset)
{
Point dim = bitmapSize(lineBitmap);
Paint paint = createPaint(textSize);
Paint.FontMetrics fm = paint.getFontMetrics();
int wf=(int) paint.measureText("!");
int deltaY = 0;
int bh= 0;
int wc=padding;
int hc= padding;
int w=0;
if (child!=null)
{
wc =child.getWidth();
hc=child.getHeight();
}
else
  hc = textSize;
if (lineBitmap!=null)
{
w=lineBitmap.getWidth();
bh=lineBitmap.getHeight();
}
if (cursor.lineTop+(textSize/2) <hc/2)
{
 deltaY = (hc/2)-(cursor.lineTop+(textSize/2));
 cursor.lineTop +=(hc/2)-(cursor.lineTop+(textSize/2));
}
// extend lineBitmap by adding nextlines:
int deltaY2 = 0;
if (bh+deltaY <cursor.lineTop+(textSize/2)+hc/2)
{
	deltaY2 =(cursor.lineTop+(textSize/2)+hc/2)-(bh+deltaY);
}
// Width adds the "!", padding, child, padding and two bracket gaps; at fontScale 1 three more
// pixels are added.
dim.x+= wf + padding+wc+padding+(gap*2);
if (fontScale==1)dim.x+=3;
dim.y += deltaY + deltaY2;
cursorOffset.y+=deltaY;
Bitmap bitmap = Bitmap.createBitmap(dim.x, dim.y, Bitmap.Config.RGB_565);
Canvas canvas = new Canvas(bitmap);
if (lineBitmap!=null)canvas.drawBitmap(lineBitmap,0,deltaY,null);
else w=0;
// The paint's stroke and colour are saved and restored around the brackets, so "!" is drawn in the
// text colour.
float lw=paint.getStrokeWidth();
int col=paint.getColor();
paint.setStrokeWidth(getLineThickness());
paint.setColor(getAltColor());
drawBracket(canvas,w+ padding,cursor.lineTop+ (textSize/2)-hc/2,hc,paint);
if (child!=null)
{
canvas.drawBitmap(child,w+ padding+gap,cursor.lineTop+ (textSize/2)-hc/2,null);
bounds[0].set(w+padding+gap, cursor.lineTop+(textSize/2)-hc/2,w+padding+gap+wc,cursor.lineTop+(textSize/2)+hc/2);
}
drawRightBracket(canvas,w+ padding+gap+wc,cursor.lineTop+ (textSize/2)-hc/2,hc,paint);
paint.setColor(col);
paint.setStrokeWidth(lw);
// Ascent is negative, so cursor.lineTop - ascent puts the baseline one ascent below the cursor
// line's top.
canvas.drawText("!",w+(padding+gap+wc+gap),cursor.lineTop-fm.ascent,paint);
return bitmap;
}

	Bitmap renderIntegral(Bitmap lineBitmap, Bitmap[] bitmaps,
			LayoutCursor cursor, int textSize, Rect cursorBounds,
			Rect[] bounds, Point cursorOffset) {
		// Appends ∫ with the lower limit (bitmaps[0]) below its baseline, the upper limit
		// (bitmaps[1]) ending at lineTop + smallTextSize, and the integrand (bitmaps[2]) in
		// brackets after them; evaluate reads slot 0 as the start and slot 1 as the end. All three
		// bitmaps are drawn without null checks, so callers supply all of them.
		Point dim = bitmapSize(lineBitmap);
		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int deltaY = 0;
		int bh = 0;
		int w1 = padding;
		int w2 = padding;
		int w3 = padding;
		int h1 = smallTextSize;
		int h2 = smallTextSize;
		int h;
		int wi = (int) paint.measureText("\u222B");
		paint.setTextSize(smallTextSize);
		paint.setTextSize(textSize);

		int w = 0;
		if (bitmaps[0] != null) {
			w1 = bitmaps[0].getWidth();
			h1 = bitmaps[0].getHeight();
		}
		if (bitmaps[1] != null) {
			w2 = bitmaps[1].getWidth();
			h2 = bitmaps[1].getHeight();
		}
		if (bitmaps[2] != null) {
			w3 = bitmaps[2].getWidth();
			h = bitmaps[2].getHeight();
		} else
			h = textSize;
		if (lineBitmap != null) {
			w = lineBitmap.getWidth();
			bh = lineBitmap.getHeight();
		} else
			bh = textSize;
		// The upper limit is drawn with its bottom at cursor.lineTop + smallTextSize. If its top
		// would go above row 0, the content moves down.
		if ((cursor.lineTop + smallTextSize) < h2) {
			deltaY = h2 - (cursor.lineTop + smallTextSize);
			cursor.lineTop += deltaY;
		}
		// A second shift moves everything down when the integrand's upper half would start above
		// row 0.
		if ((cursor.lineTop + (textSize / 2)) < h / 2) {
			deltaY += ((h / 2) - (cursor.lineTop + (textSize / 2)));
			cursor.lineTop += ((h / 2) - (cursor.lineTop + (textSize / 2)));
		}
		int deltaY2 = 0;
		// deltaY2 grows the image below for the lower limit, which starts at the text baseline,
		// and then for the integrand's lower half.
		if (cursor.lineTop - fm.ascent + h1 > bh)
			deltaY2 = (int) (cursor.lineTop - fm.ascent + h1 - bh);
		if (bh + deltaY2 < (cursor.lineTop + (textSize / 2)) + h / 2) {
			deltaY2 += (cursor.lineTop + (textSize / 2)) + h / 2 - (bh + deltaY2);
		}
		int bw = w1;
		if (w2 > bw)
			bw = w2;
		// Width is the prefix, the ∫ sign, the wider limit, the integrand, and two paddings and
		// gaps for the brackets.
		dim.x = w + wi + bw + w3 + (padding + gap) * 2;
		dim.y = bh + deltaY + deltaY2;
		cursorOffset.y += deltaY;
		Bitmap bitmap = Bitmap.createBitmap(dim.x, dim.y,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		if (lineBitmap != null)
			canvas.drawBitmap(lineBitmap, 0, deltaY, null);
		else
			w = 0;
		if (bitmaps != null) {
			canvas.drawText("\u222B", w, cursor.lineTop - fm.ascent, paint);
			paint.setTextSize(textSize);
			paint.setStrokeWidth(getLineThickness());
			paint.setColor(getAltColor());
			drawBracket(canvas,
					padding + (w + wi + bw),
					cursor.lineTop + (textSize / 2) - (h / 2), h, paint);
			// The limits start right after the ∫ glyph; the lower one hangs from the text
			// baseline.
			canvas.drawBitmap(bitmaps[0], w + wi, cursor.lineTop - fm.ascent,
					null);
			canvas.drawBitmap(bitmaps[1], w + wi, cursor.lineTop - h2 + smallTextSize,
					null);
			canvas.drawBitmap(bitmaps[2], w + wi + bw + padding + gap,
					cursor.lineTop + (textSize / 2) - (h / 2), null);
			bounds[0].set((wi + bw - w1) / 2 + w, (int) (cursor.lineTop - fm.ascent), (wi + bw - w1)
					/ 2 + w + w1, (int) (cursor.lineTop - fm.ascent + h1));

			bounds[1].set((wi + bw - w2) / 2 + w, cursor.lineTop - h2 + smallTextSize,
					(wi + bw - w2) / 2 + w + w2, cursor.lineTop + smallTextSize);

			bounds[2].set(w + wi + bw + padding + gap, cursor.lineTop + (textSize / 2) - (h / 2), w
					+ wi + bw + padding + gap + w3,
					cursor.lineTop + (textSize / 2) + (h / 2));
			drawRightBracket(canvas, w + wi + bw + padding + gap + w3, cursor.lineTop + (textSize / 2)
							- (h / 2), h, paint);
		}
		return bitmap;
	}


Bitmap renderPrime(Bitmap lineBitmap, Bitmap[] bitmaps,
        LayoutCursor cursor, int textSize,
        Rect cursorBounds, Rect[] bounds, Point cursorOffset)
{
// Draws f′ followed by two bracketed groups: slot 0, which evaluate uses as the point, and slot 1,
// the expression to differentiate. Each group is centred on the row; null parts reserve textSize
// height.
Point dim = bitmapSize(lineBitmap);
Paint paint = createPaint(textSize);
Paint.FontMetrics fm = paint.getFontMetrics();
int deltaY = 0;
int bh= 0;
int w1=padding;
int w2=0;
int h1=padding;
int h2=padding;
int wi=(int)paint.measureText("f\'");

int w=0;
if (bitmaps[0]!=null)
{
w1 =bitmaps[0].getWidth();
h1=bitmaps[0].getHeight();
}
else
  h1 = textSize;
if (bitmaps[1]!=null)
{
w2 =bitmaps[1].getWidth();
h2=bitmaps[1].getHeight();
}
else
  h2 = textSize;
if (lineBitmap!=null)
{
w=lineBitmap.getWidth();
bh=lineBitmap.getHeight();
}
// The taller of the two groups sets both the top shift and the bottom growth.
int hMax=h1;
if (h2>hMax)
	hMax = h2;
if (cursor.lineTop+(textSize/2) <hMax/2)
{
 deltaY = (hMax/2)-(cursor.lineTop+(textSize/2));
 cursor.lineTop +=(hMax/2)-(cursor.lineTop+(textSize/2));
}
// extend lineBitmap by adding next lines:
int deltaY2 = 0;
if (bh+deltaY <cursor.lineTop+(textSize/2)+hMax/2)
{
	deltaY2 =(cursor.lineTop+(textSize/2)+hMax/2)-(bh+deltaY);
}
// Width adds the label and, for each group, padding, its content, padding and two bracket gaps.
dim.x+= wi + padding+w1+padding+(gap*2);
dim.x+=padding+w2+(gap*2);
dim.y += deltaY + deltaY2;
cursorOffset.y+=deltaY;
Bitmap bitmap = Bitmap.createBitmap(dim.x, dim.y, Bitmap.Config.RGB_565);
Canvas canvas = new Canvas(bitmap);
if (lineBitmap!=null)canvas.drawBitmap(lineBitmap,0,deltaY,null);
else w=0;
canvas.drawText("f\'",w,cursor.lineTop-fm.ascent,paint);
paint.setStrokeWidth(getLineThickness());
paint.setColor(getAltColor());
drawBracket(canvas,w+ wi+ padding,cursor.lineTop+ (textSize/2)-h1/2,h1,paint);
if (bitmaps!=null)
{
canvas.drawBitmap(bitmaps[0],w+wi+ padding+gap,cursor.lineTop+ (textSize/2)-h1/2,null);
bounds[0].set(w+wi+padding+gap, cursor.lineTop+(textSize/2)-h1/2,w+wi+padding+gap+w1,cursor.lineTop+(textSize/2)+h1/2);
}
drawRightBracket(canvas,w+wi+ padding+gap+w1,cursor.lineTop+ (textSize/2)-h1/2,h1,paint);
// The second group starts one gap after the first group's right bracket.
int x=w+wi+ padding+gap+w1+gap;
drawBracket(canvas,x+ padding,cursor.lineTop+ (textSize/2)-h2/2,h2,paint);
if (bitmaps!=null)
{
canvas.drawBitmap(bitmaps[1],x+ padding+gap,cursor.lineTop+ (textSize/2)-h2/2,null);
bounds[1].set(x+padding+gap, cursor.lineTop+(textSize/2)-h2/2,x+padding+gap+w2,cursor.lineTop+(textSize/2)+h2/2);
}
drawRightBracket(canvas,x+ padding+gap+w2,cursor.lineTop+ (textSize/2)-h2/2,h2,paint);
return bitmap;
}

	Bitmap renderSummation(Bitmap lineBitmap, Bitmap[] bitmaps,
			LayoutCursor cursor, int textSize, Rect cursorBounds,
			Rect[] bounds, Point cursorOffset) {
		// Appends Σ with "N=" and the lower limit (bitmaps[0]) under it, the upper limit
		// (bitmaps[1]) above, and the summand (bitmaps[2]) in brackets, matching evaluate, which
		// sums from slot 0 to slot 1. The three bitmaps are drawn without null checks.
		Point dim = bitmapSize(lineBitmap);
		Paint paint = createPaint(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int deltaY = 0;
		int bh = 0;
		int w1 = padding;
		int w2 = padding;
		int w3 = padding;
		int h1 = smallTextSize;
		int h2 = smallTextSize;
		int h;
		int wi = (int) paint.measureText("\u03a3");
		paint.setTextSize(smallTextSize);
		// small width of N=
		int wsml = (int) paint.measureText("\u039D=");
		paint.setTextSize(textSize);
		int w = 0;
		if (bitmaps[0] != null) {
			// The lower limit's width includes the small "N=" drawn before it.
			w1 = bitmaps[0].getWidth() + wsml;
			h1 = bitmaps[0].getHeight();
		}
		if (bitmaps[1] != null) {
			w2 = bitmaps[1].getWidth();
			h2 = bitmaps[1].getHeight();
		}
		if (bitmaps[2] != null) {
			w3 = bitmaps[2].getWidth();
			h = bitmaps[2].getHeight();
		} else
			h = textSize;
		if (lineBitmap != null) {
			w = lineBitmap.getWidth();
			bh = lineBitmap.getHeight();
		} else
			bh = textSize;
		// The stack of upper limit, Σ and lower limit is h1 + h2 + textSize high; if the summand
		// is taller its height is used, and everything is centred on the row.
		int hStack = h1 + h2 + textSize;
		if (hStack <= h)
			hStack = h;
		if (cursor.lineTop + (textSize / 2) < hStack / 2) {
			deltaY = (hStack / 2) - (cursor.lineTop + (textSize / 2));
			cursor.lineTop += (hStack / 2) - (cursor.lineTop + (textSize / 2));
		}
		// extend by adding nextlines:
		int deltaY2 = 0;
		if (bh + deltaY < (cursor.lineTop + (textSize / 2)) + hStack / 2) {
			deltaY2 = (cursor.lineTop + (textSize / 2)) + hStack / 2 - (bh + deltaY);
		}
		// bw2 is the widest of the lower limit with N=, the Σ and the upper limit; each is centred
		// in that column.
		int bw2 = 0;
		if (w1 > wi)
			bw2 = w1;
		else
			bw2 = wi;
		if (w2 > bw2)
			bw2 = w2;
		dim.x = w + bw2 + w3 + (padding + gap) * 2;
		dim.y = bh + deltaY + deltaY2;
		cursorOffset.y += deltaY;
		Bitmap bitmap = Bitmap.createBitmap(dim.x, dim.y,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		if (lineBitmap != null)
			canvas.drawBitmap(lineBitmap, 0, deltaY, null);
		else
			w = 0;
		if (bitmaps != null) {
			canvas.drawText("\u03a3", w + (bw2 - wi) / 2, cursor.lineTop - fm.ascent,
					paint);
			paint.setColor(getAltColor());
			paint.setTextSize(smallTextSize);
			canvas.drawText("\u039D=", w + (bw2 - w1) / 2, cursor.lineTop - fm.ascent + smallTextSize,
					paint);
			paint.setTextSize(textSize);
			paint.setStrokeWidth(getLineThickness());
			drawBracket(canvas,
					padding + (w + bw2),
					cursor.lineTop + (textSize / 2) - (h / 2), h, paint);
			canvas.drawBitmap(bitmaps[0],
					w + (bw2 - w1) / 2 + wsml,
					cursor.lineTop - fm.ascent, null);
			// The upper limit ends at lineTop + descent/2, just above the Σ.
			canvas.drawBitmap(bitmaps[1],
					w + (bw2 - w2) / 2,
					cursor.lineTop - h2 + fm.descent / 2, null);
			canvas.drawBitmap(bitmaps[2], w + bw2 + padding + gap,
					cursor.lineTop + (textSize / 2) - (h / 2), null);
			bounds[0].set(w+ (bw2 - w1) / 2+wsml, (int)(cursor.lineTop - fm.ascent),
                    w+(bw2 - w1) / 2 + w1+wsml,
                    (int)(cursor.lineTop - fm.ascent + h1));

			bounds[1].set(w+(bw2 - w2) / 2, (int)(cursor.lineTop - h2 + fm.descent/2),
                    w+(bw2 - w2) / 2 + w2,
                    (int)(cursor.lineTop + fm.descent/2));

			bounds[2].set(w + bw2 + padding + gap,
					cursor.lineTop + (textSize / 2) - (h / 2), w + bw2 + padding
							+ gap + w3, cursor.lineTop + (textSize / 2) + (h / 2));
			drawRightBracket(canvas,
					w + bw2 + padding + gap + w3,
					cursor.lineTop + (textSize / 2) - (h / 2), h, paint);
		}
		return bitmap;
	}

public void ensureFirstChild()
{
// Creates an empty head for slot 0 with the caret at its start when the frame has none, so editing
// methods that read current can run on a new frame.
if (children[0]==null)
{
children[0] = new ExprNode(this);
current = children[0];
current.moveCursorToStart();
}

}
EquationRenderer getParent()
{
return parent;
}
	ExprNode getOwnerNode()
	{
	return ownerNode;
	}

	//Checks whether a key may be entered on the current line of the owning script.
	public boolean isKeyAllowed(int key)
	{
		if (ownerNode != null)
		{
			// findFirst gives the head of the caret's chain; the loop turns it into a slot index,
			// or 3 when no slot head matches.
			ExprNode start = current.findFirst(current);
			int index = 0;
			while(index < 3 && children[index] != start) { index ++; }
			switch (ownerNode.getLevel())
			{
			// In a summation frame the limit slots 0 and 1 take only digit keys and key code 1.
			case 150:
			{
				if ((index == 0 || index == 1) && !isDigit(key) && key != 1)
				{
					return false;
				}
			}break;
			case 43:
			{
				// In a level-43 frame the whole-number slot 0 takes digits, and + or - (keys 32
				// and 33) only with the caret at index 0, so a sign can lead the number.
				if (index == 0 && !isDigit(key) && !((key == 33 || key == 32) && current.getCursor() == 0))
				{
					return false;
				}
			}break;
			}
		}
		return true;
	}
	
	//Handles backspace, including the special cases at the edges of lines and scripts.
	public EquationRenderer backspace()
	{
		EquationRenderer editNode = this;
		resultShown = false;
		// The structural cases below run only when deleteBackward returns true; otherwise nothing
		// more happens here.
		if (this.current.deleteBackward())
		{
			// There is a node on the left (getNext), so the edit works across the boundary into
			// it.
			if (this.current.getNext() != null)
			{
				this.current.clearCursor();
				this.current = this.current.getNext();
				// A structure on the left is entered at its last character, which is deleted;
				// named values are not entered.
				if (this.current.getPrimary() != null && !isNamedValue(this.current.getLevel()))
				{
					editNode = this.descendToLast(current.getPrimary());
					editNode.current.moveCursorToEnd();
					editNode.current.deleteBackward();
				}
				else if (this.current.getPrev().getPrimary() != null)
				{
					this.current.getPrev().remove();
					this.current.moveCursorToEnd();
				}
				else if (isOperator(this.current.getLevel()) || isConstantOrPercent(this.current.getLevel()) || isNamedValue(this.current.getLevel()))
				{
					// An operator, constant or named value on the left is removed and the caret
					// goes to the end of the node before it; two plain numbers that end up
					// adjacent are joined, so 12 + 34 with the caret before 34 becomes 1234.
					this.current = this.current.getNext();
					this.current.getPrev().remove();
					this.current.moveCursorToEnd();
					if (this.current.getLevel() == 0 && this.current.getPrev().getLevel() == 0)// merge two adjacent plain number nodes
					{
						this.current.setText(this.current.getText() + this.current.getPrev().getText());
						this.current.getPrev().remove();
					}
				}
				else
				{
					// Plain text on the left: the node that held the caret is removed and the last
					// character of the left text is deleted.
					this.current.getPrev().remove();
					this.current.moveCursorToEnd();
					this.current.deleteBackward();
				}
			}
			else
			{
				// No node on the left: the caret is at the start of a slot.
				boolean handled = false;
				if (this.current == this.children[0] && this.ownerNode != null)
				{
					switch (this.ownerNode.getLevel()) {
					// At the start of π^x or e^x (levels 41 and 14) the owner turns back into the
					// plain constant, level 30 or 39, with its level number as text as pressKey
					// writes it; its nested frame is dropped and the parent is returned.
					case 41:
					{
						this.ownerNode.clearCursor();
						this.ownerNode.setText("30");
						this.ownerNode.setLevel(30);
						this.parent.current = this.ownerNode.getPrev();
						this.parent.current.moveCursorToStart();
						this.ownerNode.setPrimary(null);
						editNode = this.parent;
						handled = true;
					}break;
					case 14:
					{
						this.ownerNode.clearCursor();
						this.ownerNode.setText("39");
						this.ownerNode.setLevel(39);
						this.parent.current = this.ownerNode.getPrev();
						this.parent.current.moveCursorToStart();
						this.ownerNode.setPrimary(null);
						editNode = this.parent;
						handled = true;
					}break;
					}
				}
				if (this.current == this.children[1] && (this.ownerNode.getLevel() == 11 || this.ownerNode.getLevel() == 6))
				{
					handled = true;
					this.ownerNode.setText("24");
					this.ownerNode.setLevel(24);
					this.children[1] = null;
					this.current = this.children[0];
					this.current = this.current.findLast(this.current);
					if (this.current.getPrimary() != null)
					{
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
					}
					else if (this.current.getPrimary() != null && !isNamedValue(this.current.getLevel()))
					{
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
					}
					else if (isOperator(this.current.getLevel()) || isConstantOrPercent(this.current.getLevel()) || isNamedValue(this.current.getLevel()))
					{
						this.current = this.current.getNext();
						this.current.moveCursorToEnd();
					}
					else
					{
						this.current.moveCursorToEnd();
					}
				}
				if (this.current == this.children[1] && !handled)
				{
					this.current.clearCursor();
					this.current = this.children[0];
					this.current = this.current.findLast(this.current);
					if (this.current == this.children[0] && this.current.getPrimary() != null)
					{
						handled = true;
						this.current.prev = null;
						this.children[1] = null;
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
						
						// The owner and its neighbour are captured before ownerNode is
						// reassigned below; after that, ownerNode names the parent's owner, so
						// reading it later would remove the wrong node.
						ExprNode ownerNext = this.ownerNode.getNext();
						ExprNode owner = this.ownerNode;
						this.ownerNode = this.parent.ownerNode;
						EquationRenderer oldParent = this.parent;
						this.parent = this.parent.parent;
						owner.remove();
						if (ownerNext != null)
						{
							ownerNext.insertBefore(this.current);
						}
						else
						{
							for (int i = 0; i < 3; i++)
							{
								oldParent.children[i] = this.children[i];
							}
						}
					}
					else if (this.current.getPrimary() != null && !isNamedValue(this.current.getLevel()))
					{
						handled = true;
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
						this.current.deleteBackward();
					}
					else if (isOperator(this.current.getLevel()) || isConstantOrPercent(this.current.getLevel()) || isNamedValue(this.current.getLevel()))
					{
						handled = true;
						this.current = this.current.getNext();
						this.current.getPrev().remove();
						this.current.moveCursorToEnd();
					}
					else
					{
						handled = true;
						this.current.moveCursorToEnd();
						this.current.deleteBackward();
					}
					
				}
				else if (this.current == this.children[2] && !handled)
				{
					this.current.clearCursor();
					this.current = this.children[1];
					this.current = this.current.findLast(this.current);
					if (this.current == this.children[1] && this.current.getPrimary() != null)
					{
						handled = true;
						this.current.prev = null;
						this.children[2] = null;
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
						
						ExprNode ownerNext = this.ownerNode.getNext();
						ExprNode owner = this.ownerNode;
						this.ownerNode = this.parent.ownerNode;
						EquationRenderer oldParent = this.parent;
						this.parent = this.parent.parent;
						owner.remove();
						if (ownerNext != null)
						{
							ownerNext.insertBefore(this.current);
						}
						else
						{
							for (int i = 0; i < 3; i++)
							{
								oldParent.children[i] = this.children[i];
							}
						}
					}
					else if (this.current.getPrimary() != null && this.current.getLevel() != 1
							&& this.current.getLevel() != 40 && this.current.getLevel() != 2 
							&& this.current.getLevel() != 3 && this.current.getLevel() != 4)
					{
						handled = true;
						editNode = this.descendToLast(this.current.getPrimary());
						editNode.current.moveCursorToEnd();
						this.current.deleteBackward();
					}
					else if (isOperator(this.current.getLevel()) || isConstantOrPercent(this.current.getLevel()) || isNamedValue(this.current.getLevel()))
					{
						handled = true;
						this.current = this.current.getNext();
						this.current.getPrev().remove();
						this.current.moveCursorToEnd();
					}
					else
					{
						handled = true;
						this.current.moveCursorToEnd();
						this.current.deleteBackward();
					}
				}
				if (this.ownerNode != null && !handled)
				{
					this.current.clearCursor();
					this.parent.current = this.ownerNode;
					editNode = this.advanceNode(this.parent);
				}
				
			}
		}
		return editNode;
	}

	//Inserts the node for a key code at the cursor and returns the node that then holds the cursor.
	public EquationRenderer pressKey(int key)
	{
		EquationRenderer editNode = this;
		resultShown = false;
		if (isKeyAllowed(key))
		{
			switch (key)
			{
			case 5:
			{
				if (current.getLevel() == 0 && current.getText().length() > 0 && current.getCursor() != 0 || (current.getNext() == null || !isOperator(current.getNext().getLevel()))
						&& (current.getNext() == null || current.getNext().getLevel() == 0) && current.getNext() != null)
				{
					break;
				}
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				ExprNode tail = new ExprNode(this);
				node.insertBefore(tail);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				tail.setText(after);
				current.clearCursor();
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().children[1] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 6:
			case 11:
			case 26:
			{
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				if (current.getCursor() > 0)
				{
					String before = current.getTextBeforeCursor();
					String after = current.getTextAfterCursor();
					current.insertAfter(node);
					int line;
					for (line = 0; line < 3; line++)
					{
						if (current == children[line])
						{
							node.insertAfter(new ExprNode(this));
							children[line] = node.getNext();
							break;
						}
					}
					if (key == 26 && line == 3)
					{
						node.insertAfter(new ExprNode(this));
					}
					if (node.getNext().getLevel() != 0 && (key == 11 || key == 6))
					{
						node.insertAfter(new ExprNode(this));
					}
					current.setText(after);
					current.clearCursor();
					current = node;
					current.getPrimary().children[0] = new ExprNode(this);
					current.getPrimary().children[0].setText(before);
					if (key == 26)
					{
						current.getPrimary().current = current.getPrimary().children[0];
						current = node.getPrev();
						current.moveCursorToStart();
						break;
					}
					current.getPrimary().current = current.getPrimary().children[1] = new ExprNode(this);
					if (key == 11)
					{
						current.getPrimary().children[1].setText("2");
						if (current.getPrimary().children[0].getText().length() > 0)
						{
							current = current.getPrev();
							current.moveCursorToStart();
							break;
						}
					}
					current.getPrimary().current.moveCursorToStart();
					editNode = current.getPrimary();
					break;
				}
				if (current.getNext() != null && !isOperator(current.getNext().getLevel()) && !isConstantOrPercent(current.getNext().getLevel()))
				{
					current.clearCursor();
					current.getNext().insertAfter(node);
					for (int line = 0; line < 3; line++)
					{
						if (current == children[line])
						{
							node.insertAfter(new ExprNode(this));
							children[line] = node.getNext();
							break;
						}
					}
					node.getPrimary().children[0] = new ExprNode(this);
					ExprNode moved = current.getNext();
					current.getNext().detach();
					moved.prev = null;
					moved.next = null;
					node.getPrimary().children[0].insertBefore(moved);
					node.getPrimary().children[0].getPrev().insertBefore(new ExprNode(this));
					if (moved.getPrimary() != null)
					{
						moved.getPrimary().parent = node.getPrimary();
					}
					if (key == 26)
					{
						node.getPrimary().current = node.getPrimary().children[0].getPrev();
						current = node.getPrev();
						current.moveCursorToStart();
						break;
					}
					node.getPrimary().current = node.getPrimary().children[1] = new ExprNode(this);
					if (key == 11)
					{
						node.getPrimary().children[1].setText("2");
						current.moveCursorToStart();
						break;
					}
					node.getPrimary().current.moveCursorToStart();
					editNode = node.getPrimary();
					break;
				}
				current.clearCursor();
				if (current.getText().length() > 0)
				{
					current.insertAfter(node);
					int line;
					for (line = 0; line < 3; line++)
					{
						if (current == children[line])
						{
							node.insertAfter(new ExprNode(this));
							children[line] = node.getNext();
							break;
						}
					}
					if (key == 26 && line == 3)
					{
						node.insertAfter(new ExprNode(this));
					}
				}
				else
				{
					current.insertBefore(node);
				}
				if (node.getPrev() == null)
				{
					node.insertBefore(new ExprNode(this));
				}
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				if (key != 26)
				{
					current.getPrimary().children[1] = new ExprNode(this);
				}
				if (key == 11)
				{
					current.getPrimary().children[1].setText("2");
					if (current.getPrimary().children[0].getText().length() > 0)
					{
						current = current.getPrev();
						current.moveCursorToStart();
						break;
					}
				}
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 7:
			case 8:
			case 9:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 29:
			case 41:
			case 153:
			case 154:
			case 155:
			{
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				current.clearCursor();
				if (after.length() > 0)
				{
					ExprNode tail = new ExprNode(this);
					node.insertBefore(tail);
					tail.setText(after);
					current = tail;
				}
				else if (node.getPrev() == null || node.getPrev().getPrimary() != null || isOperator(node.getPrev().getLevel()) || isConstantOrPercent(node.getPrev().getLevel()))
				{
					node.insertBefore(new ExprNode(this));
				}
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 12:
			case 13:
			case 27:
			case 28:
			case 152:
			{
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				ExprNode tail = new ExprNode(this);
				node.insertBefore(tail);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				tail.setText(after);
				current.clearCursor();
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().children[1] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 24:
			{
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				if (node.getPrev() != null && node.getPrev().getPrimary() == null && !isOperator(node.getPrev().getLevel()) && !isConstantOrPercent(node.getPrev().getLevel()))
				{
					current.setText(before);
					node.getPrev().setText(after + node.getPrev().getText());
				}
				else
				{
					ExprNode tail = new ExprNode(this);
					node.insertBefore(tail);
					current.setText(before);
					tail.setText(after);
				}
				current.clearCursor();
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 30:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 38:
			case 39:
			case 44:
			case 157:
			{
				ExprNode node = new ExprNode(this);
				String label = "";
				switch (key)
				{
				case 26:
					label = "!";
					break;
				case 30:
					label = "\u03c0";
					break;
				case 32:
					label = "+";
					break;
				case 33:
					label = "-";
					break;
				case 34:
					label = "\u00d7";
					break;
				case 35:
					label = "\u00f7";
					break;
				case 36:
					label = "%";
					break;
				case 37:
					label = ".";
					break;
				case 38:
					label = "=";
					break;
				case 39:
					label = "e";
					break;
				case 44:
					label = "Ans";
					break;
				case 157:
					label = "%";
					break;
				default:
					break;
				}
				node.insertText(label);
				node.setLevel(key);
				current.insertBefore(node);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				current.clearCursor();
				node.clearCursor();
				if (after.length() > 0)
				{
					ExprNode tail = new ExprNode(this);
					node.insertBefore(tail);
					tail.setText(after);
					tail.moveCursorToStart();
					current = tail;
					break;
				}
				ExprNode tail = new ExprNode(this);
				node.insertBefore(tail);
				tail.moveCursorToStart();
				current = tail;
				break;
			}
			case 42:
				current.clearCursor();
				current.getNext().setText("6");
				current.getNext().setLevel(6);
				current.getNext().getPrimary().children[1] = new ExprNode(this);
				current.getNext().getPrimary().current = current.getNext().getPrimary().children[1];
				current = current.getNext();
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			case 43:
			{
				if (current.getLevel() == 0 && current.getText().length() > 0 && current.getCursor() != 0 || (current.getNext() == null || !isOperator(current.getNext().getLevel()))
						&& (current.getNext() == null || current.getNext().getLevel() == 0) && current.getNext() != null)
				{
					break;
				}
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				ExprNode tail = new ExprNode(this);
				node.insertBefore(tail);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				tail.setText(after);
				current.clearCursor();
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().children[1] = new ExprNode(this);
				current.getPrimary().children[2] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 150:
			case 151:
			{
				ExprNode node = new ExprNode(this);
				node.insertText("" + key);
				node.setLevel(key);
				node.setPrimary(new EquationRenderer(this, node));
				current.insertBefore(node);
				ExprNode tail = new ExprNode(this);
				node.insertBefore(tail);
				String before = current.getTextBeforeCursor();
				String after = current.getTextAfterCursor();
				current.setText(before);
				tail.setText(after);
				current.clearCursor();
				current = node;
				current.getPrimary().current = current.getPrimary().children[0] = new ExprNode(this);
				current.getPrimary().children[1] = new ExprNode(this);
				current.getPrimary().children[2] = new ExprNode(this);
				current.getPrimary().current.moveCursorToStart();
				editNode = current.getPrimary();
				break;
			}
			case 156:
				if (current.getLevel() == 0 && current.getCursor() == 0)
				{
					if (current.getNext() != null && !isOperator(current.getNext().getLevel()) && current.getNext().getLevel() != 43 && current.getNext().getLevel() != 5)
					{
						if (current.getNext() != null)
						{
							ExprNode node = new ExprNode(this);
							node.insertText("5");
							node.setLevel(5);
							node.setPrimary(new EquationRenderer(this, node));
							ExprNode following = current.getNext();
							current.insertAfter(node);
							following.detach();
							following.setNext(null);
							following.setPrev(null);
							if (following.primary != null)
							{
								following.primary.ownerNode = following;
								following.primary.parent = node.getPrimary();
							}
							current.clearCursor();
							current = node;
							node.getPrimary().children[0] = new ExprNode(this);
							node.getPrimary().children[0].insertBefore(following);
							following.insertBefore(new ExprNode(this));
							node.getPrimary().children[0].clearCursor();
							node.getPrimary().current = node.getPrimary().children[1] = new ExprNode(this);
							node.getPrimary().current.moveCursorToStart();
							editNode = node.getPrimary();
						}
						break;
					}
					ExprNode node = new ExprNode(this);
					node.insertText("5");
					node.setLevel(5);
					node.setPrimary(new EquationRenderer(this, node));
					current.insertBefore(node);
					node.insertBefore(new ExprNode(this));
					current.clearCursor();
					current = node;
					current.getPrimary().children[0] = new ExprNode(this);
					current.getPrimary().children[0].insertText("1");
					current.getPrimary().children[0].clearCursor();
					current.getPrimary().current = current.getPrimary().children[1] = new ExprNode(this);
					current.getPrimary().current.moveCursorToStart();
					editNode = current.getPrimary();
					break;
				}
				if (current.getLevel() == 0)
				{
					ExprNode node = new ExprNode(this);
					node.insertText("5");
					node.setLevel(5);
					node.setPrimary(new EquationRenderer(this, node));
					current.insertBefore(node);
					String before = current.getTextBeforeCursor();
					String after = current.getTextAfterCursor();
					current.setText("");
					ExprNode tail = new ExprNode(this);
					tail.setText(after);
					node.insertBefore(tail);
					current.clearCursor();
					current = node;
					current.getPrimary().children[0] = new ExprNode(this);
					current.getPrimary().children[0].insertText(before);
					current.getPrimary().children[0].clearCursor();
					current.getPrimary().current = current.getPrimary().children[1] = new ExprNode(this);
					current.getPrimary().current.moveCursorToStart();
					editNode = current.getPrimary();
				}
				break;
			default:
			{
				String text;
				switch (key)
				{
				case 37:
					text = ".";
					break;
				default:
					text = new Character((char) key).toString();
					break;
				}
				current.insertText(text);
				break;
			}
			}
		}
		return editNode;
	}

	double factorial(int n)
	{
		double result = 1.0;
		for (; n > 0; n--)
		{
			result *= (double) n;
		}
		return result;
	}

	//Serializes the lines into tagged markup, one <line> element per line.
	public String toMarkup()
	{
		String markup = "";
		for (int line = 0; line < 3; line++)
		{
			ExprNode node = children[line];
			if (node != null)
			{
				String lineText = markup + "<line>";
				for (; node != null; node = node.getPrev())
				{
					String text;
					// Level 44 is written as a level-0 number, the static answer formatted at the
					// time of this call, not when the key was pressed.
					if (node.getLevel() == 44)
					{
						text = lineText + "<" + 0 + ">";
					}
					else
					{
						text = lineText + "<" + node.getLevel() + ">";
					}
					// Levels 0 through 4 write their own text, and level 40 writes its text
					// followed by its formula's markup. Every other node writes only its
					// primary's nested markup, or nothing.
					if (node.getLevel() != 0 && node.getLevel() != 1 && node.getLevel() != 2 && node.getLevel() != 3 && node.getLevel() != 4)
					{
						if (node.getLevel() == 44)
						{
							text = text + lastAnswer.format();
						}
						else if (node.getLevel() == 40)
						{
							text = text + node.getText() + node.getFormula().toMarkup();
						}
						else if (node.getPrimary() != null)
						{
							text = text + node.getPrimary().toMarkup();
						}
					}
					else
					{
						text = text + node.getText();
					}
					lineText = text + "</" + (node.getLevel() == 44 ? 0 : node.getLevel()) + ">";
				}
				markup = lineText + "</line>";
			}
		}
		return markup;
	}

    public EquationRenderer appendFormula(String sCaption, List varList,
                                      String sFormula) {
        resultShown = false;
        ExprNode node = new ExprNode(this);
        node.insertText(sCaption + "");
        node.setLevel(40);    // 40 corresponds to FORMULA
        node.setVariableNames(varList);
        node.clearCursor();
        EquationRenderer secondary = new EquationRenderer();
        secondary.parseLine(sFormula);
        node.setFormula(secondary);    // the parsed formula belongs to the new FORMULA node

        current.insertBefore(node);
        // split the current text at the cursor; the part after it goes behind the formula
        String sLeftover = current.getTextBeforeCursor();
        String sRightover = current.getTextAfterCursor();
        current.setText(sLeftover);
        current.clearCursor();
        if (sRightover.length() > 0) {
            ExprNode newNode = new ExprNode(this);
            node.insertBefore(newNode);
            newNode.setText(sRightover);
            newNode.moveCursorToStart();
            current = newNode;
        } else {
            ExprNode newNode = new ExprNode(this);
            node.insertBefore(newNode);
            newNode.moveCursorToStart();
            current = newNode;
        }
        return this;
    }


    public SurdSum getResult() {
        return lineValues[0];
    }

    // Applies the operator on top of the stack to total; with bUseFactor100 the
    // value is treated as a percentage.
    // Codes: 34 multiply, 35 divide, 36 remainder, 33 unary minus, 32 sign marker,
    // 0 bare number.
    SurdSum applyOperators(Stack stk, SurdSum total, CalcState state, boolean bUseFactor100) {
        if (!stk.empty()) {
            if (((SlotRef) stk.peek()).level == 34) {
                stk.pop();
                if (stk.empty()) {
                    // An operator with no left operand sets state.missingOperand and replaces total with
                    // a fresh value.
                    state.missingOperand = true;
                    total = new SurdSum();
                } else {
                    total = ((SlotRef) stk.pop()).value.multiply(total);
                    if (bUseFactor100) {
                        total = total.divide(100.0);
                    }
                }
            } else if (((SlotRef) stk.peek()).level == 36) {
                stk.pop();
                if (stk.empty()) {
                    state.missingOperand = true;
                    total = new SurdSum();
                } else {
                    total.set(((SlotRef) stk.pop()).value.evaluate() % total.evaluate());
                }
            } else if (((SlotRef) stk.peek()).level == 35) {
                stk.pop();
                if (stk.empty()) {
                    state.missingOperand = true;
                    total = new SurdSum();
                } else {
                    total = ((SlotRef) stk.pop()).value.divide(total);
                    if (bUseFactor100) {
                        total = total.multiply(100.0);
                    }
                }
            } else if (((SlotRef) stk.peek()).level == 33) {
                stk.pop();
                total.set(total.multiply(-1.0));    // flip sign on number
                if (!stk.empty()) {                      // may not be anything below
                    if (((SlotRef) stk.peek()).level == 34) {
                        stk.pop();
                        if (stk.empty()) {
                            state.missingOperand = true;
                            total = new SurdSum();
                        } else {
                            total = ((SlotRef) stk.pop()).value.multiply(total);
                            if (bUseFactor100) {
                                total = total.divide(100.0);
                            }
                        }
                    } else if (((SlotRef) stk.peek()).level == 36) {
                        stk.pop();
                        if (stk.empty()) {
                            state.missingOperand = true;
                            total = new SurdSum();
                        } else {
                            total.set(((SlotRef) stk.pop()).value.evaluate() % total.evaluate());
                        }
                    } else if (((SlotRef) stk.peek()).level == 35) {
                        stk.pop();
                        if (stk.empty()) {
                            state.missingOperand = true;
                            total = new SurdSum();
                        } else {
                            total = ((SlotRef) stk.pop()).value.divide(total);
                            if (bUseFactor100) {
                                total = total.multiply(100.0);
                            }
                        }
                    } else if (((SlotRef) stk.peek()).level == 0 && bUseFactor100) {
                        // percentage of the number beneath, which stays on the stack
                        total.set(((SlotRef) stk.peek()).value.evaluate() * total.evaluate() / 100.0);
                    }
                } else if (bUseFactor100) {
                    total = total.divide(100.0);
                }
            } else if (((SlotRef) stk.peek()).level == 32) {
                stk.pop();
                if (!stk.empty()) {
                    if (((SlotRef) stk.peek()).level == 34) {
                        stk.pop();
                        if (stk.empty()) {
                            state.missingOperand = true;
                            total = new SurdSum();
                        } else {
                            total = ((SlotRef) stk.pop()).value.multiply(total);
                            if (bUseFactor100) {
                                total = total.divide(100.0);
                            }
                        }
                    } else if (((SlotRef) stk.peek()).level == 36) {
                        stk.pop();
                        if (stk.empty()) {
                            state.missingOperand = true;
                            total = new SurdSum();
                        } else {
                            total.set(((SlotRef) stk.pop()).value.evaluate() % total.evaluate());
                        }
                    } else if (((SlotRef) stk.peek()).level == 35) {
                        stk.pop();
                        if (stk.empty()) {
                            state.missingOperand = true;
                            total = new SurdSum();
                        } else {
                            total = ((SlotRef) stk.pop()).value.divide(total);
                            if (bUseFactor100) {
                                total = total.multiply(100.0);
                            }
                        }
                    } else if (((SlotRef) stk.peek()).level == 0 && bUseFactor100) {
                        total.set(((SlotRef) stk.peek()).value.evaluate() * total.evaluate() / 100.0);
                    }
                } else if (bUseFactor100) {
                    total = total.divide(100.0);
                }
            } else if (((SlotRef) stk.peek()).level == 0) {
                total = ((SlotRef) stk.pop()).value.multiply(total);
                if (bUseFactor100) {
                    total = total.divide(100.0);
                }
            }
        } else if (bUseFactor100) {
            // nothing on the stack: a bare percentage such as 13% => 0.13
            total = total.divide(100.0);
        }
        return total;
    }

    // draws an opening bracket with cut corners of size gap
    void drawBracket(Canvas g, int xpos, int ypos, final int height,
                     Paint paint) {
        final int offset = gap;
        g.drawLine(xpos + offset, ypos, xpos, ypos + offset, paint);
        g.drawLine(xpos, ypos + offset, xpos, ypos + height - offset, paint);
        g.drawLine(xpos, ypos + height - offset, xpos + offset, ypos + height, paint);
    }


    // reads the nodes of line i up to the closing "/line" tag
    void readLine(TagParser parser, int i) {
        int node_type;
        String s;
        ExprNode currentExprNode;
        while (!(parser.atEnd())) {
            s = parser.nextToken();
            if (s.compareTo("/line") == 0) {
                break;
            }
            node_type = Integer.valueOf(s);

            currentExprNode = new ExprNode(this);
            currentExprNode.clearCursor();
            currentExprNode.setLevel(node_type);
            if (node_type == 0 ||
                    node_type == 1 ||
                    node_type == 2 ||
                    node_type == 3 ||
                    node_type == 4) {
                // text-like node: the next token is its text
                currentExprNode.insertText(parser.nextToken());
                currentExprNode.clearCursor();
                if (node_type == 3) {
                    integralEntered = true;
                } else if (node_type == 2) {
                    summationEntered = true;
                } else if (node_type == 4) {
                    derivativeEntered = true;
                }
            } else if (node_type == 40) {
                // FORMULA: caption, then its own nested block
                currentExprNode.insertText(parser.nextToken());
                currentExprNode.clearCursor();
                currentExprNode.setFormula(new EquationRenderer(this, currentExprNode));
                currentExprNode.getFormula().readLinesUntilClose(s, parser);
            } else if (isOperator(node_type) || isConstantOrPercent(node_type)) {
                // operators carry no nested block
            } else {
                currentExprNode.setPrimary(new EquationRenderer(this, currentExprNode));
                currentExprNode.getPrimary().readLinesUntilClose(s, parser);
            }

            if (children[i] == null) {
                children[i] = currentExprNode;
                current = currentExprNode;
                continue;
            }
            current.insertBefore(currentExprNode);
            current = current.getPrev();
        }
    }

    // reads "line" blocks until the closing tag "/" + openTag
    void readLinesUntilClose(String openTag, TagParser parser) {
        int k = -1;
        while (!parser.atEnd()) {
            String token = parser.nextToken();
            if (token.compareTo("line") == 0) {
                k++;
                readLine(parser, k);
                continue;
            }
            if (token.compareTo("/" + openTag) == 0) {
                break;
            }
        }
    }


    public void collectVariables(List variables) {
        for (int i = 0; i < 3; i++) {
            new LayoutCursor(this, 0);
            ExprNode node = children[i];

            while (node != null) {
                if (node.getPrimary() != null) {
                    node.getPrimary().collectVariables(variables);
                } else if (node.getLevel() == 1) {
                    // a variable
                    if (!(variables.contains(node.getText()))) {
                        variables.add(node.getText());
                    }
                } else if (node.getLevel() == 40) {
                    List items = node.getVariableNames();
                    if (items != null) {
                        for (int iVar = 0; iVar < items.size(); iVar++) {
                            if (!(variables.contains(items.get(iVar)))) {
                                variables.add(items.get(iVar));
                            }
                        }
                    }
                }
                node = node.getPrev();
            }
        }
    }


    public boolean isDigit(int c) {
        return ((c >= '0') && (c <= '9'));
    }

    public boolean evaluate(SlotBank varset, double x) {
        for (int i = 0; i < 3; i++) {
            // Lines run in order 0, 1, 2, so the limit lines pass through the plain branch before
            // the sum, integral or derivative line reads them.
            if (ownerNode != null && ownerNode.getLevel() == 150 && i == 2) {
                // sum over an integer range given by the limits
                SurdSum[] limits = getLineValues();
                long a = (long) limits[0].evaluate();
                long b = (long) limits[1].evaluate();
                if (a != limits[0].evaluate() ||
                        b != limits[1].evaluate()) {
                    return false;
                }
                double newVal = 0;
                for (long n = a; n <= b; n++) {
                    if (!evaluate(varset, i, n)) {
                        return false;
                    }
                    // evaluate(varset, i, n) overwrites lineValues[i] on every pass, so the running
                    // sum is kept apart and written back only after the loop.
                    newVal += lineValues[i].evaluate();
                }
                lineValues[i].set(newVal);
            } else if (ownerNode != null && ownerNode.getLevel() == 151 && i == 2) {
                SurdSum[] limits = getLineValues();
                final double xStart = limits[0].evaluate();
                final double xFinish = limits[1].evaluate();
                final int panels = 5;
                final double minWidth = 0.00000000000001D;
                final double tol = 0.0000000001D;
                final int parts = 2;
                final int maxDepth = 20;
                RootFinder integrator = new RootFinder(panels, minWidth, tol, parts, maxDepth);
                integrator.prepare(this, varset, i);
                double integral = integrator.integrate(50000, xStart, xFinish);
                // The solver output is stored before its status is checked, so lineValues[i] holds it
                // even when false is returned.
                lineValues[i].set(integral);
                if (integrator.status == 2) {
                    // maxEvaluationReached is static and is only set here, never cleared by this class.
                    maxEvaluationReached = true;
                }
                if (integrator.status == 0) {
                    return false;
                }
            } else if (ownerNode != null && ownerNode.getLevel() == 152 && i == 1) {
                // five-point central difference derivative
                SurdSum[] slotValues = getLineValues();
                double xBase = slotValues[0].evaluate();
                final int nPts = 4;
                double[] samples = new double[nPts];
                for (int j = 0; j < nPts; j++) {
                    samples[j] = 0;
                }
                final double h = 0.001;
                // Each call overwrites lineValues[i], so its value is copied into samples[] before the
                // next sample point is evaluated.
                if (!evaluate(varset, i, xBase + h)) {
                    return false;
                }
                samples[0] = lineValues[i].evaluate();
                if (!evaluate(varset, i, xBase - h)) {
                    return false;
                }
                samples[1] = lineValues[i].evaluate();
                if (!evaluate(varset, i, 2.0 * h + xBase)) {
                    return false;
                }
                samples[2] = lineValues[i].evaluate();
                if (!evaluate(varset, i, xBase - 2.0 * h)) {
                    return false;
                }
                samples[3] = lineValues[i].evaluate();
                final double divisor = 12 * h;
                double YPrime = (8 * (samples[0] - samples[1]) - (samples[2] - samples[3])) / divisor;
                lineValues[i].set(YPrime);
            } else {
                if (!evaluate(varset, i, x)) {
                    return false;
                }
            }
        }
        return true;
    }

    Bitmap composeStackedBitmaps(Bitmap prefix, Bitmap[] parts, LayoutCursor parentCursor,
                           int fontSize, Rect r, Rect[] bounds, Point offset) {
        Point size = bitmapSize(prefix);
        Paint p = createLinePaint(fontSize);

        // When parts[0] is missing it takes no width and is sized as smallTextSize. Missing
        // stacked parts take no width and have fontSize height.
        int wholeW = 0, wholeH = smallTextSize;
        if (parts[0] != null) { wholeW = parts[0].getWidth(); wholeH = parts[0].getHeight(); }

        int numW = 0, numH = fontSize;
        if (parts[1] != null) { numW = parts[1].getWidth(); numH = parts[1].getHeight(); }

        int denW = 0, denH = fontSize;
        if (parts[2] != null) { denW = parts[2].getWidth(); denH = parts[2].getHeight(); }

        int stackW = numW > denW ? numW : denW;
        int prefixW = 0, prefixH = 0;
        if (prefix != null) { prefixW = prefix.getWidth(); prefixH = prefix.getHeight(); }
        int offY = 0;
        // Grow the bitmap downward when the part of prefix below the bar is shorter than parts[2]
        // plus its 2px gap. For example, prefixH 20, baseline 5 and fontSize 10 leave 10; with denH
        // 14 the need is 16, so offY is 6.
        if (prefixH - (parentCursor.lineTop + fontSize / 2) < denH + 2)
            offY = denH + 2 - (prefixH - (parentCursor.lineTop + fontSize / 2));
        int barOffY = 0;
        if (parentCursor.lineTop + fontSize / 2 < numH) {
            barOffY = numH - parentCursor.lineTop - fontSize / 2;
            // This writes back into the caller's cursor, so the caller's baseline moves down by
            // the same amount as the drawing. For example, baseline 4 and fontSize 10 give a bar
            // at 9; with numH 15, barOffY is 6 and the baseline becomes 10.
            parentCursor.lineTop += numH - parentCursor.lineTop - fontSize / 2;
        }
        size.x += wholeW + padding * 2 + stackW;
        if (numW == padding * fontScale && denW == padding * fontScale)
            size.x += padding;
        size.y += barOffY + offY + 2 + 2;
        offset.y += barOffY;

        Bitmap result = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.RGB_565);
        Canvas ctx = new Canvas(result);

        if (prefix != null)
            ctx.drawBitmap(prefix, 0, barOffY, null);

        if (parts[0] != null) {
            ctx.drawBitmap(parts[0], prefixW, parentCursor.lineTop + fontSize / 2 + 2 - wholeH / 2, null);
            bounds[0].set(prefixW, parentCursor.lineTop + fontSize / 2 + 2 - wholeH / 2,
                    prefixW + wholeW, parentCursor.lineTop + fontSize / 2 + 2 + 2 + wholeH / 2);
        }

        int stackX = prefixW + wholeW;
        int stackBoxW = padding * 2 + stackW;

        if (parts[1] != null) {
            // Centre parts[1] in the stack box. For example, stackX 40, stackBoxW 30 and numW 10
            // place it at x 50.
            ctx.drawBitmap(parts[1], stackX + (stackBoxW - numW) / 2,
                    parentCursor.lineTop + fontSize / 2 - numH, null);
            bounds[1].set(stackX + (stackBoxW - numW) / 2, parentCursor.lineTop + fontSize / 2 - numH,
                    stackX + (stackBoxW - numW) / 2 + numW, parentCursor.lineTop + fontSize / 2);
        }

        if (numW > denW)
            ctx.drawLine(stackX, parentCursor.lineTop + fontSize / 2 + 2,
                    stackX + numW + padding, parentCursor.lineTop + fontSize / 2 + 2, p);
        else if (numW == denW)
            ctx.drawLine(stackX, parentCursor.lineTop + fontSize / 2 + 2,
                    stackX + denW + padding * 2, parentCursor.lineTop + fontSize / 2 + 2, p);
        else
            ctx.drawLine(stackX, parentCursor.lineTop + fontSize / 2 + 2,
                    stackX + denW + padding, parentCursor.lineTop + fontSize / 2 + 2, p);

        if (parts[2] != null) {
            ctx.drawBitmap(parts[2], stackX + (stackBoxW - denW) / 2,
                    parentCursor.lineTop + fontSize / 2 + 2 + 2, null);
            bounds[2].set(stackX + (stackBoxW - denW) / 2, parentCursor.lineTop + fontSize / 2 + 2 + 2,
                    stackX + (stackBoxW - denW) / 2 + denW,
                    parentCursor.lineTop + fontSize / 2 + 2 + 2 + denH);
        }

        // r covers parts[0] and the stack, not prefix, from the top of parts[1] to the bottom of
        // parts[2].
        r.set(prefixW, parentCursor.lineTop + fontSize / 2 - numH,
                prefixW + wholeW + padding * 2 + (numW > denW ? numW : denW),
                parentCursor.lineTop + fontSize / 2 + 2 + 2 + denH);
        return result;
    }

    EquationRenderer normalizeCursor(EquationRenderer currentSubNode) {
        ExprNode cn = currentSubNode.current;
        if (cn.getPrev() != null) {
            if (cn.getPrev().getPrimary() != null)
                currentSubNode = enterFirstChild(cn.getPrev().getPrimary());
            else
                currentSubNode.current = cn.getPrev();
            return currentSubNode;
        }
        if (currentSubNode.children[0] == cn.findFirst(cn)) {
            if (currentSubNode.children[1] != null) {
                currentSubNode.current = currentSubNode.children[1];
                if (currentSubNode.current.getPrimary() != null)
                    currentSubNode = enterFirstChild(currentSubNode.current.getPrimary());
                return currentSubNode;
            }
        } else if (currentSubNode.children[1] == cn.findFirst(cn)) {
            if (currentSubNode.children[2] != null) {
                currentSubNode.current = currentSubNode.children[2];
                if (currentSubNode.current.getPrimary() != null)
                    currentSubNode = enterFirstChild(currentSubNode.current.getPrimary());
                return currentSubNode;
            }
        }
        if (currentSubNode.parent != null) {
            // Before climbing, restore the parent's current to this node's ownerNode so that
            // navigation resumes in the parent at the right spot. The recursion stops at a node
            // with no parent, which is returned unchanged.
            currentSubNode.parent.current = currentSubNode.ownerNode;
            currentSubNode = normalizeCursor(currentSubNode.parent);
        }
        return currentSubNode;
    }

    public EquationRenderer insertIntegralVariable(String text) {
        resultShown = false;
        EquationRenderer curSubNode = this;
        while (curSubNode != null) {
            if (curSubNode.getOwnerNode() == null)
                return this;
            if (curSubNode.getOwnerNode().getLevel() == 152 || curSubNode.getOwnerNode().getLevel() == 150)
                return this;
            if (curSubNode.getOwnerNode().getLevel() == 151)
                break;
            curSubNode = curSubNode.getParent();
        }
        if (curSubNode != null) {
            if (ownerNode.getLevel() == 151) {
                ExprNode head = current.findFirst(current);
                int i = 0;
                while (i < 3 && children[i] != head) i++;
                if (i == 0 || i == 1)
                    return this;
            }
            ExprNode newNode = new ExprNode(this);
            newNode.insertText("" + text);
            newNode.setLevel(3);
            newNode.clearCursor();
            current.insertBefore(newNode);
            // split the current text at the cursor around the new node
            String pre = current.getTextBeforeCursor();
            String post = current.getTextAfterCursor();
            current.setText(pre);
            current.clearCursor();
            if (post.length() > 0) {
                ExprNode postNode = new ExprNode(this);
                newNode.insertBefore(postNode);
                postNode.setText(post);
                postNode.moveCursorToStart();
                current = postNode;
            } else {
                ExprNode emptyNode = new ExprNode(this);
                newNode.insertBefore(emptyNode);
                emptyNode.moveCursorToStart();
                current = emptyNode;
            }
        }
        return this;
    }

    public boolean isConstantOrPercent(int level) {
        if (level == 39) return true;
        if (level == 30) return true;
        if (level == 157) return true;
        return false;
    }

    Bitmap renderLog(Bitmap prefix, Bitmap arg, LayoutCursor cursor,
                     int fontSize, Rect r, Rect[] bounds, Point offset) {
        Point size = bitmapSize(prefix);
        Paint p = createPaint(fontSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        int logW = (int) p.measureText("log");
        int argW = padding, argH = fontSize;
        if (arg != null) { argW = arg.getWidth(); argH = arg.getHeight(); }
        int prefixW = 0, prefixH = 0;
        if (prefix != null) { prefixW = prefix.getWidth(); prefixH = prefix.getHeight(); }
        int ascOff = 0;
        // Raise the baseline so the upper half of arg, centred on baseline+fontSize/2, fits. For
        // example, baseline 2, fontSize 10 and argH 20 give ascOff 3 and baseline 5. This also
        // changes the caller's cursor.
        if (cursor.lineTop + fontSize / 2 < argH / 2) {
            ascOff = argH / 2 - (cursor.lineTop + fontSize / 2);
            cursor.lineTop += (argH / 2) - (cursor.lineTop + fontSize / 2);
        }
        // Extend the bottom until the lower half of arg fits below the centre line.
        int offY = prefixH + ascOff < cursor.lineTop + fontSize / 2 + argH / 2
                ? (cursor.lineTop + fontSize / 2 + argH / 2) - (prefixH + ascOff) : 0;
        size.x += logW + padding + argW + padding + gap * 2;
        size.y += offY + ascOff;
        offset.y += ascOff;
        Bitmap result = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.RGB_565);
        Canvas ctx = new Canvas(result);
        if (prefix != null)
            ctx.drawBitmap(prefix, 0, ascOff, null);
        else
            prefixW = 0;
        ctx.drawText("lo", prefixW, cursor.lineTop - fm.ascent, p);
        ctx.drawText("g",  (int) p.measureText("lo") + prefixW, cursor.lineTop - fm.ascent - fm.descent, p);
        p.setStrokeWidth(getLineThickness());
        p.setColor(getAltColor());
        drawBracket(ctx,
                padding + (prefixW + logW), cursor.lineTop + fontSize / 2 - argH / 2,
                argH, p);
        if (arg != null) {
            ctx.drawBitmap(arg, prefixW + logW + padding + gap, cursor.lineTop + fontSize / 2 - argH / 2, null);
            bounds[0].set(prefixW + logW + padding + gap, cursor.lineTop + fontSize / 2 - argH / 2,
                    prefixW + logW + padding + gap + argW, cursor.lineTop + fontSize / 2 - argH / 2 + argH);
        }
        drawRightBracket(ctx,
                prefixW + logW + padding + gap + argW, cursor.lineTop + fontSize / 2 - argH / 2,
                argH, p);
        // The reported box starts after prefix and spans the text, brackets and arg, centred on
        // baseline+fontSize/2.
        r.set(prefixW, cursor.lineTop + fontSize / 2 - argH / 2,
                prefixW + logW + padding + argW + padding + gap * 2,
                cursor.lineTop + fontSize / 2 + argH / 2);
        return result;
    }

    Bitmap renderLogWithBase(Bitmap prefix, Bitmap[] parts, LayoutCursor cursor,
                             int fontSize, Rect r, Rect[] bounds, Point offset) {
        Point size = bitmapSize(prefix);
        Paint p = createPaint(fontSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        int logW = (int) p.measureText("log");
        int baseW = padding, baseH = fontSize;
        if (parts[0] != null) { baseW = parts[0].getWidth(); baseH = parts[0].getHeight(); }
        int argW = padding, argH = fontSize;
        if (parts[1] != null) { argW = parts[1].getWidth(); argH = parts[1].getHeight(); }
        int prefixW = 0, prefixH = 0;
        if (prefix != null) { prefixW = prefix.getWidth(); prefixH = prefix.getHeight(); }
        int ascOff = 0;
        if (cursor.lineTop + fontSize / 2 < argH / 2) {
            ascOff = argH / 2 - (cursor.lineTop + fontSize / 2);
            cursor.lineTop += (argH / 2) - (cursor.lineTop + fontSize / 2);
        }
        int offY = 0;
        if (prefixH + ascOff - (cursor.lineTop + fontSize / 2) < argH / 2)
            offY = argH / 2 - (prefixH + ascOff - (cursor.lineTop + fontSize / 2));
        // room needed below for the base, which is drawn as a subscript
        int baseOff;
        if (prefixH - (cursor.lineTop - fm.ascent - fm.descent) < baseH)
            baseOff = (int) (baseH - (prefixH - (cursor.lineTop - fm.ascent - fm.descent)));
        else
            baseOff = 0;
        if (offY <= baseOff)
            offY = baseOff;
        size.x += logW + 1 + baseW + 3 + argW + padding + gap * 2;
        if (baseW == padding * fontScale)
            size.x += 3;
        size.y += ascOff + offY;
        size.y += size.y % 2;
        offset.y += ascOff;
        Bitmap result = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.RGB_565);
        Canvas ctx = new Canvas(result);
        if (prefix != null)
            ctx.drawBitmap(prefix, 0, ascOff, null);
        else
            prefixW = 0;
        ctx.drawText("lo", prefixW, cursor.lineTop - fm.ascent, p);
        ctx.drawText("g",  (int) p.measureText("lo") + prefixW, cursor.lineTop - fm.ascent - fm.descent, p);
        if (parts[0] != null) {
            ctx.drawBitmap(parts[0], prefixW + logW + 1, cursor.lineTop - fm.ascent - fm.descent, null);
            bounds[0].set(prefixW + logW + 1, (int) (cursor.lineTop - fm.ascent - fm.descent),
                    prefixW + logW + 1 + baseW, (int) (baseH + (cursor.lineTop - fm.ascent - fm.descent)));
        }
        p.setStrokeWidth(getLineThickness());
        p.setColor(getAltColor());
        int bracketX = prefixW + logW + baseW;
        if (baseW == padding * fontScale)
            bracketX += 6;
        drawBracket(ctx,
                bracketX, cursor.lineTop + fontSize / 2 - argH / 2,
                argH, p);
        if (parts[1] != null) {
            ctx.drawBitmap(parts[1], gap + bracketX, cursor.lineTop + fontSize / 2 - argH / 2, null);
            bounds[1].set(gap + bracketX, cursor.lineTop + fontSize / 2 - argH / 2,
                    gap + bracketX + argW, cursor.lineTop + fontSize / 2 + argH / 2);
        }
        drawRightBracket(ctx,
                gap + bracketX + argW, cursor.lineTop + fontSize / 2 - argH / 2,
                argH, p);
        return result;
    }

    EquationRenderer descendToLastAndDelete(EquationRenderer currentSubNode) {
        ExprNode n;
        if      (currentSubNode.children[2] != null) n = currentSubNode.children[2];
        else if (currentSubNode.children[1] != null) n = currentSubNode.children[1];
        else                                          n = currentSubNode.children[0];
        ExprNode lastNode = n.findLast(n);
        if (lastNode.getPrimary() != null)
            currentSubNode = descendToLastAndDelete(lastNode.getPrimary());
        else {
            currentSubNode.current = lastNode;
            currentSubNode.current.moveCursorToEnd();
            currentSubNode.current.deleteBackward();
        }
        return currentSubNode;
    }

    public EquationRenderer insertDerivativeVariable(String varName) {
        resultShown = false;
        EquationRenderer curSubNode = this;
        // This mirrors insertIntegralVariable, except that the required next level is 152 and the levels
        // that abort are 150 and 151.
        while (curSubNode != null) {
            if (curSubNode.getOwnerNode() == null)
                return this;
            if (curSubNode.getOwnerNode().getLevel() == 151 || curSubNode.getOwnerNode().getLevel() == 150)
                return this;
            if (curSubNode.getOwnerNode().getLevel() == 152)
                break;
            curSubNode = curSubNode.getParent();
        }
        if (curSubNode != null) {
            // Under a level-152 holder, only slot 0 refuses the insert, unlike insertIntegralVariable,
            // which also refuses slot 1.
            if (ownerNode.getLevel() == 152) {
                ExprNode head = current.findFirst(current);
                int j = 0;
                while (j < 3 && children[j] != head) j++;
                if (j == 0)
                    return this;
            }
            ExprNode newNode = new ExprNode(this);
            newNode.insertText("" + varName);
            newNode.setLevel(4);
            newNode.clearCursor();
            current.insertBefore(newNode);
            // split the current text at the cursor around the new node
            String pre = current.getTextBeforeCursor();
            String post = current.getTextAfterCursor();
            current.setText(pre);
            current.clearCursor();
            if (post.length() > 0) {
                ExprNode postNode = new ExprNode(this);
                newNode.insertBefore(postNode);
                postNode.setText(post);
                postNode.moveCursorToStart();
                current = postNode;
            } else {
                ExprNode emptyNode = new ExprNode(this);
                newNode.insertBefore(emptyNode);
                emptyNode.moveCursorToStart();
                current = emptyNode;
            }
        }
        return this;
    }

    public boolean isNamedValue(int level) {
        if (level == 1)  return true;
        if (level == 40) return true;
        if (level == 44) return true;
        if (level == 2)  return true;
        if (level == 3)  return true;
        if (level == 4)  return true;
        return false;
    }

    Bitmap renderLn(Bitmap prefix, Bitmap arg, LayoutCursor cursor,
                    int fontSize, Rect r, Rect[] bounds, Point offset) {
        Point size = bitmapSize(prefix);
        Paint p = createPaint(fontSize);
        Paint.FontMetrics fm = p.getFontMetrics();
        int lnW = (int) p.measureText("ln");
        int argW = padding, argH = fontSize;
        if (arg != null) { argW = arg.getWidth(); argH = arg.getHeight(); }
        int prefixW = 0, prefixH = 0;
        if (prefix != null) { prefixW = prefix.getWidth(); prefixH = prefix.getHeight(); }
        int ascOff = 0;
        if (cursor.lineTop + fontSize / 2 < argH / 2) {
            ascOff = argH / 2 - (cursor.lineTop + fontSize / 2);
            cursor.lineTop += (argH / 2) - (cursor.lineTop + fontSize / 2);
        }
        int offY = prefixH + ascOff < cursor.lineTop + fontSize / 2 + argH / 2
                ? (cursor.lineTop + fontSize / 2 + argH / 2) - (prefixH + ascOff) : 0;
        size.x += lnW + padding + argW + padding + gap * 2;
        size.y += offY + ascOff;
        offset.y += ascOff;
        Bitmap result = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.RGB_565);
        Canvas ctx = new Canvas(result);
        if (prefix != null)
            ctx.drawBitmap(prefix, 0, ascOff, null);
        else
            prefixW = 0;
        ctx.drawText("ln", prefixW, cursor.lineTop - fm.ascent, p);
        p.setStrokeWidth(getLineThickness());
        p.setColor(getAltColor());
        drawBracket(ctx,
                padding + (prefixW + lnW), cursor.lineTop + fontSize / 2 - argH / 2,
                argH, p);
        if (arg != null) {
            ctx.drawBitmap(arg, prefixW + lnW + padding + gap, cursor.lineTop + fontSize / 2 - argH / 2, null);
            bounds[0].set(prefixW + lnW + padding + gap, cursor.lineTop + fontSize / 2 - argH / 2,
                    prefixW + lnW + padding + gap + argW, cursor.lineTop + fontSize / 2 + argH / 2);
        }
        drawRightBracket(ctx,
                prefixW + lnW + padding + gap + argW, cursor.lineTop + fontSize / 2 - argH / 2,
                argH, p);
        return result;
    }

    public EquationRenderer moveRight() {

        EquationRenderer target = this;

        if (current != null
                && current.moveCursorRight()) {

            if (current.getPrev() != null) {
                current.clearCursor();

                if (current.getPrev().getPrimary() != null && !isNamedValue(current.getPrev().getLevel())) {
                    target = enterFirstChild(current.getPrev().getPrimary());
                    target.current.moveCursorToStart();
                } else {
                    if (isOperator(current.getPrev().getLevel()) || isConstantOrPercent(current.getPrev().getLevel()) || isNamedValue(current.getPrev().getLevel())) {
                        // step over the operator node
                        current = current.getPrev();
                        // After stepping over an operator, getPrev() is dereferenced without a
                        // check, so an operator must always be followed by another node in its
                        // list.
                        if (current.getPrev().getPrimary() != null && !isNamedValue(current.getPrev().getLevel())) {
                            target = enterFirstChild(current.getPrev().getPrimary());
                            target.current.moveCursorToStart();
                            return target;
                        }
                    }
                    current = current.getPrev();
                    current.moveCursorToStart();
                }
            } else {
                // end of this frame: continue in the next sub-frame
                if (children[0] == current.findFirst(current)) {
                    if (children[1] != null) {
                        current.clearCursor();
                        current = children[1];
                        if (current.getPrimary() != null && !isNamedValue(current.getLevel())) {
                            target = enterFirstChild(current.getPrimary());
                            target.current.moveCursorToStart();
                            return target;
                        }
                        if (isOperator(current.getLevel()) || isConstantOrPercent(current.getLevel()) || isNamedValue(current.getLevel())) {
                            current = current.getPrev();
                            if (current.getPrev().getPrimary() != null && !isNamedValue(current.getPrev().getLevel())) {
                                target = enterFirstChild(current.getPrev().getPrimary());
                                target.current.moveCursorToStart();
                                return target;
                            }
                        }
                        current.moveCursorToStart();
                        return target;
                    }
                } else if (children[1] == current.findFirst(current) && children[2] != null) {
                    current.clearCursor();
                    current = children[2];
                    if (current.getPrimary() != null && !isNamedValue(current.getLevel())) {
                        target = enterFirstChild(current.getPrimary());
                        target.current.moveCursorToStart();
                        return target;
                    }
                    if (isOperator(current.getLevel()) || isConstantOrPercent(current.getLevel()) || isNamedValue(current.getLevel())) {
                        current = current.getPrev();
                        if (current.getPrev().getPrimary() != null && !isNamedValue(current.getPrev().getLevel())) {
                            target = enterFirstChild(current.getPrev().getPrimary());
                            target.current.moveCursorToStart();
                            return target;
                        }
                    }
                    current.moveCursorToStart();
                    return target;
                }

                if (parent != null) {
                    // move up one level
                    current.clearCursor();
                    parent.current = ownerNode;
                    target = normalizeCursor(parent);
                    target.current.moveCursorToStart();
                }
            }
        }

        return target;
    }


    public boolean renderNodes(int defaultFontSize) {
        boolean emptyBoxDrawn = false;
        Point nodeOffset = new Point(0, 0);
        renderDepth++;
        for (int i = 0; i < 3; i++) {

            LayoutCursor cursor = new LayoutCursor(this, 0);
            bitmaps[i] = null;
            ExprNode node = children[i];
            int currentFontSize = defaultFontSize;

            // some sub-frames of these node kinds use the small text size
            if (ownerNode != null && ownerNode.getText().equalsIgnoreCase(String.valueOf(12)) && i == 0) {
                currentFontSize = smallTextSize;
            } else if (ownerNode != null && ownerNode.getText().equalsIgnoreCase(String.valueOf(13)) && i == 0) {
                currentFontSize = smallTextSize;
            } else if (ownerNode != null && ownerNode.getText().equalsIgnoreCase(String.valueOf(27))) {
                currentFontSize = smallTextSize;
            } else if (ownerNode != null && ownerNode.getText().equalsIgnoreCase(String.valueOf(28))) {
                currentFontSize = smallTextSize;
            } else if (ownerNode != null && ownerNode.getText().equalsIgnoreCase(String.valueOf(43)) && i == 0) {
                currentFontSize = smallTextSize;
            } else if (ownerNode != null && ownerNode.getText().equalsIgnoreCase(String.valueOf(150)) && (i == 0 || i == 1)) {
                currentFontSize = smallTextSize;
            } else if (ownerNode != null && ownerNode.getText().equalsIgnoreCase(String.valueOf(151)) && (i == 0 || i == 1)) {
                currentFontSize = smallTextSize;
            }

                while (node != null) {
                    Bitmap rowBitmap = null;
                    nodeOffset.set(0, 0);


                    // primary children exists.
                    if (node.getPrimary() != null) {
                        // The nested frame is rendered before its bitmaps are read below, so
                        // getBitmaps() returns images at this frame's font size. It also
                        // overwrites emptyBoxDrawn, and drawEmptyFrames in each case overwrites
                        // it again.
                        emptyBoxDrawn = node.getPrimary().renderNodes(currentFontSize);

                        switch (node.getLevel()) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                rowBitmap = renderTextToken(bitmaps[i],
                                        node.getText(), -1, cursor, currentFontSize, node.bounds,
                                        false);
                                break;
                            case 5:
                                Bitmap frac[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(frac, node.getPrimary());
                                rowBitmap = renderFraction(bitmaps[i], frac, cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 6:
                                //second index is the exponential
                                Bitmap exp[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(exp, node.getPrimary());
                                rowBitmap = renderPower(bitmaps[i], exp, cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 7:
                                Bitmap sqrt[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(sqrt, node.getPrimary());
                                rowBitmap = composeSquareRoot(bitmaps[i], sqrt[0], cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 8:
                                Bitmap log[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(log, node.getPrimary());
                                rowBitmap = renderLog(bitmaps[i], log[0], cursor, currentFontSize,
                                        node.bounds, node.getPrimary().bounds, nodeOffset);
                                break;
                            case 9:
                                Bitmap ln[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(ln, node.getPrimary());
                                rowBitmap = renderLn(bitmaps[i], ln[0], cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 11:
                                Bitmap power[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(power, node.getPrimary());
                                rowBitmap = renderPower(bitmaps[i], power, cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 12:
                                Bitmap nthRoot[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(nthRoot, node.getPrimary());
                                rowBitmap = composeNthRoot(bitmaps[i], nthRoot, cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 13:
                                Bitmap logBase[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(logBase, node.getPrimary());
                                rowBitmap = renderLogWithBase(bitmaps[i], logBase, cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 14:
                                Bitmap exponential[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(exponential, node.getPrimary());
                                rowBitmap = composeBitmapAndText(bitmaps[i], exponential[0], cursor,
                                        currentFontSize, "e", node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 15:
                                Bitmap sin[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(sin, node.getPrimary());
                                boolean closedBracket = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = composeCenteredText(bitmaps[i], sin[0], cursor,
                                        closedBracket, currentFontSize, "sin", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 16:
                                Bitmap cos[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(cos, node.getPrimary());
                                boolean closedBracket1 = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = composeCenteredText(bitmaps[i], cos[0], cursor,
                                        closedBracket1, currentFontSize, "cos", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 17:
                                Bitmap tan[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(tan, node.getPrimary());
                                boolean closedBracket2 = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = composeCenteredText(bitmaps[i], tan[0], cursor,
                                        closedBracket2, currentFontSize, "tan", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 18:
                                Bitmap sinh[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(sinh, node.getPrimary());
                                boolean closedBracket3 = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = composeCenteredText(bitmaps[i], sinh[0], cursor,
                                        closedBracket3, currentFontSize, "sinh", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 19:
                                Bitmap cosh[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(cosh, node.getPrimary());
                                boolean closedBracket4 = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = composeCenteredText(bitmaps[i], cosh[0], cursor,
                                        closedBracket4, currentFontSize, "cosh", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 20:
                                Bitmap tanh[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(tanh, node.getPrimary());
                                boolean closedBracket5 = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = composeCenteredText(bitmaps[i], tanh[0], cursor,
                                        closedBracket5, currentFontSize, "tanh", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 21:
                                Bitmap asin[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(asin, node.getPrimary());
                                closedBracket = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = renderInverseFunction(bitmaps[i], asin[0], cursor,
                                        closedBracket, currentFontSize, "sin", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 22:
                                Bitmap acos[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(acos, node.getPrimary());
                                closedBracket = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = renderInverseFunction(bitmaps[i], acos[0], cursor,
                                        closedBracket, currentFontSize, "cos", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 23:
                                Bitmap atan[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(atan, node.getPrimary());
                                closedBracket = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = renderInverseFunction(bitmaps[i], atan[0], cursor,
                                        closedBracket, currentFontSize, "tan", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 24:
                                Bitmap brac[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(brac, node.getPrimary());
                                rowBitmap = renderBracketed(bitmaps[i], brac[0], cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 26:
                                Bitmap factorial[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(factorial, node.getPrimary());
                                rowBitmap = renderFactorial(bitmaps[i], factorial[0],
                                        cursor, currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 27:
                                Bitmap per[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(per, node.getPrimary());
                                rowBitmap = composeTextBetweenBitmaps(bitmaps[i], per, cursor, currentFontSize, "P",
                                        node.bounds, node.getPrimary().bounds, nodeOffset);
                                break;
                            case 28:
                                Bitmap comb[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(comb, node.getPrimary());
                                rowBitmap = composeTextBetweenBitmaps(bitmaps[i], comb, cursor, currentFontSize, "C",
                                        node.bounds, node.getPrimary().bounds, nodeOffset);
                                break;
                            case 29:
                                Bitmap abs[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(abs, node.getPrimary());
                                rowBitmap = renderVerticalBars(bitmaps[i], abs[0], cursor, currentFontSize,
                                        node.bounds, node.getPrimary().bounds, nodeOffset);
                                break;
                            case 41:
                                Bitmap piPower[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(piPower, node.getPrimary());
                                rowBitmap = composeBitmapAndText(bitmaps[i], piPower[0], cursor,
                                        currentFontSize, "\u03C0", node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 43:
                                Bitmap stacked[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(stacked, node.getPrimary());
                                rowBitmap = composeStackedBitmaps(bitmaps[i], stacked, cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 44:
                                rowBitmap = renderTextToken(bitmaps[i],
                                        "Ans", -1, cursor, currentFontSize, node.bounds,
                                        false);
                                break;
                            case 150:
                                Bitmap summation[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(summation, node.getPrimary());
                                rowBitmap = renderSummation(bitmaps[i], summation, cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 151:
                                Bitmap integral[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(integral, node.getPrimary());
                                rowBitmap = renderIntegral(bitmaps[i], integral, cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 152:
                                Bitmap prime[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(prime, node.getPrimary());
                                rowBitmap = renderPrime(bitmaps[i], prime, cursor,
                                        currentFontSize, node.bounds, node.getPrimary().bounds,
                                        nodeOffset);
                                break;
                            case 153:
                                Bitmap asinh[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(asinh, node.getPrimary());
                                closedBracket = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = renderInverseFunction(bitmaps[i], asinh[0], cursor,
                                        closedBracket, currentFontSize, "sinh", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 154:
                                Bitmap acosh[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(acosh, node.getPrimary());
                                closedBracket = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = renderInverseFunction(bitmaps[i], acosh[0], cursor,
                                        closedBracket, currentFontSize, "cosh", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            case 155:
                                Bitmap atanh[] = node.getPrimary().getBitmaps();
                                emptyBoxDrawn = drawEmptyFrames(atanh, node.getPrimary());
                                closedBracket = (node.getPrimary() != null
                                        && node.getPrimary().children[1] != null && node.getPrimary().children[1]
                                        .getText() == ")") ? true
                                        : false;
                                rowBitmap = renderInverseFunction(bitmaps[i], atanh[0], cursor,
                                        closedBracket, currentFontSize, "tanh", node.bounds,
                                        node.getPrimary().bounds, nodeOffset);
                                break;
                            default:
                                break;
                        }

                        // The left edge is the width of the bitmap built from the earlier nodes (0
                        // for the first node of a sub-frame), so the bounds span from where this
                        // node starts to the new total width. For example, a previous width of 40
                        // and a result 70 wide and 30 high give Rect(40, 0, 70, 30).
                        node.bounds = new Rect(bitmapSize(bitmaps[i]).x, 0,
                                rowBitmap.getWidth(), rowBitmap.getHeight());
                    }
                    // function keys are drawn as name(arg1,arg2,...)
                    else if (node.getLevel() == 40) {
                        String callText;
                        List args = node.getVariableNames();
                        String funcName = node.getText();
                        // The node text and its variable names form a call string. For example, text "f"
                        // with variable names [x, 2] gives "f(x,2)", and null or empty ones give "f()".
                        callText = funcName + "(";
                        if (args != null)
                            for (int ind = 0; ind < args.size(); ind++) {
                                callText += args.get(ind);
                                if (ind != args.size() - 1)
                                    callText += ",";
                            }
                        callText += ")";

                        rowBitmap = renderTextToken(bitmaps[i], callText, -1,
                                cursor, currentFontSize, node.bounds, false);
                    } else {
                        String textToken = node.getText();
                        boolean alignRight = false;

                            switch (node.getLevel()) {
                                case 30:
                                    textToken = "\u03C0";
                                    break;
                                case 32:
                                    textToken = "+";
                                    break;
                                case 33:
                                    textToken = "-";
                                    break;
                                case 34:
                                    textToken = "\u00D7";
                                    break;
                                case 35:
                                    textToken = "\u00F7";
                                    break;
                                case 36:
                                    textToken = "%";
                                    break;
                                case 37:
                                    textToken = ".";
                                    break;
                                case 38:
                                    textToken = "=";
                                    equalsPressed = true;
                                    break;
                                case 39:
                                    textToken = "e";
                                    break;
                                case 157:
                                    textToken = "%";
                                    break;
                                default:
                                    break;
                            }


                        int cursorOffset = node.getCursor();


                            if (cursorOffset > -1)
                                activeNode = node;


                        if (node.getLevel() == 0) {
                            rowBitmap = renderTextToken(bitmaps[i],
                                    textToken, cursorOffset, cursor, currentFontSize,
                                    node.bounds, true);
                        } else {

                            rowBitmap = renderTextToken(bitmaps[i],
                                    textToken, cursorOffset, cursor, currentFontSize,
                                    node.bounds, alignRight);
                        }
                    }


                    // shift the nodes already laid out by the vertical offset of this one
                    if (nodeOffset.y > 0) {
                        // Only nodes earlier in the same sub-frame are shifted, walking back from
                        // the previous node to the list head. Later nodes are laid out after this
                        // point and pick up the offset through nodeOffset.
                        ExprNode earlier = node.getNext();
                        while (earlier != null) {
                            earlier.bounds.offset(0, nodeOffset.y);
                            earlier = earlier.getNext();
                        }
                    }

                    bitmaps[i] = null;
                    if (rowBitmap != null)
                        bitmaps[i] = rowBitmap;

                    node = node.getPrev();

            }

        }

        renderDepth--;
        return emptyBoxDrawn;

    }

    public EquationRenderer moveLeft() {

        EquationRenderer target = this;
        if (current.moveCursorLeft()) {

            if (current.getNext() != null) {
                current.clearCursor();
                current = current.getNext();
                if (current.getPrimary() != null && !isNamedValue(current.getLevel())) {
                    target = descendToLast(current.getPrimary());
                    target.current.moveCursorToEnd();
                } else {
                    if (isOperator(current.getLevel()) || isConstantOrPercent(current.getLevel()) || isNamedValue(current.getLevel())) {
                        // step over the operator node
                        current = current.getNext();
                    }
                    current.moveCursorToEnd();
                }

            } else {

                // start of this frame: continue in the previous sub-frame
                if (current == children[1]) {
                    current.clearCursor();
                    current = children[0];

                    current = current.findLast(current);

                    if (current.getPrimary() != null && !isNamedValue(current.getLevel())) {
                        target = descendToLast(current.getPrimary());
                        target.current.moveCursorToEnd();
                        return target;
                    }
                    if (isOperator(current.getLevel()) || isConstantOrPercent(current.getLevel())) {
                        current = current.getNext();
                    }
                    if (current.getLevel() != 1 && !isNamedValue(current.getLevel())) {
                        current.moveCursorToEnd();
                        return target;
                    }
                } else if (current == children[2]) {
                    current.clearCursor();
                    current = children[1];

                    current = current.findLast(current);

                    if (current.getPrimary() != null && !isNamedValue(current.getLevel())) {
                        target = descendToLast(current.getPrimary());
                        target.current.moveCursorToEnd();
                        return target;
                    }
                    if (isOperator(current.getLevel()) || isConstantOrPercent(current.getLevel())) {
                        current = current.getNext();
                    }
                    if (!isNamedValue(current.getLevel())) {
                        current.moveCursorToEnd();
                        return target;
                    }
                }

                // Leaving the frame depends on ownerNode, and parent is used before its own
                // check, so a frame that has an ownerNode must also have a parent.
                if (ownerNode != null) {
                    current.clearCursor();
                    parent.current = ownerNode;
                    // move up one level
                    if (parent != null) {
                        target = parent;
                        target.current = ownerNode.getNext();

                        if (isOperator(target.current.getLevel()) || isConstantOrPercent(target.current.getLevel()) || isNamedValue(target.current.getLevel()))
                            target.current = target.current.getNext();

                        target.current.moveCursorToEnd();
                    }
                }

            }

        }
        return target;
    }

    /**
     * Keys 1 and 3 move left, and keys 2 and 4 move right. Any other key returns null, so callers
     * must handle a null frame. resultShown is cleared here and is not set again by this method.
     */
    public EquationRenderer moveCursor(int CursorKey) {
        resultShown = false;
        EquationRenderer target = null;
        switch (CursorKey) {
            case 1:
                target = moveLeft();
                break;
            case 2:
                target = moveRight();
                break;
            case 3:
                target = moveLeft();
                break;
            case 4:
                target = moveRight();
                break;
            default:
                break;
        }
        return target;
    }

    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    public SurdSum[] getLineValues() {
        return lineValues;
    }
}
