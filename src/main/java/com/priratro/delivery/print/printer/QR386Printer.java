/*
 * Turns drawing calls (page setup, text, wrapped text, 1D and QR barcodes, lines, boxes and
 * bitmaps) into line-based text commands for a label printer. Each command is written to one
 * static OutputStream that all instances share. Every public method builds one or more command
 * strings and passes each to portSendCmd, which encodes it as GB2312, writes it and flushes it at
 * once, so commands go out in exactly the order of the calls. setOutputStream must be called
 * before any drawing call. pageSetup sends the page header and pagePrint sends PRINT. text,
 * putAreaText and textMulti each send underline, bold and magnification commands before their TEXT
 * lines, and putAreaText sends every wrapped line through text.
 */
package com.priratro.delivery.print.printer;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class QR386Printer implements iCommonPrinter {
    static QR386Printer instance;
    public static final String Version = "1.1_20180608";
    /**
     * portSendCmd(byte[]) writes only while this is true, and it starts as true.
     */
    private boolean isValidPrinter=true;
    /**
     * Static, so one stream serves every instance, and setting it through any instance redirects
     * the output of all of them.
     */
    static private OutputStream outputStream;

    /**
     * Must run before any drawing call, because portSendCmd(byte[]) writes to this field without
     * checking it for null.
     */
    public void setOutputStream(OutputStream stream)
    {
        outputStream = stream;
    }

	public void pageSetup(int width, int height){
        // Header and page width go out in one write, e.g. pageSetup(576, 400) sends "! 0 200 200
        // 400 1\r\nPAGE-WIDTH 576\r\n"; height fills the fourth header field.
        portSendCmd("! 0 200 200 "+height+" 1\r\n"+"PAGE-WIDTH "+width+"\r\n");
    }
    public void pagePrint(){
        portSendCmd("PRINT\r\n");
    }
    /***************************************************************************
     * NAME           : barcode1D2
     * DESCRIPTION    : Print 1D bar code, vertical when degree is 1 or 3
     ****************************************************************************/
    public void barcode1D2(int x, int y, int encoding,String content,int degree,int param_2n1,int barHeight)
    {
    	// The BT OFF line is sent in the same write as the barcode line, so it is repeated before
    	// every barcode.
    	String myStr="BT OFF\r\n";
    	// Only degree 1 or 3 selects VB, so degree 2 and any unknown value print the same way as
    	// 0.
    	if(degree == 0 || degree == 2){
    		myStr+=("B");
    	}else if(degree == 1 || degree == 3){
    		myStr+=("VB");
    	}else{
    		myStr+=("B");
    	}
    	// Encoding 1 selects 39, and 0 or any other value falls back to 128.
    	if(encoding == 0){
    		myStr+=(" 128");
    	}else if(encoding == 1){
    		myStr+=(" 39");
    	}else{
    		myStr+=(" 128");
    	}
    	// Example: barcode1D2(10, 20, 1, "A1", 1, 3, 50) sends "BT OFF\r\nVB 39 2 2 50 10 20
    	// A1\r\n", where param_2n1 is sent minus one and the second field is always 2.
    	myStr+=(" "+(param_2n1-1)+" "+2+" "+barHeight+" ");
    	myStr+=(x);
    	myStr+=(" ");
    	myStr+=(y);
    	myStr += (" "+content+"\r\n");
    	
		portSendCmd(myStr);
    }
    public void barcode1D(int x, int y, int encoding, String content,int param_2n1,int height)
    {
    	// Builds the same string as barcode1D2 with degree 0, e.g. barcode1D(10, 20, 0, "123", 2,
    	// 60) sends "BT OFF\r\nB 128 1 2 60 10 20 123\r\n".
    	String myStr="BT OFF\r\n";
    	myStr += "B ";
    	if(encoding == 0){
    		myStr += "128 ";
    	}else if(encoding == 1){
    		myStr += "39 ";
    	} else {
    		myStr += "128 ";
    	}
    	myStr += ((param_2n1 - 1) + " 2 " + height + " ");
    	myStr += (x + " " + y + " " + content + "\r\n");
    	
		portSendCmd(myStr);
    }
    /***************************************************************************
     * NAME           : QrCode
     * DESCRIPTION    : Print 2D bar code
     ****************************************************************************/
    public void QrCode(int x, int y, String content,int ecLevel,int QRcodeVersion,int Unitwidth)  
    {    
    	// The version is sent as a separate write ending in a bare \n, ahead of the QR block.
    	portSendCmd("SETQRVER "+QRcodeVersion+"\n");
    	// the error correction letter is taken from ecLevel
    	String er = "";
    	// Negative ecLevel values also fall through to the else branch and give H.
    	if (ecLevel == 0){
    		er = "L";
    	}else if(ecLevel == 1){
    		er = "M";
    	}else if(ecLevel == 2){
    		er = "Q";
    	}else{
    		er = "H";
    	}
    	// Example: x=0, y=0, Unitwidth=4 gives "B QR 0 0 M 2 U 4\n", followed by the letter line
    	// and ENDQR.
    	String myStr = "B QR "+x+" "+y+" M 2 U "+Unitwidth + "\n";
    	// The letter is joined to the content with "A,", so an ecLevel of 1 with content "X" sends
    	// "MA,X". Any ecLevel above 2 gives H.
    	myStr += er + "A," + content + "\nENDQR\r\n";
		portSendCmd(myStr);
    }

	public void line(int startX, int startY, int endX, int endY,int width){
        // Endpoints and width are sent unchanged, e.g. line(0, 10, 100, 10, 2) sends "LLINE 0 10
        // 100 10 2\r\n".
        portSendCmd("LLINE "+startX+" "+startY+" "+endX+" "+endY+" "+width+"\r\n");
    }
    /**
     * Sends up to five separate writes in a fixed order: UNDERLINE OFF, SETBOLD, SETMAG, the TEXT
     * line and, when isInvert is set, an INVERSE-LINE band over the text.
     */
    public void text(int x, int y, String content, int fontSize, int rotation, boolean isBold, boolean isInvert)
    {
        // width: character cell width, height: line height, font: printer font number
        int width = 48,height = 32, font = 55;
        int wMag = 4, hMag = 4;
        String myStr="";
        // 下划线
        portSendCmd("UNDERLINE OFF\r\n");
        // set bold
        if (isBold) {
            portSendCmd("SETBOLD 1\r\n");
        } else {
            portSendCmd("SETBOLD 0\r\n");
        }

        // Every case, default included, overwrites all five values, so the starting values above
        // never reach a command. width and height are used only to size the invert band, while
        // font and the two magnifications go to the printer.
        switch(fontSize){
            case 0:
                font = 55; height = 16; width = 16;
                wMag = 1; hMag = 1;
                break;
            case 1:
                font = 24; height = 24; width = 24;
                wMag = 1; hMag = 1;
                break;
            case 2:
                font = 4; height = 32; width = 32;
                wMag = 1; hMag = 1;
                break;
            case 3:
                font = 24; height = 48; width = 48;
                wMag = 2; hMag = 2;
                break;
            case 4:
                font = 4; height = 64; width = 64;
                wMag = 2; hMag = 2;
                break;
            case 5:
                font = 24; height = 72; width = 72;
                wMag = 3; hMag = 3;
                break;
            case 6:
                font = 24; height = 96; width = 96;
                wMag = 4; hMag = 4;
                break;
            case 7:
                font = 55; height = 16; width = 32;
                wMag = 2; hMag = 1;
                break;
            case 8:
                font = 24; height = 24; width = 48;
                wMag = 2; hMag = 1;
                break;
            case 9:
                font = 55; height = 32; width = 48;
                wMag = 3; hMag = 2;
                break;
            case 10:
                font = 4; height = 32; width = 64;
                wMag = 2; hMag = 1;
                break;
            case 11:
                font = 24; height = 48; width = 72;
                wMag = 3; hMag = 2;
                break;
            case 12:
                font = 24; height = 48; width = 96;
                wMag = 4; hMag = 2;
                break;
            case 13:
                font = 24; height = 72; width = 96;
                wMag = 4; hMag = 3;
                break;
            case 14:
                font = 55; height = 32; width = 16;
                wMag = 1; hMag = 2;
                break;
            case 15:
                font = 24; height = 48; width = 24;
                wMag = 1; hMag = 2;
                break;
            case 16:
                font = 55; height = 48; width = 32;
                wMag = 2; hMag = 3;
                break;
            case 17:
                font = 4; height = 64; width = 32;
                wMag = 1; hMag = 2;
                break;
            case 18:
                font = 24; height = 72; width = 48;
                wMag = 2; hMag = 3;
                break;
            case 19:
                font = 24; height = 96; width = 48;
                wMag = 2; hMag = 4;
                break;
            case 20:
                font = 24; height = 96; width = 72;
                wMag = 3; hMag = 4;
                break;
            case 21:
                font = 6; height = 20; width = 20;
                wMag = 1; hMag = 1;
                break;
            default:
                // Height 0 here gives a zero-thickness invert band for rotation 0 or 2.
                font = 24; height = 0; width = 24;
                wMag = 1; hMag = 1;
                break;
        }
        //set mag
        myStr = "SETMAG "+wMag+" "+hMag+"\r\n";
        portSendCmd(myStr);
        // Rotations 1, 2 and 3 choose TEXT90, TEXT180 and TEXT270, and any other value prints
        // unrotated.
        switch (rotation) {
            case 0:
                myStr = "TEXT ";
                break;
            case 1:
                myStr = "TEXT90 ";
                break;
            case 2:
                myStr = "TEXT180 ";
                break;
            case 3:
                myStr = "TEXT270 ";
                break;
            default:
                myStr = "TEXT ";
                break;
        }
        // Example: fontSize 1, rotation 0, x=10, y=20, content "Hi" sends "TEXT 24 0 10 20 Hi\r\n"
        // after "SETMAG 1 1\r\n".
        myStr += (font + " 0 " + x + " " + y + " " + content);
        myStr += "\r\n";
        
        portSendCmd(myStr);

        if(isInvert){
        	int startX = x;
        	int startY = y;
        	int endX = x;
        	int lineWidth = height;
        	int tmp = 0;
        	try {
                // The byte count treats ASCII as 1 byte and Chinese characters as 2. If GB2312 is
                // unavailable, tmp stays 0 and the band has zero length.
                tmp = content.getBytes("GB2312").length;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // printed length of the text, half a cell per byte
            int textLength = tmp * (width/2);
            // For rotations 1 and 3 the band's length and thickness swap roles: it is height long
            // along x and textLength thick. Rotations 2 and 3 shift the start left or up, because
            // the text extends back from (x, y).
            switch (rotation) {
                case 1:
                   startY = y - textLength;
                   endX = x + height;
                   lineWidth = textLength;
                    break;
                case 2:
                   startX = x - textLength;
                   startY = y - height;
                    break;
                case 3:
                   startX = x - height;
                   lineWidth = textLength;
                    break;
                default:
                   endX = x + textLength;
                    break;
            }
            // Both y ends use startY, so the band is a horizontal run from startX to endX whose
            // thickness is lineWidth.
            portSendCmd("INVERSE-LINE "+startX+" "+startY+" "+endX+" "+startY+" "+lineWidth+"\r\n");
        }
    }

    public void box(int bX, int bY, int width, int length, int border){
        // The arguments are forwarded unchanged, in the order x, y, width, length, border.
        portSendCmd("BOX "+bX+" "+bY+" "+width+" "+length+" "+border+"\r\n");
    }
    public void image(int offsetX, int offsetY, Bitmap bitmap)
    {
    	// Packs the bitmap at one bit per pixel and sends it as hex in EG commands of about 1024
    	// bytes each. A bitmap with height 0 sends nothing.
    	int width = bitmap.getWidth();
    	int height = bitmap.getHeight();
    	// Row stride in bytes, rounded up: a width of 10 gives (9)/8 + 1 = 2 bytes, and the last 6
    	// bits of each row stay 0.
    	int mpimg_width = (width -1)/8 + 1;
		byte[] buff = new byte[mpimg_width*height];
		int last_write_x = 0;
		int last_write_y = 0;
		int rgbValue;
		int array_index = 0;
    	for(int j=0;j<height;j++)
    	{
    		for(int i=0;i<width;i++)
    		{
    			array_index = j*mpimg_width + (i/8);
            	// The mask drops alpha, so a fully transparent pixel is judged only by its RGB
            	// value against the threshold.
            	rgbValue = bitmap.getPixel(i, j) & 0x00ffffff;
            	// dark pixels are printed
            	if(rgbValue < 3092271){
            		// The leftmost pixel of each group of 8 lands in the most significant bit,
            		// e.g. pixel i=9 sets bit 6 of byte 1 in its row.
            		buff[array_index] |= (1<< (7-(i % 8)));
            	}else{
            		buff[array_index] &= ~ (1<< (7-(i % 8)));
            	}
    		}
    		// send the collected rows once they reach 1024 bytes or the bitmap ends
    		if(((j+1)-last_write_y)*mpimg_width >= 1024 || ((j+1)) == height){
    			// With stride 2, the first chunk closes at j=511: it sends 512 rows at offsetY+0,
    			// holding bytes 0 to 1023 of buff, where array_index is the last byte of row j.
    			portSendCmd("EG "+mpimg_width+" "+((j+1)-last_write_y)+" "+offsetX+" "+(offsetY+last_write_y)+" "+
    		    		printHexString(getByte(buff,last_write_x,(array_index-last_write_x+1)))+"\r\n");
    			// The next chunk starts at the row and byte after the ones just sent, so chunks
    			// follow each other without overlap or gaps.
    			last_write_y = j+1;
    			last_write_x = array_index+1;
    		}
    	}
    }
    /**
     * width and height serve as the x and y of each line passed to text. breverseImg reaches text
     * as bold and calign as invert, and each line is sent through text, which repeats the
     * underline, bold and magnification commands.
     */
    public void putAreaText(int width,int height,String content,int Per_Width,int alfont,int degree,boolean breverseImg,boolean calign) {	
        int Per_Hight;
        int wMag = 4, hMag = 4;
        String myStr="";
        portSendCmd("UNDERLINE OFF\r\n");
        // set bold
        if (breverseImg) {
            portSendCmd("SETBOLD 1\r\n");
        } else {
            portSendCmd("SETBOLD 0\r\n");
        }
    	// Per_Hight is the step between lines, and the default 0 makes every line print at the
    	// same spot. The magnifications match text's table for the same alfont.
    	switch(alfont){
        case 0:
        	wMag = 1; hMag = 1;
        	Per_Hight = 16;
            break;
        case 1:
        	wMag = 1; hMag = 1;
        	Per_Hight = 24;
        	break;
        case 2:
        	wMag = 1; hMag = 1;
        	Per_Hight = 32;
            break;
        case 3:
        	wMag = 2; hMag = 2;
        	Per_Hight = 48;
        	break;
        case 4:
        	wMag = 2; hMag = 2;
        	Per_Hight = 64;
        	break;
        case 5:
        	wMag = 3; hMag = 3;
        	Per_Hight = 72;
        	break;
        case 6:
        	wMag = 4; hMag = 4;
        	Per_Hight = 96;
        	break;
        case 7:
        	wMag = 2; hMag = 1;
        	Per_Hight = 16;
        	break;
        case 8:
        	wMag = 2; hMag = 1;
        	Per_Hight = 24;
        	break;
        case 9:
        	wMag = 3; hMag = 2;
        	Per_Hight = 32;
        	break;
        case 10:
        	wMag = 2; hMag = 1;
        	Per_Hight = 32;
        	break;
        case 11:
        	wMag = 3; hMag = 2;
        	Per_Hight = 48;
        	break;
        case 12:
        	wMag = 4; hMag = 2;
        	Per_Hight = 48;
        	break;
        case 13:
        	wMag = 4; hMag = 3;
        	Per_Hight = 72;
        	break;
        case 14:
        	wMag = 1; hMag = 2;
        	Per_Hight = 32;
        	break;
        case 15:
        	wMag = 1; hMag = 2;
        	Per_Hight = 48;
        	break;
        case 16:
        	wMag = 2; hMag = 3;
        	Per_Hight = 48;
        	break;
        case 17:
        	wMag = 1; hMag = 2;
        	Per_Hight = 64;
        	break;
        case 18:
        	wMag = 2; hMag = 3;
        	Per_Hight = 72;
        	break;
        case 19:
        	wMag = 2; hMag = 4;
        	Per_Hight = 96;
        	break;
        case 20:
        	wMag = 3; hMag = 4;
        	Per_Hight = 96;
        	break;
        case 21:
        	wMag = 1; hMag = 1;
        	Per_Hight = 20;
        	break;
        default:
        	wMag = 1; hMag = 1;
        	Per_Hight = 0;
        	break;
    	}
        myStr = "SETMAG "+wMag+" "+hMag+"\r\n";
        portSendCmd(myStr);
    	char[] chars = content.toCharArray();
    	int count = 0;
    	int breakLine_1 = 0;
    	for(int i=0; i<content.length(); i++){
    		// characters wider than one byte count double
    		if(Integer.toBinaryString(chars[i]).length() > 8){
    			count += 2;
    		}else{
    			count += 1;
    		}
    	
	    	// When the count goes past the limit, the line ends before char i, and char i starts
	    	// the next line, whose count starts with char i.
	    	if(Per_Width < count){
	    		// Example: Per_Width 4, content "AB中C": the count reaches 5 at 'C', so "AB中"
	    		// prints at (width, height), the line moves down and 'C' starts a new line with
	    		// count 1. If a line's first char alone exceeds the limit, an empty substring is
	    		// sent.
	    		text(width,height,content.substring(breakLine_1, i),alfont,degree,breverseImg,calign);
	    		// For rotations other than 0 and 2, lines step left along x instead of down along
	    		// y.
	    		if (degree != 0 && degree != 2) {
	    			width -= Per_Hight;
	    		} else {
	    			height += Per_Hight;
	    		}
	    		breakLine_1 = i;
	    		count = Integer.toBinaryString(chars[i]).length() > 8 ? 2 : 1;
	    	}
    		// The last char always flushes the remaining line. Empty content sends only the three
    		// setup commands and no TEXT.
    		if(i == (content.length()-1)){
    			text(width,height,content.substring(breakLine_1, i+1),alfont,degree,breverseImg,calign);
    			break;
    		}
    	}
    }
	private byte[] getByte(byte[] src,int begin,int count) { 
        // Copies src[begin, begin+count). A range past the end of src throws
        // ArrayIndexOutOfBoundsException.
        byte[] bs = new byte[count]; 
        for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i]; 
        return bs; 
    }
    private String printHexString(byte[] b) {
	  String a = "";
	  for (int i = 0; i < b.length; i++) {
	    // Each byte becomes two lowercase hex digits, e.g. 10 becomes "0a" and -1 becomes "ff", so
	    // the string is twice as long as the array.
	    String hex = Integer.toHexString(b[i] & 0xFF);
	    if (hex.length() == 1) {
	      hex = '0' + hex;
	    }
	    a = a + hex;
	  }
	  return a;
	}
    

    /***************************************************************************
     * NAME           : textMulti
     * DESCRIPTION    : Print the string at (x,y), wrapped into lines no wider than width
     ****************************************************************************/
    public void textMulti(int x, int y,String str,int width, int fontType, boolean breverseImg, boolean calign, int LineSpacing)
    {
        int wMag = 3, hMag = 2;
        int line = 64;
        int epl_font = 55;
		int Per_Width = 48;
        String outString = "";
        char[] chars = null;
        // 下划线
        portSendCmd("UNDERLINE OFF\r\n");
        // set bold
        if (breverseImg) {
            portSendCmd("SETBOLD 1\r\n");
        } else {
            portSendCmd("SETBOLD 0\r\n");
        }
        
        // line is the line height, epl_font the printer font number and Per_Width the width of one
        // wide char in dots, with a narrow char taking half of it. Value 21 has no case here and
        // falls to the default.
        switch(fontType){
            case 0:
                wMag = 1; hMag = 1;
                line = 16;
                epl_font = 55;
                Per_Width = 16;
                break;
            case 1:
                wMag = 1; hMag = 1;
                line = 24;
                epl_font = 24;
                Per_Width = 24;
                break;
            case 2:
                wMag = 1; hMag = 1;
                line = 32;
                epl_font = 4;
                Per_Width = 32;
                break;
            case 3:
                wMag = 2; hMag = 2;
                line = 48;
                epl_font = 24;
                Per_Width = 48;
                break;
            case 4:
                wMag = 2; hMag = 2;
                line = 64;
                epl_font = 4;
                Per_Width = 64;
                break;
            case 5:
                wMag = 3; hMag = 3;
                line = 72;
                epl_font = 24;
                Per_Width = 72;
                break;
            case 6:
                wMag = 4; hMag = 4;
                line = 96;
                epl_font = 24;
                Per_Width = 96;
                break;
            case 7:
                wMag = 2; hMag = 1;
                line = 16;
                epl_font = 55;
                Per_Width = 32;
                break;
            case 8:
                wMag = 2; hMag = 1;
                line = 24;
                epl_font = 24;
                Per_Width = 48;
                break;
            case 9:
                wMag = 3; hMag = 2;
                line = 32;
                epl_font = 55;
                Per_Width = 48;
                break;
            case 10:
                wMag = 2; hMag = 1;
                line = 32;
                epl_font = 4;
                Per_Width = 64;
                break;
            case 11:
                wMag = 3; hMag = 2;
                line = 48;
                epl_font = 24;
                Per_Width = 72;
                break;
            case 12:
                wMag = 4; hMag = 2;
                line = 48;
                epl_font = 24;
                Per_Width = 96;
                break;
            case 13:
                wMag = 4; hMag = 3;
                line = 72;
                epl_font = 24;
                Per_Width = 96;
                break;
            case 14:
                wMag = 1; hMag = 2;
                line = 32;
                epl_font = 55;
                Per_Width = 16;
                break;
            case 15:
                wMag = 1; hMag = 2;
                line = 48;
                epl_font = 24;
                Per_Width = 24;
                break;
            case 16:
                wMag = 2; hMag = 3;
                line = 48;
                epl_font = 55;
                Per_Width = 32;
                break;
            case 17:
                wMag = 1; hMag = 2;
                line = 64;
                epl_font = 4;
                Per_Width = 32;
                break;
            case 18:
                wMag = 2; hMag = 3;
                line = 72;
                epl_font = 24;
                Per_Width = 48;
                break;
            case 19:
                wMag = 2; hMag = 4;
                line = 96;
                epl_font = 24;
                Per_Width = 48;
                break;
            case 20:
                wMag = 3; hMag = 4;
                line = 96;
                epl_font = 24;
                Per_Width = 72;
                break;
            default:
                wMag = 1; hMag = 1;
                line = 0;
                epl_font = 24;
                Per_Width = 24;
                break;
        }
        //Set mag
        portSendCmd("SETMAG "+wMag+" "+hMag+"\r\n");
        chars = str.toCharArray();
        int posY = y;
        // Running width of outString in dots, compared against width after each char is added.
        int wide_space = 0;
        
        for(int i=0; i<str.length(); i++){
        	// characters that don't fit in one byte take a full cell, the rest half a cell
        	if((char)((byte) chars[i]) != chars[i]){
        		// Only chars 0 to 127 survive the byte round trip unchanged: 'é' (233) becomes
        		// byte -23 and then char 0xFFE9, so it also counts as wide.
        		wide_space += Per_Width;
        		// Example: width 40, Per_Width 24: "a" makes 12, "b" makes 24 and "中" makes 48 >
        		// 40, so "ab" prints and "中" starts the next line at 24. A first char wider than
        		// width sends an empty TEXT line.
        		if(wide_space>width){
        			portSendCmd("TEXT "+epl_font+" 0 "+x+" "+posY+" "+outString+"\r\n");
                	// Each wrapped line moves down by line plus LineSpacing.
                	posY = posY+line+LineSpacing;
                	outString = String.valueOf(chars[i]);
                	wide_space = Per_Width;
        		}else{
        			outString = outString+String.valueOf(chars[i]);
        		}
        	}else{
        		int tmpwidth = Per_Width/2;
        		wide_space += tmpwidth;
        		if(wide_space> width){
                	portSendCmd("TEXT "+epl_font+" 0 "+x+" "+posY+" "+outString+"\r\n");
                	posY = posY+line+LineSpacing;
                	outString = String.valueOf(chars[i]);
                	wide_space = tmpwidth;
        		}else{
        			outString = outString+String.valueOf(chars[i]);
        		}
        	}
        	
        }
        // The last line adds line but no LineSpacing, so posY ends at the bottom of the text
        // block.
        if(!outString.equals(""))
        {
            portSendCmd("TEXT "+epl_font+" 0 "+x+" "+posY+" "+outString+"\r\n");
        	posY+=line;
        }
        if(calign){
        	int endX = x+width;
        	portSendCmd("INVERSE-LINE "+x+" "+y+" "+endX+" "+y+" "+(posY-y)+"\r\n");
        }
    }

    /***************************************************************************
     * NAME           : prn_Canvas_DrawText
     * DESCRIPTION    : Print the multiple line string at (x,y) with the given wait time,
     *                  font and bold effect
     ****************************************************************************/
    public void prn_Canvas_DrawText(int x, int y,int width,String str,int wait,int fontType,int bold,int rowz)
    {
    	// The WAT value is set before the text and reset to 10 after it. Nonzero bold turns on
    	// bold, rowz becomes the line spacing and no invert band is drawn.
    	portSendCmd("WAT "+wait+"\r\n");
    	textMulti(x,y,str,width,fontType,bold != 0,false,rowz);
    	portSendCmd("WAT 10\r\n");
    }

    private boolean portSendCmd(String cmd)
    {
        // A null cmd, or a platform without GB2312, returns false and writes nothing.
        if (cmd != null) {
            byte[] data;
            try {
                data = cmd.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            return portSendCmd(data);
        }
        return false;
    }

    private boolean portSendCmd(byte[] data)
    {
        if (isValidPrinter) {
            try {
                // Each command is flushed at once. An IOException is printed and returns false,
                // but a null stream makes write throw NullPointerException, which this catch does
                // not handle.
                outputStream.write(data, 0, data.length);
                outputStream.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Empty body: the stream set through setOutputStream is neither closed nor cleared here.
     */
    public void bluetoothClose() {}
}
