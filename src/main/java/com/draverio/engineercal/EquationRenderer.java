package com.draverio.engineercal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class EquationRenderer
{
	public static boolean flagA = false;
    public static boolean flagB = false;
    public static boolean flagC = false;
    public static boolean flagD = false;
    public static boolean equalsPressed = false;
    public static boolean cursorMoved = false;

	/**
	 * Three slots, each starting with an empty Rect and a new SurdSum. Bitmaps stay null until set
	 * elsewhere.
	 */
	public EquationRenderer()
	{
		kind = 3;
		bounds = new Rect[3];
		bitmaps = new Bitmap[3];
		boxes = new SurdSum[3];
		children = new ExprNode[3];
		activeSlot = 0;
		maxSlots = 3;
		autoScale = true;
		defaultWidth = 150;
        for(int i = 0; i < 3; i++)
        {
            children[i] = null;
            bounds[i] = new Rect(0, 0, 0, 0);
            boxes[i] = new SurdSum();
        }
		current = null;
		parent = null;
		activeNode2 = null;
	}

	/**
	 * Same as the default constructor, but linked to a parent and its active child.
	 */
	public EquationRenderer(EquationRenderer parent, ExprNode activeChild)
	{
		kind = 3;
		bounds = new Rect[3];
		bitmaps = new Bitmap[3];
		boxes = new SurdSum[3];
		children = new ExprNode[3];
		activeSlot = 0;
		maxSlots = 3;
		autoScale = true;
		defaultWidth = 150;
		for(int i = 0; i < 3; i++)
		{
			children[i] = null;
			bounds[i] = new Rect(0, 0, 0, 0);
			boxes[i] = new SurdSum();
		}
		current = null;
		this.parent = parent;
		activeNode2 = activeChild;
	}
    
    private double angleToRadians(double angle)
    {
        double b = 0;
        // Degrees
        if (counter == 0)
        {
            b = Math.toRadians(angle);
        }
        // Radians
        else if (counter == 1)
        {
            b = angle;
        }
        // Gradians
        else if (counter == 2)
        {
            // 200 gradians equal π radians, so 100 gradians gives π/2. An unknown unit value
            // returns 0.
            b = ((angle * Math.PI) / 200);
        }
        return b;
    }

    private double radiansToAngle(double radians)
    {
        double b = 0;
        // Degrees
        if (counter == 0)
        {
            b = Math.toDegrees(radians);
        }
        // Radians
        else if (counter == 1)
        {
            b = radians;
        }
        // Gradians
        else if (counter == 2)
        {
            // π radians equal 200 gradians, so π/2 gives 100. An unknown unit value returns 0.
            b = ((radians / Math.PI) * 200);
        }
        return b;
    }

    // Exact sine for multiples of 15 degrees, null when there is no tabulated form
    private SurdSum exactSin(double degrees)
    {
        SurdSum value = new SurdSum();
        // Rounding to ten decimal places lets values such as 29.99999999999 from unit conversion
        // match the table exactly. Angles outside -345 to 345, and any not listed, give null.
        double rounded = Math.round(1E10 * degrees) / 1E10;
        if (rounded == 15.0 || rounded == 165.0 || rounded == -195.0 || rounded == -345.0)
        {
            // Values follow sin 15° = (√6 − √2)/4, so each pair reads as a coefficient and then a
            // radicand.
            return value.setSurdSum(-0.25, 2.0, 0.25, 6.0);
        }
        else if (rounded == 30.0 || rounded == 150.0 || rounded == -210.0 || rounded == -330.0)
        {
            return value.setRational(0.5);
        }
        else if (rounded == 45.0 || rounded == 135.0 || rounded == -225.0 || rounded == -315.0)
        {
            return value.setSurd(0.5, 2.0);
        }
        else if (rounded == 60.0 || rounded == 120.0 || rounded == -240.0 || rounded == -300.0)
        {
            return value.setSurd(0.5, 3.0);
        }
        else if (rounded == 75.0 || rounded == 105.0 || rounded == -255.0 || rounded == -285.0)
        {
            return value.setSurdSum(0.25, 2.0, 0.25, 6.0);
        }
        else if (rounded == 195.0 || rounded == 345.0 || rounded == -15.0 || rounded == -165.0)
        {
            return value.setSurdSum(0.25, 2.0, -0.25, 6.0);
        }
        else if (rounded == 210.0 || rounded == 330.0 || rounded == -30.0 || rounded == -150.0)
        {
            return value.setRational(-0.5);
        }
        else if (rounded == 225.0 || rounded == 315.0 || rounded == -45.0 || rounded == -135.0)
        {
            return value.setSurd(-0.5, 2.0);
        }
        else if (rounded == 240.0 || rounded == 300.0 || rounded == -60.0 || rounded == -120.0)
        {
            return value.setSurd(-0.5, 3.0);
        }
        else if (rounded == 255.0 || rounded == 285.0 || rounded == -75.0 || rounded == -105.0)
        {
            return value.setSurdSum(-0.25, 2.0, -0.25, 6.0);
        }
        return null;
    }

    // Exact tangent for multiples of 15 degrees, null when there is no tabulated form
    private SurdSum exactTan(double degrees)
    {
        SurdSum value = new SurdSum();
        // Unlike sine and cosine, only -165 to 165 is tabulated here. ±90 is absent, so it returns
        // null like any untabulated angle.
        double rounded = Math.round(1E10 * degrees) / 1E10;
        if (rounded == 15.0 || rounded == -165.0)
        {
            // tan 15° = 2 − √3, written with √1 for the rational part.
            return value.setSurdSum(2.0, 1.0, -1.0, 3.0);
        }
        else if (rounded == 30.0 || rounded == -150.0)
        {
            // tan 30° = √3/3, so the coefficient is one third.
            return value.setSurd(0.3333333333333333, 3.0);
        }
        else if (rounded == 45.0 || rounded == -135.0)
        {
            return value.setSurd(1.0, 1.0);
        }
        else if (rounded == 60.0 || rounded == -120.0)
        {
            return value.setSurd(1.0, 3.0);
        }
        else if (rounded == 75.0 || rounded == -105.0)
        {
            return value.setSurdSum(2.0, 1.0, 1.0, 3.0);
        }
        else if (rounded == 105.0 || rounded == -75.0)
        {
            return value.setSurdSum(-2.0, 1.0, -1.0, 3.0);
        }
        else if (rounded == 120.0 || rounded == -60.0)
        {
            return value.setSurd(-1.0, 3.0);
        }
        else if (rounded == 135.0 || rounded == -45.0)
        {
            return value.setSurd(-1.0, 1.0);
        }
        else if (rounded == 150.0 || rounded == -30.0)
        {
            return value.setSurd(-0.3333333333333333, 3.0);
        }
        else if (rounded == 165.0 || rounded == -15.0)
        {
            return value.setSurdSum(-2.0, 1.0, 1.0, 3.0);
        }
        return null;
    }

    // Exact cosine for multiples of 15 degrees, null when there is no tabulated form
    private SurdSum exactCos(double degrees)
    {
        SurdSum value = new SurdSum();
        double rounded = Math.round(1E10 * degrees) / 1E10;
        // Cosine is even, so negative angles are folded onto their positive mirror before the
        // lookup.
        if (rounded < 0.0)
        {
            rounded *= -1.0;
        }
        if (rounded == 15.0 || rounded == 345.0)
        {
            return value.setSurdSum(0.25, 2.0, 0.25, 6.0);
        }
        else if (rounded == 30.0 || rounded == 330.0)
        {
            return value.setSurd(0.5, 3.0);
        }
        else if (rounded == 45.0 || rounded == 315.0)
        {
            return value.setSurd(0.5, 2.0);
        }
        else if (rounded == 60.0 || rounded == 300.0)
        {
            return value.setRational(0.5);
        }
        else if (rounded == 75.0 || rounded == 285.0)
        {
            return value.setSurdSum(-0.25, 2.0, 0.25, 6.0);
        }
        else if (rounded == 105.0 || rounded == 255.0)
        {
            return value.setSurdSum(0.25, 2.0, -0.25, 6.0);
        }
        else if (rounded == 120.0 || rounded == 240.0)
        {
            return value.setRational(-0.5);
        }
        else if (rounded == 135.0 || rounded == 225.0)
        {
            return value.setSurd(-0.5, 2.0);
        }
        else if (rounded == 150.0 || rounded == 210.0)
        {
            return value.setSurd(-0.5, 3.0);
        }
        else if (rounded == 165.0 || rounded == 195.0)
        {
            return value.setSurdSum(-0.25, 2.0, -0.25, 6.0);
        }
        return null;
    }
    
    /**
     * Width tiers are below 240, up to 320, up to 500, and above. Role 0 gets the smaller sizes in
     * each tier. In every case bigTextSize is twice smallTextSize.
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

    public EquationRenderer parent;

    public ExprNode activeNode2;

    int activeSlot;

    public final int kind;

    public ExprNode current;

    public ExprNode children[];

    final int maxSlots;

    final boolean autoScale;

    Bitmap bitmaps[];

    public Rect bounds[];

    SurdSum boxes[];

    public static SurdSum defaultMetrics = new SurdSum();

    // Angle unit: 0 = degrees, 1 = radians, 2 = gradians
    public static int counter = 0;

    static int counter2 = 0;

    static boolean collapsed = false;

    public static Rect cursorBounds = new Rect(0, 0, 0, 0);

    public static int fontScale = 1;

    public static int bigTextSize = 24;

    public static int smallTextSize = 12;

    public static int padding = 3;

    public static int gap = 3;

    static ExprNode activeNode;    

    final int defaultWidth;


    static Paint createPaint(int size)
    {
        Paint paint = new Paint();
        paint.setColor(getOddColor());
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        // Text and lines share this paint, so FILL_AND_STROKE also thickens glyphs by the stroke
        // width.
        paint.setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
        
        return paint;
    }
    
    
    static int renderMode = 0;

            
    static int lineThickness = 2;

	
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
	
    public static Bitmap renderFraction(String number1, String denominator, String packet, String trig_inv, int baseBigFontSize)
    {
        Paint paint = createPaint(baseBigFontSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int digitWidth, digitHeight, digitDescender, separatorWidth, departmentWidth, servicesWidth, rootHeight;
        digitHeight = (int)Math.abs(metrics.ascent);
        digitDescender = (int)Math.abs(metrics.ascent);
        if (packet == null)
        {
            digitDescender = 0;
        }
        digitWidth = (int)Math.abs(metrics.ascent);
        rootHeight = (int)Math.abs(metrics.ascent);
        // The radical's slanted part takes half the ascent, or 4/10 of it for large fonts.
        // Example: ascent 40 gives 20, or 16 once ascent is at least twice bigTextSize.
        separatorWidth = (int)(4 * Math.abs(metrics.ascent)) / 8;
        
        if (Math.abs(metrics.ascent) >= (bigTextSize * 2))
        {
             separatorWidth = (int)(4 * Math.abs(metrics.ascent)) / 10;
        }
        
        servicesWidth = 0;
        int numberSize = 0, denSize = 0, baseTen = 0;
        if (number1 != null)
        {
            departmentWidth = (int)paint.measureText(number1);
        }
        else
        {
            departmentWidth = 0;
        }
        if (denominator != null)
        {
            denSize = (int)paint.measureText(denominator);
        }
        if (packet != null)
        {
            numberSize = (int)paint.measureText(packet);
            numberSize += (padding * 2);
        }
        if (trig_inv != null)
        {
            // The root text's width is extended by the radical's slant, the padding on both sides
            // and 5 more pixels, so the overbar fits.
            servicesWidth = (int)paint.measureText(trig_inv);
            servicesWidth += separatorWidth;
            servicesWidth += padding;
            servicesWidth += 5;
            servicesWidth += padding;
        }

        Point top = new Point(0,0);
        // Width is the wider of the upper row (text plus root) and the lower row, plus the leading
        // label. If all four strings are null the width is 0, and Bitmap.createBitmap rejects
        // that.
        top.x = (denSize + servicesWidth > numberSize ? denSize + servicesWidth : numberSize) + departmentWidth;
        if (packet != null)
        {
            digitDescender += 4;
        }
        else
        {
            digitDescender = 0;
        }
        // Height is one row plus 4, plus a second row of ascent + 4 only when packet is present.
        // Example: ascent 20 gives 24, or 48 with packet.
        top.y = digitDescender + rootHeight + 4;

        Bitmap target = Bitmap.createBitmap(top.x, top.y, Bitmap.Config.RGB_565);  
        Canvas result = new Canvas(target);
        
        if (departmentWidth != 0)
        {
            result.drawText(number1, 0, (top.y / 2) + (digitWidth / 2), paint);
        }

        if ((denSize + servicesWidth) > (numberSize))
        {
            baseTen = (denSize + servicesWidth);
        }
        else
        {
            baseTen = numberSize;
        }
        if (denominator != null)
        {
            // (baseTen - denSize - servicesWidth) / 2 centres the upper row over the wider of the
            // two rows.
            result.drawText(denominator, (baseTen - denSize - servicesWidth) / 2 + departmentWidth, digitHeight + 4, paint);
        }
        if (trig_inv != null)
        {
            result.drawText(trig_inv, (baseTen - denSize - servicesWidth) / 2 + departmentWidth + denSize + separatorWidth + padding, digitHeight + 4, paint);
            drawRootSign(result,
            (baseTen - denSize - servicesWidth) / 2 + departmentWidth + denSize, rootHeight + 4,
            servicesWidth,
            rootHeight,
            separatorWidth, // width of V at its middle
            paint);
        }
        
        if (packet != null)
        {
            // The stroke width is widened for the bar and restored before the text is drawn, so
            // the text is not drawn with the thicker stroke.
            float width = paint.getStrokeWidth();
            paint.setStrokeWidth(getLineThickness());
            // The bar sits 4 pixels below the vertical middle. The lower row's baseline is the
            // bitmap's bottom edge.
            result.drawLine(departmentWidth, (top.y / 2) + 4, top.x, (top.y / 2) + 4, paint);
            paint.setStrokeWidth(width);
            result.drawText(packet, (baseTen - numberSize) / 2 + departmentWidth, top.y, paint);
        }

        return target;
    }
    
    public static Bitmap renderStackedRight(String departmentNumber, String packet, String number, String data, int baseBigFontSize)
    {
        Paint paint = createPaint(baseBigFontSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int digitWidth, digitHeight, digitDescender, departmentWidth, servicesWidth;
        digitHeight = (int)Math.abs(metrics.ascent);
        digitDescender = 0;
        digitWidth = (int)Math.abs(metrics.ascent);
        
        departmentWidth = 0;
        servicesWidth = 0;
        int numberSize = 0, divisorSize = 0, baseTen = 0;
        if (departmentNumber != null)
        {
            departmentWidth = (int)paint.measureText(departmentNumber);
        }
        if (packet != null)
        {
            numberSize = (int)paint.measureText(packet);
        }
        if (number != null)
        {
            servicesWidth = (int)paint.measureText(number);
            digitDescender = (int)Math.abs(metrics.ascent);
        }
        if (data != null)
        {
            divisorSize = (int)paint.measureText(data);
        }

        Point top = new Point(0,0);
        // Width is the wider of the two stacked texts, the leading text plus twice the padding,
        // and the trailing text.
        top.x = (numberSize > servicesWidth ? numberSize : servicesWidth) + (departmentWidth + 2 * padding) + divisorSize;
        top.y = digitHeight + digitDescender + 4;

        Bitmap target = Bitmap.createBitmap(top.x, top.y, Bitmap.Config.RGB_565);  
        Canvas result = new Canvas(target);
        
        if (departmentWidth != 0)
        {
            result.drawText(departmentNumber, 0, (top.y / 2) + (digitWidth / 2), paint);
        }
        baseTen = (numberSize > servicesWidth ? numberSize : servicesWidth) + 2 * padding;
        // packet is drawn whatever its value, so callers must pass a non-null packet.
        result.drawText(packet, (baseTen - numberSize) / 2 + departmentWidth, digitHeight, paint);
            
        if (number != null)
        {
            float width = paint.getStrokeWidth();
            paint.setStrokeWidth(getLineThickness());
            // 2 is padding added from digitHeight.
            if (numberSize > servicesWidth)
            {
                result.drawLine(departmentWidth, digitHeight + 2, departmentWidth + numberSize + padding, (top.y / 2), paint);
            }
            else if (numberSize == servicesWidth)
            {
                result.drawLine(departmentWidth, digitHeight + 2, departmentWidth + servicesWidth + 2 * padding, (top.y / 2), paint);
            }
            else
            {
                result.drawLine(departmentWidth, digitHeight + 2, departmentWidth + servicesWidth + padding, (top.y / 2), paint);
            }
            paint.setStrokeWidth(width);
            result.drawText(number, (baseTen - servicesWidth) / 2 + departmentWidth, top.y, paint);
            if (divisorSize != 0)
            {
                result.drawText(data, (numberSize > servicesWidth ? departmentWidth + numberSize + padding : numberSize == servicesWidth ? departmentWidth + servicesWidth + 2 * padding : departmentWidth + servicesWidth + padding), (top.y / 2) + (digitWidth / 2), paint);
            }
        }

        return target;
    
    }
    
    // Shrinks the font until the whole expression fits into availableWidth
    public static Bitmap renderScientific(String value1, String value2, String value3, String value4, int baseBigFontSize, int availableWidth)
    {
        Paint paint = createPaint(baseBigFontSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int digit1Width, digit2Width, digit3Width, digit4Width;
        int smallSize = smallTextSize;
        String symbol;
        digit1Width = 0;
        digit3Width = 0;
        digit4Width = 0;

        if (value2 != null)
        {
            digit2Width = (int)paint.measureText("×" + value2);
            symbol = value2;
        }
        else
        {
            symbol = "10";
            digit2Width = (int)paint.measureText("×" + "10");
        }
        if (value1 != null)
        {
            digit1Width = (int)paint.measureText(value1);
        }
        if (value3 != null)
        {
            paint.setTextSize(smallTextSize);
            digit3Width = (int)paint.measureText(value3);
            paint.setTextSize(baseBigFontSize);
        }
        int fontSize = baseBigFontSize;
        if (value4 != null)
        {
            digit4Width = (int)paint.measureText(value4);
        }
        // The font shrinks one unit at a time until the parts fit, keeping twice the leading as
        // margin. metrics is read once at the base size and is not updated.
        while (availableWidth - metrics.leading * 2 < digit1Width + digit2Width + digit3Width + digit4Width)
        {
            fontSize--;
            paint.setTextSize(fontSize);
            if (symbol != null)
            {
                digit2Width = (int)paint.measureText("×" + symbol);
            }
            else
            {
                symbol = "10";
                digit2Width = (int)paint.measureText("×" + "10");
            }
            if (value1 != null)
            {
                digit1Width = (int)paint.measureText(value1);
            }
            // The exponent is always measured at smallTextSize, so it never shrinks with the rest.
            if (value3 != null)
            {
                paint.setTextSize(smallTextSize);
                digit3Width = (int)paint.measureText(value3);
                paint.setTextSize(fontSize);
            }
            if (value4 != null)
            {
                digit4Width = (int)paint.measureText(value4);
            }
        }

        Point top = new Point(0,0);
        top.x = digit4Width + (digit1Width + digit2Width + digit3Width);
        // Height uses the base font size, not the shrunk one. Example: base 24 and small 12 give
        // 30.
        top.y = (smallSize / 2) + baseBigFontSize;

        Bitmap target = Bitmap.createBitmap(top.x, top.y, Bitmap.Config.RGB_565);  
        Canvas result = new Canvas(target);
        
        // value1 and value3 are drawn whatever their value, so callers must pass them non-null.
        result.drawText(value1, 0, top.y, paint);
        result.drawText("×" + symbol, digit1Width, top.y, paint);
        paint.setTextSize(smallTextSize);
        // The exponent is raised by half the current font size above the shared baseline.
        result.drawText(value3, digit1Width + digit2Width, top.y - (fontSize / 2), paint);
        paint.setTextSize(fontSize);
        if (value4 != null)
        {
            result.drawText(value4, digit2Width + digit1Width + digit3Width, top.y, paint);
        }
        
        return target;
    }


    static void drawRootSign(Canvas target, int left, int top, int width, int height, int separatorWidth, Paint paint)
    {

        // The tick is scaled by fontScale. At fontScale 1 it runs up 5 pixels over 3, down 10 over
        // 3, then climbs from left+6 to the overbar's height at left+separatorWidth.
        target.drawLine(left, top - (fontScale * 5), left + (fontScale * 3), top - (fontScale * 10), paint);
        target.drawLine(left + (fontScale * 3), top - (fontScale * 10), left + (fontScale * 6), top, paint);
        target.drawLine(left + (fontScale * 6), top, left + separatorWidth, top - height - 2, paint);
        
        // The overbar sits one pixel below the top of the climbing stroke and runs past the root
        // text by padding + 5.
        target.drawLine(left + separatorWidth, top - height - 2 + 1, left + separatorWidth + width + padding + 5, top - height - 2 + 1, paint);
	}    

    // Draws the digit groups of the integer part in alternating colours
    public static void drawAlternatingText(Canvas target, String src, float x, float y, Paint paint)
    {
        int position = src.indexOf(".");
        String value1, value2;
        if (src.indexOf(".") == -1)
        {
            value1 = src;
            value2 = "";
        }
        else
        {
            value1 = src.substring(0, position);
            value2 = src.substring(position, src.length());
        }
       
        // The integer part is split into a leading group of length % 3 characters (possibly empty)
        // and then groups of three. Example: "1234567" gives "1", "234", "567".
        int number = 0;
        int sub1 = 0;
        number = value1.length() / 3;
        sub1 = value1.length() % 3;
        number += 1;
        float lastWidth;
        int groups = number;

        // Indexing src directly is valid because the integer part is a prefix of src.
        String temp = src.substring(0, sub1);
        // draw the first digit
        if ((number % 2) == 0)
        {
            paint.setColor(getEvenColor());
        }
        else
        {
            paint.setColor(getOddColor());
        }
        number -= 1;

        target.drawText(temp, x, y, paint);
        lastWidth = paint.measureText(temp);

        for(int i = 1; i < groups; i++)
        {
            temp = src.substring(sub1, sub1 + 3);
            
            if ((number % 2) == 0)
            {
                paint.setColor(getEvenColor());
            }
            else
            {
                paint.setColor(getOddColor());
            }
            target.drawText(temp, x + lastWidth, y, paint);
            sub1 += 3;
            lastWidth += paint.measureText(temp);
            number -= 1;
        }

        // The fractional part, with its point, is always in the odd colour. The paint is left in
        // that colour.
        paint.setColor(getOddColor());
        target.drawText(value2, x + lastWidth, y, paint);
    }
    
    /**
     * Adds a comma before each full three-digit group of the integer part. location[0] is a
     * position in the input that is moved right for every comma inserted before it. location must
     * have at least one element once any comma is added.
     */
    public static String groupThousands(String input, int[] location)
    {
        String value1, value2, value3;
        int length, sub1;
        int position = input.indexOf(".");

        String grouped;

        if (input.indexOf(".") == -1)
        {
            value1 = input;
            value2 = "";
        }
        else
        {
            position = input.indexOf(".");
            value1 = input.substring(0, position);
            value2 = input.substring(position, input.length());
        }

        length = value1.length() / 3;
        sub1 = value1.length() % 3;
        int N = length;
        grouped = input.substring(0, sub1);
        int origLength;
        origLength = grouped.length();


        for(int i = 1; i < N + 1; i++)
        {
            // No comma in front of the first group
            if (grouped.length() > 0)
            {
                grouped += ",";
                
                 // origLength counts the input characters copied so far. Example: "1234567" with
                 // location 2 becomes "1,234,567" with location 3.
                 if (location[0] > origLength)
                {
                    location[0] += 1;
                 }
             }
            
            value3 = input.substring(sub1, sub1 + 3);
            grouped += value3;
            origLength += value3.length();
            sub1 += 3;
        }

        // reconstruct the input string with the "decimal part"
        grouped += value2;
        return grouped;
    }
}
