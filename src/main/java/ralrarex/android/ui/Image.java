package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import ralrarex.android.io.Storage;
import ralrarex.android.math.RalrarexMath;
import ralrarex.android.surface.SurfaceManagerBase;
import ralrarex.android.util.FastVector;
import ralrarex.android.util.StreamUtil;
import ralrarex.common.cfg.Config;

/**
 * <p>The <T>Image</T> class definition.</p>
 *
 * <p>Wraps a bitmap together with optional frame and tile data.</p>
 *
 * @see Graphics
 */
public class Image {

	/**
	 * Static variables
	 */

	/** Images loaded from data or storage */
	protected static FastVector loadedImages = new FastVector();
	/** Shared bitmap returned by removeColor */
	private static Bitmap tempBitmap;
	/** Pixel buffer for tempBitmap */
	private static int tempData[];
	/** Limits on the number and total pixels of loaded images, and the current pixel total */
	protected static int countThreshold, pixelThreshold, totalPixels;
	/** Images whose secondary bitmap is released when memory runs out */
	protected static Vector cachedImages = new Vector();
	/** Whether cached resources are released when memory runs out */
	static boolean oomHandling=true;

	/**
	 * Instance variables 
	 */
	
	/** Tiling mode, -1 for cell-based frame data */
	protected byte tileMode;
	protected int tileCount, cacheIndex, loadTick;
	protected int[] extraData = null;
	protected Bitmap bitmap = null, secondaryBitmap;

	/** Cells whose values fit in bytes, seven values per cell */
	protected byte[] byteTiles;
	/** Cells that need shorts, seven values per cell */
	protected short[] shortTiles;
	/** Compact form of tileIndices, used when all indexes are below 127 */
	protected byte[] indexMap;

	/** Cell indexes per frame slot; the high bit selects shortTiles, -1 marks an empty slot */
	protected short[] tileIndices;
	protected int columns, rows, subframeCount;
	public byte[] data;

	/** Four tiling values per cell, or -1 followed by an index into extraTable */
	protected byte[] cellTable;

	protected short[] extraTable;
	protected Image[] subImages;
	protected String imagePath;

	/** Path to palette data inserted into the image when it is loaded */
	protected String maskPath;
	protected String label = "";
	protected byte headerType;
	/** Image width */
	protected int width;
	/** Image height */
	protected int height;
	protected boolean dirty;

	private int originalWidth;
	private int originalHeight;
	/** Scale in percent */
	int scale;

	/**
	 * Temporary data structures
	 */
	static int[] frameInfo = new int[7];
	static int[] tileInfo = new int[4];
	static int[] offsetBuffer = new int[2];
	static int[] sizeBuffer = new int[2];
	
