package ralrarex.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/** The big-endian fields that the save, mail and friend data are written in. */
public class StreamUtilTest
{
	@Test
	public void fieldsComeBackWithTheirSigns() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtil.writeByte(out, (byte)-7);
		StreamUtil.writeShort(out, (short)-300);
		StreamUtil.writeInt(out, 0x80000001);
		StreamUtil.writeLong(out, -2L);
		StreamUtil.writeFloat(out, -1.5f);
		StreamUtil.writeBoolean(out, true);
		StreamUtil.writeString(out, "社交梦物语");
		StreamUtil.writeBytesPrefixed(out, new byte[] { 0, (byte)0x80 }, true);
		byte[] bytes = out.toByteArray();
		assertArrayEquals(new byte[] { (byte)0xF9, (byte)0xFE, (byte)0xD4, (byte)0x80, 0, 0, 1 }, java.util.Arrays.copyOf(bytes, 7));

		InputStream in = new ByteArrayInputStream(bytes);
		assertEquals(-7, StreamUtil.readByte(in));
		assertEquals(-300, StreamUtil.readShort(in));
		assertEquals(0x80000001, StreamUtil.readInt(in));
		assertEquals(-2L, StreamUtil.readLong(in));
		assertEquals(-1.5f, StreamUtil.readFloat(in), 0f);
		assertTrue(StreamUtil.readBoolean(in));
		assertEquals("社交梦物语", StreamUtil.readString(in));
		assertArrayEquals(new byte[] { 0, (byte)0x80 }, StreamUtil.readBytes(in));
		assertEquals(0, in.available());
	}

	@Test(expected = EOFException.class)
	public void aFieldCutShortThrows()
	{
		StreamUtil.readInt(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
	}

	/** A corrupted length is not taken at its word: the read fails at the end of the data. */
	@Test(expected = EOFException.class)
	public void aLengthPastTheEndThrows()
	{
		StreamUtil.readBytes(new ByteArrayInputStream(new byte[] { 0x40, 0, 0, 0, 1, 2, 3 }));
	}
}
