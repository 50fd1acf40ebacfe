package ralrarex.android.ui;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Sprite definition: a list of frames, each made of parts cut from the owner's images.
 * A ResourceManager reads one per line of seb.inf; copies made with {@link #Seb(Seb)} share the
 * frame data and keep their own current frame.
 *
 * Byte layout of a .seb file (all values big-endian signed 16-bit):
 * <pre>
 * frameCount
 * frameCount x { partCount, partCount x { trans, imageIndex, srcX, srcY, width, height, offsetX, offsetY } }
 * </pre>
 * A part is the rectangle (srcX, srcY, width, height) of image imageIndex, drawn at
 * (x + offsetX, y + offsetY); trans is the mirror mode of the part (bit 1 horizontal, bit 2 vertical).
 * An imageIndex of -1 gives a part that is not drawn.
 */
public class Seb
{
	/** index of the mirror mode in a part record */
	public static final int PART_TRANS = 0;

	/** index of the image index in a part record */
	public static final int PART_IMAGE = 1;

	/** indices of the source rectangle in a part record */
	public static final int PART_SRC_X = 2;
	public static final int PART_SRC_Y = 3;
	public static final int PART_WIDTH = 4;
	public static final int PART_HEIGHT = 5;

	/** indices of the offset from the drawing position in a part record */
	public static final int PART_OFFSET_X = 6;
	public static final int PART_OFFSET_Y = 7;

	/** number of values in a part record */
	public static final int PART_SIZE = 8;

	/** the resource manager that loaded this sprite */
	public ResourceManager resourceManager;

	/** frames[frame][part] = part record (shared between copies) */
	private int[][][] frames;

	/** frameRects[frame] = {left, top, width, height} of the frame's parts (shared between copies) */
	private short[][] frameRects;

	/** current frame for playback */
	private int currentFrame;

	/** label (file name) of this sprite */
	private String label;

	/** "u" / "v" options of seb.inf */
	private boolean autoU;
	private boolean autoV;

	/** "cN" option of seb.inf; 0 = none */
	private int centerIndex;

	/**
	 * Reads a sprite from its bytes.
	 * @param data contents of a .seb file
	 * @throws IOException when the data is cut short
	 */
	public Seb(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		int frameCount = in.readShort();
		this.frames = new int[frameCount][][];
		this.frameRects = new short[frameCount][];
		for (int i = 0; i < frameCount; i++)
		{
			int partCount = in.readShort();
			int[][] parts = new int[partCount][PART_SIZE];
			for (int j = 0; j < partCount; j++)
			{
				for (int k = 0; k < PART_SIZE; k++)
				{
					parts[j][k] = in.readShort();
				}
			}
			this.frames[i] = parts;
			this.frameRects[i] = computeRect(parts);
		}
		in.close();
	}

	/**
	 * Makes a sprite that shares the frames of another one and has its own playback state.
	 * @param shared the sprite whose frames are shared
	 */
	public Seb(Seb shared)
	{
		this.frames = shared.frames;
		this.frameRects = shared.frameRects;
		this.label = shared.label;
		this.autoU = shared.autoU;
		this.autoV = shared.autoV;
		this.centerIndex = shared.centerIndex;
	}

	/** The bounding rectangle of the parts, relative to the drawing position. */
	private static short[] computeRect(int[][] parts)
	{
		if (parts.length == 0)
		{
			return new short[4];
		}
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int bottom = Integer.MIN_VALUE;
		for (int[] p : parts)
		{
			left = Math.min(left, p[PART_OFFSET_X]);
			top = Math.min(top, p[PART_OFFSET_Y]);
			right = Math.max(right, p[PART_OFFSET_X] + p[PART_WIDTH]);
			bottom = Math.max(bottom, p[PART_OFFSET_Y] + p[PART_HEIGHT]);
		}
		return new short[] { (short)left, (short)top, (short)(right - left), (short)(bottom - top) };
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Sets the "u" and "v" options given in seb.inf. The parts carry their own source
	 * coordinates in this format, so the options are only kept.
	 */
	public void setAutoUv(boolean autoU, boolean autoV)
	{
		this.autoU = autoU;
		this.autoV = autoV;
	}

	/** Sets the "cN" option given in seb.inf. */
	public void setCenterIndex(int centerIndex)
	{
		this.centerIndex = centerIndex;
	}

	/** Drops the frame data. */
	public void release()
	{
		this.frames = new int[0][][];
		this.frameRects = new short[0][];
		this.currentFrame = 0;
		this.resourceManager = null;
	}

	/** @return the number of frames */
	public int getFrameCount()
	{
		return this.frames.length;
	}

	/** Advances the playback by one frame, back to the first after the last. */
	public void nextFrame()
	{
		if (this.frames.length == 0)
		{
			return;
		}
		this.currentFrame = (this.currentFrame + 1) % this.frames.length;
	}

	public void setFrame(int frame)
	{
		this.currentFrame = frame;
	}

	public int getCurrentFrame()
	{
		return this.currentFrame;
	}

	/**
	 * @param frame frame index
	 * @param part part index within the frame
	 * @return the part record {trans, imageIndex, srcX, srcY, width, height, offsetX, offsetY}
	 */
	public int[] getFrameData(int frame, int part)
	{
		return this.frames[frame][part];
	}

	/**
	 * @param frame frame index
	 * @return the part records of the frame, in drawing order (see getFrameData)
	 */
	public int[][] getFrameParts(int frame)
	{
		return this.frames[frame];
	}

	/**
	 * @param frame frame index
	 * @return {left, top, width, height} of the frame's parts, relative to the drawing position
	 */
	public short[] getFrameRect(int frame)
	{
		return this.frameRects[frame];
	}

	/** Draws the current frame. */
	public void draw(Graphics g, float x, float y, Image[] images)
	{
		this.drawWithTrans(g, x, y, images, this.currentFrame, 0);
	}

	/** Draws the given frame. */
	public void draw(Graphics g, float x, float y, Image[] images, int frame)
	{
		this.drawWithTrans(g, x, y, images, frame, 0);
	}

	/**
	 * Draws the given frame mirrored.
	 * @param trans mirror mode (bit 1 horizontal, bit 2 vertical), mirrored about the drawing position
	 */
	public void drawWithTrans(Graphics g, float x, float y, Image[] images, int frame, int trans)
	{
		if (this.frames.length == 0)
		{
			return;
		}
		int[][] parts = this.frames[frame];
		int savedMirror = g.mirrorMode;
		for (int[] p : parts)
		{
			// An image index of -1 marks a part without an image.
			if (p[PART_IMAGE] < 0 || images[p[PART_IMAGE]] == null)
			{
				continue;
			}
			Image image = images[p[PART_IMAGE]];
			float px = ((trans & 1) != 0) ? x - (p[PART_OFFSET_X] + p[PART_WIDTH]) : x + p[PART_OFFSET_X];
			float py = ((trans & 2) != 0) ? y - (p[PART_OFFSET_Y] + p[PART_HEIGHT]) : y + p[PART_OFFSET_Y];
			g.setMirrorMode(p[PART_TRANS] ^ trans);
			g.drawImageRegion(image, px, py, p[PART_SRC_X], p[PART_SRC_Y], p[PART_WIDTH], p[PART_HEIGHT]);
		}
		g.setMirrorMode(savedMirror);
	}
}
