/*
 * ESC/POS command bytes for the receipt printer.
 */
package com.ixlenor;

public class PrinterCommands {

    public static final byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0};
    public static final byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 1};
    public static final byte[] ESC_ALIGN_RIGHT = {0x1B, 0x61, 2};

    /** GS ! n for text sizes 0 to 3: normal, double height, double both ways, triple both ways. */
    public static final byte[][] GS_TEXT_SIZE = {
            {0x1D, 0x21, 0x00}, {0x1D, 0x21, 0x01}, {0x1D, 0x21, 0x11}, {0x1D, 0x21, 0x22}};

    public static final byte[] FEED_LINE = {0x0A};
}
