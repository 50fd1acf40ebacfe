/*
 * Wraps an Android Paint, with size, style and face indices into fixed tables, and measures text
 * with it. The sans-serif face is measured at a size snapped to the scale grid, while the other
 * faces sum glyph widths rounded to cells of half the pixel size. In Japanese locales initialize
 * probes the monospace face once and stores the outcome in the static japaneseMode; in mode 1,
 * setSize picks the face by pixel size.
 */
package ralrarex.android.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

import ralrarex.android.util.Language;

public class Font 
{	
	//----------------------------------------------------------------------------------------
	//	FIELDS
	//----------------------------------------------------------------------------------------

	Paint paint;
	
	float scale = 1.0f;
	
	int sizeIndex;
	int styleIndex;
	int faceIndex;

	/**
	 * Pixel sizes for size indices 0 to 2; styles and typefaces give the Typeface style and family
	 * for the style and face indices.
	 */
	static final int[] textSizes    = {  12,   24,   30 };
	static final int[] altSizes     = {   6,   12,   15 };
	static final int[] styles       = {   0,    1,    2 };
	static final Typeface[] typefaces = 
	{
		Typeface.MONOSPACE,
		Typeface.MONOSPACE,
		Typeface.SANS_SERIF
	};
	
	/**
	 * Scratch buffer shared by all fonts; starts at 1024 characters and grows for longer text.
	 */
	static float[] widths = new float[1024];
	
	/**
	 * Holds -1 before the probe, 1 when monospace passed it and 0 when it fell back to sans serif;
	 * all fonts share it.
	 */
	static int japaneseMode = -1;
	
	private int pixelSize;
	/**
	 * Created once by the first initialize call and shared by later fonts.
	 */
	private static Typeface defaultTypeface;
	
	//----------------------------------------------------------------------------------------
	//	CONSTRUCTOR
	//----------------------------------------------------------------------------------------

    public Font ()
    {
    	initialize();
    }
    
    public Font (Font font)
    {
    	// Builds its own Paint from the other font's indices; scale is not taken and stays 1.0.
    	paint = new Paint ();
    	
    	paint.setLinearText (true);
    	
    	setSize  (font.sizeIndex);
    	
    	styleIndex = font.styleIndex;
    	faceIndex  = font.faceIndex;  
    	
    	paint.setTypeface (Typeface.create (typefaces [faceIndex], styles [styleIndex]));
    }
	
	
	//----------------------------------------------------------------------------------------
	//	PRIVATE METHODS
	//----------------------------------------------------------------------------------------

	private float computeWidth (TextFormat format, String text)
	{
		if (text == null || paint == null)
			return 0;
		
		int formatSizeIndex = -1;
		
		// apply the size of the format temporarily
		if (!Language.isJapanese() && format != null && format.getFontSize() != -1 &&
			format.getFontSize() != sizeIndex)
		{
			formatSizeIndex = sizeIndex;
			
			setSize (format.getFontSize ());
		}

		int chars;
		
		float width = 0.f;
		
		if (faceIndex == 2)
		{
			text = Language.translate(text);
			 		 		   			
 			float oldSize = paint.getTextSize();
 			
 			final float minStep = 0.01f;
 			// For scale 1.3 and size 12, 15.6 rounds to 16, and 16 / 1.3 plus 0.01 gives about
 			// 12.32.
 			float step = (float)((int)(scale * oldSize + 0.5f)) / scale + minStep;
 			
 			paint.setTextSize (step);
 			paint.setAntiAlias (true);

 			width = paint.measureText (text);		
 			paint.setAntiAlias (false);
 			paint.setTextSize (oldSize);	
		}
		else
		{
			text  = Language.translate(text);
			// The static buffer grows to the text length and is reused by every font.
			if (widths.length < text.length ())
				widths = new float[text.length ()];
			chars = paint.getTextWidths (text, widths);
			
			// glyph widths are rounded to multiples of half the pixel size
			final int CELL = (int)(pixelSize/2f * 10 + 0.01f);
			// With pixel size 12 the cell is 60 tenths: a 5.5 glyph gives (55 + 5) / 60 = 1 cell
			// and an 11.7 glyph gives 2 cells. The tenths total is rounded up to whole pixels
			// below, so these glyphs measure 6 and 12.
			for (int i = 0; i < chars; i++)
				width += (int) ((widths [i] * 10 + 5) / CELL) * CELL;
			
			width = (int)(9 + width) / 10;
		}
		
		// restore old size, if required
		if (formatSizeIndex != -1)
		{
			setSize (formatSizeIndex);
		}
		
		return width;
	}
	
