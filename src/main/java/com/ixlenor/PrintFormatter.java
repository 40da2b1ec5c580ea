/*
 * Writes receipt lines to an ESC/POS printer's stream and builds the rows of fixed-width text
 * that go into them.
 */
package com.ixlenor;

import java.io.IOException;
import java.io.OutputStream;

public class PrintFormatter {

    /** Row width of the leftRightAlign overload that takes none, the receipts' fallback width. */
    static final int DEFAULT_COLUMNS = 42;

    private final OutputStream outputStream;

    public PrintFormatter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Prints one line at size 0 (body) to 3 (largest) and alignment 0 (left), 1 (centre) or 2
     * (right); another alignment value leaves the printer's alignment as it was.
     */
    public void printCustom(String text, int size, int align) throws IOException {
        outputStream.write(PrinterCommands.GS_TEXT_SIZE[size]);
        switch (align) {
            case 0:
                outputStream.write(PrinterCommands.ESC_ALIGN_LEFT);
                break;
            case 1:
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                break;
            case 2:
                outputStream.write(PrinterCommands.ESC_ALIGN_RIGHT);
                break;
        }
        outputStream.write(text.getBytes());
        outputStream.write(PrinterCommands.FEED_LINE);
    }

    public void printNewLine() throws IOException {
        outputStream.write(PrinterCommands.FEED_LINE);
    }

    public void printText(String text) throws IOException {
        outputStream.write(text.getBytes());
    }

    public void printText(byte[] bytes) throws IOException {
        outputStream.write(bytes);
    }

    /** Sends a Zebra label template (ZPL or CPCL) as it is. */
    public void printZebra(String template) throws IOException {
        outputStream.write(template.getBytes());
    }

    /** One row columns wide: left at its start, right at its end, at least one space between. */
    public String leftRightAlign(String left, String right, int columns) {
        return left + spaces(Math.max(1, columns - left.length() - right.length())) + right;
    }

    public String leftRightAlign(String left, String right) {
        return leftRightAlign(left, right, DEFAULT_COLUMNS);
    }

    /**
     * Three columns over the width: the first two a third each, left-aligned, the last one
     * right-aligned in the rest. A text longer than its column pushes the next one along.
     */
    public String threeColumns(String first, String second, String third, int columns) {
        int width = columns / 3;
        return first + spaces(width - first.length()) + second + spaces(width - second.length())
                + spaces(columns - 2 * width - third.length()) + third;
    }

    private static String spaces(int count) {
        return " ".repeat(Math.max(0, count));
    }
}
