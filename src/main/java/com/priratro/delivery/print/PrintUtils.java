/*
 * Static helpers that write printer commands to one shared OutputStream, so setOutputStream must
 * be called before any write method. Label commands such as page setup, TEXT, LINE and PRINT are
 * built as CRLF-terminated strings, then encoded, written and flushed at once, so a label is
 * pageSetup, then the drawing calls, then pagePrint. Only image goes through the shared listData
 * and totalData buffers, via add and getPageData. Other methods prepare data instead of sending
 * it: padded two-column lines, a dithered black-and-white bitmap and a bit raster with an 8-byte
 * header.
 */
package com.priratro.delivery.print;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class PrintUtils {
	/**
	 * Every write method uses this one stream, so setOutputStream must run before any of them.
	 */
	private static OutputStream outputStream;
	/**
	 * Staging buffer filled by add; listDataLen counts its used bytes and getPageData resets it to
	 * 0, so staged data is sent once.
	 */
	private static byte[] listData = new byte[128 * 1024];
	private static int listDataLen = 0;
	/**
	 * getPageData assembles begin, the staged bytes and end here; only the first totalDataLen
	 * bytes belong to the last call, and later bytes may be left over from earlier calls.
	 */
	private static byte[] totalData = new byte[128 * 1024];
	private static int totalDataLen = 0;
	/**
	 * Text placed before and after the staged bytes; as shown, only empty strings are ever
	 * appended to begin and end.
	 */
	private static String begin = "";
	private static String end = "";
	public static void setOutputStream(OutputStream _outputStream) {
		outputStream = _outputStream;
	}
	/**
	 * Sends msg encoded as GBK with no command around it; an IOException is printed and dropped,
	 * so the caller is not told of a failed write.
	 */
	public static void printText(String msg) {
		try {
			byte[] bytes = msg.getBytes("gbk");
			outputStream.write(bytes, 0, bytes.length);
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts a label; e.g. pageSetup(576, 400) sends "! 0 200 200 400 1", "IN-DOTS", "PW 576" and
	 * "PH 400", each ending in CRLF, so y is both the header height and PH.
	 */
	public static void pageSetup(int x,int y) {
		StringBuffer buffer = new StringBuffer();
		 //高度
		buffer.append(String.format("! 0 200 200 %d 1\r\n", y));
		//宽度
		buffer.append(String.format("IN-DOTS\r\n" + "PW %d\r\n", x));
		//高度
		buffer.append(String.format("PH %d\r\n", y));//标签长
	
		try {
		    byte[] bytes = buffer.toString().getBytes("GBK");
		    outputStream.write(bytes,0,bytes.length);
		    outputStream.flush();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}

	/**
	 * Ends the label begun by pageSetup; the drawing calls in between were already sent, not
	 * queued.
	 */
	public static void pagePrint() {

		StringBuffer buffer = new StringBuffer();
        
        buffer.append("PRINT\r\n");

		try {
		    byte[] bytes = buffer.toString().getBytes("GBK");
		    outputStream.write(bytes,0,bytes.length);
		    outputStream.flush();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}

	//可使用自定义指令
	public static void selectCommand(byte[] cmd) {
		try {
			// The array goes out as is, with no encoding, so the constant byte arrays below can be
			// passed directly.
			outputStream.write(cmd);
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void line(int left, int top, int right, int bottom, int width) {
		String text = "LINE %d %d %d %d %d";
		String mText = String.format(text, left, top, right, bottom, width);
		mText = mText + "\r\n";
		try {
		    byte[] bytes = mText.getBytes("GB18030");
		    outputStream.write(bytes,0,bytes.length);
		    outputStream.flush();
		}
        catch (Exception e) {

        }
	}

	//打印文字指令
	public static void text(int x, int y, String string, int size, int rotation,boolean bold,boolean reverse)
    {
        // All lines are built in one buffer, so the optional reverse and bold switches, the TEXT
        // line and the two resets go out in a single write; the resets are appended even when the
        // flags were false.
        StringBuffer buffer = new StringBuffer();
        int font = 0;
        int fontSize = 0;
        if(reverse)
        {
            buffer.append("SET-TEXT-REVERSE 1\r\n");
        }
        if(bold)
        {
            buffer.append("SETBOLD  1\r\n");
        }
        // size picks a font and font-size pair; e.g. size 3 gives font 8, size 3, so "TEXT 8 3 x y
        // string". Codes not listed, such as 9, 12 or negatives, fall back to the same pair as
        // size 0.
        if(size == 0)
        {
            fontSize = 0;
            font = 55;
        }
        else if(size == 1)
        {
            fontSize = 0;
            font = 8;
        }
        else if(size == 2)
        {
            fontSize = 3;
            font = 55;
        }
        else if(size == 3)
        {
            fontSize = 3;
            font = 8;
        }
        else if(size == 4)
        {
            fontSize = 6;
            font = 55;
        }
        else if(size == 5)
        {
            fontSize = 6;
            font = 8;
        }
        else if(size == 6)
        {
            fontSize = 8;
            font = 8;
        }
        else if(size == 7)
        {
            fontSize = 1;
            font = 55;
        }
        else if(size == 8)
        {
            fontSize = 2;
            font = 8;
        }
        else if(size == 10)
        {
            fontSize = 4;
            font = 55;
        }
        else if(size == 11)
        {
            fontSize = 5;
            font = 8;
        }
        else if(size == 14)
        {
            fontSize = 2;
            font = 55;
        }
        else if(size == 15)
        {
            fontSize = 1;
            font = 8;
        }
        else if(size == 17)
        {
            fontSize = 5;
            font = 55;
        }
        else if(size == 18)
        {
            fontSize = 4;
            font = 8;
        }
        else if(size == 20)
        {
            fontSize = 7;
            font = 8;
        }
		else {
			fontSize = 0;
            font = 55;
		}

        // rotation picks the rotation keyword; any value outside 0..3 emits no TEXT line at all, only
        // the bold and reverse resets.
        if(rotation == 0)
        {
            buffer.append(String.format("TEXT %d %d %d %d %s\r\n", font,fontSize,x,y,string));
        }
        else if(rotation == 1)
        {
            buffer.append(String.format("TEXT90 %d %d %d %d %s\r\n", font,fontSize,x,y,string));
        }
        else if(rotation == 2)
        {
            buffer.append(String.format("TEXT180 %d %d %d %d %s\r\n", font,fontSize,x,y,string));
        }
        else if(rotation == 3)
        {
            buffer.append(String.format("TEXT270 %d %d %d %d %s\r\n", font,fontSize,x,y,string));
        }
        buffer.append("SETBOLD  0\r\n");

        buffer.append("SET-TEXT-REVERSE 0\r\n");
        {

            String text = buffer.toString();
            try {
                // Encoded as GB18030, while pageSetup and pagePrint use GBK.
                byte[] bytes = text.getBytes("GB18030");
                outputStream.write(bytes,0,bytes.length);
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
	}
    /**
     * Converts the bitmap to one bit per pixel, leftmost pixel in the high bit, rows padded to
     * whole bytes, and sends it as an EG command in hex. E.g. a 10-pixel-wide image has
     * bytesPerRow (10 + 7) / 8 = 2, and the last 6 bits of each row stay 0.
     */
    public static void image(int xaxis, int yaxis, Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        int[] pixels = new int[width * height];
        byte[] dots = new byte[bytesPerRow * height];
        // getPixels gives one ARGB int per pixel whatever the bitmap config.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0 ; i < height ; i++)
            for (int j = 0 ; j < width ; j++){
                int pixel = pixels[i * width + j];
                // A transparent pixel is paper, not a dot.
                if ((pixel >>> 24) < 128) {
                    continue;
                }
                int red = (pixel >> 16 & 0xFF);
                int green = (pixel >> 8 & 0xFF);
                int blue = (pixel >> 0 & 0xFF);
                // Weighted luminance with weights in percent and +50 to round; e.g. pure red gives
                // (255 * 30 + 50) / 100 = 77, below 128, so it becomes a dot.
                int gray = (red * 30 + green * 59 + blue * 11 + 50) / 100;
                if(gray < 128){
                	// Pixel j sets bit 7 - j % 8 of byte j / 8 in its row; e.g. j = 10 sets 128 >>
                	// 2 = 0x20 in the row's second byte.
                	dots[bytesPerRow*i+(j/8)] |= 128>>(j%8);
                }
            }

        // The width field is in bytes, not pixels; the trailing space separates the header from
        // the hex data.
        String string = String.format("%s %d %d %d %d ","EG", bytesPerRow , height, xaxis, yaxis);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytesPerRow * height; i ++) {
            byte b = dots[i];
            // Each byte becomes two hex characters, high nibble first.
            buffer.append(ByteToString(b));
        }
        buffer.append("\r\n");
        string += buffer.toString();
        // Uses the platform default charset, but the string holds only ASCII letters, digits,
        // spaces and CRLF.
        byte[] command = string.getBytes();
        
		// getPageData(0, 1) copies the staged command into totalData and clears the stage;
		// getCpclLen is evaluated after it, left to right, so it returns the length just computed.
		add(command);
		try {
			outputStream.write(getPageData(0, 1), 0, getCpclLen());
			outputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Copies begin, the staged listData bytes and end into totalData, stores the sum in
     * totalDataLen and empties the stage; the listId and dataId branches append only empty
     * strings, so they leave the content unchanged.
     */
    public static byte[] getPageData(int listId, int dataId)
	{
        if(listId == 1) {
            String string = "";
            begin += String.format("%s", string);
        }

		switch (dataId) {
		case 0:
			break;

		case 1:
			String string1 = "";
            add(string1.getBytes());
			break;
		case 2:
			String string2 = "";
            add(string2.getBytes());
			break;
		case 3:
			String string3 = "";
            add(string3.getBytes());
			break;
		default:
			break;

			
		}
        end += String.format("%s", "");
		totalDataLen = begin.length() + listDataLen + end.length();
		int nIndex = 0;
		System.arraycopy(begin.getBytes(), 0, totalData, nIndex, begin.length());
		nIndex += begin.length();
		System.arraycopy(listData, 0, totalData, nIndex, listDataLen);
		nIndex += listDataLen;
		System.arraycopy(end.getBytes(), 0, totalData, nIndex, end.length());
		// The next add starts again at offset 0; the returned array is the shared totalData, so
		// its contents change with the next call.
		listDataLen = 0;
		return totalData;
	}
	
    /**
     * Byte count of the last getPageData result, 0 before any call.
     */
    public static int getCpclLen()
    {
        return totalDataLen;
    }
	
	/**
	 * Appends at listDataLen with no capacity check; going past the 128 KiB buffer makes
	 * System.arraycopy throw IndexOutOfBoundsException.
	 */
	private static void add(byte[] data) {
		System.arraycopy(data, 0, listData, listDataLen, data.length);
		listDataLen += data.length;
	}
	
    /**
     * Masks after shifting, so a negative byte does not sign-extend; e.g. (byte) 0xA5 gives
     * nibbles 10 and 5, "A5".
     */
    private static String ByteToString(byte b) {
        byte high, low;
        byte maskLow = 0x0f;

        high = (byte) ((b >> 4) & maskLow);
        low = (byte) (b & maskLow);

        StringBuffer buf = new StringBuffer();
        buf.append(IntToHex(high));
        buf.append(IntToHex(low));

        return buf.toString();
    }

    /**
     * 0 to 9 become '0' to '9' by adding 0x30 and 10 to 15 become upper-case letters; any other
     * value is logged and yields an empty string, which ByteToString never passes since its
     * nibbles are 0 to 15.
     */
    private static String IntToHex(byte b) {
        byte ch = b;
        String strCh = Character.toString((char)(ch+0x30));
        switch (ch) {
        case 0:
            return strCh;
        case 1:
            return strCh;
        case 2:
            return strCh;
        case 3:
            return strCh;
        case 4:
            return strCh;
        case 5:
            return strCh;
        case 6:
            return strCh;
        case 7:
            return strCh;
        case 8:
            return strCh;
        case 9:
            return strCh;
        case 10:
            return "A";
        case 11:
            return "B";
        case 12:
            return "C";
        case 13:
            return "D";
        case 14:
            return "E";
        case 15:
            return "F";
        default:
            Log.d("long","ch is error ");
            strCh = "";
            break;
        }
        return strCh;
    }
	private static final int LINE_BYTE_SIZE = 32;

	/**
	 * Pads with spaces so both texts fill LINE_BYTE_SIZE GB2312 bytes, where a Chinese character
	 * takes 2; e.g. "Total" and "12.00" (5 bytes each) get 22 spaces. Texts of 32 bytes or more
	 * get no spaces and exceed the line.
	 */
	public static String printTwoData(String leftText, String rightText) {
		StringBuilder sb = new StringBuilder();
		int leftTextLength = getBytesLength(leftText);
		int rightTextLength = getBytesLength(rightText);
		sb.append(leftText);

		// 计算两侧文字中间的空格
		int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - leftTextLength - rightTextLength;

		for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
			sb.append(" ");
		}
		sb.append(rightText);
		return sb.toString();
	}

	private static int getBytesLength(String msg) {
		return msg.getBytes(Charset.forName("GB2312")).length;
	}
	/**
	 * Dithers to pure black and white: the gray value is the red channel only, thresholded at 128,
	 * and the error goes 3/8 right, 3/8 down and 1/4 down-right. The last column passes 3/8 down
	 * only, the last row 1/4 right only, and the bottom-right pixel passes nothing.
	 */
	public static Bitmap convertGreyImgByFloyd(Bitmap img) {
		int width = img.getWidth(); // 获取位图的宽
		int height = img.getHeight(); // 获取位图的高
		int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

		img.getPixels(pixels, 0, width, 0, 0, width, height);
		int alpha = 0xFF << 24;
		int[] gray = new int[height * width];

		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int grey = pixels[width * i + j];

				int red = ((grey & 0x00FF0000) >> 16);

				gray[width * i + j] = red;
			}
		}
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int g = gray[width * i + j];

				if (g >= 128) {
					pixels[width * i + j] = 0xffffffff;
					// The error is value minus output level; e.g. g = 200 prints white and leaves
					// -55, which darkens the neighbours.
					g -= 255;
				} else {
					pixels[width * i + j] = alpha | 0x000000;
					g -= 0;
				}
				if (j < width - 1 && i < height - 1) {
					//右边像素处理
					int file = gray[width * i + j + 1];
					gray[width * i + j + 1] = file + g * 3 / 8;
					// 下边像素处理
					file = gray[width * (i + 1) + j];
					gray[width * (i + 1) + j] = file + g * 3 / 8;
					// 右下像素处理
					file = gray[width * (i + 1) + j + 1];
					gray[width * (i + 1) + j + 1] = file + g / 4;
				} else if (j == width - 1 && i < height - 1) {//靠壁处理
					//下边像素处理
					int file = gray[width * (i + 1) + j];
					gray[width * (i + 1) + j] = file + g * 3 / 8;
				} else if (j < width - 1 && i == height - 1) {
					//右边像素处理
					int file = gray[width * i + j + 1];
					gray[width * i + j + 1] = file + g / 4;
				}
			}
		}

		Bitmap mBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return mBitmap;
	}

	/**
	 * 1 marks a printed dot, meaning luminance below 127; alpha is ignored.
	 */
	public static byte px2Byte(int pixel) {
		int r = (pixel & 0xff0000) >> 16;
		int g = (pixel & 0xff00) >> 8;
		int b = pixel & 0xff;
		int avg = RGB2Gray(r, g, b);
		if (avg < 127) {
			return 1;
		} else {
			return 0;
		}
	}

	/** 图片灰度的转化 */
	private static int RGB2Gray(int r, int g, int b) {
		// Truncated weighted sum; e.g. pure blue gives 0.114 * 255 = 29.07, so 29, which is dark.
		int gray = (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);
		return gray;
	}

	/**
	 * Returns an 8-byte header followed by one bit per pixel, high bit first, with rows padded to
	 * a multiple of 8 pixels. Bytes 4 to 7 hold byte width and height, low byte first; e.g. width
	 * 384 gives 48 and 0, height 300 gives 44 and 1.
	 */
	public static byte[] parseBmpToByte(Bitmap bitmap) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		int awidth = (width + 7) / 8 * 8;
		int bit = awidth * height / 8;// 一维数组,每个字节有8个像素的信息
		int[] pix = new int[width * height];
		byte[] data = new byte[bit + 8];
		long startTime = System.currentTimeMillis();
		// 控制命令 前4位
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0;
		// 图片像素的实际Byte宽度（低位）
		data[4] = (byte) ((awidth / 8) % 256);
		// 图片像素的实际Byte宽度（高位）
		data[5] = (byte) ((awidth / 8) / 256);
		// 图片高度（低位）
		data[6] = (byte) (height % 256);
		// 图片高度（高位）
		data[7] = (byte) (height / 256);
		int k = 8;
		bitmap.getPixels(pix, 0, width, 0, 0, width, height);
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < awidth; j += 8) {
				int v = 0;
				for (int s = 0; s < 8; s++) {
					// index uses the real width, so it is read only when j + s < width; the
					// padding bits stay 0.
					int index = i * width + j + s;
					if (j + s >= width) {
						v |= 0 << (7 - s);
					} else if (px2Byte(pix[index]) == 1)
						v |= 1 << (7 - s);
					else
						v |= 0 << (7 - s);
				}
				data[k] = (byte) v;
				k++;
			}
		}
		return data;
	}
	/**
	 * Fixed byte sequences that selectCommand can send unchanged.
	 */
	public static final byte[] RESET = new byte[] { 27, 64 };

	/**
	 * 字体向左对齐
	 */
	public static final byte[] ALIGN_LEFT = new byte[] { 27, 97, 0 };
	/**
	 * 字体居中对齐
	 */
	public static final byte[] ALIGN_CENTER = new byte[] { 27, 97, 1 };
	/**
	 * 字体向右对齐
	 */
	public static final byte[] ALIGN_RIGHT = new byte[] { 27, 97, 2 };
	/**
	 * 加粗
	 */
	public static final byte[] BOLD = new byte[] { 27, 69, 1 };
	/**
	 * 加粗取消
	 */
	public static final byte[] BOLD_CANCEL = new byte[] { 27, 69, 0 };
	/**
	 * 改为双倍大小字体
	 */
	public static final byte[] DOUBLE_HEIGHT_WIDTH = new byte[] { 29, 33, 17 };
	public static final byte[] DOUBLE_WIDTH = new byte[] { 29, 33, 16 };
	public static final byte[] DOUBLE_HEIGHT = new byte[] { 29, 33, 1 };
	/**
	 * 正常大小
	 */
	public static final byte[] NORMAL = new byte[] { 29, 33, 0 };

	/**
	 * 设置默认行间距
	 */
	public static final byte[] LINE_SPACING_DEFAULT = new byte[] { 0x1B, 0x32 };

	/**
	 * 设置行间距，所有行
	 */
	public static final byte[] LINE_SPACING = new byte[] { 0x1B, 0x33, 0x50 };

	/**
	 * 设置字符间距
	 */
	public static final byte[] COLUMN_SPACING = new byte[] { 0x1B, 0x20, 0x25 };

	/**
	 * 取消字符间距
	 */
	public static final byte[] COLUMN_SPACING_CANCEL = new byte[] { 0x1B, 0x20,
			0x0 };
}
