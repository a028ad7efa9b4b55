/*
 * Turns drawing calls for a label into line-based text commands ending in CR LF, encodes them as
 * GB18030 and writes them to one output stream kept in a static field, so every instance shares
 * whichever stream was set last. setOutputStream must run before any writing call; a page is then
 * normally opened with pageSetup, filled by drawing calls and sent with pagePrint. pageSetup,
 * pagePrint and image are the only writers that flush. Each text writer ends its block with a
 * SETBOLD 0 line, and text and textMulti also with a reverse-off line, so those modes do not carry
 * into later commands. Separately, bytes gathered through add can be framed and handed out by
 * getPageData, and parseBmpToByte turns a bitmap into a one-bit raster block with an 8-byte
 * header.
 */
package com.priratro.delivery.print.printer;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class BPLCPrintP33 implements iCommonPrinter {
  /**
   * Type codes for the barcode methods; barcode1D2 and barcode1D treat values other than these two
   * differently, as noted in each.
   */
  public static final int CODE128 = 0;
  public static final int CODE39  = 1;
  /**
   * Staging buffer filled by add and drained by getPageData; its fixed 128 KiB size is a hard
   * limit, since add does no bounds check of its own.
   */
  private byte[]  listData    = new byte[128 * 1024];
  /**
   * Count of valid bytes at the start of listData; getPageData resets it to 0.
   */
  private int     listDataLen = 0;
  /**
   * Valid byte count of totalData after the last getPageData call, exposed through getCpclLen.
   */
  private int     totalDataLen = 0;
  /**
   * Output buffer reused by every getPageData call; only its first totalDataLen bytes are
   * meaningful.
   */
  private byte[]  totalData    = new byte[128 * 1024];
  /**
   * Static, so setOutputStream on any instance redirects all instances; while it is null the
   * writes throw NullPointerException, which line, text, box and QrCode catch and print while the
   * other writers pass it on.
   */
  private static OutputStream outputStream;
  /**
   * Prefix and suffix that getPageData places around the staged bytes.
   */
  private String begin = "";
  private String end = "";

  /**
   * 设置输出流
   * 
   * @param stream 输出流
   */
  @Override
  public void setOutputStream(OutputStream stream) {
    outputStream = stream;
  }

  /**
   * 打印条形码
   * 
   * @param x x坐标
   * @param y y坐标
   * @param type 条码格式
   * @param content 条码内容
   * @param orientation 路线方向
   * @param height 路线高度
   * @param width 路线宽度
   */
  @Override
  public void barcode1D2(int x, int y, int type, String content, int orientation, int height,
      int width) {
    // Any type other than CODE39, including values outside both constants, selects Code 128 here,
    // the opposite default to barcode1D.
    String typeStr = "128";
    if (type == CODE39) {
      typeStr = "39";
    } else {
      typeStr = "128";
    }
    String barcode = "BARCODE";
    // Orientations 1 and 3 pick the vertical command; 0, 2 and any other value keep the horizontal
    // one.
    if (orientation == 1 || orientation == 3) {
      barcode = "VBARCODE";
    }
    if (content == null) {
      throw new IllegalArgumentException();
    }
    // For any nonzero height whose tenfold fits in an int this is 10 (e.g. 500 / 50), so neither
    // branch below matches and ratio stays 0; a height of 0 throws ArithmeticException.
    int leftbits = (height * 10) / height;
    int ratio = 0;
    if (leftbits == 15 || leftbits == 20 || leftbits == 25 || leftbits == 30 || leftbits == 35) {
      ratio = leftbits / 5 - 3;
    } else if (leftbits >= 20 && leftbits <= 30) {
      ratio = leftbits;
    }
    // Example: type CODE128, orientation 0, height 50, width 2, x 10, y 20 and content 123 give BT
    // OFF, then BARCODE 128 49 0 2 10 20 123, each ending in CR LF.
    content =
        (new StringBuffer().append("BT OFF\r\n")
            .append(String.format("%s %s %d %d %d %d %d ", barcode, typeStr, height - 1, ratio,
                width, x, y))
            .append(content)).append("\r\n").toString();
    byte[] mbytes;
    try {
      // getBytes with a charset name can throw UnsupportedEncodingException, a subclass of
      // IOException, so the catch below covers it too; nothing here flushes the stream.
      mbytes = content.getBytes("GB18030");
      outputStream.write(mbytes);
    } catch (IOException e1) {
      e1.printStackTrace();
    }

  }

  /**
   * 页面设置
   * 
   * @param xPage 标签的宽度
   * @param yPage 标签的高度
   */
  @Override
  public void pageSetup(int xPage, int yPage) {
    // Example: xPage 576 and yPage 400 write ! 0 200 200 400 1, IN-DOTS, PW 576 and PH 400 as four
    // CR LF lines; the height appears in both the first line and PH.
    String cmd = (new StringBuffer().append(String.format("! 0 200 200 %d 1\r\n", yPage))
        .append(String.format("IN-DOTS\r\nPW %d\r\n", xPage))
        .append(String.format("PH %d\r\n", yPage))).toString();

    byte[] mbytes;

    try {
      mbytes = cmd.getBytes("GB18030");
      outputStream.write(mbytes, 0, mbytes.length);
      // Flushes the header; the drawing writers that follow do not flush, so it is pagePrint's
      // flush that pushes their bytes out.
      outputStream.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * 打印
   */
  @Override
  public void pagePrint() {
    // Closes the page opened by pageSetup; everything written since then is pushed out by the
    // flush below.
    String cmd =
        (new StringBuffer().append("FORM\r\n").append("PRINT\r\n"))
            .toString();

    byte[] mbytes;

    try {
      mbytes = cmd.getBytes("GB18030");
      outputStream.write(mbytes, 0, mbytes.length);
      outputStream.flush();
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * 画直线
   * 
   * @param startx startx x 方向起点坐标
   * @param starty 起点y坐标
   * @param endx x方向的终点坐标
   * @param endy 终点y坐标
   * @param linewidth 线宽
   */
  @Override
  public void line(int startx, int starty, int endx, int endy, int linewidth) {
    String cmd = (new StringBuffer().append(String.format("LINE %d %d %d %d %d\r\n", startx, starty,
        endx, endy, linewidth)))
            .toString();

    byte[] mbytes;

    try {
      mbytes = cmd.getBytes("GB18030");
      outputStream.write(mbytes, 0, mbytes.length);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 写文本
   * 
   * @param x x坐标位置
   * @param y y坐标位置
   * @param content 文本内容
   * @param fontType 字符类型
   * @param rotation 打印方向
   * @param xMulti 是否加粗
   * @param yMulti 是否反白
   */
  @Override
  public void text(int x, int y, String content, int fontType, int rotation, boolean xMulti,
      boolean yMulti) {
    StringBuffer strBuffer = new StringBuffer();
    String reverse = "";
    String bold = "";

    // yMulti turns reverse on and xMulti bold, as the javadoc states; both on lines precede the
    // TEXT line so they apply to it.
    if (yMulti == true) {
      reverse = "SET-TEXT-REVERSE 1\r\n";
      strBuffer.append(reverse);
    }

    if (xMulti == true) {
      bold = "SETBOLD  1\r\n";
      strBuffer.append(bold);
    }

    int font = 0;
    int size = 0;
    // Maps fontType to the two numbers in the TEXT line; codes 9, 12, 13, 16, 19, negatives and
    // anything above 20 fall to the default pair, the same as code 0.
    switch (fontType) {
      case 0:
        font = 0;
        size = 55;
        break;
      case 1:
        font = 0;
        size = 8;
        break;
      case 2:
        font = 3;
        size = 55;
        break;
      case 3:
        font = 3;
        size = 8;
        break;
      case 4:
        font = 6;
        size = 55;
        break;
      case 5:
        font = 6;
        size = 8;
        break;
      case 6:
        font = 8;
        size = 8;
        break;
      case 7:
        font = 1;
        size = 55;
        break;
      case 8:
        font = 2;
        size = 8;
        break;
      case 10:
        font = 4;
        size = 55;
        break;
      case 11:
        font = 5;
        size = 8;
        break;
      case 14:
        font = 2;
        size = 55;
        break;
      case 15:
        font = 1;
        size = 8;
        break;
      case 17:
        font = 5;
        size = 55;
        break;
      case 18:
        font = 4;
        size = 8;
        break;
      case 20:
        font = 7;
        size = 8;
        break;
      default:
        font = 0;
        size = 55;
        break;
    }

    // The value named size is written before the value named font. A rotation outside 0 to 3
    // writes no TEXT line, but the mode lines are still sent.
    if (rotation == 0) {
      strBuffer.append(String.format("TEXT %d %d %d %d %s\r\n", size, font, x, y, content));
    } else if (rotation == 1) {
      strBuffer.append(String.format("TEXT90 %d %d %d %d %s\r\n", size, font, x, y, content));
    } else if (rotation == 2) {
      strBuffer.append(String.format("TEXT180 %d %d %d %d %s\r\n", size, font, x, y, content));
    } else if (rotation == 3) {
      strBuffer.append(String.format("TEXT270 %d %d %d %d %s\r\n", size, font, x, y, content));
    }

    // Both modes are switched off unconditionally, even if neither flag was set, so later commands
    // start without bold or reverse.
    bold = "SETBOLD  0\r\n";
    reverse = "SET-TEXT-REVERSE 0\r\n";
    strBuffer.append(bold);
    strBuffer.append(reverse);
    String cmd = strBuffer.toString();
    byte[] mbytes;

    try {
      mbytes = cmd.getBytes("GB18030");
      outputStream.write(mbytes, 0, mbytes.length);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 打印方框
   * 
   * @param startx x 方向起点坐标
   * @param starty y方向起点坐标
   * @param endx x 方向终点坐标
   * @param endy y方向终点坐标
   * @param linewidth 框的宽度
   */
  @Override
  public void box(int startx, int starty, int endx, int endy, int linewidth) {
    // Example: corners (10,10) and (200,100) with linewidth 2 write BOX 10 10 200 100 2.
    String cmd =
        (new StringBuffer().append(String.format("BOX %d %d %d %d %d\r\n", startx, starty, endx,
            endy, linewidth)))
                .toString();

    byte[] mbytes;

    try {
      mbytes = cmd.getBytes("GB18030");
      outputStream.write(mbytes, 0, mbytes.length);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * 打印条形码
   * 
   * @param x x坐标
   * @param y y坐标
   * @param type 条码格式 0: CODE128 其他: CODE39
   * @param height 路线高度
   * @param width 路线宽度
   * @param content 条码内容
   */
  @Override
  public void barcode1D(int x, int y, int type, String content, int height, int width) {
    String typeStr = "128";
    // Only CODE128 selects Code 128; every other type, not just CODE39, selects Code 39.
    if (type == CODE128) {
      typeStr = "128";
    } else {
      typeStr = "39";
    }

    if (content == null) {
      throw new IllegalArgumentException();
    }
    // As in barcode1D2, this is 10 for any ordinary nonzero height, so ratio stays 0; a height of
    // 0 throws ArithmeticException.
    int leftbits = (height * 10) / height;
    int ratio = 0;
    if (leftbits == 15 || leftbits == 20 || leftbits == 25 || leftbits == 30 || leftbits == 35) {
      ratio = leftbits / 5 - 3;
    } else if (leftbits >= 20 && leftbits <= 30) {
      ratio = leftbits;
    }
    // Always the horizontal BARCODE form, since this method takes no orientation.
    content =
        (new StringBuffer().append("BT OFF\r\n")
            .append(String.format("BARCODE %s %d %d %d %d %d ", typeStr, height - 1, ratio, width, x,
                y))
            .append(content)).append("\r\n").toString();
    byte[] mbytes;
    try {
      mbytes = content.getBytes("GB18030");
      outputStream.write(mbytes, 0, mbytes.length);
    } catch (IOException e1) {
      e1.printStackTrace();
    }

  }

  /**
   * 打印二维码
   * 
   * @param x x最左边的坐标
   * @param y y最上面的坐标
   * @param content 二维码的内容
   * @param model 二维码模型
   * @param ecLevel 纠错等级 1: M 3: Q 其他: L
   * @param height 放大倍数
   */
  @Override
  public void QrCode(int x, int y, String content, int model, int ecLevel, int height) {
    if (content == null) {
      throw new IllegalArgumentException();
    }
    // The initial Q is always replaced below: ecLevel 1 gives M, 3 gives Q, and every other value,
    // 2 included, gives L.
    String leveStr = "Q";

    if (ecLevel == 1) {
      leveStr = "M";

    } else if (ecLevel == 3) {
      leveStr = "Q";

    } else {
      leveStr = "L";
    }
    // Example: x 10, y 20, ecLevel 1, height 6 and content abc write B QR 10 20 M 1 U 6, then
    // MA,abc, then ENDQR; the number after M is the constant 1 and the level letter starts the
    // data line.
    content = (new StringBuffer().append(String.format("B QR %d %d M %d U %d\r\n%sA,", x, y, 1,
        height, leveStr)).append(content)).append("\r\nENDQR\r\n").toString();
    byte[] mbytes;
    try {
      mbytes = content.getBytes("GB18030");
      outputStream.write(mbytes, 0, mbytes.length);
    } catch (Exception e1) {
      e1.printStackTrace();
    }

  }


  @Override
  public void bluetoothClose() {

  }



  /**
   * Appends sourse at listDataLen; if the total would pass 128 KiB, System.arraycopy throws before
   * copying anything and listDataLen is left unchanged.
   */
  private void add(byte[] sourse) {
    System.arraycopy(sourse, 0, listData, listDataLen, sourse.length);
    listDataLen += sourse.length;
  }

  /**
   * Splits a byte into two hex digits, high nibble first; masking after the shift keeps negative
   * bytes right, e.g. (byte) 0xA7 gives shr 10 and shl 7, hence A7.
   */
  private String ByteToString(byte b)
  {

    int shr = (b >> 4) & 0x0000000F;
    int shl = b & 0x0000000F;

    return IntToHex((byte) shr) + IntToHex((byte) shl);
  }

  /**
   * Values 0 to 9 plus 48 give the characters '0' to '9' and 10 to 15 map to A to F; any other
   * value logs and returns an empty string, which ByteToString's masking never passes in.
   */
  private String IntToHex(byte b)
  {
    String retSting = "";
    switch (Integer.valueOf(b))
    {
      case 0:
        retSting = Character.toString((char) (b + 48));
        break;
      case 1:
        retSting = Character.toString((char) (b + 48));
        break;
      case 2:
        retSting = Character.toString((char) (b + 48));
        break;
      case 3:
        retSting = Character.toString((char) (b + 48));
        break;
      case 4:
        retSting = Character.toString((char) (b + 48));
        break;
      case 5:
        retSting = Character.toString((char) (b + 48));
        break;
      case 6:
        retSting = Character.toString((char) (b + 48));
        break;
      case 7:
        retSting = Character.toString((char) (b + 48));
        break;
      case 8:
        retSting = Character.toString((char) (b + 48));
        break;
      case 9:
        retSting = Character.toString((char) (b + 48));
        break;
      case 10:
        retSting = "A";
        break;
      case 11:
        retSting = "B";
        break;
      case 12:
        retSting = "C";
        break;
      case 13:
        retSting = "D";
        break;
      case 14:
        retSting = "E";
        break;
      case 15:
        retSting = "F";
        break;
      default:
        Log.d("long", "ch is error ");
        break;
    }
    return retSting;
  }

  /**
   * @param pages 页面号
   * @param startByChar 起始模式
   */
  public byte[] getPageData(int pages, int startByChar) {

    if (pages == 1) {

      begin = begin + "";

    }

    switch (startByChar) {
      case 0:

        break;
      case 1:
        add(("").getBytes());
        break;

      case 2:

        add(("").getBytes());
        break;

      case 3:

        add(("").getBytes());

        break;

    }
    end = "";
    // The framed page is begin's bytes, then the staged bytes, then end's bytes, laid out from
    // index 0 of totalData, and totalDataLen is their summed length.
    totalDataLen = begin.length() + listDataLen + end.length();
    System.arraycopy(begin.getBytes(), 0, totalData, 0, begin.length());
    System.arraycopy(listData, 0, totalData, begin.length(), listDataLen);
    System.arraycopy(end.getBytes(), 0, totalData, begin.length() + listDataLen, end.length());
    // Resetting the count makes the next page start from an empty staging buffer; the old bytes
    // stay in place until overwritten.
    listDataLen = 0; // should be clear

    // Returns the shared array itself, so a caller should read only getCpclLen() bytes and copy
    // them before the next call overwrites them.
    return totalData;
  }

  /**
   * Valid length of the array returned by the latest getPageData, or 0 before any call.
   */
  public int getCpclLen() {
    return totalDataLen;
  }


  /**
   * Builds one-bit raster data: 8 header bytes, then height rows of width / 8 bytes each, with the
   * most significant bit as the leftmost pixel.
   */
  public static byte[] parseBmpToByte(Bitmap bitmap) {
    int height = bitmap.getHeight();
    // Width is rounded up to a multiple of 8 so each row fills whole bytes; a 100 by 50 bitmap
    // gives width 104, 13 bytes per row, size 650 and a 658-byte array.
    int width = (bitmap.getWidth() + 7) / 8 * 8;
    int tatalw = bitmap.getWidth();
    int size = width * height / 8;
    int[] pixels = new int[tatalw * height];
    byte[] data = new byte[8 + size];

    long start = System.currentTimeMillis();
    int offset = 0;
    // Header: 0x1D, 'v', '0' and a zero byte, then bytes per row and height, each as a low byte
    // followed by a high byte; for 100 by 50 these are 13, 0, 50, 0.
    data[offset++] = 0x1D;
    data[offset++] = 'v';
    data[offset++] = '0';
    data[offset++] = 0;
    data[offset++] = (byte) ((width / 8) % 256);
    data[offset++] = (byte) ((width / 8) / 256);
    data[offset++] = (byte) (height % 256);
    data[offset++] = (byte) (height / 256);
    // Reads rows of the real width tatalw, so the pixel at row i and column c sits at i * tatalw +
    // c.
    bitmap.getPixels(pixels, 0, tatalw, 0, 0, tatalw, height);
    for (int i = 0; i < height; i++) {
      for (int k = 0; k < width; k += 8) {
        int flg = 0;
        for (int j = 0; j < 8; j++) {
          // Padding columns beyond the real width stay 0, the same value px2Byte gives a light
          // pixel.
          if (k + j >= tatalw) {
            flg |= (0 << 7 - j);
          } else {
            flg |= (px2Byte(pixels[i * tatalw + k + j]) << 7 - j);
          }
        }
        data[offset++] = (byte) flg;
      }
    }

    return data;
  }


  /**
   * Takes an ARGB int as Bitmap.getPixels returns it; e.g. 0xFF404040 has r, g and b of 64, gray
   * 64 and full alpha, so it returns 1, while 0x00000000 has gray 0 but alpha 0 and returns 0.
   */
  public static byte px2Byte(int pixel) {
    int r = (pixel & 0xff0000) >> 16;
    int g = (pixel & 0xff00) >> 8;
    int b = pixel & 0xff;
    int gray = BPLCPrintP33.RGB2Gray(r, g, b);
    // Gray below 127 counts as black; a transparent pixel is paper.
    if (gray < 127 && (pixel >>> 24) >= 128) {
      return 1;
    } else {
      return 0;
    }

  }

  /**
   * Writes the raster block straight to the stream and flushes, bypassing listData; unlike the
   * command writers, an IOException here reaches the caller.
   */
  @Override
  public void image(int x, int y, Bitmap bitmap) throws IOException {
     byte[] cmd = parseBmpToByte(bitmap);

    outputStream.write(cmd);
    outputStream.flush();
  }


  /**
   * Weighted sum with weights totalling 1, truncated toward zero; e.g. (200, 100, 50) gives 59.8 +
   * 58.7 + 5.7 = 124.2, so 124.
   */
  private static int RGB2Gray(int r, int g, int b)
  {
    int gray = (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);  //灰度转化公式
    return gray;
  }


  @Override
  public void putAreaText(int x, int y, String word, int bnum, int font, int underlineLineWidth,
      boolean xMulti, boolean yMulti) {
    // H is the downward step between wrapped lines for each font code; unlisted codes use 25.
    int H = 0;
    switch (font) {
      case 0x00:
      case 0x07:
        H = 16;
        break;
      case 0x01:
      case 0x08:
        H = 24;
        break;
      case 0x02:
      case 0x09:
      case 0x0a:
      case 0x0e:
        H = 32;
        break;
      case 0x03:
      case 0x0b:
      case 0x0c:
      case 0x0f:
      case 0x10:
        H = 48;
        break;
      case 0x04:
      case 0x11:
        H = 64;
        break;
      case 0x05:
      case 0x0d:
      case 0x12:
        H = 72;
        break;
      case 0x06:
      case 0x13:
      case 0x14:
        H = 96;
        break;
      default:
        H = 25;
        break;
    }

    // bnum is a budget in units where a char above 255 counts 2 and any other 1; e.g. bnum 4 and
    // ab中文 give ab中 at y and 文 at y + H, because 文 raises the count to 6. A null word throws
    // NullPointerException.
    char[] wordArr = word.toCharArray();
    int allLen = 0;
    int FromIndex = 0;

    for (int i = 0; i < word.length(); i++) {
      String temp = Integer.toBinaryString(wordArr[i]);
      // A binary string longer than 8 digits means a char value of 256 or more.
      if (temp.length() > 8) {
        allLen = allLen + 2;//单个汉字
      } else {
        allLen = allLen + 1;
      }
      // After a break allLen restarts with the char that caused it. underlineLineWidth is passed
      // to text() as the rotation argument.
      if (bnum < allLen) {
        // The line stops before char i, which opens the next line; font goes to text as its
        // fontType, so text's own table picks the TEXT numbers.
        text(x, y, word.substring(FromIndex, i), font, underlineLineWidth, xMulti, yMulti);
        y += H;
        allLen = temp.length() > 8 ? 2 : 1;
        FromIndex = i;
      }
      // The last char flushes the rest from FromIndex; an empty word writes nothing because the
      // loop never runs.
      if (i == word.length() - 1) {
        text(x, y, word.substring(FromIndex, word.length()), font, underlineLineWidth, xMulti,
            yMulti);
        break;
      }
    }

  }

  @Override
  public void textMulti(int x, int y, String word, int allwidth, int font, boolean xMulti,
      boolean yMulti, int underlineLineWidth) {

    // Collects every line in one buffer and writes it in a single call at the end.
    StringBuffer cmdForView = new StringBuffer();

    String reverse = "";
    String bold = "";
    if (yMulti == true) {

      reverse = "SET-TEXT-REVERSE 1\r\n";
      cmdForView.append(reverse);
    }
    if (xMulti == true) {
      bold = "SETBOLD  1\r\n";
      cmdForView.append(bold);
    }

    // PixW is the width of a wide char and half of it that of a narrow one; font_PixH plus the gap
    // H is the step between wrapped lines.
    int PixW = 0;//宽度像素
    int font_PixH = 0;
    int H = underlineLineWidth;//间隔像素
    int Ftype = 0;//字体类型
    int Fsize = 0;//字号

    // Each code gives the same Fsize and Ftype pair as text() does for it, and the default matches
    // code 0.
    switch (font) {
      case 0x00:
        PixW = 16;
        font_PixH = 16;
        Ftype = 0;
        Fsize = 55;
        break;
      case 0x01:
        PixW = 24;
        font_PixH = 24;
        Ftype = 0;
        Fsize = 8;
        break;
      case 0x02:
        PixW = 32;
        font_PixH = 32;
        Ftype = 3;
        Fsize = 55;
        break;
      case 0x03:
        PixW = 48;
        Ftype = 3;
        font_PixH = 48;
        Fsize = 8;
        break;
      case 0x04:
        PixW = 64;
        Ftype = 6;
        font_PixH = 64;
        Fsize = 55;
        break;
      case 0x05:
        PixW = 72;
        font_PixH = 72;
        Ftype = 6;
        Fsize = 8;
        break;
      case 0x06:
        PixW = 96;
        font_PixH = 96;
        Ftype = 8;
        Fsize = 8;
        break;
      case 0x07:
        PixW = 32;
        font_PixH = 16;
        Ftype = 1;
        Fsize = 55;
        break;
      case 0x08:
        PixW = 48;
        Ftype = 2;
        font_PixH = 24;
        Fsize = 8;
        break;
      case 0x0a:
        PixW = 64;
        Ftype = 4;
        font_PixH = 32;
        Fsize = 55;
        break;
      case 0x0b:
        Ftype = 5;
        PixW = 72;
        font_PixH = 48;
        Fsize = 8;
        break;
      case 0x0e:
        Ftype = 2;
        font_PixH = 32;
        PixW = 16;
        Fsize = 55;
        break;
      case 0x0f:
        PixW = 24;
        Ftype = 1;
        font_PixH = 48;
        Fsize = 8;
        break;
      case 0x11:
        Ftype = 5;
        PixW = 32;
        font_PixH = 64;
        Fsize = 55;
        break;
      case 0x12:
        font_PixH = 72;
        Ftype = 4;
        PixW = 48;
        Fsize = 8;
        break;
      case 0x14:
        Ftype = 7;
        PixW = 72;
        font_PixH = 96;
        Fsize = 8;
        break;
      default:
        Ftype = 0;
        PixW = 16;
        font_PixH = 16;
        Fsize = 55;
        break;
    }

    char[] Arr = word.toCharArray();
    String newLine = "";
    int allPixW = 0;
    for (int i = 0; i < Arr.length; i++) {
      // Casting to byte and back leaves chars 0 to 127 unchanged but alters 128 and above, so
      // those count as wide: 'A' (65) is narrow, while é (233) becomes 0xFFE9 and is wide.
      if ((char) (byte) Arr[i] != Arr[i]) {
        allPixW = allPixW + PixW;
        // When this char would pass allwidth, the line so far is written at y and the char starts
        // the next line; e.g. font 0 (PixW 16), allwidth 30 and ABC中: A, B, C reach 24, 中 reaches
        // 40, so ABC is written and 中 goes on the line below.
        if (allPixW > allwidth) {
          cmdForView.append(
              String.format("TEXT %d %d %d %d %s\r\n", Fsize, Ftype, x, y, newLine));
          y = y + font_PixH + H;
          newLine = String.valueOf(Arr[i]);
          allPixW = PixW;
        } else {
          newLine = newLine + String.valueOf(Arr[i]);
        }
      } else {
        allPixW = allPixW + PixW / 2;
        if (allPixW > allwidth) {
          cmdForView.append(
              String.format("TEXT %d %d %d %d %s\r\n", Fsize, Ftype, x, y, newLine));
          y = y + font_PixH + H;
          newLine = String.valueOf(Arr[i]);
          allPixW = PixW / 2;
        } else {
          newLine = newLine + String.valueOf(Arr[i]);
        }
      }
    }
    // Writes the final partial line; an empty word yields no TEXT line but still the off lines.
    if (!newLine.equals("")) {
      cmdForView.append(
          String.format("TEXT %d %d %d %d %s\r\n", Fsize, Ftype, x, y, newLine));
    }

    bold = "SETBOLD  0\r\n";
    reverse = "SET-TEXT-REVERSE 0\r\n";
    cmdForView.append(bold);
    cmdForView.append(reverse);

    try {
      outputStream.write(cmdForView.toString().getBytes("GB18030"));
    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  @Override
  public void prn_Canvas_DrawText(int xCoord, int yCoord, int nWidth, String lpText,
      int imagePosition, int fontType, int xMulti, int imageStyle
      )
  {
    int iFontType = 0;
    int iFont_W = 0;
    int iFont_H = 0;
    int iStyle = 0;
    StringBuffer cmdForView = new StringBuffer();

    // Only the value 1 turns bold on; the closing SETBOLD 0 is sent whatever xMulti is.
    if (xMulti == 1) {
      String bold = "SETBOLD  1\r\n";
      cmdForView.append(bold);
    }

    //字背景
    String bakond = "BACKGROUND " + imagePosition + "\r\n";
    // The BACKGROUND line carries imagePosition as given, and no line at the end resets it.
    cmdForView.append(bakond);

    // Same table as textMulti plus one extra code, 0x15, which gives width and height 20 and style
    // 9.
    switch (fontType) {
      case 0x00:
        iFontType = 0;
        iFont_W = 16;
        iFont_H = 16;
        iStyle = 55;
        break;
      case 0x01:
        iFontType = 0;
        iFont_W = 24;
        iFont_H = 24;
        iStyle = 8;
        break;
      case 0x02:
        iFontType = 3;
        iFont_W = 32;
        iFont_H = 32;
        iStyle = 55;
        break;
      case 0x03:
        iFontType = 3;
        iFont_W = 48;
        iFont_H = 48;
        iStyle = 8;
        break;
      case 0x04:
        iFontType = 6;
        iFont_W = 64;
        iFont_H = 64;
        iStyle = 55;
        break;
      case 0x05:
        iFontType = 6;
        iFont_W = 72;
        iFont_H = 72;
        iStyle = 8;
        break;
      case 0x06:
        iFontType = 8;
        iFont_W = 96;
        iFont_H = 96;
        iStyle = 8;
        break;
      case 0x07:
        iFontType = 1;
        iFont_W = 32;
        iFont_H = 16;
        iStyle = 55;
        break;
      case 0x08:
        iFontType = 2;
        iFont_W = 48;
        iFont_H = 24;
        iStyle = 8;
        break;
      case 0x0a:
        iFontType = 4;
        iFont_W = 64;
        iFont_H = 32;
        iStyle = 55;
        break;
      case 0x0b:
        iFontType = 5;
        iFont_W = 72;
        iFont_H = 48;
        iStyle = 8;
        break;
      case 0x0e:
        iFontType = 2;
        iFont_W = 16;
        iFont_H = 32;
        iStyle = 55;
        break;
      case 0x0f:
        iFontType = 1;
        iFont_W = 24;
        iFont_H = 48;
        iStyle = 8;
        break;
      case 0x11:
        iFontType = 5;
        iFont_W = 32;
        iFont_H = 64;
        iStyle = 55;
        break;
      case 0x12:
        iFontType = 4;
        iFont_W = 48;
        iFont_H = 72;
        iStyle = 8;
        break;
      case 0x14:
        iFontType = 7;
        iFont_W = 72;
        iFont_H = 96;
        iStyle = 8;
        break;
      case 0x15:
        iFontType = 0;
        iFont_W = 20;
        iFont_H = 20;
        iStyle = 9;
        break;
      default:
        iFontType = 0;
        iFont_W = 16;
        iFont_H = 16;
        iStyle = 55;
        break;
    }

    char[] Arr = lpText.toCharArray();
    String newLine = "";
    int allPixW = 0;
    for (int i = 0; i < Arr.length; i++) {
      // Same wide and narrow test and wrapping as textMulti, with nWidth as the budget, BKT lines,
      // and iFont_H plus imageStyle as the step to the next line.
      if ((char) (byte) Arr[i] != Arr[i]) {
        allPixW = allPixW + iFont_W;
        if (allPixW > nWidth) {
          cmdForView.append(
              String.format("BKT %d %d %d %d %s\r\n", iStyle, iFontType, xCoord, yCoord, newLine));
          yCoord = yCoord + iFont_H + imageStyle;
          newLine = String.valueOf(Arr[i]);
          allPixW = iFont_W;
        } else {
          newLine = newLine + String.valueOf(Arr[i]);
        }
      } else {
        allPixW = allPixW + iFont_W / 2;
        if (allPixW > nWidth) {
          cmdForView.append(
              String.format("BKT %d %d %d %d %s\r\n", iStyle, iFontType, xCoord, yCoord, newLine));
          yCoord = yCoord + iFont_H + imageStyle;
          newLine = String.valueOf(Arr[i]);
          allPixW = iFont_W / 2;
        } else {
          newLine = newLine + String.valueOf(Arr[i]);
        }
      }
    }
    if (!newLine.equals("")) {
      cmdForView.append(
          String.format("BKT %d %d %d %d %s\r\n", iStyle, iFontType, xCoord, yCoord, newLine));
    }

    String bold = "SETBOLD  0\r\n";
    cmdForView.append(bold);

    try {
      outputStream.write(cmdForView.toString().getBytes("GB18030"));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Single-line form: with no width budget, lpText is written as one BKT line whatever its length.
   */
  public void prn_Canvas_DrawText(int xCoord, int yCoord, String lpText,
      int imagePosition, int fontType, int xMulti) {
    int iFontType = 0;
    int iStyle = 0;
    StringBuffer cmdForView = new StringBuffer();

    if (xMulti == 1) {
      String bold = "SETBOLD  1\r\n";
      cmdForView.append(bold);
    }

    //字背景
    String bakond = "BACKGROUND " + imagePosition + "\r\n";
    cmdForView.append(bakond);

    // Same codes as the eight-argument overload except 0x15, which here falls to the default of
    // type 0 and style 55.
    switch (fontType) {
      case 0x00:
        iFontType = 0;
        iStyle = 55;
        break;
      case 0x01:
        iFontType = 0;
        iStyle = 8;
        break;
      case 0x02:
        iFontType = 3;
        iStyle = 55;
        break;
      case 0x03:
        iFontType = 3;
        iStyle = 8;
        break;
      case 0x04:
        iFontType = 6;
        iStyle = 55;
        break;
      case 0x05:
        iFontType = 6;
        iStyle = 8;
        break;
      case 0x06:
        iFontType = 8;
        iStyle = 8;
        break;
      case 0x07:
        iFontType = 1;
        iStyle = 55;
        break;
      case 0x08:
        iFontType = 2;
        iStyle = 8;
        break;
      case 0x0a:
        iFontType = 4;
        iStyle = 55;
        break;
      case 0x0b:
        iFontType = 5;
        iStyle = 8;
        break;
      case 0x0e:
        iFontType = 2;
        iStyle = 55;
        break;
      case 0x0f:
        iFontType = 1;
        iStyle = 8;
        break;
      case 0x11:
        iFontType = 5;
        iStyle = 55;
        break;
      case 0x12:
        iFontType = 4;
        iStyle = 8;
        break;
      case 0x14:
        iFontType = 7;
        iStyle = 8;
        break;
      default:
        iFontType = 0;
        iStyle = 55;
        break;
    }


    cmdForView.append(String.format("BKT %d %d %d %d %s\r\n", iStyle, iFontType, xCoord, yCoord,
        lpText));

    String bold = "SETBOLD  0\r\n";
    cmdForView.append(bold);

    try {
      outputStream.write(cmdForView.toString().getBytes("GB18030"));
    } catch (IOException e) {
      e.printStackTrace();
    }

  }







}
