/*
 * Translates the calls of the common printer interface into line-based label commands and writes
 * them, GBK-encoded, straight to one static OutputStream. A job follows a fixed order:
 * setOutputStream, then pageSetup to open the page, then any drawing calls, then pagePrint, which
 * writes the closing commands and flushes whatever the drawing calls left unflushed. Text drawing
 * funnels through text, which maps a font index to a font id, a SETMAG scale and an optional
 * INVERSE-LINE band. putAreaText, textMulti and prn_Canvas_DrawText first split a string into
 * lines, then call text or PrintBackground once per line. Images are greyscaled, dithered and
 * packed one bit per pixel before they are sent.
 */
package com.priratro.delivery.print.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Keeps no state besides the static stream, so each method call becomes bytes on the wire at once.
 * Only pageSetup, pagePrint and image call flush; every other command relies on a later flush to
 * leave a buffered stream.
 */
public class HPRTHMPrinter implements iCommonPrinter {

    /**
     * Static, so assigning it through any instance changes the stream used by all instances. It is
     * null until setOutputStream runs, and a write before then ends in a NullPointerException that
     * is caught inside this class rather than reaching the caller.
     */
    private static OutputStream outputStream;

    /**
     * Must be the first call of a job. Although it is written as this.outputStream, it sets the
     * static field, so the new stream replaces the one every other instance was writing to.
     */
    @Override
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Opens a page by writing a header line that carries the page height h, then a PW line that
     * carries the width w. Any exception, including one from a null stream, is caught and
     * discarded, so a failed header gives the caller no signal.
     */
    @Override
    public void pageSetup(int w, int h) {
        try {
            // For w = 576 and h = 400 the two lines sent are "! 0 200 200 400 1" and "PW 576",
            // each ending in CRLF.
            String pageSetup = "! 0 200 200 " + h + " 1\r\n";
            byte[] bytes = pageSetup.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
            // Flushing after each of the two lines pushes the header out ahead of the drawing
            // commands, which later calls write without flushing.
            outputStream.flush();

            pageSetup = "PW " + w + "\r\n";
            bytes = pageSetup.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
            outputStream.flush();
        } catch (Exception e) {
        }
    }

