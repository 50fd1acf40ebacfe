package ralrarex.android.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Splitting as the data tables (tab cells, empty cells kept) and the line readers (blank lines dropped) use it. */
public class StringUtilTest
{
	@Test
	public void emptyTokensAreKept()
	{
		assertArrayEquals(new String[] { "a", "", " b ", "" }, StringUtil.split("a\t\t b \t", "\t", false, false));
	}

	@Test
	public void trimAndExcludeDropBlankTokens()
	{
		assertArrayEquals(new String[] { "scr.inf", "talk.txt" }, StringUtil.split(" scr.inf \n\n  \ntalk.txt", "\n", true, true));
		assertArrayEquals(new String[] { "a", "", "b" }, StringUtil.split("a<br> <br>b", "<br>", true, false));
	}
}
