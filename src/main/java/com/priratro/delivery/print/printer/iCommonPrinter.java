package com.priratro.delivery.print.printer;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Common drawing calls for label printers. Coordinates and sizes are in printer dots, and font and
 * rotation are passed as numeric codes.
 */
public interface iCommonPrinter {
     /**
      * Must be called before any drawing call, because the drawing calls write to this stream.
      */
     void setOutputStream(OutputStream stream);
     /**
      * NAME           : pageSetup
      * I/P ARGUMENTS  : the width and height of sticker
      ****************************************************************************/
     void pageSetup(int width, int height);
     /**
      * Sends the page built since pageSetup to be printed.
      */
     void pagePrint();

     /***************************************************************************
      * NAME           : barcode1D2
      * DESCRIPTION    : Print 1D bar code
      ****************************************************************************/
     void barcode1D2(int x,int y,int encoding,String content,int degree,int param_2n1,int barHeight);
     void barcode1D(int x, int y, int encoding, String content,int param_2n1,int height);
     /***************************************************************************
      * NAME           : QrCode
      * DESCRIPTION    : Print 2D bar code
      ****************************************************************************/
     void QrCode(int x, int y, String content,int ecLevel,int inCodeMode,int inCodeUnit);

     void line(int startX, int startY, int endX, int endY,int width);
     /***************************************************************************
      * NAME           : text
      * DESCRIPTION    : Print the string at (x,y) with fontsize
      ****************************************************************************/
     void text(int x, int y, String str, int fonttype,int orientation,boolean bold,boolean reverse);
     void box(int bX, int bY, int width, int length, int border);
     /**
      * The bitmap must not be null. Its width and height are read before any data is sent.
      */
     void image(int offsetX, int offsetY, Bitmap bitmap) throws IOException;
     /***************************************************************************
      * NAME           : putAreaText
      * DESCRIPTION    : print the string, continuing on the next line when it gets too long
      ****************************************************************************/
     void putAreaText(int width, int height, String content, int Per_Width, int fontType, int degree, boolean reverse, boolean align);
     /***************************************************************************
      * NAME           : textMulti
      * DESCRIPTION    : Print the multiple line string at (x,y) with fontsize
      ****************************************************************************/
      void textMulti(int x, int y, String str, int wide, int fonttype,boolean reverse,boolean align,int gap);

       /**
        * Draws text with a temporary wait setting. bold is nonzero for bold, and rowz is the extra
        * spacing between lines.
        */
       void prn_Canvas_DrawText(int x,int y,int width,String str,int wait,int fontType,int bold,int rowz);

       void bluetoothClose();

}
