/*
 * Huffman-codes byte arrays and reverses it. compress counts byte frequencies and merges the two
 * lightest nodes until one root remains. It then writes a 4-byte big-endian bit count, followed by
 * a bit stream holding the tree and then each input byte's code. decompress reads the count,
 * rebuilds the tree and walks it once per output byte. Bits are packed least significant first
 * within each byte. All reads and writes go through the static bitsArray and bitPos set by
 * setBuffer, and the count and leaf tables are static too, so calls share that state.
 */
package ralrarex.android.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Compress {
	private Compress() {
	}
	
	private static final class HuffmanNode {
		public HuffmanNode parent;
		public HuffmanNode left;
		public HuffmanNode right;
		public int weight;
		public int value;
		public HuffmanNode() {
		}
		public HuffmanNode(HuffmanNode left, HuffmanNode right, int weight,
				int value) {
			this.parent = null;
			this.left = left;
			this.right = right;
			this.weight = weight;
			this.value = value;
		}
		
	}
	
	/**
	 * Mirrors writeTree: bit 1 is a leaf followed by its 8 value bits, least significant first.
	 * Bit 0 is a branch whose left subtree follows, then another bit, where 0 means a right
	 * subtree follows.
	 */
	private static HuffmanNode readTree() {
		HuffmanNode n = new HuffmanNode();
		int bit = readBit();
		if (bit == 1) {
			int data = 0;
			for (int i = 0; i < 8; i++) {
				data |= readBit() << i; // 1bit読み込み
			}
			n.value = data;
		} else {
			if (bit == 0) {	// 枝の場合は左右の子供も読み込み
				n.left = readTree();
				n.left.parent = n;
			}
			if (readBit() == 0) {
				n.right = readTree();
				n.right.parent = n;
			}
		}
		return n;
	}
	
	private static void writeBit(int bitval) {
		// When the buffer is full it is doubled, keeping the bytes already written, so writes
		// never run past the end.
		if (bitsArray.length * 8 <= bitPos) {
			byte[] temp = new byte[bitsArray.length * 2];
			System.arraycopy(bitsArray, 0, temp, 0, bitsArray.length);
			bitsArray = temp;
		}
		bitsArray[bitPos / 8] = (byte) (bitsArray[bitPos / 8] & 0xff | bitval << (bitPos % 8));
		bitPos++;
	}
	
	private static void writeTree(HuffmanNode n) {
		// Walks the right spine in the loop and recurses only into left children; each step emits
		// 0 before a child, and the node finally reached is written as a leaf.
		while ((n.left != null || n.right != null)) {
			if (n.left != null) {
				writeBit(0);
				writeTree(n.left);
			}
			if (n.right != null) {
				writeBit(0);
				n = n.right;
			} else {
				return;
			}
		}
		writeBit(1);
		int data = n.value;
		for (int i = 0; i < 8; i++) {
			int t = (data & 1 << i) >> i;
			writeBit(t); // 1bit書き込み
		}
	}
	private static int[] tab = new int[256];
	
	private static HuffmanNode[] leaves = new HuffmanNode[256];
	
	private static byte[] tmp = new byte[256];
	
	private static byte[] tmp2 = new byte[256];
	
	private static int[] minIndexes = new int[2];
	
	public static byte[] compress(byte[] data) {
		if (data == null || data.length==0) {
			return data;
		}
		System.currentTimeMillis();
		for (int i = 0; i < tab.length; i++) {
			tab[i] = 0;
		}
		for (int i = 0; i < leaves.length; i++) {
			leaves[i] = null;
		}
		System.arraycopy(tmp2, 0, tmp, 0, tmp.length);
		
		for (int i = 0; i < data.length; i++) {
			tab[(int) (data[i] & 0xff)]++;
		}
		
		FastVector<HuffmanNode> fastVector = new FastVector<Compress.HuffmanNode>();
	
		for (int i = 0; i < tab.length; i++) {
			if (tab[i] > 0) {
				HuffmanNode n = new HuffmanNode(null, null, tab[i], i);
				fastVector.add(n);
				leaves[i] = n;
			}
		}
	
		// A lone node would give its byte an empty code; the dummy root with the leaf as both
		// children gives it the 1-bit code 0. Example: "AAA" writes 20 tree bits, then 3 code
		// bits, so the bit count is 23.
		if (fastVector.size == 1) {	// 文字が1種類の場合はnullになってしまうのでダミー生成
			HuffmanNode n = fastVector.get(0);
			n.parent = new HuffmanNode(n, n, n.weight+n.weight, 0);
			fastVector.set(n.parent, 0);
		} else {
			while (fastVector.size >= 2) {
				int minIndex0 = -1;
				for (int i = 0; i < fastVector.size; i++) {
					// >= makes ties pick the later index; the second scan skips the first pick, so
					// left is the second lightest node and right the lightest.
					if (minIndex0 == -1 || fastVector.get(minIndex0).weight >= fastVector.get(i).weight) {
						minIndex0 = i;
					}
				}
				int minIndex1 = -1;
				for (int i = 0; i < fastVector.size; i++) {
					if (i != minIndex0) {
						if (minIndex1 == -1 || fastVector.get(minIndex1).weight >= fastVector.get(i).weight) {
							minIndex1 = i;
						}
					}
				}
				minIndexes[0] = minIndex0;
				minIndexes[1] = minIndex1;
				HuffmanNode left = fastVector.get(minIndexes[1]);
				HuffmanNode right = fastVector.get(minIndexes[0]);
				HuffmanNode n = new HuffmanNode(left, right, left.weight+right.weight, 0);
				left.parent = n;
				right.parent = n;
				fastVector.add(n);
				// HuffmanNode keeps Object.equals, so remove takes out exactly these two nodes and
				// the merged node stays.
				fastVector.remove(left);
				fastVector.remove(right);
	
			}
		}
	
		System.currentTimeMillis();
	
		DataOutputStream dos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			setBuffer(new byte[1024]);
			writeTree(fastVector.get(0));
	
			for (int i = 0; i < data.length; i++) {
				int maskedValue = (int)(data[i] & 0xff);
				HuffmanNode n = leaves[maskedValue];
				int j = 0;
				// Codes are gathered from leaf to root, so tmp holds them reversed and is written
				// back from the end; the 256 slots cover the deepest possible tree of 255 levels.
				while (n.parent != null) {
					HuffmanNode parent = n.parent;
					if (parent.left == n) {
						tmp[j++] = 0;
					} else if (parent.right == n) {
						tmp[j++] = 1;
					}
					n = n.parent;
				}
				for (int i1 = j - 1; i1 >= 0; i1--) {
					writeBit(tmp[i1]); // コードの書き込み
				}
				System.arraycopy(tmp2, 0, tmp, 0, j);
			}
			// Rounds up to whole bytes: 23 bits become 3 bytes.
			byte[] tmp = new byte[(bitPos + 8 - 1) / 8];

			System.arraycopy(bitsArray, 0, tmp, 0, tmp.length);
			dos.writeInt(bitPos);	// 4バイト
			dos.write(tmp);
			data = baos.toByteArray();
		} catch (IOException e) {
			throw sneakyThrow(e);
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
				}
			}
		}
		
		return data;
	}
	
	private static int readBit() {
		int b = (bitsArray[bitPos/8] & 0xff) & (1 << (bitPos % 8));
		b >>= bitPos % 8;
		bitPos++;
		return b;
	}

	public static byte[] decompress(byte[] compressdData) {
		if (compressdData == null || compressdData.length==0) {
			return compressdData;
		}
		System.currentTimeMillis();
		
		setBuffer(compressdData);
		
		// bitLength counts only the coded bits, so both it and bitPos move past the 32-bit header
		// before the tree is read.
		int bitLength = EncodeUtil.bytesToInt(compressdData);
		bitLength += 32;
		bitPos += 32;
		HuffmanNode top = readTree();
		
		byte[] decompressedData = null;
		ByteArrayOutputStream bos = null;
		
		try {
			bos = new ByteArrayOutputStream();
			
			while (bitPos < bitLength) {
				
				int val;
				
				HuffmanNode n = top;
				// Every branch built by compress has a left child, so a node without one is a
				// leaf.
				while (n.left != null) {
					if (readBit()==0) {
						n = n.left;
					} else {
						n = n.right;
					}
				}
				val = n.value;
				bos.write((byte)val);	// 1バイト書き込み
				
			}
			decompressedData = bos.toByteArray();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
		}
		
		return decompressedData;
	}
	
	
	private static byte[] bitsArray;
	private static int bitPos;
	// データを解凍対象にセット
	private static void setBuffer(byte[] data) {
		bitsArray = data;
		bitPos = 0;
	}
	
	// 検査例外を宣言なしでそのまま投げる
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