	private void setFace (int faceIndex)
	{
		if (this.faceIndex != faceIndex)
			paint.setTypeface (Typeface.create (typefaces [faceIndex], styles [styleIndex]));
		
		this.faceIndex = faceIndex;
	}
	
	
	//----------------------------------------------------------------------------------------
	//	PUBLIC METHODS
	//----------------------------------------------------------------------------------------

	public final int measureTextWidth (String text) 
	{
		return measureFormattedWidth (null, text);
	}
	
	public final int measureFormattedWidth (TextFormat format, String text)
	{
		if (text == null || paint == null)
			return 0;

		// The 0.01 keeps a float such as 11.999 from truncating to 11.
		return (int)(computeWidth (format, text) + 0.01f);
	}
	
	protected final void initialize ()
	{
		if (paint == null)
			paint = new Paint ();
			

		paint.setLinearText (true);
		setSize (0);
		
		
		// set default fonts for systems
		if (Language.isJapanese ())
		{
			styleIndex = 0;
			
			if (Font.japaneseMode == 0)
				faceIndex = 2;
			else 
				faceIndex = 0;
		}
		else 
		{
			// Outside Japanese locales, fonts default to the bold sans-serif face.
			styleIndex = 1;
			faceIndex  = 2;
		}

		if (defaultTypeface == null)
			defaultTypeface = Typeface.create (typefaces [faceIndex], styles [styleIndex]);
		paint.setTypeface (defaultTypeface);
		
		// probe whether the monospace face renders full and half width glyphs at the expected widths
		if (faceIndex == 0 && Font.japaneseMode == -1)
		{
				if  (measureFormattedWidth (null, "\u3043") == 12 && // small hiragana i
					 measureFormattedWidth (null, "\u30c8") == 12 && // katakana to
					 measureFormattedWidth (null, ".")      ==  6 && // latin .
					 measureFormattedWidth (null, "\uff72") ==  6)   // half-width katakana i
					Font.japaneseMode = 1;
				else 
					Font.japaneseMode = 0;
				
			// otherwise fall back to the sans serif face
			if (Font.japaneseMode == 0)
			{
				faceIndex = 2;
				
				defaultTypeface = Typeface.create (typefaces [faceIndex], styles [styleIndex]);
				paint.setTypeface (defaultTypeface);
			}
		}
	}

	public final void setScale (float scale) 
	{
		// Stored as a fraction, so 150 gives 1.5, which computeWidth uses for the sans-serif face.
		this.scale = scale / 100.f;
		
		paint.setTextSize (pixelSize * this.scale / this.scale);
	}

	public final void setSize (int sizeIndex) 
	{
		// An index past the table is taken as a pixel size itself, so setSize(20) gives 20 pixels.
		this.pixelSize = this.sizeIndex = sizeIndex;
                        
		if (this.sizeIndex < textSizes.length)
			this.pixelSize = textSizes [sizeIndex];

		paint.setTextSize(this.pixelSize);
		
		// In mode 1, sizes under 12 pixels switch to sans serif and larger ones to monospace.
		if (Font.japaneseMode == 1)
		{
				if (this.pixelSize < 12)
					setFace (2);
				else 
					setFace (0);
		}
	}

	public final void copyFrom (Font font) 
	{
		sizeIndex  = font.sizeIndex;
		styleIndex = font.styleIndex;

		faceIndex = font.faceIndex;

		pixelSize = font.pixelSize;
                        
		scale = font.scale;			
                        
		// Copies the other Paint's settings into this font's own Paint.
		paint.set(font.paint);
	}
	
	public final void drawText (Graphics g, String text, float x, float y)
	{
		// keep the current font of the graphics
		Font defaultFont = g.getDefaultFont();

		g.setFont (this);
        
		g.drawString (text, x, y);

		// select the previous font back
		g.setFont (defaultFont);
	}
	
	public final float measureWidth (String str) 
	{		
		return computeWidth(null, str);
	}

	public final Object getPaint()
	{
		return paint;
	}

	public final void setStyle (int style)
	{
		if (this.styleIndex != style)
			paint.setTypeface (Typeface.create (typefaces [faceIndex], styles [style]));
		
		this.styleIndex = style;
	}
	
	public final int getSizeIndex() 
	{
		return sizeIndex;
	}

	public final int getStyle()
	{
		return styleIndex;
	}
	
	public final int getFaceIndex()
	{
		return faceIndex;
	}

	public final int getPixelSize()
	{
		return pixelSize;
	}
	
	public final float getHalfSize()
	{
		return pixelSize/2f;
	}
	
	public final void release ()
	{
		// After this, the measuring methods return 0, because they check paint for null.
		paint = null;
	}
}