    /**
     * Closes the page opened by pageSetup with FORM followed by PRINT. The single flush at the end
     * also pushes out every drawing command written since the header, so until this runs those
     * commands may still sit in a buffered stream.
     */
    @Override
    public void pagePrint() {
        try {
            String formcommand = "FORM\r\n";
            byte[] bytes = formcommand.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);

            String printcommand = "PRINT\r\n";
            bytes = printcommand.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
            outputStream.flush();
        } catch (Exception e) {
        }
    }

    @Override
    public void line(int startX, int startY, int endX, int endY, int width) {
        String line = new StringBuffer()
                .append(String.format("LINE %d %d %d %d %d\r\n", startX, startY, endX, endY, width)).toString();

        try {
            byte[] bytes = line.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws one string at (x, y) as a fixed sequence of commands: SETBOLD 1 if bold, an optional
     * SETMAG scale, the text command, SETMAG 1 1 to restore the scale, an optional INVERSE-LINE
     * band over the text, and SETBOLD 0 if bold. The band length comes from the GBK byte count of
     * data, so a character that takes two GBK bytes covers twice the span of an ASCII one.
     */
    @Override
    public void text(int x, int y, String data, int font, int orientation, boolean bold, boolean inverse) {
        String selectorientation = "T";
        try {

            // Maps orientation 0, 1, 2 and 3 to the command words T, T90, T180 and T270. Any other
            // value keeps T, and because none of the inner orientation switches below has a
            // default, such a call never draws an inverse band either.
            switch (orientation) {
                case 0:

                    selectorientation = "T";
                    break;
                case 1:
                    selectorientation = "T90";
                    break;
                case 2:
                    selectorientation = "T180";
                    break;
                case 3:
                    selectorientation = "T270";
                    break;
            }
            String selectFont = "";
            // Bold is sent as a separate SETBOLD command ahead of everything else; the matching
            // SETBOLD 0 is written at the very end of the method.
            if (bold) {
                SetBold("1");
            }
            // Each font index selects a font id passed to Text (20, 8 or 3), an optional SETMAG
            // scale, and two figures for the inverse band: how far it runs per GBK byte and how
            // thick it is. Indices not listed here, such as 22 or 50, send no text at all; only
            // the bold pair is written.
            switch (font) {
                case 0:
                    selectFont = "20";
                    Text(selectorientation, selectFont, "0", x + "", y + "", data);
                    switch (orientation) {
                        case 0:
                            // Band end for the unscaled font: half of 16 per GBK byte. For x = 10
                            // and data "AB" (2 bytes) this is 10 + 2 * 16 / 2 = 26.0, and the
                            // float reaches the command as the text "26.0". The value is computed
                            // even when inverse is false, so a null data throws here and skips
                            // everything after it.
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 16);
                            break;
                        case 1:
                            // Orientation 1 runs the band vertically from (x, y) toward smaller y;
                            // with y = 300 and 4 GBK bytes it ends at 300 - 32 = 268.0.
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 16);
                            break;
                        case 2:
                            // Orientation 2 runs the band toward smaller x and moves it up by 16,
                            // so both ends of the band sit at y - 16.
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", (y - 16) + "", inverse_half16 + "", (y - 16) + "", "" + 16);
                            break;
                        case 3:
                            // Orientation 3 runs the band toward larger y and moves it left by 16,
                            // so both ends of the band sit at x - 16.
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine((x - 16) + "", y + "", (x - 16) + "", inverse_half16 + "", "" + 16);
                            break;
                    }


                    break;
                case 1:
                    // Font id 8 without scaling; the band advances 24 / 2 = 12 per GBK byte and is
                    // 24 thick, so 3 bytes at x = 0 end at 36.0.
                    selectFont = "8";
                    Text(selectorientation, selectFont, "0", x + "", y + "", data);
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 24 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 24);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 24 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 24);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 24 / 2;
                            if (inverse)
                                InverseLine(x + "", (y - 24) + "", inverse_half16 + "", (y - 24) + "", "" + 24);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 24 / 2;
                            if (inverse)
                                InverseLine((x - 24) + "", y + "", (x - 24) + "", inverse_half16 + "", "" + 24);
                            break;
                    }
                    break;
                case 2:
                    // Font 20 under SETMAG 2 2. The scale is reset to 1 1 right after the text,
                    // before the band is worked out; the band uses 8 per GBK byte and a thickness
                    // of 16, the same figures as index 0.
                    SetMag("2", "2");
                    Text(selectorientation, "20", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 16);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 16);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", (y - 16) + "", inverse_half16 + "", (y - 16) + "", "" + 16);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine((x - 16) + "", y + "", (x - 16) + "", inverse_half16 + "", "" + 16);
                            break;
                    }
                    break;
                case 3:

                    // Font 8 under SETMAG 2 2. The band advances a full 24 per GBK byte with no
                    // halving and is 48 thick, so "AB" at x = 0 ends at 48.0; orientations 2 and 3
                    // move it by 48.
                    SetMag("2", "2");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_x16 = x + (float) data.getBytes("GBK").length * 24;

                            if (inverse)
                                InverseLine(x + "", y + "", inverse_x16 + "", y + "", "" + 48);
                            break;
                        case 1:
                            inverse_x16 = y - (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_x16 + "", "" + 48);
                            break;
                        case 2:
                            inverse_x16 = x - (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine(x + "", (y - 48) + "", inverse_x16 + "", (y - 48) + "", "" + 48);
                            break;
                        case 3:
                            inverse_x16 = y + (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine((x - 48) + "", y + "", (x - 48) + "", inverse_x16 + "", "" + 48);
                            break;
                    }

                    break;
                case 4:


                    // Font 20 under SETMAG 4 4; the band advances 16 per GBK byte and is 32 thick,
                    // and orientations 2 and 3 move it by 32.
                    SetMag("4", "4");
                    Text(selectorientation, "20", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_x16 = x + (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_x16 + "", y + "", "" + 32);
                            break;
                        case 1:
                            inverse_x16 = y - (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_x16 + "", "" + 32);
                            break;
                        case 2:
                            inverse_x16 = x - (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine(x + "", (y - 32) + "", inverse_x16 + "", (y - 32) + "", "" + 32);
                            break;
                        case 3:
                            inverse_x16 = y + (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine((x - 32) + "", y + "", (x - 32) + "", inverse_x16 + "", "" + 32);
                            break;
                    }

                    break;
                case 5:
                    // Font 8 under SETMAG 3 3; the band advances 24 / 2 * 3 = 36 per GBK byte and
                    // is 72 thick, so 2 bytes at x = 100 end at 172.0.
                    SetMag("3", "3");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 72);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 72);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", (y - 72) + "", inverse_half16 + "", (y - 72) + "", "" + 72);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine((x - 72) + "", y + "", (x - 72) + "", inverse_half16 + "", "" + 72);
                            break;
                    }

                    break;
                case 6:

                    // Font 20 under SETMAG 6 6; the band advances 16 / 2 * 3 = 24 per GBK byte and
                    // is 48 thick, moved by 48 in orientations 2 and 3.
                    SetMag("6", "6");
                    Text(selectorientation, "20", "0", x + "", y + "", data);
                    SetMag("1", "1");

                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 16 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 48);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 16 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 48);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 16 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", (y - 48) + "", inverse_half16 + "", (y - 48) + "", "" + 48);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 16 / 2 * 3;
                            if (inverse)
                                InverseLine((x - 48) + "", y + "", (x - 48) + "", inverse_half16 + "", "" + 48);
                            break;
                    }


                    break;
                case 7:
                    // Font 20 under SETMAG 2 1; the band advances 16 per GBK byte and is 16 thick,
                    // while orientations 2 and 3 move it by 32.
                    SetMag("2", "1");
                    Text(selectorientation, "20", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_x16 = x + (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_x16 + "", y + "", "" + 16);
                            break;
                        case 1:
                            inverse_x16 = y - (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_x16 + "", "" + 16);
                            break;
                        case 2:
                            inverse_x16 = x - (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine(x + "", (y - 32) + "", inverse_x16 + "", (y - 32) + "", "" + 16);
                            break;
                        case 3:
                            inverse_x16 = y + (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine((x - 32) + "", y + "", (x - 32) + "", inverse_x16 + "", "" + 16);
                            break;
                    }
                    break;
                case 8:
                    // Font 8 under SETMAG 2 1; the band advances 24 per GBK byte and is 24 thick,
                    // and orientations 2 and 3 move it by 48.
                    SetMag("2", "1");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_x16 = x + (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_x16 + "", y + "", "" + 24);
                            break;
                        case 1:
                            inverse_x16 = y - (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_x16 + "", "" + 24);
                            break;
                        case 2:
                            inverse_x16 = x - (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine(x + "", (y - 48) + "", inverse_x16 + "", (y - 48) + "", "" + 24);
                            break;
                        case 3:
                            inverse_x16 = y + (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine((x - 48) + "", y + "", (x - 48) + "", inverse_x16 + "", "" + 24);
                            break;
                    }
                    break;
                case 9:
                    // Font 20 under SETMAG 3 2; the band advances 16 / 2 * 3 = 24 per GBK byte and
                    // is 32 thick. Orientation 2 moves it by 32, orientation 3 by 48.
                    SetMag("3", "2");
                    Text(selectorientation, "20", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 16 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 32);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 16 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 32);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 16 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", (y - 32) + "", inverse_half16 + "", (y - 32) + "", "" + 32);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 16 / 2 * 3;
                            if (inverse)
                                InverseLine((x - 48) + "", y + "", (x - 48) + "", inverse_half16 + "", "" + 32);
                            break;
                    }
                    break;
                case 10:

                    // Font 20 under SETMAG 4 2; the band advances 16 / 2 * 4 = 32 per GBK byte and
                    // is 32 thick. Orientation 2 moves it by 32, orientation 3 by 64.
                    SetMag("4", "2");
                    Text(selectorientation, "20", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 16 / 2 * 4;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 32);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 16 / 2 * 4;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 32);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 16 / 2 * 4;
                            if (inverse)
                                InverseLine(x + "", (y - 32) + "", inverse_half16 + "", (y - 32) + "", "" + 32);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 16 / 2 * 4;
                            if (inverse)
                                InverseLine((x - 64) + "", y + "", (x - 64) + "", inverse_half16 + "", "" + 32);
                            break;
                    }
                    break;
                case 11:
                    // Font 8 under SETMAG 3 2; the band advances 36 per GBK byte and is 48 thick.
                    // Orientation 2 moves it by 48, orientation 3 by 72.
                    SetMag("3", "2");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 48);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 48);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", (y - 48) + "", inverse_half16 + "", (y - 48) + "", "" + 48);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine((x - 72) + "", y + "", (x - 72) + "", inverse_half16 + "", "" + 48);
                            break;
                    }

                    break;
                case 12:
                    // Font 8 under SETMAG 4 2; the band advances 24 / 2 * 4 = 48 per GBK byte and
                    // is 48 thick. Orientation 2 moves it by 48, orientation 3 by 96.
                    SetMag("4", "2");

                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 24 / 2 * 4;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 48);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 24 / 2 * 4;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 48);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 24 / 2 * 4;
                            if (inverse)
                                InverseLine(x + "", (y - 48) + "", inverse_half16 + "", (y - 48) + "", "" + 48);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 24 / 2 * 4;
                            if (inverse)
                                InverseLine((x - 96) + "", y + "", (x - 96) + "", inverse_half16 + "", "" + 48);
                            break;
                    }

                    break;
                case 13:
                    // Font 8 under SETMAG 4 3; the band advances 48 per GBK byte and is 72 thick.
                    // Orientation 2 moves it by 72, orientation 3 by 96.
                    SetMag("4", "3");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 24 / 2 * 4;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 72);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 24 / 2 * 4;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 72);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 24 / 2 * 4;
                            if (inverse)
                                InverseLine(x + "", (y - 72) + "", inverse_half16 + "", (y - 72) + "", "" + 72);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 24 / 2 * 4;
                            if (inverse)
                                InverseLine((x - 96) + "", y + "", (x - 96) + "", inverse_half16 + "", "" + 72);
                            break;
                    }
                    break;
                case 14:
                    // Font 20 under SETMAG 1 2; the band advances 8 per GBK byte and is 32 thick.
                    // Orientation 2 moves it by 32, orientation 3 by 16.
                    SetMag("1", "2");
                    Text(selectorientation, "20", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 32);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 32);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", (y - 32) + "", inverse_half16 + "", (y - 32) + "", "" + 32);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine((x - 16) + "", y + "", (x - 16) + "", inverse_half16 + "", "" + 32);
                            break;
                    }
                    break;
                case 15:
                    // Font 8 under SETMAG 1 2; the band advances 12 per GBK byte and is 48 thick.
                    // Orientation 2 moves it by 48, orientation 3 by 24.
                    SetMag("1", "2");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 24 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 48);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 24 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 48);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 24 / 2;
                            if (inverse)
                                InverseLine(x + "", (y - 48) + "", inverse_half16 + "", (y - 48) + "", "" + 48);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 24 / 2;
                            if (inverse)
                                InverseLine((x - 24) + "", y + "", (x - 24) + "", inverse_half16 + "", "" + 48);
                            break;
                    }
                    break;
                case 16:
                    // Font 20 under SETMAG 2 3; the band advances 16 per GBK byte and is 48 thick.
                    // Orientation 2 moves it by 48, orientation 3 by 32.
                    SetMag("2", "3");
                    Text(selectorientation, "20", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_x16 = x + (float) data.getBytes("GBK").length * 16;

                            if (inverse)
                                InverseLine(x + "", y + "", inverse_x16 + "", y + "", "" + 48);
                            break;
                        case 1:
                            inverse_x16 = y - (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_x16 + "", "" + 48);
                            break;
                        case 2:
                            inverse_x16 = x - (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine(x + "", (y - 48) + "", inverse_x16 + "", (y - 48) + "", "" + 48);
                            break;
                        case 3:
                            inverse_x16 = y + (float) data.getBytes("GBK").length * 16;
                            if (inverse)
                                InverseLine((x - 32) + "", y + "", (x - 32) + "", inverse_x16 + "", "" + 48);
                            break;
                    }


                    break;
                case 17:

                    // Font 20 under SETMAG 2 4; the band advances 8 per GBK byte and is 32 thick.
                    // Orientation 2 moves it by 32, orientation 3 by 16.
                    SetMag("2", "4");
                    Text(selectorientation, "20", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 32);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 32);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine(x + "", (y - 32) + "", inverse_half16 + "", (y - 32) + "", "" + 32);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 16 / 2;
                            if (inverse)
                                InverseLine((x - 16) + "", y + "", (x - 16) + "", inverse_half16 + "", "" + 32);
                            break;
                    }
                    break;
                case 18:

                    // Font 8 under SETMAG 2 3; the band advances 24 per GBK byte and is 72 thick.
                    // Orientation 2 moves it by 72, orientation 3 by 48.
                    SetMag("2", "3");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_x16 = x + (float) data.getBytes("GBK").length * 24;

                            if (inverse)
                                InverseLine(x + "", y + "", inverse_x16 + "", y + "", "" + 72);
                            break;
                        case 1:
                            inverse_x16 = y - (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_x16 + "", "" + 72);
                            break;
                        case 2:
                            inverse_x16 = x - (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine(x + "", (y - 72) + "", inverse_x16 + "", (y - 72) + "", "" + 72);
                            break;
                        case 3:
                            inverse_x16 = y + (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine((x - 48) + "", y + "", (x - 48) + "", inverse_x16 + "", "" + 72);
                            break;
                    }
                    break;
                case 19:
                    // Font 8 under SETMAG 2 4; the band advances 24 per GBK byte and is 96 thick.
                    // Orientation 2 moves it by 96, orientation 3 by 48.
                    SetMag("2", "4");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_x16 = x + (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_x16 + "", y + "", "" + 96);
                            break;
                        case 1:
                            inverse_x16 = y - (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_x16 + "", "" + 96);
                            break;
                        case 2:
                            inverse_x16 = x - (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine(x + "", (y - 96) + "", inverse_x16 + "", (y - 96) + "", "" + 96);
                            break;
                        case 3:
                            inverse_x16 = y + (float) data.getBytes("GBK").length * 24;
                            if (inverse)
                                InverseLine((x - 48) + "", y + "", (x - 48) + "", inverse_x16 + "", "" + 96);
                            break;
                    }
                    break;
                case 20:
                    // Font 8 under SETMAG 3 4; the band advances 36 per GBK byte and is 96 thick.
                    // Orientation 2 moves it by 96, orientation 3 by 72.
                    SetMag("3", "4");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float half_inverse = x + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", half_inverse + "", y + "", "" + 96);
                            break;
                        case 1:
                            half_inverse = y - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", half_inverse + "", "" + 96);
                            break;
                        case 2:
                            half_inverse = x - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", (y - 96) + "", half_inverse + "", (y - 96) + "", "" + 96);
                            break;
                        case 3:
                            half_inverse = y + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine((x - 72) + "", y + "", (x - 72) + "", half_inverse + "", "" + 96);
                            break;
                    }
                    break;
                case 21:

                    // Font id 3 with no SETMAG pair at all; the band advances 20 / 2 = 10 per GBK
                    // byte and is 20 thick, moved by 20 in orientations 2 and 3.
                    Text(selectorientation, "3", "0", x + "", y + "", data);
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 20 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 20);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 20 / 2;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 20);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 20 / 2;
                            if (inverse)
                                InverseLine(x + "", (y - 20) + "", inverse_half16 + "", (y - 20) + "", "" + 20);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 20 / 2;
                            if (inverse)
                                InverseLine((x - 20) + "", y + "", (x - 20) + "", inverse_half16 + "", "" + 20);
                            break;
                    }
                    break;
                case 63:
                    // The index jumps from 21 to 63, 66 and 69. These three share font 8 and the
                    // same band figures (36 per GBK byte, 72 thick, moved by 72) and differ only
                    // in SETMAG, which is 5 5 here.
                    SetMag("5", "5");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 72);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 72);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", (y - 72) + "", inverse_half16 + "", (y - 72) + "", "" + 72);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine((x - 72) + "", y + "", (x - 72) + "", inverse_half16 + "", "" + 72);
                            break;
                    }
                    break;
                case 66:
                    // Same font and band figures as index 63, with SETMAG 6 6.
                    SetMag("6", "6");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 72);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 72);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", (y - 72) + "", inverse_half16 + "", (y - 72) + "", "" + 72);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine((x - 72) + "", y + "", (x - 72) + "", inverse_half16 + "", "" + 72);
                            break;
                    }
                    break;
                case 69:
                    // Same font and band figures as index 63, with SETMAG 7 7.
                    SetMag("7", "7");
                    Text(selectorientation, "8", "0", x + "", y + "", data);
                    SetMag("1", "1");
                    switch (orientation) {
                        case 0:
                            float inverse_half16 = x + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", inverse_half16 + "", y + "", "" + 72);
                            break;
                        case 1:
                            inverse_half16 = y - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", y + "", x + "", inverse_half16 + "", "" + 72);
                            break;
                        case 2:
                            inverse_half16 = x - (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine(x + "", (y - 72) + "", inverse_half16 + "", (y - 72) + "", "" + 72);
                            break;
                        case 3:
                            inverse_half16 = y + (float) data.getBytes("GBK").length * 24 / 2 * 3;
                            if (inverse)
                                InverseLine((x - 72) + "", y + "", (x - 72) + "", inverse_half16 + "", "" + 72);
                            break;
                    }
                    break;
            }
            // This reset sits inside the try, so it is skipped whenever anything above threw, for
            // example the GBK lookup on a null data.
            if (bold) {
                SetBold("0");
            }

        } catch (Exception e) {

        }
    }

    /**
     * Writes SETMAG a b without flushing. Every caller in this class wraps one text or background
     * command between a scaled SetMag and SetMag("1", "1"), so a scale never carries over into the
     * next command.
     */
    private void SetMag(String a, String b) {
        try {
            String line = "SETMAG " + a + " " + b + "\r\n";
            byte[] bytes = line.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
        } catch (Exception e) {
        }
    }

    /**
     * Writes INVERSE-LINE from (a, b) to (c, d) with thickness l. The arguments arrive already as
     * strings, so float band ends reach the device as text such as "26.0".
     */
    private void InverseLine(String a, String b, String c, String d, String l) {
        try {
            String line = "INVERSE-LINE " + a + " " + b + " " + c + " " + d + " " + l + "\r\n";
            byte[] bytes = line.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
        } catch (Exception e) {
        }
    }

    /**
     * Writes one text command: a is the command word chosen in text, b the font id, c a "0" that
     * every caller passes, d and e the position. text(10, 20, "Hi", 0, 0, false, false) produces
     * "T 20 0 10 20 Hi" plus CRLF. The full line also goes to the Android debug log under the tag
     * TAG before it is encoded.
     */
    private void Text(String a, String b, String c, String d, String e, String data) {
        try {
            String str = a + " " + b + " " + c + " " + d + " " + e + " " + data + "\r\n";
            Log.d("TAG", "Text: " + str);
            byte[] bytes = str.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
        } catch (Exception ex) {
        }
    }

    /**
     * Writes SETBOLD with the given flag; text and StringText send "1" before a bold draw and "0"
     * after it.
     */
    private void SetBold(String a) {
        try {
            String line = "SETBOLD " + a + "\r\n";
            byte[] bytes = line.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
        } catch (Exception e) {
        }
    }

    /**
     * Writes a BOX command with corners (startX, startY) and (endX, endY) and the border width;
     * box(0, 0, 200, 100, 3) sends "BOX 0 0 200 100 3". Like line, it does not flush and prints a
     * failure's stack trace instead of dropping it.
     */
    @Override
    public void box(int startX, int startY, int endX, int endY, int width) {
        String box = new StringBuffer()
                .append(String.format("BOX %d %d %d %d %d\r\n", startX, startY, endX, endY, width)).toString();

        try {
            byte[] bytes = box.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a horizontal 1D barcode. The height sent is one less than requested, so height 50
     * becomes 49, and moduleWidth goes into the wide slot. codeType values other than 0 and 1 send
     * nothing.
     */
    @Override
    public void barcode1D(int x, int y, int codeType, String data, int height, int moduleWidth) {
        try {

            switch (codeType) {
                case 0:
                    //128
                    Barcode("BARCODE", "128", "" + (height - 1), "1", "" + moduleWidth, "" + x, "" + y, false, "7", "0", "5", data);
                    break;
                case 1:
                    //39
                    Barcode("BARCODE", "39", "" + (height - 1), "1", "" + moduleWidth, "" + x, "" + y, false, "7", "0", "5", data);
                    break;
            }

        } catch (Exception e) {
        }

    }

    /**
     * Assembles one barcode line in the order command, symbology, height, d, wide, g, line, data.
     * For barcode1D(10, 20, 0, "ABC", 50, 2) the result is "BARCODE 128 49 1 2 10 20 ABC" plus
     * CRLF.
     */
    private void Barcode(String a, String code, String height, String d, String wide, String g, String line, boolean h, String i, String j, String k, String data) {
        try {
            String barcode = a + " " + code + " " + height + " " + d + " " + wide + " " + g + " " + line + " " + data + "\r\n";
            // When h is true the barcode line is wrapped between "BARCODE-TEXT i j k" and
            // "BARCODE-TEXT OFF", and all three lines go out in one write.
            if (h) {
                barcode = "BARCODE-TEXT " + i + " " + j + " " + k + "\r\n" + barcode + "BARCODE-TEXT OFF\r\n";
            }
            byte[] bytes = barcode.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
        } catch (Exception e) {
        }
    }

    /**
     * Same as barcode1D, but picks the command word from rotation: 1 or 3 give VBARCODE, any other
     * value keeps BARCODE. Height is again reduced by one before it is sent.
     */
    @Override
    public void barcode1D2(int x, int y, int codeType, String data, int rotation, int height, int wide) {
        try {

            String barcodecommand = "BARCODE";
            if (rotation == 1 || rotation == 3) {
                barcodecommand = "VBARCODE";
            }
            switch (codeType) {
                case 0:

                    //code128(T， V)
                    Barcode(barcodecommand, "128", "" + (height - 1), "1", "" + wide, "" + x, "" + y, false, "7", "0", "5", data);
                    break;
                case 1:

                    //CODE39(T， V)
                    Barcode(barcodecommand, "39", "" + (height - 1), "1", "" + wide, "" + x, "" + y, false, "7", "0", "5", data);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a QR block at (x, y). The M field is always 1 and the U field carries model, so
     * QrCode(10, 20, "hi", 0, 0, 6) yields "BARCODE QR 10 20 M 1 U 6", then "MA,hi", then "ENDQR".
     */
    @Override
    public void QrCode(int x, int y, String data, int errorLevel, int versionNo, int model) {
        PrintQR("BARCODE", "" + x, "" + y, "" + 1, "" + model, data);
    }

    /**
     * Builds the three-line QR block as one string and sends it in a single write, so the data
     * line never leaves separately from its header and terminator.
     */
    private void PrintQR(String a, String b, String c, String d, String e, String data) {
        try {
            String line = a + " QR " + b + " " + c + " M " + d + " U " + e + "\r\n" + "MA," + data + "\r\n" + "ENDQR" + "\r\n";
            byte[] bytes = line.getBytes("GBK");
            outputStream.write(bytes, 0, bytes.length);
        } catch (Exception ex) {
        }
    }

    /**
     * Sends a bitmap at (x, y) as one CG command: a header with the byte width and row count, then
     * the packed raster, then CRLF, each flushed in turn. Bitmaps wider than 999 bytes (7992
     * pixels) or taller than 65535 rows are skipped without any output or error.
     */
    @Override
    public void image(int x, int y, Bitmap bmp) {
        try {
            // Rounds the pixel width up to whole bytes: a width of 100 leaves remainder 4, so m =
            // 12 + 1 = 13 bytes per row.
            int d = bmp.getWidth() % 8;
            int m = 0;
            if (d == 0)
                m = bmp.getWidth() / 8;
            else
                m = bmp.getWidth() / 8 + 1;
            int w = m;
            int k = bmp.getHeight();
            // Uses the non-short-circuit |, so both limits are always evaluated; either one out of
            // range skips the whole image.
            Boolean isBitmapOutOfBounds = w > 999 | k > 65535;
            if (!isBitmapOutOfBounds) {
                byte[] data = PrintBitmap(bmp, (byte) 0, (byte) 0);
                // The header ends with a space and no line break; the raster bytes follow on the
                // same command, and the CRLF written after them ends it.
                String command = "CG " + w + " " + k + " " + x + " " + y + " ";
                byte[] bytes = command.getBytes("GBK");
                outputStream.write(bytes, 0, bytes.length);
                outputStream.flush();
                outputStream.write(data, 0, data.length);
                outputStream.flush();
                byte[] bytes2 = "\r\n".getBytes("GBK");
                outputStream.write(bytes2, 0, bytes2.length);
                outputStream.flush();
            }

        } catch (Exception e) {

        }

    }

    /**
     * Passes straight through to CreateBitmapPrintDatas and rethrows any exception unchanged, so
     * image's own catch is where it ends up.
     */
    private byte[] PrintBitmap(Bitmap bitmap, byte chooseBin, byte ImgNverseColor) throws Exception {
        byte[] PrintDatas = new byte[0];
        try {
            PrintDatas = CreateBitmapPrintDatas(bitmap, chooseBin, ImgNverseColor);

        } catch (Exception e) {
            throw e;
        }
        return PrintDatas;
    }

    /**
     * Returns the packed raster built by GetImageDataRasterMono.
     */
    private byte[] CreateBitmapPrintDatas(Bitmap bitmap, byte choosebin, byte v) {
        return GetImageDataRasterMono(bitmap);
    }

    /**
     * Wraps data into lines of at most width columns and draws each line through text, moving y
     * down by a step picked from fontsize. A char whose numeric value needs more than 8 bits
     * counts as 2 columns, others as 1. An empty data draws nothing; a null data throws from
     * toCharArray before anything is sent.
     */
    @Override
    public void putAreaText(int x, int y, String data, int width, int fontsize, int rotate, boolean bold, boolean inverse) {
        int futheroffset;
        // Line step per font index; indices not listed, including 21, fall back to 25. Index 3,
        // for example, steps 48 per line, so the third line starts at y + 96.
        switch (fontsize) {
            case 0:
                futheroffset = 16;
                break;
            case 1:
                futheroffset = 24;
                break;
            case 2:
                futheroffset = 32;
                break;
            case 3:
                futheroffset = 48;
                break;
            case 4:
                futheroffset = 64;
                break;
            case 5:
                futheroffset = 72;
                break;
            case 6:
                futheroffset = 96;
                break;
            case 7:
                futheroffset = 16;
                break;
            case 8:
                futheroffset = 24;
                break;
            case 9:
                futheroffset = 32;
                break;
            case 10:
                futheroffset = 32;
                break;
            case 11:
                futheroffset = 48;
                break;
            case 12:
                futheroffset = 48;
                break;
            case 13:
                futheroffset = 72;
                break;
            case 14:
                futheroffset = 32;
                break;
            case 15:
                futheroffset = 48;
                break;
            case 16:
                futheroffset = 48;
                break;
            case 17:
                futheroffset = 64;
                break;
            case 18:
                futheroffset = 72;
                break;
            case 19:
                futheroffset = 96;
                break;
            case 20:
                futheroffset = 96;
                break;
            case 66:
                futheroffset = 144;
                break;
            case 69:
                futheroffset = 168;
                break;
            case 63:
                futheroffset = 120;
                break;
            default:
                futheroffset = 25;
                break;
        }
        char[] stringBytes;
        // The column count reads each UTF-16 char's value, not its GBK bytes, so each half of a
        // surrogate pair counts 2 columns and the pair counts 4.
        stringBytes = data.toCharArray();

        int columns = 0;
        int lastsubstring = 0;
        // With width 4 and data "abcdef", columns reach 5 at 'e', so "abcd" is drawn at y, y moves
        // down one step, and at 'f', the last char, "ef" is drawn on the next line.
        for (int j = 0; j < data.length(); j++) {
            // characters wider than 8 bits take two columns
            String binarystr = Integer.toBinaryString(stringBytes[j]);
            if (binarystr.length() > 8)
                columns += 2;
            else
                columns += 1;


            // The split happens before character j, and j opens the next line. Because columns is
            // reset to 0, character j's own columns are not counted on its new line.
            if (width < columns) {
                String sub = data.substring(lastsubstring, j);
                text(x, y, sub, fontsize, rotate, bold, inverse);
                // Only y moves between lines, whatever rotate is, so rotated area text still
                // stacks downward in y.
                y += futheroffset;
                columns = 0;
                lastsubstring = j;
            }

            // The last char always draws the remaining substring, which holds at least one char;
            // if the split happened at that very char, it is drawn alone on the new line.
            if (j == data.length() - 1) {
                String suback = data.substring(lastsubstring, data.length());
                text(x, y, suback, fontsize, rotate, bold, inverse);
                break;
            }


        }

    }

    /**
     * Multi-line text with fixed settings: rotation 0, the plain text path and background id 0;
     * lineMargin is added per line on top of the font's line step.
     */
    @Override
    public void textMulti(int x, int y, String text, int w, int fontsize, boolean isBold, boolean isReverse, int lineMargin) {

        StringText(text, w, fontsize, x, y, 0, isBold, isReverse, lineMargin, false, 0);
    }

    /**
     * Draws wrapped text over a background: it always takes the transparent path of StringText at
     * rotation 0, uses char_width as the font index, and passes fontsize on as the background id.
     */
    @Override
    public void prn_Canvas_DrawText(int x, int y, int w, String text, int fontsize, int char_width, int b, int char_height) {
        // A non-zero char_height gets 8 added before it becomes the extra per-line margin, so 10
        // becomes 18; zero stays zero.
        if (char_height != 0)
            char_height = char_height + 8;
        // Any positive b turns bold on; zero or a negative value leaves it off.
        if (b > 0) {
            StringText(text, w, char_width, x, y, 0, true, false, char_height, true, fontsize);
        } else {
            StringText(text, w, char_width, x, y, 0, false, false, char_height, true, fontsize);
        }
    }

    /**
     * 灰度输出图像像素信息 (RASTER)
     *
     * @param bitmap
     * @return
     */
    private byte[] GetImageDataRasterMono(Bitmap bitmap) {
        // Converts the bitmap to a 1-bit raster in three passes over one int array: greyscale,
        // error-diffusion dithering, then packing 8 pixels per byte, leftmost pixel in the top
        // bit. Any exception makes it return null.
        int i, j;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Row length in bytes is (width + 7) >> 3, the width rounded up to whole bytes: width
            // 10 gives 17 >> 3 = 2 bytes per row, so 2 * height bytes in all.
            int width_add7 = width + 7;

            int from_y = height;

            int bytesize = (width_add7 >> 3) * height;
            int flatPixels[] = new int[width * height];

            byte[] Bitbuffer = new byte[bytesize];
            bitmap.getPixels(flatPixels, 0, width, 0, 0, width, height);


            // Overwrites each ARGB pixel in place with a weighted sum of its red, green and blue;
            // i and j advance together, so the write index equals the read index. Alpha is not
            // read.
            for (i = 0, j = 0; i < width * height; i++, j++) {
                int in = flatPixels[i];

                int grey = (int) (0.29891 * Color.red(in) + 0.58661 * Color.green(in) + 0.11448 * Color.blue(in));
                // The cast applies to grey before the mask: 200 becomes byte -56, and & 0xff turns
                // it back into 200, leaving a value in 0..255.
                flatPixels[j] = (byte) grey & 0xff;
            }

            int p, q;
            int gray;
            // 图像抖动
            for (j = 0; j < height; j++) {
                for (i = 0; i < width; i++) {
                    int g = flatPixels[width * j + i];
                    // Each pixel becomes 255 if above 128, else 0, and the difference from its old
                    // value is the error passed on: g = 200 gives error -55, g = 100 gives error
                    // 100.
                    if (g > 128) {
                        gray = g - 255;
                        flatPixels[width * j + i] = 255;
                    } else {
                        gray = g - 0;
                        flatPixels[width * j + i] = 0;
                    }
                    // The error is spread with the Floyd–Steinberg weights, 7/16 to the right,
                    // 3/16 below-left, 5/16 below and 1/16 below-right, each truncated to int.
                    // Only pixels not yet visited receive it, so every visited pixel ends at
                    // exactly 0 or 255.
                    if (i < width - 1) {
                        p = width * j + i + 1;
                        q = flatPixels[p];
                        q += (int) (gray * (7 / 16.0));
                        flatPixels[p] = q;
                    }
                    if (j < height - 1) {
                        // The below-left share is added only when i > 1, and the right and
                        // below-right shares only when a pixel exists to the right; on the last
                        // row nothing is pushed downward.
                        if (i > 1) {
                            p = width * (j + 1) + i - 1;
                            q = flatPixels[p];
                            q += (int) (gray * (3 / 16.0));
                            flatPixels[p] = q;
                        }
                        p = width * (j + 1) + i;
                        q = flatPixels[p];
                        q += (int) (gray * (5 / 16.0));
                        flatPixels[p] = q;
                        if (i < width - 1) {
                            p = width * (j + 1) + i + 1;
                            q = flatPixels[p];
                            q += (int) (gray * (1 / 16.0));
                            flatPixels[p] = q;
                        }
                    }
                }
            }

            // Packs the dithered rows; every pixel left at 0 sets its bit and every 255 leaves it
            // clear, since no value between them survives the dithering pass.
            int pixIndex = 0;
            int k = 0;
            for (k = 0; k < from_y; k++) {
                for (j = 0; j < (width_add7 / 8); j++) {
                    int pixels_value = 0;
                    for (i = 0; i < 8; i++) {
                        // 正片黑为1
                        int bit = 0x80 >> i;
                        // k selects the row, j the byte within the row and i the bit within that
                        // byte, so the pixel read is column j * 8 + i of row k.
                        int temp = flatPixels[((k)) * width + j * 8 + i];
                        if (temp <= 128) {
                            pixels_value = pixels_value | bit;
                        }

                        // Stops at the last real pixel of the row so the padding bits of the final
                        // byte stay 0; for width 10 the second byte reads pixels 8 and 9, breaks
                        // at i = 1, and holds 0xC0 if both are black.
                        if (j * 8 + i == width - 1) {
                            break;
                        }
                    }
                    Bitbuffer[pixIndex++] = (byte) pixels_value;
                }
            }

            return Bitbuffer;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Splits text into chunks by GBK byte count and draws each chunk on its own line, either as
     * plain text through text or, when Transparent is set, as a background command through
     * PrintBackground. The font table gives both the cell width used for the split and the step
     * between lines.
     */
    private void StringText(String text, int w, int fontsize, int x, int y, int rotate, boolean isBold, boolean isReverse, int Margin, boolean Transparent,
                            int Bgid) {
        int width;
        int futheroffset;
        // Per font index, width is the cell width used to size a line and futheroffset the line
        // step; index 7, for example, has width 32 and step 16. Unlisted indices use 24 for both.
        switch (fontsize) {
            case 0:
                width = 16;
                futheroffset = 16;
                break;
            case 1:
                width = 24;
                futheroffset = 24;
                break;
            case 2:
                width = 32;
                futheroffset = 32;
                break;
            case 3:
                width = 48;
                futheroffset = 48;
                break;
            case 4:
                width = 64;
                futheroffset = 64;
                break;
            case 5:
                width = 72;
                futheroffset = 72;
                break;
            case 6:
                width = 96;
                futheroffset = 96;
                break;
            case 7:
                width = 32;
                futheroffset = 16;
                break;
            case 8:
                width = 48;
                futheroffset = 24;
                break;
            case 9:
                width = 48;
                futheroffset = 32;
                break;
            case 10:
                width = 64;
                futheroffset = 32;
                break;
            case 11:
                width = 72;
                futheroffset = 48;
                break;
            case 12:
                width = 96;
                futheroffset = 48;
                break;
            case 13:
                width = 96;
                futheroffset = 72;
                break;
            case 14:
                width = 16;
                futheroffset = 32;
                break;
            case 15:
                width = 24;
                futheroffset = 48;
                break;
            case 16:
                width = 32;
                futheroffset = 48;
                break;
            case 17:
                width = 32;
                futheroffset = 64;
                break;
            case 18:
                width = 48;
                futheroffset = 72;
                break;
            case 19:
                width = 48;
                futheroffset = 96;
                break;
            case 20:
                width = 72;
                futheroffset = 96;
                break;
            case 21:
                width = 120;
                futheroffset = 120;
                break;
            case 66:
                width = 144;
                futheroffset = 144;
                break;
            case 69:
                width = 168;
                futheroffset = 168;
                break;
            case 63:
                width = 120;
                futheroffset = 120;
                break;
            default:
                width = 24;
                futheroffset = 24;
                break;
        }
        // Bytes allowed per line: the integer w / width is taken first, then doubled. w = 384 with
        // width 24 gives 16 * 2 = 32 GBK bytes; if w is smaller than width the limit is 0 and
        // every char closes its own chunk.
        int WourdMax = w / width * 2;
        String[] str = new String[text.length()];
        ArrayList<String> stringList = new ArrayList<String>();
        String textdata = "";
        stringList.clear();
        int c = 0;
        int tm = 0;
        // Adds each char's GBK byte count to c and closes the chunk once c reaches the limit; the
        // char that reaches it stays in the chunk, so a 2-byte char arriving at 31 of 32 ends a
        // 33-byte line. If encoding fails, tm is still 0 from the reset, so that char adds
        // nothing.
        for (int i = 0; i < text.length(); i++) {
            str[i] = text.charAt(i) + "";
            try {
                tm = str[i].getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
            }
            c = c + tm;
            textdata = textdata + str[i];
            tm = 0;
            if (c >= WourdMax) {
                stringList.add(textdata);
                textdata = "";
                c = 0;
            }
        }
        // The tail is always added, so text whose last char closed a chunk yields one trailing
        // empty chunk, which is drawn too; an empty text yields a single empty chunk.
        stringList.add(textdata);
        // Rotations 0 and 2 step lines down in y, 1 and 3 step them across in x; line i after the
        // first moves by futheroffset * i + Margin * i, and for i = 0 both branches give the same
        // position.
        switch (rotate) {
            case 0:
                for (int i = 0; i < stringList.size(); i++) {

                    if (!Transparent) {
                        if (i == 0) {
                            text(x, y + futheroffset * i, stringList.get(i), fontsize, rotate, isBold, isReverse);
                        } else {
                            text(x, y + futheroffset * i + Margin * i, stringList.get(i), fontsize, rotate, isBold, isReverse);
                        }
                    } else {
                        // Bold is switched on and off around each background line, because
                        // PrintBackground itself takes no bold flag.
                        if (isBold)
                            SetBold("1");
                        // On the transparent path line i also gets Margin*i, and Bgid is scaled
                        // by 25 before it is sent as the BACKGROUND id. Rotation is only honoured
                        // on this path when rotate is 0.
                        PrintBackground(x, y + futheroffset * i + Margin * i, fontsize, Bgid * 25, stringList.get(i));
                        if (isBold)
                            SetBold("0");
                    }

                }
                break;
            case 1:
                for (int i = 0; i < stringList.size(); i++) {
                    if (!Transparent) {
                        if (i == 0) {
                            text(x + futheroffset * i, y, stringList.get(i), fontsize, rotate, isBold, isReverse);
                        } else {
                            text(x + futheroffset * i + Margin * i, y, stringList.get(i), fontsize, rotate, isBold, isReverse);
                        }
                    }
                }
                break;
            case 2:
                for (int i = 0; i < stringList.size(); i++) {
                    if (!Transparent) {
                        if (i == 0) {
                            text(x, y + futheroffset * i, stringList.get(i), fontsize, rotate, isBold, isReverse);
                        } else {
                            text(x, y + futheroffset * i + Margin * i, stringList.get(i), fontsize, rotate, isBold, isReverse);
                        }
                    }
                }
                break;
            case 3:
                for (int i = 0; i < stringList.size(); i++) {
                    if (!Transparent) {
                        if (i == 0) {
                            text(x + futheroffset * i, y, stringList.get(i), fontsize, rotate, isBold, isReverse);
                        } else {
                            text(x + futheroffset * i + Margin * i, y, stringList.get(i), fontsize, rotate, isBold, isReverse);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Maps a font index to a SETMAG scale and a font id for one BACKGROUND/BKT pair, restoring
     * SETMAG 1 1 after every scaled call; index 3, for example, sends SETMAG 2 2 around font 8.
     * Unlisted indices send nothing, and each case catches failures from Background on its own.
     */
    public void PrintBackground(int x, int y, int fontsize, int Bgid, String text) {
        switch (fontsize) {
            case 0:
                try {
                    Background(x, y, Bgid, text, "20");
                } catch (Exception e) {
                }

                break;
            case 1:
                try {
                    Background(x, y, Bgid, text, "8");
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    Background(x, y, Bgid, text, "20");
                } catch (Exception e) {
                }
                break;
            case 3:
                try {
                    SetMag("2", "2");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 4:
                try {

                    SetMag("2", "2");
                    Background(x, y, Bgid, text, "20");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 5:
                try {
                    SetMag("3", "3");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 6:
                try {
                    SetMag("3", "3");
                    Background(x, y, Bgid, text, "20");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 7:
                try {

                    SetMag("2", "1");
                    Background(x, y, Bgid, text, "20");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 8:
                try {
                    SetMag("2", "1");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 9:
                try {
                    SetMag("3", "2");
                    Background(x, y, Bgid, text, "20");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 10:
                try {
                    SetMag("4", "2");
                    Background(x, y, Bgid, text, "20");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 11:
                try {
                    SetMag("3", "2");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 12:
                try {
                    SetMag("4", "2");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 13:
                try {
                    SetMag("4", "3");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 14:
                try {
                    SetMag("1", "2");
                    Background(x, y, Bgid, text, "20");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 15:
                try {
                    SetMag("1", "2");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 16:
                try {
                    SetMag("2", "3");
                    Background(x, y, Bgid, text, "20");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 17:
                try {
                    SetMag("1", "2");
                    Background(x, y, Bgid, text, "20");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 18:
                try {
                    SetMag("2", "3");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 19:
                try {
                    SetMag("2", "4");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 20:
                try {
                    SetMag("3", "4");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            // Index 21 uses font 3 with no scale, the same font id text uses for this index.
            case 21:

                try {
                    Background(x, y, Bgid, text, "3");
                } catch (Exception e) {
                }
                break;
            // Indices 63, 66 and 69 all use font 8 and differ only in their SETMAG scale, 5, 6 and
            // 7 on both axes.
            case 63:
                try {
                    SetMag("5", "5");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 66:
                try {
                    SetMag("6", "6");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
            case 69:
                try {
                    SetMag("7", "7");
                    Background(x, y, Bgid, text, "8");
                    SetMag("1", "1");
                } catch (Exception e) {
                }
                break;
        }

    }

    /**
     * Writes two lines in one write: BACKGROUND with the id, then BKT with the font id, a fixed 0,
     * the position and data. Background(10, 20, 50, "A", "8") sends "BACKGROUND 50" and "BKT 8 0
     * 10 20 A". Only IOException is caught here; an encoding failure or a null-stream
     * NullPointerException reaches PrintBackground.
     */
    private void Background(int x, int y, int Id, String data, String fontwidth) throws UnsupportedEncodingException {
        byte[] bytes = ("BACKGROUND " + Id + "\r\n" + "BKT " + fontwidth + " 0" + " " + x + " " + y + " " + data + "\r\n").getBytes("GBK");
        try {
            outputStream.write(bytes, 0, bytes.length);
        } catch (IOException e) {
        }
    }

    @Override
    public void bluetoothClose() {

    }


}
