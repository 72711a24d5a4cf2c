package com.ixvitro.bossmailQNew.gifview;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF decoder (GIF87a/GIF89a): read() decodes every frame of a GIF stream into a full-size bitmap,
 * with the frame delays from the graphic control extensions and the frame disposal methods applied.
 */
public class GifImgHelperUtil {

	/** Largest number of LZW codes (12-bit codes). */
	private static final int MAX_STACK_SIZE = 4096;

	private InputStream in;

	/** Size of the logical screen, the size of every frame bitmap. */
	private int width;
	private int height;

	private int[] globalColorTable;
	private int bgIndex;

	/** Graphic control extension of the next image. */
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	/** Disposal method of the last frame drawn and the area it covered. */
	private int lastDispose;
	private int lastX, lastY, lastW, lastH;

	/** The composed picture, and a copy kept for disposal method 3 (restore to previous). */
	private int[] canvas;
	private int[] savedCanvas;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();

	/** Index of the frame nextBitmap returned last. */
	private int currentFrame;

	/** LZW decoder tables. */
	private short[] prefix;
	private byte[] suffix;
	private byte[] pixelStack;

	/**
	 * True when the file starts with the GIF signature "GIF8".
	 */
	public static boolean isGif(String path) throws IOException {
		FileInputStream fis = new FileInputStream(path);
		try {
			byte[] head = new byte[4];
			int n = 0;
			while (n < head.length) {
				int r = fis.read(head, n, head.length - n);
				if (r < 0) {
					return false;
				}
				n += r;
			}
			return head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
		} finally {
			fis.close();
		}
	}

	/**
	 * Decodes the GIF stream and closes it. A stream that is not a GIF gives no frame; a damaged
	 * one keeps the frames decoded before the damage.
	 */
	public void read(InputStream is) {
		frames.clear();
		delays.clear();
		currentFrame = 0;
		in = is;
		try {
			if (readHeader()) {
				readContents();
			}
		} catch (IOException e) {
			// damaged or cut off: the frames decoded so far are kept
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first frame, or null when nothing was decoded.
	 */
	public Bitmap getImage() {
		return frames.isEmpty() ? null : frames.get(0);
	}

	/**
	 * The time frame n is shown, in milliseconds.
	 */
	public int getDelay(int n) {
		if (n < 0 || n >= delays.size()) {
			return -1;
		}
		return delays.get(n);
	}

	public int getFrameCount() {
		return frames.size();
	}

	/**
	 * The frame after the one returned last, going round to the first after the last.
	 */
	public Bitmap nextBitmap() {
		if (frames.isEmpty()) {
			return null;
		}
		currentFrame = (currentFrame + 1) % frames.size();
		return frames.get(currentFrame);
	}

	/**
	 * Checked before each frame; true stops the decoding with the frames read so far.
	 */
	protected boolean isCancelled() {
		return false;
	}

	private int read() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("unexpected end of GIF data");
		}
		return b;
	}

	private int readShort() throws IOException {
		return read() | (read() << 8);
	}

	private void readFully(byte[] buffer, int count) throws IOException {
		int n = 0;
		while (n < count) {
			int r = in.read(buffer, n, count - n);
			if (r < 0) {
				throw new IOException("unexpected end of GIF data");
			}
			n += r;
		}
	}

	/**
	 * One data sub-block; its length is returned, 0 for the block terminator.
	 */
	private int readBlock(byte[] block) throws IOException {
		int size = read();
		if (size > 0) {
			readFully(block, size);
		}
		return size;
	}

	private void skipBlocks() throws IOException {
		byte[] block = new byte[256];
		while (readBlock(block) > 0) {
			// skipped
		}
	}

