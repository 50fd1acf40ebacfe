package ralrarex.android.ui;

/**
 * Per-language text layout tweak, parsed from "size,dx,dy[,align]" (e.g. "10,,+1" or ",-20").
 * An empty field leaves that value unchanged. Graphics, Font and TextLayout apply it only when
 * the language is not Japanese.
 */
public class TextFormat
{
	/** font size (size index or pixel size as Font.setSize takes it), -1 = unchanged */
	private int fontSize = -1;

	/** added to x */
	private float offsetX;

	/** added to y */
	private float offsetY;

	/** replaces the anchor, -1 = unchanged */
	private int alignment = -1;

	/**
	 * Parses a format string "size,dx,dy[,align]". Fields may hold spaces and a leading '+'.
	 * @param text format string
	 * @return the format
	 */
	public static TextFormat parse(String text)
	{
		TextFormat format = new TextFormat();
		if (text == null)
		{
			return format;
		}
		String[] fields = text.split(",", -1);
		for (int i = 0; i < fields.length && i < 4; i++)
		{
			String field = fields[i].trim();
			if (field.startsWith("+"))
			{
				field = field.substring(1);
			}
			if (field.length() == 0)
			{
				continue;
			}
			int value = Integer.parseInt(field);
			switch (i)
			{
			case 0:
				format.fontSize = value;
				break;
			case 1:
				format.offsetX = value;
				break;
			case 2:
				format.offsetY = value;
				break;
			default:
				format.alignment = value;
				break;
			}
		}
		return format;
	}

	/** @return the font size, or -1 when the format keeps the current one */
	public int getFontSize()
	{
		return this.fontSize;
	}

	public float transformX(float x)
	{
		return x + this.offsetX;
	}

	public float transformY(float y)
	{
		return y + this.offsetY;
	}

	public int transformAlignment(int anchor)
	{
		return (this.alignment == -1) ? anchor : this.alignment;
	}
}
