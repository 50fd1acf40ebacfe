package ralrarex.android.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A sprite read from the .seb bytes (as tools/pack_assets.py writes them) draws its parts where they belong. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SebTest
{
	private Image[] images;
	private Image screen;
	private Graphics g;
	private Seb seb;

	@Before
	public void setUp() throws IOException
	{
		Robolectric.buildActivity(TestApplication.class).create();
		// image 1: left half red, right half blue (image 0 is a part without an image)
		Image sheet = Image.createImage(16, 8, false, Bitmap.Config.ARGB_8888);
		Bitmap bitmap = (Bitmap)sheet.getNativeImage();
		for (int x = 0; x < 16; x++)
		{
			for (int y = 0; y < 8; y++)
			{
				bitmap.setPixel(x, y, x < 8 ? Color.RED : Color.BLUE);
			}
		}
		images = new Image[] { null, sheet };
		screen = Image.createImage(64, 64, false, Bitmap.Config.ARGB_8888);
		g = new Graphics(screen);

		// frame 0: nothing; frame 1: the red cell at (-8, -4), the blue one at (2, -4), and an imageless part
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(2);
		out.writeShort(0);
		out.writeShort(3);
		for (int[] part : new int[][] { { 0, 1, 0, 0, 8, 8, -8, -4 }, { 0, 1, 8, 0, 8, 8, 2, -4 }, { 0, -1, 0, 0, 8, 8, -20, -20 } })
		{
			for (int value : part)
			{
				out.writeShort(value);
			}
		}
		seb = new Seb(bytes.toByteArray());
	}

	/** The colour at x,y; 0 where at most a faint edge of a part shows. */
	private int pixel(int x, int y)
	{
		int colour = ((Bitmap)screen.getNativeImage()).getPixel(x, y);
		return Color.alpha(colour) < 128 ? 0 : colour;
	}

	@Test
	public void partsAreDrawnAtTheirOffsets()
	{
		seb.nextFrame();
		seb.draw(g, 32, 32, images);
		assertEquals(Color.RED, pixel(24, 28));
		assertEquals(Color.RED, pixel(31, 35));
		assertEquals(Color.BLUE, pixel(34, 28));
		assertEquals(Color.BLUE, pixel(41, 35));
		assertEquals(0, pixel(32, 31));
		assertEquals(0, pixel(31, 36));
		assertEquals(0, pixel(23, 31));
	}

	@Test
	public void aMirroredFrameSwapsItsPartsAboutThePosition()
	{
		seb.drawWithTrans(g, 32, 32, images, 1, 1);
		assertEquals(Color.BLUE, pixel(22, 31));
		assertEquals(Color.BLUE, pixel(29, 31));
		assertEquals(Color.RED, pixel(32, 31));
		assertEquals(Color.RED, pixel(39, 31));
		assertEquals(0, pixel(31, 31));
		assertEquals(0, pixel(40, 31));
	}

	// After a half-transparent sprite, everything drawn later stays half transparent.
	@Test
	public void popStateEndsAStatePushedAroundATranslucentDraw()
	{
		g.pushState(0, 128, 255);
		g.drawImage(images[1], 0.0F, 0.0F);
		g.popState();
		g.drawImage(images[1], 20.0F, 20.0F);
		assertEquals(Color.RED, pixel(20, 20));
	}
}