	private int[] readColorTable(int count) throws IOException {
		byte[] c = new byte[count * 3];
		readFully(c, c.length);
		int[] table = new int[256];
		for (int i = 0; i < count; i++) {
			int r = c[i * 3] & 0xff;
			int g = c[i * 3 + 1] & 0xff;
			int b = c[i * 3 + 2] & 0xff;
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private boolean readHeader() throws IOException {
		byte[] sig = new byte[6];
		readFully(sig, 6);
		if (sig[0] != 'G' || sig[1] != 'I' || sig[2] != 'F') {
			return false;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		bgIndex = read();
		read(); // pixel aspect ratio
		globalColorTable = null;
		if ((packed & 0x80) != 0) {
			globalColorTable = readColorTable(2 << (packed & 0x07));
		}
		canvas = new int[width * height];
		savedCanvas = null;
		lastDispose = 0;
		dispose = 0;
		transparency = false;
		delay = 0;
		return width > 0 && height > 0;
	}

	private void readContents() throws IOException {
		while (!isCancelled()) {
			int code = read();
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				if (read() == 0xF9) {
					readGraphicControlExt();
				} else {
					skipBlocks();
				}
			} else if (code == 0x3B) {
				return;
			} else if (code != 0x00) {
				// not a block introducer: the data is damaged
				return;
			}
		}
	}

	private void readGraphicControlExt() throws IOException {
		read(); // block size, 4
		int packed = read();
		dispose = (packed & 0x1c) >> 2;
		transparency = (packed & 1) != 0;
		delay = readShort() * 10;
		transIndex = read();
		read(); // block terminator
	}

	private void readImage() throws IOException {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = read();
		boolean interlace = (packed & 0x40) != 0;
		int[] colorTable = globalColorTable;
		if ((packed & 0x80) != 0) {
			colorTable = readColorTable(2 << (packed & 0x07));
		}
		if (colorTable == null) {
			colorTable = new int[256];
		}

		byte[] pixels = decodeImageData(iw * ih);

		applyLastDispose();
		if (dispose == 3) {
			savedCanvas = canvas.clone();
		}

		int pass = 1;
		int inc = 8;
		int line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				while (line >= ih && pass < 4) {
					pass++;
					switch (pass) {
					case 2:
						line = 4;
						break;
					case 3:
						line = 2;
						inc = 4;
						break;
					case 4:
						line = 1;
						inc = 2;
						break;
					}
				}
				row = line;
				line += inc;
			}
			int y = iy + row;
			if (y >= height) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int x = ix + j;
				if (x >= width) {
					break;
				}
				int index = pixels[i * iw + j] & 0xff;
				if (transparency && index == transIndex) {
					continue;
				}
				canvas[y * width + x] = colorTable[index];
			}
		}

		frames.add(Bitmap.createBitmap(canvas.clone(), width, height, Bitmap.Config.ARGB_8888));
		delays.add(delay);

		lastDispose = dispose;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	/**
	 * Disposal of the frame drawn last: 2 clears its area, 3 restores the picture from before it.
	 */
	private void applyLastDispose() {
		if (lastDispose == 2) {
			for (int y = lastY; y < lastY + lastH && y < height; y++) {
				for (int x = lastX; x < lastX + lastW && x < width; x++) {
					canvas[y * width + x] = 0;
				}
			}
		} else if (lastDispose == 3 && savedCanvas != null) {
			canvas = savedCanvas;
			savedCanvas = null;
		}
	}

	/**
	 * Reads the LZW data sub-blocks of an image and decodes them into npix color indexes.
	 */
	private byte[] decodeImageData(int npix) throws IOException {
		int dataSize = read();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] block = new byte[256];
		int size;
		while ((size = readBlock(block)) > 0) {
			data.write(block, 0, size);
		}
		byte[] bytes = data.toByteArray();

		byte[] pixels = new byte[npix];
		if (dataSize < 1 || dataSize > 11) {
			return pixels;
		}
		if (prefix == null) {
			prefix = new short[MAX_STACK_SIZE];
			suffix = new byte[MAX_STACK_SIZE];
			pixelStack = new byte[MAX_STACK_SIZE + 1];
		}
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		int datum = 0;
		int bits = 0;
		int first = 0;
		int top = 0;
		int pi = 0;
		for (int bi = 0; bi < bytes.length && pi < npix; bi++) {
			datum += (bytes[bi] & 0xff) << bits;
			bits += 8;
			while (bits >= codeSize && pi < npix) {
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				if (code == endOfInformation || code > available) {
					return pixels;
				}
				if (oldCode == -1) {
					pixels[pi++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				while (code >= clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				pixelStack[top++] = (byte) first;

				if (available < MAX_STACK_SIZE) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;

				while (top > 0 && pi < npix) {
					pixels[pi++] = pixelStack[--top];
				}
				top = 0;
			}
		}
		return pixels;
	}
}
