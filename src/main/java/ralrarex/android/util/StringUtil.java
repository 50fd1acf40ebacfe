/*
 * String helpers: left-padding by byte length, numbered-placeholder substitution with translated
 * tags, splitting on a delimiter string, reading jar entries as lines, and decoding bytes with a
 * guessed charset. split underlies the split variants, readLines and the tag substitution, and
 * replaceAll performs each placeholder swap. decodeBytes relies on detectCharset, which first
 * tries UTF-8 and Shift_JIS strictly. It then checks control bytes, plain 7-bit text and JIS
 * escapes, and finally scores UTF-8 and Shift_JIS byte patterns to decide the order of a last
 * strict retry.
 */
package ralrarex.android.util;

import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

	private StringUtil() {}


	/**
	 * Pads with spaces to two bytes, so "5" becomes " 5".
	 */
	public static String padToTwo(String s) {

		return pad(s, 2, ' ');
	}

	public static String padLeft(String s, int length, char padChar) {

		final String retval = pad(s, length, padChar);

		return retval;
	}

	/**
	 * Tags are tab-separated, and the i-th tag's translation replaces "<i>". For example, tags
	 * "A\tB" put A's translation in place of "<0>" and B's in place of "<1>".
	 */
	public static String replaceTagsWithLanguage(String s, String tags) {

		String []tag_strings = split(tags, "\t", false, false);

		final boolean html = false;
		for(int i = 0; i < tag_strings.length; i++) {

			s = replaceAll(
					s,
					"<" +
					i +
					">",
					Language.translateText(tag_strings[i], html)
				);

		}

		return s;

	}

	/**
	 * Each pass searches on from the end of the inserted text, so `to` may contain `from`. An
	 * empty `from` changes nothing.
	 */
	public static String replaceAll(String s, String from, String to) {

		String retval = s;

		int pos;

		// Example: replaceAll("aXa", "a", "ab") gives "abXa" at pos 0. The next search starts at
		// 2, finds pos 3 and gives "abXab". The search from 5 then returns -1.
		pos = from.length() == 0 ? -1 : retval.indexOf(from);
		while(pos != -1) {
			String header = retval.substring(0, pos);
			String footer = retval.substring(pos + from.length());

			retval = header + to + footer;


			pos = retval.indexOf(from, pos + to.length());

		}

		return retval;

	}

	/**
	 * If detection yields null, or the String constructor throws for the named charset, the
	 * exception is dropped and the platform default charset is used.
	 */
	public static String decodeBytes(byte strArr[]) {

		String encoding = detectCharset(strArr);

		if(encoding != null) {

			try {
				return new String(strArr, encoding);
			}
			catch(Exception ee) { }
		}

		return new String(strArr);

	}

	/**
	 * A null or empty src gives an empty array. Otherwise the text after the last delimiter is
	 * always a piece, so "a," gives ["a", ""] and "a,,b" gives ["a", "", "b"], or ["a", "b"] when
	 * exclude_empty is set.
	 */
	public static String []split(String src, String delimiter, boolean trim, boolean exclude_empty) {
		String []retval;
		if((src != null) &&
			(src.length() != 0)) {


			FastVector array = new FastVector();

			int pos;
			int startOffset = 0;
			String element;
			do {
				pos = src.indexOf(delimiter, startOffset);
				if(pos == -1) {
					element = src.substring(startOffset);
					element = "" + String.valueOf(element);
				}
				else {
					element = src.substring(startOffset, pos);
					element = "" + String.valueOf(element);

					// The next search resumes past the whole delimiter, not one character on.
					startOffset = pos + delimiter.length();
				}

				if(trim) {
					element = element.trim();
				}

				if(!exclude_empty ||
					element.length() > 0)
				{
					array.add(element);
				}
			} while(pos != -1);

			retval = new String[array.size()];
			for(int i = 0; i < retval.length; i++) {

				String temp = (String)(array.get(i));
				retval[i] = temp;

			}
		}
		else {
			retval = new String[0];

		}
		return retval;
	}



	public static String []readLines(JarInflater inf, String filename)
		throws IOException
	{
		return readLines(inf, filename, false);

	}
	/**
	 * Returns null when the entry is absent. Bytes are decoded with the platform default charset
	 * and split on "\n" only, so any "\r" stays at line ends. The stream is closed in finally even
	 * if reading throws.
	 */
	public static String []readLines(JarInflater inf, String filename, boolean exclude_empty)
		throws IOException
	{
		InputStream in = null;
		String []retval = null;
		try {
			in = inf.getInputStream(filename);
			if(in == null) {

				return retval;
			}

			byte []data = StreamUtil.readAll(in);

			retval = split(new String(data), "\n", false, exclude_empty);


		}
		finally {
			if(in != null) {	in.close(); in = null;}
		}

		return retval;

	}


	/**
	 * Lengths are compared in default-encoding bytes, adding one pad char per char_size bytes
	 * short. For example, pad("7", 3, '0') gives "007". A src already at or over length comes back
	 * unchanged.
	 */
	public static String pad(String src, int length, char c) {

		String retval = "";


		int char_size = String.valueOf(c).getBytes().length;

		int str_size = src.getBytes().length;
		int size = length - str_size;
		for(int i = 0; i < size; i += char_size) {
			retval += c;
		}

		retval += src;


		return retval;

	}






	private static String detectCharset(byte[] ba) {

		boolean detect = false;


		String[] charsets = new String[] {		"UTF-8",			"Shift_JIS", };




		// Empty input is reported as UTF-8.
		if(ba.length == 0) {

			return charsets[0];
		}


		// accept the first charset that decodes without replacement characters
		for(int i = 0; i < charsets.length; i++) {
			try {
				String s = new String(ba, charsets[i]);
				// A decode that yields no characters is skipped rather than accepted.
				if(s.length() == 0) {
					continue;
				}


				detect = true;
				for(int j = 0; j < s.length(); j++) {
					char c = s.charAt(j);
					if(c == '\ufffd') {

						detect = false;
						break;
					}

				}


				if(detect) {
					return charsets[i];
				}
			}
			catch(Exception ee) { }
		}





        final int n = ba.length;
		int c, c1, c2, c3;
        int octetCount;






		int []codecSize = new int[charsets.length];





		String encoding;


		// control bytes: a zero followed by a 7-bit byte means UTF-16, otherwise binary
		detect = false;
		for(int i = 0; i < n; i++) {
			c = ba[i] & 0xff;
			// The later stages run only when neither strict decode above succeeded. Here a control
			// byte ends detection with null unless it is a zero followed by a byte of 0x7f or
			// less.
			if(c <= 0x06 || c == 0x7f || c == 0xff) {
				if(c == 0x00 && i < n-1) {
					c1 = ba[i+1] & 0xff;
					if(c1 <= 0x7f) {
						encoding = "UTF-16";

						return encoding;
					}
				}

				detect = true;
			}


		}
		if(detect) {

			return null;
		}


		// 7-bit data without escape bytes
		detect = true;
		for(int i = 0; i < n; i++) {
			c = ba[i] & 0xff;
			if(c == 0x1b || 0x80 <= c) {

				detect = false;
				break;
			}
		}
		if(detect) {
			encoding = "ASCII";

			return encoding;
		}






		// JIS escape sequences
		for(int i = 0; i < n - 2; i++) {
			// The loop stops at n - 3 so that i + 2 stays in range. The longer patterns check
			// their own bounds before reading further.
			c = ba[i] & 0xff;
			c1 = ba[i+1] & 0xff;
			c2 = ba[i+2] & 0xff;
			if(c == 0x1b) {
				if(c1 == 0x24 && c2 == 0x40){
					encoding = "JIS";

					return encoding;
				}
				if(c1 == 0x24 && c2 == 0x42){
					encoding = "JIS";

					return encoding;
				}
				if(c1 == 0x28 && (c2 == 0x42 || c2 == 0x4a)){
					encoding = "JIS";

					return encoding;
				}
				if(c1 == 0x28 && c2 == 0x49){
					encoding = "JIS";

					return encoding;
				}

				if(i < n - 3) {


					c3 = ba[i+3] & 0xff;
					if(c1 == 0x24 && c2 == 0x28 && c3 == 0x44) {
						encoding = "JIS";

						return encoding;
					}
					if(i < n - 5 &&
						c1 == 0x26 && c2 == 0x40 && c3 == 0x1b &&
						(ba[i+4] & 0xff) == 0x24 && (ba[i+5] & 0xff) == 0x42)
					{
						encoding = "JIS";

						return encoding;
					}

				}
			}
		}








		// score Shift_JIS double-byte pairs
		octetCount = 0;
	READ_S:
		for(int i = 0; i < n - 1; i++) {
			c1 = ba[i] & 0xff;
			c2 = ba[i+1] & 0xff;
			if((0x81 <= c1 && c1 <= 0x9f) || (0xe0 <= c1 && c1 <= 0xfc))
			{


				if((0x40 <= c2 && c2 <= 0x7e)|| (0x80 <= c2 && c2 <= 0xfc))
				{




					// A valid lead and trail pair counts 2 and skips the trail byte, so bytes 0x82
					// 0xA0 add 2 and score 20.
					octetCount += 2;



					i++;
					continue READ_S;
				}
			}
		}
		codecSize[1] = octetCount*10;

		// score UTF-8 two- and three-byte sequences
		octetCount = 0;
	READ_U:
		for(int i = 0; i < n - 1; i++) {

			c1 = ba[i] & 0xff;
			c2 = ba[i+1] & 0xff;
			// Two-byte sequences are checked before three-byte ones. For example, 0xC3 0xA9 adds
			// 2, and 0xE3 0x81 0x82 adds 3 for a score of 30.
			if( (0xc0 <= c1 && c1 <= 0xdf) && (0x80 <= c2 && c2 <= 0xbf) )
			{





				octetCount += 2;
				i++;
				continue READ_U;
			}
			if(i < n - 2) {
				c3 = ba[i+2] & 0xff;
				if( (0xe0 <= c1 && c1 <= 0xef) &&
					(0x80 <= c2 && c2 <= 0xbf) && (0x80 <= c3 && c3 <= 0xbf) )
				{


					octetCount += 3;
					i += 2;
					continue READ_U;
				}
			}
		}
		codecSize[0] = octetCount*10;





		detect = false;



		// order candidates by score, UTF-8 wins a tie
		String []order = charsets;
		int tmp_i = codecSize[0];
		// The bubble sort orders scores in descending order and swaps the names with them. For
		// example, UTF-8 at 30 becomes 31, so a Shift_JIS score of 40 still goes first.
		codecSize[0]++;

		for(int i = 0; i < codecSize.length - 1; i++) {
			for(int j = codecSize.length - 1; j > i; j--) {
				if(codecSize[j - 1] < codecSize[j]) {
					tmp_i = codecSize[j];
					codecSize[j] = codecSize[j - 1];
					codecSize[j - 1] = tmp_i;


					String tmp_s = order[j];
					order[j] = order[j - 1];
					order[j - 1] = tmp_s;
				}
			}
		}






		// Candidates are retried in score order with the same replacement-character test, and the
		// result is null if none passes.
		for(int j = 0; j < order.length; j++) {
			try {
				String test = new String(ba, order[j]);
				encoding = order[j];
				detect = true;
				for(int k = 0; k < test.length(); k++) {
					c = test.charAt(k);
					if(c == '\ufffd') {

						detect = false;
						break;
					}
				}


				if(detect) {
					return encoding;
				}
			}
			catch(Exception ee) { }
		}

		return null;

	}



	public static String []splitTrimmed(String src, String delim) {

		return split(src, delim, true, false);
	}
	/**
	 * Pieces that are empty after trimming are dropped, while splitTrimmed keeps them.
	 */
	public static String []splitNonEmpty(String src, String delim) {

		return split(src, delim, true, true);
	}

}