	/**
	 * Create an image that is loaded from application storage when needed.
	 * @param imagePath Path to the image within the application storage source 
	 * @param maskPath Path to the palette data for <code>imagePath</code>
	 */
	public Image(String imagePath, String maskPath) {
		// Placeholder size until ensureLoaded decodes the bitmap and replaces width and height
		// with the real ones.
		this.imagePath = imagePath;
		this.width = 240;
		this.height = 240;
		this.scale = 100;
		this.maskPath = maskPath;
	}

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.scale = 100;
	}

	/**
	 * Create an image from an array of bytes.
	 * @param data A byte array containing image data such as that read from a PNG, JPEG or GIF
	 */
	public Image(byte data[]) {
		// readImageSize returns a shared buffer, so both values are copied out before any other
		// call can overwrite them.
		int sz[] = readImageSize(data);
		this.data = data;
		this.width = sz[0];
		this.height = sz[1];
		this.scale = 100;
	}

	/**
	 * Create an image 
	 * @param width Image width
	 * @param height Image height
	 * @return Image Image object
	 */
	public static Image createImage(int width, int height) {
		return createImage(width, height, true, Bitmap.Config.RGB_565);
	}
	
	/**
	 * Create an image 
	 * @param width Image width
	 * @param height Image height
	 * @param scaled True if the image should be created with scaling, false otherwise 
	 * @return Image Image object
	 */
	public static Image createImage(int width, int height, boolean scaled) {
		return createImage(width, height, scaled, Bitmap.Config.RGB_565);
	}
	
	/**
	 * Create an image 
	 * @param width Image width
	 * @param height Image height
	 * @param scaled True if the image should be created with scaling, false otherwise 
	 * @param config Color format of the image
	 * @return Image Image object
	 */
	public static Image createImage(int width, int height,boolean scaled,Bitmap.Config config) {
		Image image;
		Bitmap bitmap;
		IApplication app;
		int scale;
		int oomCount;

		oomCount = 0;
		app = IApplication.getInstance();
		scale = 100;
		if (scaled)
			scale = app.getScalePercentage();
		while (true) {
			try {
				// The bitmap is allocated at the scaled size, but width and height report the
				// requested size. For example, 240 at scale 150 gives a 360-pixel bitmap, getWidth
				// 240 and getOriginalWidth 360.
				bitmap = Bitmap.createBitmap(width*scale/100, height*scale/100, config);
				break;
			}
			catch (OutOfMemoryError e) {
				// Each failure frees more memory or rethrows, so the loop ends by the fourth
				// failure at the latest.
				handleOutOfMemory(oomCount++,e);
			}
		}
		image = new Image(bitmap);
		image.originalWidth = image.width;
		image.originalHeight = image.height;
		image.scale = scale;
		image.width = width;
		image.height = height;
		return image;
	}
	
	/**
	 * Create an image from an array of bytes.
	 * @param data A byte array containing image data such as that read from a PNG, JPEG or GIF
	 * @return Image Image object
	 */
	public static Image createImage(byte[] data){
		return decodeImage(data);
	}
	
	/**
	 * Frees memory step by step after repeated allocation failures and
	 * rethrows the error from the third retry on.
	 */
	private static void handleOutOfMemory(int oomCount,OutOfMemoryError e) {
		SurfaceManagerBase surfaceManager;
		int oomIndex;
		Image image;
		
		surfaceManager = Canvas.getInstance().getSurfaceManager();
		if (oomHandling) {
			// Escalates by attempt: 0 only collects garbage, 1 releases surface images, 2 drops
			// every cached secondary bitmap, and 3 or more rethrows.
			switch (oomCount) {
			case 0:
				break;
			case 1:
				surfaceManager.releaseImages();
				break;
			case 2:
				// Walks backwards so removeElementAt never shifts an entry that has not been
				// visited yet.
				oomIndex = cachedImages.size()-1;
				while (oomIndex >= 0) {
					image = (Image) cachedImages.elementAt(oomIndex);
					if (image.secondaryBitmap != null)
						image.secondaryBitmap.recycle();
					image.secondaryBitmap = null;
					cachedImages.removeElementAt(oomIndex);
					oomIndex--;
				}
				break;
			default:
				if (oomCount >= 3)
					throw e;					
				break;
			}
		}
		else if (oomCount != 0) {
			if (oomCount >= 3)
				throw e;
		}
		System.gc();
	}

	private void readFrames(InputStream inputStream,Image subImages[]) {
		int cellIndex,tileIndex;
		Vector primaryFrames,altFrames;
		Vector altColors = null;
		int largeIndexCount;
		int n;

		this.subImages = subImages;
		cellTable = null;
		primaryFrames = new Vector();
		altFrames = new Vector();

		headerType = StreamUtil.readByte(inputStream);

		if (headerType == -1) {
			// 255 stored in a byte is -1, the marker for cell-based frame data.
			tileMode = (byte) 255;
			subframeCount = 1;

			short cellivses[][] = new short[StreamUtil.readByte(inputStream)][];
			cellTable = new byte[cellivses.length * 4];
			for (cellIndex=0;cellIndex<cellivses.length;cellIndex++) {
				int cellRowCount = StreamUtil.readByte(inputStream);
				boolean altStructure = false;
				short altColor[] = new short[4];
				for (tileIndex=0;tileIndex<altColor.length;tileIndex++) {
					altColor[tileIndex] = (short) (StreamUtil.readByte(inputStream)&255);
					if (altColor[tileIndex] > 255)
						altStructure = true;
				}

				// A first value of 255 would read back as the -1 marker in cellTable, so such
				// cells go to extraTable instead.
				if (altStructure || (altColor[0] == 255)) {
					if (altColors == null)
						altColors = new Vector();
					altColors.addElement(altColor);
					cellTable[(cellIndex*4)+0] = (byte) -1;
					cellTable[(cellIndex*4)+1] = (byte) (altColors.size()-1);
				}
				else
					for (tileIndex=0;tileIndex<altColor.length;tileIndex++)
						cellTable[(cellIndex*4)+tileIndex] = (byte) altColor[tileIndex];

				cellivses[cellIndex] = new short[7*cellRowCount];
				for (tileIndex=0;tileIndex<cellivses[cellIndex].length;tileIndex++)
					cellivses[cellIndex][tileIndex] = StreamUtil.readShort(inputStream);
				// Cells may hold different numbers of seven-value entries. The widest sets the
				// slot stride, and shorter cells keep -1 in their spare slots.
				if (subframeCount < cellRowCount)
					subframeCount = cellRowCount;
			}

			if (altColors != null) {
				extraTable = new short[4*altColors.size()];
				for (cellIndex=0;cellIndex<altColors.size();cellIndex++)
					System.arraycopy((short[])altColors.elementAt(cellIndex), 0, extraTable, cellIndex*4, 4);
			}

			// Process frames
			tileIndices = new short[cellivses.length*subframeCount];
			int cellColIndex;
			largeIndexCount = 0;
			for (cellIndex=0;cellIndex<cellivses.length;cellIndex++) {
				short subframes[] = cellivses[cellIndex];

				for (cellColIndex=0;cellColIndex<subframeCount;cellColIndex++)
					tileIndices[(cellIndex*subframeCount)+cellColIndex] = -1;
				int index = 0;
				cellColIndex = 0;
				while (index < subframes.length) {
					byte tile[] = new byte[7];
					for (tileIndex=0;tileIndex<tile.length;tileIndex++)
						tile[tileIndex] = (byte) subframes[index+tileIndex];

					// Store the cell as bytes if all its values fit
					if ((tile[0]==subframes[index+0]) && ((tile[1]&255)==subframes[index+1]) && ((tile[2]&255)==subframes[index+2]) && ((tile[3]&255)==subframes[index+3]) && ((tile[4]&255)== subframes[index+4]) && ((tile[5]&255)==subframes[index+5]) && ((tile[6]&255)==subframes[index+6])) {
						primaryFrames.addElement(tile);
						tileIndices[(cellIndex*subframeCount)+cellColIndex] = (short) (primaryFrames.size()-1);

						if (largeIndexCount < tileIndices[(cellIndex*subframeCount)+cellColIndex])
							largeIndexCount = tileIndices[(cellIndex*subframeCount)+cellColIndex];
					}
					else {
						altFrames.addElement(Arrays.copyOfRange(subframes, index, index+7));
						tileIndices[(cellIndex*subframeCount)+cellColIndex] = (short) (altFrames.size()-1);

						if (largeIndexCount < tileIndices[(cellIndex*subframeCount)+cellColIndex])
							largeIndexCount = tileIndices[(cellIndex*subframeCount)+cellColIndex];
						// The high bit marks an index into shortTiles. largeIndexCount was updated
						// first, so it holds the plain index.
						tileIndices[(cellIndex*subframeCount)+cellColIndex] |= 32768;
					}

					index += 7;
					cellColIndex++;
				}

				// Drops the raw cell data once it has been converted.
				cellivses[cellIndex] = null;
			}
		}
		else {
			// Process tile data
			tileMode = StreamUtil.readByte(inputStream);
			columns = StreamUtil.readByte(inputStream);
			rows = StreamUtil.readByte(inputStream);

			subframeCount = 1;


			// Create frames
			short subframes[][][] = new short[rows][columns][];

			// Read tiling info
			for (tileIndex=0;tileIndex<subframes.length;tileIndex++)
				for (cellIndex=0;cellIndex<subframes[tileIndex].length;cellIndex++) {
					// Read tiling info
					int cellRowCount = StreamUtil.readByte(inputStream);
					subframes[tileIndex][cellIndex] = new short[7*cellRowCount];
					for (int i=0;i<subframes[tileIndex][cellIndex].length;i++)
						subframes[tileIndex][cellIndex][i] = StreamUtil.readShort(inputStream);
					if (subframeCount < cellRowCount)
						subframeCount = cellRowCount;
				}


			// Process frames
			tileIndices = new short[columns*rows*subframeCount];
			int cellColIndex;
			largeIndexCount = 0;
			for (tileIndex=0;tileIndex<subframes.length;tileIndex++)
				for (cellIndex=0;cellIndex<subframes[tileIndex].length;cellIndex++) {
					short subframes2[] = subframes[tileIndex][cellIndex];

					for (cellColIndex=0;cellColIndex<subframeCount;cellColIndex++)
						tileIndices[((tileIndex*columns)+cellIndex)*subframeCount+cellColIndex] = (short) -1;
					n = 0;
					cellColIndex = 0;
					while (n < subframes2.length) {
						byte tile2[] = new byte[7];
						for (int i=0;i<tile2.length;i++)
							tile2[i] = (byte) subframes2[n+i];


						// Store the cell as bytes if all its values fit
						if ((tile2[0]==subframes2[n+0]) && ((tile2[1]&255)==subframes2[n+1]) && ((tile2[2]&255)==subframes2[n+2]) && ((tile2[3]&255)==subframes2[n+3]) && ((tile2[4]&255)==subframes2[n+4]) && ((tile2[5]&255)==subframes2[n+5]) && ((tile2[6]&255)==subframes2[n+6])) {
							primaryFrames.addElement(tile2);
							tileIndices[((tileIndex*columns)+cellIndex)*subframeCount+cellColIndex] = (short) (primaryFrames.size()-1);

							if (largeIndexCount < tileIndices[((tileIndex*columns)+cellIndex)*subframeCount+cellColIndex])
								largeIndexCount = tileIndices[((tileIndex*columns)+cellIndex)*subframeCount+cellColIndex];
						}
						else {
							altFrames.addElement(Arrays.copyOfRange(subframes2, n, n+7));
							tileIndices[((tileIndex*columns)+cellIndex)*subframeCount+cellColIndex] = (short) (altFrames.size()-1);

							if (largeIndexCount < tileIndices[((tileIndex*columns)+cellIndex)*subframeCount+cellColIndex])
								largeIndexCount = tileIndices[((tileIndex*columns)+cellIndex)*subframeCount+cellColIndex];
							tileIndices[((tileIndex*columns)+cellIndex)*subframeCount+cellColIndex] |= 32768;
						}

						n += 7;
						cellColIndex++;
					}

					subframes[tileIndex][cellIndex] = null;
				}
		}

		// Compress tile indices
		if (largeIndexCount < 127) {
			indexMap = new byte[tileIndices.length];
			for (n=0;n<indexMap.length;n++) {
				if (tileIndices[n] == -1)
					indexMap[n] = (byte) -1;
				else {
					indexMap[n] = (byte) (tileIndices[n]&32767);
					if ((tileIndices[n]&32768) != 0)
						indexMap[n] |= (byte) 128;
				}
			}

			tileIndices = null;
		}

		// Translate frames into flat arrays
		if (primaryFrames.size() > 0) {
			byteTiles = new byte[primaryFrames.size()*7];
			for (n=0;n<primaryFrames.size();n++)
				System.arraycopy((byte[])primaryFrames.elementAt(n), 0, byteTiles, n*7, 7);
		}
		if (altFrames.size() > 0) {
			shortTiles = new short[altFrames.size()*7];
			for (n=0;n<altFrames.size();n++)
				System.arraycopy((short[])altFrames.elementAt(n), 0, shortTiles, n*7, 7);
		}
	}

	/**
	 * Sets whether cached resources are released when memory runs out.
	 * @param oomHandling True to release cached resources
	 */
	public static void setOomHandling(boolean oomHandling) {
		Image.oomHandling = oomHandling;
	}

	/**
	 * Inserts a palette into a GIF
	 * 
	 * @param cellData The GIF image data
	 * @param paletteData Palette data: three bytes per palette color
	 * @return The same byte array, with the palette copied into its color table
	 */
	public static byte[] insertPalette(byte[] cellData,byte[] paletteData) {
		// Skip request
		if ((paletteData == null) || (cellData == null))
			return cellData;

		// Current palette colors
		int currentColors = 0;
		// Available colors
		int requestedColors = paletteData.length/3;

		// Skip request if no palette data is available
		if ((paletteData == null) || (cellData == null))
			return cellData;


		byte buffer[] = cellData;
		int paletteOffset[] = null;

		// Initialize palette region
		if ((buffer == null) || (buffer.length < 13) || (buffer[0] != 71) || (buffer[1] != 73) || (buffer[2] != 70))
			paletteOffset = null;
		else if (((buffer[10]>>7)&1) == 1) {
			// Global color table follows the header
			int pof = 13;
			offsetBuffer[0] = pof;
			// The low three bits of the packed field give the table size as 2^(n+1), so 7 gives
			// 256 colors of three bytes each.
			offsetBuffer[1] = RalrarexMath.power(2, (buffer[10]&7)+1);
			paletteOffset = offsetBuffer;
		}
		else {
			// Look for a local color table in the first image descriptor
			int bp = 13;
			while (bp < buffer.length) {
				// Image separator: its packed field is at bp+9, and a local color table starts
				// right after the ten-byte descriptor.
				if (buffer[bp] == 44) {
					if (bp+9 >= buffer.length)
						break;
					if (((buffer[bp+9]>>7)&1) == 1) {
						offsetBuffer[0] = bp+10;
						offsetBuffer[1] = RalrarexMath.power(2, (buffer[bp+9]&7)+1);
						paletteOffset = offsetBuffer;
					}
					break;
				}
				else if (buffer[bp] == 33) {
					if (bp+2 >= buffer.length)
						break;
					// Skips the extension introducer, label, size byte and the first sub-block,
					// then one terminating zero if present.
					bp += (buffer[bp+2]&255)+3;
					if ((bp < buffer.length) && (buffer[bp] == 0))
						bp++;
				}
				else
					break;
			}
		}


		if (paletteOffset != null) {
			if (currentColors+requestedColors > paletteData.length/3)
				requestedColors = currentColors+paletteData.length/3;
			// Caps the copy at the table's own size, so 300 palette colors into a 256-entry table
			// copy 768 bytes.
			if (currentColors+requestedColors > paletteOffset[1])
				requestedColors = currentColors+paletteOffset[1];

			System.arraycopy(paletteData, currentColors*3, buffer, paletteOffset[0]+currentColors*3, requestedColors*3);
		}

		return cellData;
	}

	/**
	 * Decode an image from an array of bytes.
	 * @param imageData A byte array containing image data such as that read from a PNG, JPEG or GIF
	 * @return Image Image object
	 */
	public static Image decodeImage(byte[] imageData) {
		int oomCount;
		Image result;
		Bitmap bitmap;
		
		oomCount = 0;
		result = null;
		while (true) {
			try {
				bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				result = new Image(bitmap);
				break;
			} catch (OutOfMemoryError e) {
				handleOutOfMemory(oomCount++,e);
			}
		}
		return result;
	}

	/**
	 * Fills the shared frameInfo array with a cell from byteTiles (source 0)
	 * or shortTiles (any other source).
	 */
	private int[] getFrameInfo(int frameIndex,int cellIndex) {
		int sourceIndex;
		int frame[];

		sourceIndex = cellIndex*7;
		frame = frameInfo;
		// Source 0 reads byteTiles, where value 0 is signed and the rest are unsigned. Any other
		// source reads shortTiles as stored.
		if (frameIndex == 0) {
			frame[0] = byteTiles[sourceIndex+0];
			frame[1] = byteTiles[sourceIndex+1]&255;
			frame[2] = byteTiles[sourceIndex+2]&255;
			frame[3] = byteTiles[sourceIndex+3]&255;
			frame[4] = byteTiles[sourceIndex+4]&255;
			frame[5] = byteTiles[sourceIndex+5]&255;
			frame[6] = byteTiles[sourceIndex+6]&255;
		}
		else {
			frame[0] = shortTiles[sourceIndex+0];
			frame[1] = shortTiles[sourceIndex+1];
			frame[2] = shortTiles[sourceIndex+2];
			frame[3] = shortTiles[sourceIndex+3];
			frame[4] = shortTiles[sourceIndex+4];
			frame[5] = shortTiles[sourceIndex+5];
			frame[6] = shortTiles[sourceIndex+6];
		}

		return frame;
	}

	/**
	 * Reads the width and height from the header of GIF, PNG or JPEG data.
	 *
	 * @param data Image data.
	 *
	 * @return Returns a shared two-position <I>int</I> array holding the
	 *         width and height, or zeros if the format is not recognized.
	 */
	static int[] readImageSize(byte[] data) {
		int index;
		int[] size;

		index = 2;
		size = sizeBuffer;
		size[0] = size[1] = 0;
		if ((data.length >= 10) && (data[0] == 71) && (data[1] == 73)
				&& (data[2] == 70)) {
			// GIF stores the logical screen width and height little-endian at bytes 6 to 9.
			size[0] = ((data[6] & 255) << 0) | ((data[7] & 255) << 8);
			size[1] = ((data[8] & 255) << 0) | ((data[9] & 255) << 8);
		} else if ((data.length >= 24) && ((data[0] & 255) == 137)
				&& (data[1] == 80) && (data[2] == 78) && (data[3] == 71)
				&& (data[4] == 13) && (data[5] == 10) && (data[6] == 26)
				&& (data[7] == 10)) {
			// The PNG IHDR width and height are big-endian at bytes 16 to 23.
			size[0] = ((data[16] & 255) << 24) | ((data[17] & 255) << 16)
					| ((data[18] & 255) << 8) | ((data[19] & 255) << 0);
			size[1] = ((data[20] & 255) << 24) | ((data[21] & 255) << 16)
					| ((data[22] & 255) << 8) | ((data[23] & 255) << 0);
		} else if ((data.length >= 2) && ((data[0] & 255) == 255)
				&& ((data[1] & 255) == 216)) {
			// Walk the JPEG segments up to the start-of-frame marker
			while (index + 4 <= data.length) {
				int marker = ((data[index+0] & 255) << 8) | (data[index+1] & 255);
				index += 2;
				// The segment length counts its own two bytes, so adding it to index lands on the
				// next marker.
				int segmentLength = ((data[index+0] & 255) << 8) | (data[index+1] & 255);
				if (marker == 65472) {
					if (index + 7 > data.length)
						break;
					// SOF0 layout after the length is precision (1 byte), height (2 bytes), width
					// (2 bytes). Other frame types are not recognised and leave zeros.
					size[1] = ((data[index+3] & 255) << 8) | (data[index+4] & 255);
					size[0] = ((data[index+5] & 255) << 8) | (data[index+6] & 255);
					return size;
				}
				if (segmentLength < 2)
					break;
				index += segmentLength;
			}
		}

		return size;
	}


	/**
	 * Gets the bitmap that this image is holding.
	 *
	 * @return Returns the underlying <I>Bitmap</I>, or <I>null</I> if it is
	 *         not loaded.
	 */
	public final Object getNativeImage() {
		return bitmap;
	}


	/**
	 * Sets the label (which identifies the resource) for this object.
	 *
	 * @param label <I>Java.lang.String</I> label for this object.
	 */
	public final void setLabel(String label) {
		this.label = label;
	}

	
	/**
	 * Reads frame and tile data into the image.
	 *
	 * @param data Byte array containing the frame data.
	 * @param childFrames Child frames
	 * @throws IOException An error occurred closing the stream.
	 */
	public final void load( byte[] data,Image[] childFrames) throws IOException {
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(data);
			readFrames(is,childFrames);
		} catch (Throwable t){
			if(is != null){
				is.close();
			}
			// readFrames throws no checked exceptions, so rethrowing the Throwable still fits the
			// IOException signature.
			throw t;
		}
		is.close();
	}
	

	/**
	 * Gets the tiling information of a cell in the image.
	 *
	 * @param cell Cell index.
	 *
	 * @return Returns a shared four-position <I>int</I> array with the tiling
	 *         values of the cell.
	 */
	public final int[] getTileInfo(int cell) {
		int offset = cell*4;
		int result[] = tileInfo;
		// -1 in the first byte means the second byte indexes a four-short entry in extraTable.
		if (cellTable[offset+0] != -1) {
			result[0] = cellTable[offset+0]&255;
			result[1] = cellTable[offset+1]&255;
			result[2] = cellTable[offset+2]&255;
			result[3] = cellTable[offset+3]&255;
			return result;
		}
		else {
			offset = cellTable[offset+1]*4;
			result[0] = extraTable[offset+0];
			result[1] = extraTable[offset+1];
			result[2] = extraTable[offset+2];
			result[3] = extraTable[offset+3];

			return result;
		}
	}


	/**
	 * Gets the frame cell information of a specified frame.
	 *
	 * @param colIndex Column index.
	 * @param rowIndex Row index.
	 * @param frameIndex Frame index.
	 * @return Returns a shared seven-position <I>int</I> array containing information about the cell. If there is no information about the frame in the table, <I>null</I> is returned.
	 */
	public final int[] getCellInfo(int colIndex, int rowIndex, int frameIndex) {
		short index;

		// Optimized information retrieval
		if (indexMap != null) {
			// The byte is sign-extended into a short, but masking with 128 and 127 still recovers
			// the flag and index.
			index = indexMap[(((rowIndex*columns)+colIndex)*subframeCount)+frameIndex];

			if (index != -1)
				return getFrameInfo((index&128) != 0 ? 1 : 0,index&127);
		}
		else if (tileIndices != null) {
			index = tileIndices[(((rowIndex*columns)+colIndex)*subframeCount)+frameIndex];

			if (index != -1)
				return getFrameInfo((index&32768) != 0 ? 1 : 0,index&32767);
		}

		return null;
	}


	/**
	 * Gets information about a cell index.
	 *
	 * @param index Index of the cell; the high bit selects the short table.
	 *
	 * @return Returns a shared seven-position <I>int</I> array containing
	 *         information about the cell.
	 */
	public final int[] getIndexInfo(short index) {
		return getFrameInfo(((index&32768) == 0) ? 0 : 1, (index&32767));
	}

	/**
	 * Copies this image into a shared ARGB bitmap in which the pixels of the
	 * given color are made transparent.
	 *
	 * @param rgb int color; only the 0xRRGGBB bits are compared.
	 *
	 * @return Returns the shared <I>Bitmap</I>, or <I>null</I> if this image
	 *         is not loaded.
	 */
	public final Bitmap removeColor(int rgb) {

		if (bitmap == null)
			return null;

		// Grab pixel data form the source image
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// The shared bitmap only grows to cover the largest image seen in either dimension. Its
		// contents are replaced by the next call, so callers must use the result before calling
		// again.
		if (tempBitmap != null) {
			if ((tempBitmap.getWidth() < bitmap.getWidth()) || (tempBitmap.getHeight() < bitmap.getHeight())) {
				if (width < tempBitmap.getWidth())
					width = tempBitmap.getWidth();
				if (height < tempBitmap.getHeight())
					height = tempBitmap.getHeight();

				tempBitmap = null;
				tempData = null;
			}
		}
		if (tempBitmap == null) {
			tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			tempData = new int[width*height];
		}

		// Clears what a larger previous image left outside the region written below.
		tempBitmap.eraseColor(Color.argb(0,0,0,0));

		width = bitmap.getWidth();
		height = bitmap.getHeight();

		// The row stride is the source width, so only the top-left width by height part of the
		// shared bitmap is written.
		bitmap.getPixels(tempData,0,width,0,0,width,height);

		// Cull color
		int backCol, sdx;

		backCol = width*height;
		rgb &= 0xFFFFFF;
		for (sdx=0;sdx<backCol;sdx++)
			if (((tempData[sdx]&0xFFFFFF) == rgb) )
				tempData[sdx] &= 0xFFFFFF;

		// Write new bitmap
		tempBitmap.setPixels(tempData,0,width,0,0,width,height);

		return tempBitmap;
	}

	/**
	 * Loads the image.
	 */
	public final void ensureLoaded() {
		if ((bitmap != null) || ((data == null) && (imagePath == null)))
			return;

		int oomCount;
		
		// Load image from application storage
		byte[] _data = data;
		if (_data == null && imagePath != null){
			_data = Storage.load(imagePath);
			if (maskPath != null){
				// insertPalette writes into _data in place, so its return value is not needed.
				Image.insertPalette(_data, Storage.load(maskPath));
			}
		}
		
		if(_data != null){

			oomCount = 0;
			while (true) {
				try {
					bitmap = BitmapFactory.decodeByteArray(_data, 0, _data.length);
					break;
				} catch (OutOfMemoryError e) {
					handleOutOfMemory(oomCount++,e);
				}
			}
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			loadTick = Config.gameIndex;
			this.scale = 100;
			loadedImages.add(this);
			totalPixels += width * height;
	
			int cullCount = countThreshold;
			int cullSize = pixelThreshold;
			// One image always stays loaded, so the image that was just decoded is never evicted
			// straight away.
			while (loadedImages.size > 1) {
				// Check thresholds (a threshold of zero or less is ignored)
				if (!((cullCount > 0) && (loadedImages.size > cullCount)) && !((cullSize > 0) && (totalPixels > cullSize)))
					break;
	
				// Remove the image loaded longest ago, preferring smaller ones
				Image toRemove;
				long score, lowScore;
				int index;
	
				toRemove = null;
				lowScore = Long.MIN_VALUE;
				// The last entry is never a candidate for removal.
				for (index=0;index<loadedImages.size-1;index++) {
					Image image = (Image) loadedImages.elements[index];
					// One tick of age outweighs 100,000 pixels. At equal age, a 50x50 image scores
					// 3000-25=2975 against 3000-400=2600 for a 200x200 one, so the smaller image
					// goes first.
					score = ((Config.gameIndex-image.loadTick)*1000L)-((image.width*image.height)/100);
					if (lowScore < score) {
						lowScore = score;
						toRemove = image;
					}
				}
				// unload removes the image from loadedImages and totalPixels, which lets the loop
				// make progress.
				toRemove.unload();
	
			}
		}
	}

	/**
	 * Fills the background into the image.
	 * @param red Red color value
	 * @param green Green color value
	 * @param blue Blue color value
	 */
	public final void fillBackground(int red, int green, int blue) {
		if(bitmap != null) bitmap.eraseColor(Graphics.toArgb(red, green, blue, 0));
	}

	/**
	 * Unloads the resources associated with this image.
	 */
	public final void unload() {
		// Images with neither data nor a path cannot be reloaded, so their bitmap is kept.
		if ((bitmap == null) || ((data == null) && (imagePath == null)))
			return;

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		if (secondaryBitmap != null) {
			secondaryBitmap.recycle();
			secondaryBitmap = null;
		}

		cachedImages.removeElement(this);
		loadedImages.remove(this);
		totalPixels -= width*height;
	}

	/**
	 * Get a <code>Graphics</code> context capable of painting into this image.
	 * @return The Graphics context
	 */
	public final Graphics getGraphics() {
		return bitmap != null ? new Graphics(this) : null;
	}
	
	/**
	 * The image height, in pixels.
	 * @return Image height in pixels
	 */
	public final int getHeight() {
		return height;
	}

	/**
	 * The image width, in pixels.
	 * @return The width of the image
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * Dispose of the underlying image resources.
	 */
	public final void dispose() {
		// Must run before data and imagePath are cleared, because unload returns early without
		// them.
		unload();
		subImages = null;
		byteTiles = null;
		bitmap = null;
		extraData = null;
		imagePath = null;
		data = null;
		maskPath = null;
		height = width = 0;
	}

	public final int getOriginalHeight() {
		return this.originalHeight;
	}
	

	public final int getOriginalWidth() {
		return this.originalWidth;
	}
	
	
	public final int getScale() {
		return this.scale;
	}


	/**
	 * Returns a string representation of the object.
	 * @return A String that represents the value of this Image object.
	 */
	@Override
	public String toString() {
		return "[" + label + "] "+super.toString();
	}
}
