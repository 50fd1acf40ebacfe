package ralrarex.android.util;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.junit.Test;

/** The Huffman packing that the save, mail and friend data go through. */
public class CompressTest
{
	@Test
	public void textComesBackWhole()
	{
		byte[] data = "company=Studio;staff=12;money=3500000;".repeat(20).getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(data, Compress.decompress(Compress.compress(data)));
	}

	@Test
	public void everyByteValueComesBackWhole()
	{
		byte[] data = new byte[2048];
		new Random(7).nextBytes(data);
		assertArrayEquals(data, Compress.decompress(Compress.compress(data)));
	}

	@Test
	public void oneRepeatedByteComesBackWhole()
	{
		byte[] data = new byte[300];
		java.util.Arrays.fill(data, (byte)0x41);
		assertArrayEquals(data, Compress.decompress(Compress.compress(data)));
	}
}
