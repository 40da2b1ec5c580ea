/*
 * Runs the printer module's print jobs against the phone that PhoneTest provides and checks what
 * the printer received. Each test starts connected, and most send one job built from single-quoted
 * JSON, wait for its success callback and compare the output text. In that text, ESC/POS commands
 * appear as bracketed hex, such as [1B 61 n] for alignment (0 left, 1 centre) and [1D 21 n] for
 * character size. Rows are 32 columns on 58mm paper and 48 on 80mm. The last tests call the
 * formatter and the bitmap encoder directly on a byte stream.
 */
package com.ixlenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class PrintingTest extends PhoneTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Shared header fields. The string ends with a comma, so each job appends its own keys and the
     * closing brace.
     */
    static final String HEAD = "{'client':'Acme','client_dtl':'12 Harbour Road','printed_by':'Aina','printed_at':'09:30',";
    PrinterManager printer;

    @Before
    public void connectThePrinter() throws Exception {
        // Registers the address as in range under a name before connecting. The setup then waits
        // for the connected event, so every test begins with a live connection.
        Phone.Printer.inRange.put(ADDRESS, "Receipt printer");
        printer = phone.module(PrinterManager.class);
        printer.start();
        printer.connect(ADDRESS);
        await("event onDeviceIsConnected");
    }

    static ReadableMap map(String json) throws Exception {
        // org.json accepts the single quotes used throughout these tests, and Phone.js turns the
        // parsed object into the bridge map that the module reads.
        return (ReadableMap) Phone.js(new JSONObject(json));
    }

    static String spaces(int count) {
        return " ".repeat(count);
    }

    /** What the printer received for one job, after its success callback. */
    private String printed() throws Exception {
        // Waiting for the ok callback, which carries no arguments, ensures the job has finished
        // before its output is read.
        assertEquals("callback ok []", await("callback ok"));
        return Phone.printed();
    }

    @Test
    public void stockBalanceListsEachProductWithItsBalance() throws Exception {
        printer.sendStockBalance(map(HEAD + "'warehouse':'Main','doc_list':[{'product_name':'Paper','product_code':'P-1',"
                + "'balance':12.0,'unit_uom':'BOX'},{'product_name':'Ink','product_code':'I-2','balance':10000000.0,'unit_uom':'PCS'}]}"),
                "58mm", 32, phone.callback("ok"), phone.callback("error"));
        String text = printed();
        assertTrue(text.startsWith("[1D 21 00][1B 61 01]=====STOCK BALANCE=====\n[1D 21 01][1B 61 01]Acme\n"));
        assertTrue(text.contains("[1B 61 00]Location: Main\n"));
        // 58mm rows are 32 columns: ITEMS (5) + 23 spaces + UNIT (4) = 32, and each code and
        // balance row below adds up the same way.
        assertTrue(text.contains("\nITEMS" + spaces(23) + "UNIT\n"));
        // A whole balance of 12.0 prints as 12, with no decimals.
        assertTrue(text.contains("[1B 61 00]Paper\nP-1" + spaces(23) + "12 BOX\n"));
        // 10000000.0 prints as 1.0E7, in the form of Java's Double.toString: I-2 (3) + 20 spaces +
        // "1.0E7 PCS" (9) = 32.
        assertTrue(text.contains("\nI-2" + spaces(20) + "1.0E7 PCS\n"));
    }

    @Test
    public void salesItemSummaryPrintsEachNonEmptyGroupOn80mm() throws Exception {
        printer.sendSalesItemSummary(map(HEAD + "'doc_list':{'invoice':[{'product_name':'Paper','product_code':'P-1','quantity':'10'},"
                + "{'product_name':'','product_code':'BALANCE','quantity':'10'}],'empty':[]}}"), "80mm", 48,
                phone.callback("ok"), phone.callback("error"));
        String text = printed();
        assertTrue(text.startsWith("[1D 21 01][1B 61 01]=====SALES SUMMARY=====\n"));
        assertTrue(text.contains("[1D 21 00][1B 61 01]" + "-".repeat(48) + "\n\n[1D 21 01][1B 61 00]INVOICE\n\n"));
        // 80mm rows are 48 wide: P-1 + 43 spaces + 10 = 48. The entry with an empty product name
        // prints no name line, only its code after the dashed rule.
        assertTrue(text.contains("[1B 61 00]Paper\nP-1" + spaces(43) + "10\n------" + spaces(36) + "------\nBALANCE" + spaces(39) + "10\n"));
        assertTrue(text.endsWith("\n[1D 21 00][1B 61 01]" + ".".repeat(48) + "\n"));
        // A group whose list is empty prints no heading.
        assertFalse(text.contains("EMPTY"));
    }

    @Test
    public void salesDocSummaryFallsBackTo42ColumnsBelowOne() throws Exception {
        printer.sendSalesDocSummary(map(HEAD + "'doc_list':[{'doc_type':'invoice','num_of_doc':2.0,'sum_of_doc':'150.00',"
                + "'sum_of_doc_gst':'165.00','doc_details':[{'cust_name':'Beta','doc_id':'INV-1','doc_date':'15/12',"
                + "'doc_amount':'100.00','doc_amount_sst':'110.00','doc_tax':'10.00','doc_items':[{'product_code':'P-1',"
                + "'product_name':'Paper','product_price':'100.00'}]}]},{'doc_type':'credit','num_of_doc':0.0,'doc_details':[]}]}"),
                "58mm", 0, phone.callback("ok"), phone.callback("error"));
        String text = printed();
        // A column count of 0 falls back to 42: "Total: " (7) + 29 spaces + 150.00 (6) = 42.
        assertTrue(text.contains("[1B 61 01]INVOICE (2)\nTotal: " + spaces(29) + "150.00\nTotal (SST): " + spaces(23) + "165.00\n"));
        assertTrue(text.contains("\nINV-1" + spaces(32) + "15/12\n"));
        assertTrue(text.contains("[1B 61 00]Paper\nP-1" + spaces(33) + "100.00\n"));
        // The closing rule stays at 32 stars even though the rows use 42 columns.
        assertTrue(text.endsWith("[1D 21 00][1B 61 01]" + "*".repeat(32) + "\n"));
        // A document type with no documents prints no heading.
        assertFalse(text.contains("CREDIT"));
    }

    @Test
    public void simpleSalesDocSummaryPutsEachDocumentInThreeColumns() throws Exception {
        printer.sendSimpleSalesDocSummary(map(HEAD + "'report_date':'16/12','total':'150.00','doc_list':[{'doc_type':'invoice',"
                + "'num_of_doc':1.0,'sum_of_doc':'100.00','doc_details':[{'cust_name':'Beta','doc_id':'INV-1','doc_date':'15/12',"
                + "'doc_amount':'100.00'}]}]}"), "58mm", 32, phone.callback("ok"), phone.callback("error"));
        String text = printed();
        assertTrue(text.contains("[1B 61 00]Total Sales: 150.00\n"));
        // Three columns split 32 into 10, 10 and 12, with the last one right-aligned: INV-1 padded
        // to 10, 15/12 padded to 10, then 6 spaces + 100.00.
        assertTrue(text.contains("[1B 61 00]Beta\nINV-1     15/12     " + spaces(6) + "100.00\n[1D 21 00][1B 61 01]" + "_".repeat(32)
                + "\nTotal: " + spaces(19) + "100.00\n\n"));
    }

    static final String PAYMENT = HEAD + "'doc_id':'PAY-7','date':'16/12','company':'Beta','company_addr':'3 Market St',"
            + "'method':'Cheque','cheque_no':'0045','cheque_date':'20/12','total':'150.00','remark':'Thanks',"
            + "'current_date':'09:40','salesperson':'Aina',";

    @Test
    public void paymentPrintsTheLogoAndHidesTheBankRowsOnRequest() throws Exception {
        java.io.File logo = new java.io.File(phone.app.getFilesDir(), "logo.jpg");
        Phone.photo(logo, 100, 20, 1);
        printer.sendPayment(map(PAYMENT + "'logo':'file://" + logo + "','hide_bank':'0','title':'Receipt',"
                + "'items':[{'item':'INV-1 100.00'}]}"), "58mm", 32, phone.callback("ok"), phone.callback("error"));
        String text = printed();
        // The logo prints centred before the title, as a picture 384 dots wide and 20 high.
        assertTrue(text.startsWith("[1B 61 01][picture 384x20]\n[1D 21 00][1B 61 01]=====Receipt=====\n"));
        // Cheque No: (10) + 18 spaces + 0045 (4) = 32.
        assertTrue(text.contains("\nCheque No:" + spaces(18) + "0045\nCheque Date:" + spaces(15) + "20/12\n"));
        // The Invoices: row is 9 + 33 = 42 wide even on 58mm paper, the same default as the
        // two-argument leftRightAlign.
        assertTrue(text.contains("\nInvoices:" + spaces(33) + "\n[1D 21 00][1B 61 00]INV-1 100.00\n"));
        log.clear();
        // An empty logo prints no picture, an empty title gives Temporary Receipt, and hide_bank 1
        // drops both the cheque rows and the invoice list.
        printer.sendPayment(map(PAYMENT + "'logo':'','hide_bank':'1','title':''}"), "58mm", 32, phone.callback("ok"), phone.callback("error"));
        text = printed();
        assertTrue(text.startsWith("[1D 21 00][1B 61 01]=====Temporary Receipt=====\n"));
        assertFalse(text.contains("Cheque No"));
        assertFalse(text.contains("Invoices:"));
    }

    @Test
    public void stockTransferPrintsEachLineWithItsQuantity() throws Exception {
        printer.sendStockTransfer(map("{'from_location':'Main','to_location':'Van','display_date':'17/12','printed_by':'Aina',"
                + "'printed_at':'08:00','details':[{'product_code':'P-1','product_name':'Paper','unit_uom':'BOX','quantity':4.0}]}"),
                "58mm", 32, phone.callback("ok"), phone.callback("error"));
        String text = printed();
        assertTrue(text.startsWith("[1D 21 22][1B 61 01]Stock Transfer Request\n[1D 21 00][1B 61 00]From: Main To Van\n"));
        // A quantity of 4.0 prints as 4. The product name follows on the same line, right after
        // the size and alignment commands, with no newline between them.
        assertTrue(text.contains("\nP-1" + spaces(24) + "4 BOX[1D 21 00][1B 61 00]Paper\n"));
    }

    static final String RECEIPT = "{'logo':'','zebra':'','client':'Beta','client_dtl':'3 Market St','company':'Acme',"
            + "'doc':'INVOICE','doc_id':'INV-3','total':'25.00','tax':'2.50','round_adj':'0.00','total_unit':'3',"
            + "'total_tax':'27.50','rounded_total':'25.00','termcode':'COD','date':'16/12','current_date':'10:00','salesperson':'Aina',"
            + "'items':[{'item':'Paper','remark':'Sealed','unit_price':'10.00','quantity':'2','sub_total':'20.00'}],";

    /**
     * Clears the log so each job's await waits for that job's own callback.
     */
    private String send(String rest) throws Exception {
        log.clear();
        printer.send(map(RECEIPT + rest), "58mm", 32, phone.callback("ok"), phone.callback("error"));
        return printed();
    }

    @Test
    public void receiptFollowsItsTaxCashAndHideFlags() throws Exception {
        String text = send("'space':'2','doc_type':'cash','showTax':'1','client_subname':'Beta Ltd','client_extra':'Back door',"
                + "'doc_top_udf':['PO 77'],'doc_udf':['Driver Sam'],'note':'At counter'}");
        assertTrue(text.startsWith("[1D 21 00][1B 61 01]Beta\n[1D 21 00][1B 61 01]Beta Ltd\n"));
        assertTrue(text.contains("[1D 21 00]Back door\n"));
        assertTrue(text.contains("[1D 21 22]INVOICE\n[1D 21 00][1B 61 01]INV-3\n"));
        // Item rows use the 10, 10, 12 split: unit price, quantity, then 7 spaces + sub-total.
        assertTrue(text.contains("[1B 61 00]PO 77\n\n[1D 21 00][1B 61 00]Paper\n[1D 21 00][1B 61 00]Sealed\n10.00     2         " + spaces(7) + "20.00\n"));
        assertTrue(text.contains("\nSales Tax 10%:" + spaces(14) + "2.50\n"));
        // With doc_type cash the total is labelled Amount Paid and shows total_tax (27.50).
        assertTrue(text.contains("[1D 21 01][1B 61 00]Amount Paid:" + spaces(8) + "27.50\n"));
        assertTrue(text.contains("[1D 21 11][1B 61 00]Term: COD\n"));
        assertTrue(text.contains("[1B 61 00]Driver Sam\n\n[1D 21 00][1B 61 00]Note: At counter\n"));
        assertTrue(text.endsWith("[1B 61 01]Customer Signature\n\n\n[1D 21 00][1B 61 01]" + "_".repeat(32) + "\n\n\n\n\n"));

        text = send("'space':'0','doc_type':'invoice','showTax':'0','hide_term':'1','hide_signature':'1','note':''}");
        // An invoice with showTax 0 shows Subtotal and Amount Due, with each row 32 wide, for
        // example Subtotal: (10) + 17 spaces + 25.00 (5).
        assertTrue(text.contains("\nSubtotal: " + spaces(17) + "25.00\nRounding Adjustment:" + spaces(8) + "0.00\nAmount Due:" + spaces(16) + "25.00\n"));
        assertFalse(text.contains("Sales Tax"));
        assertFalse(text.contains("Term:"));
        assertFalse(text.contains("Signature"));
        assertFalse(text.contains("Note:"));

        text = send("'space':'0','showTax':'0','hide_total':'1'}");
        assertFalse(text.contains("Subtotal"));
        assertFalse(text.contains("Amount Due"));
        // hide_total drops both total rows, and the signature caption is then followed by seven
        // newlines.
        assertTrue(text.contains("Customer Signature\n\n\n\n\n\n\n"));
        // Leaving out 'space' gives the same ending as space 0.
        assertTrue(send("'showTax':'0'}").contains("Customer Signature\n\n\n\n\n\n\n"));
    }

    @Test
    public void aZebraLabelSendsOnlyItsTemplate() throws Exception {
        // With zebra set to 1, the template is the whole output, with no ESC/POS commands or
        // receipt text.
        assertEquals("^XA^FDPaper^FS^XZ", send("'space':'0','zebra':'1','zebra_template':'^XA^FDPaper^FS^XZ'}"));
    }

    @Test
    public void easySalesPrintsTheLauncherIconAndTheWord() {
        printer.EasySales();
        // No callback is involved, so the output is read directly: the launcher icon at 48 by 48,
        // centred, then the word at size 0x22, aligned left.
        assertEquals("[1B 61 01][picture 48x48]\n[1D 21 22][1B 61 00]EasySales\n", Phone.printed());
    }

    @Test
    public void printUnicodeSendsTheFixedLineCentred() {
        printer.printUnicode();
        assertEquals("[1B 61 01][C9]" + "[CD]".repeat(10) + "[BB]\n", Phone.printed());
    }

    @Test
    public void aPrintWhileDisconnectedPrintsNothingAndReconnects() throws Exception {
        // Closing the first socket ends the connection, and the test waits for the disconnected
        // event before it prints.
        Phone.Printer.sockets.get(0).close();
        await("event onDeviceIsDisconnected");
        log.clear();
        printer.sendStockTransfer(map("{'details':[]}"), "58mm", 32, phone.callback("ok"), phone.callback("error"));
        await("event onDeviceIsConnected");
        // The job neither succeeds nor fails, since no callback is called at all. Nothing is
        // printed, and the module opens a second socket that connects.
        assertFalse(log.toString().contains("callback"));
        assertEquals("", Phone.printed());
        assertTrue(Phone.Printer.sockets.get(1).isConnected());
    }

    @Test
    public void rowsKeepTheirWidth() {
        PrintFormatter formatter = new PrintFormatter(new ByteArrayOutputStream());
        // Total: (6) + 6 spaces + 9.50 (4) = 16.
        assertEquals("Total:      9.50", formatter.leftRightAlign("Total:", "9.50", 16));
        // When the two parts overflow the width, they are joined by one space and not cut.
        assertEquals("Much too long 123.00", formatter.leftRightAlign("Much too long", "123.00", 10));
        // Without a width, the row is 42 columns.
        assertEquals(42, formatter.leftRightAlign("Invoices:", "").length());
        // The first two columns are each width/3 wide (5 here), and the last is right-aligned in
        // the rest: a + 4 spaces, bb + 3 spaces, then 4 spaces + c.
        assertEquals("a    bb       c", formatter.threeColumns("a", "bb", "c", 15));
        // A first column longer than its share is not cut: abcdefgh (8), the empty column padded
        // to 3, then c right-aligned in 4, giving 15 columns for a width of 10.
        assertEquals("abcdefgh      c", formatter.threeColumns("abcdefgh", "", "c", 10));
    }

    @Test
    public void printCustomSetsSizeAndAlignmentBeforeTheLine() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintFormatter formatter = new PrintFormatter(out);
        formatter.printCustom("a", 0, 0);
        formatter.printCustom("b", 1, 1);
        formatter.printCustom("c", 2, 2);
        formatter.printCustom("d", 3, 3);
        // Sizes 0, 1, 2 and 3 give GS ! 0x00, 0x01, 0x11 and 0x22, and alignments 0 to 2 give ESC
        // a n. For alignment 3, the expected bytes hold no ESC a command.
        assertArrayEquals(new byte[]{0x1D, 0x21, 0x00, 0x1B, 0x61, 0, 'a', '\n', 0x1D, 0x21, 0x01, 0x1B, 0x61, 1, 'b', '\n',
                0x1D, 0x21, 0x11, 0x1B, 0x61, 2, 'c', '\n', 0x1D, 0x21, 0x22, 'd', '\n'}, out.toByteArray());
    }

    @Test
    public void decodeBitmapSetsABitForEachDarkPixel() {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 0, Color.DKGRAY);
        bitmap.setPixel(1, 1, Color.LTGRAY);
        bitmap.setPixel(2, 1, Color.TRANSPARENT);
        bitmap.setPixel(3, 1, Color.BLUE);
        // GS v 0 raster: mode 0, then 2 bytes per row (10 pixels rounded up to whole bytes) and 2
        // rows, both low byte first, then one bit per pixel, most significant first. Row 0: black
        // pixel 0 gives 0x80, and dark grey pixel 9 gives 0x40 in the second byte. Row 1: light
        // grey and transparent stay clear, while blue pixel 3 gives 0x10.
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0x80, 0x40, 0x10, 0},
                PrinterUtils.decodeBitmap(bitmap));
    }
}
