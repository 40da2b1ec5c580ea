/*
 * Bridges a React Native app to a Bluetooth receipt printer: JavaScript calls the @ReactMethod
 * entry points to power up Bluetooth, scan, connect and print, and every Bluetooth status change
 * comes back to JavaScript as a device event. Each print method follows the same path. It waits
 * one second and picks sizes from the paper label, then builds a PrintFormatter on the connected
 * socket's output stream. It writes header, body and footer lines read from a ReadableMap,
 * flushes, and answers through exactly one of its two callbacks. The BluetoothKit instance and the
 * last requested printer address are shared by every method. If the socket is not connected, a
 * print call only starts a reconnect to that saved address, invokes no callback, and the caller
 * has to print again.
 */
package com.ixlenor;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.ixlenor.BLkit.BluetoothKit;
import com.ixlenor.BLkit.Listener.BluetoothListener;
import com.ixlenor.BLkit.Listener.DeviceListener;
import com.ixlenor.BLkit.Listener.DiscoveryListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Is registered with BluetoothKit as its Bluetooth, device and discovery listener and with React
 * as a lifecycle listener, so one instance receives the JS calls, the Bluetooth callbacks and host
 * teardown.
 */
public class PrinterManager extends ReactContextBaseJavaModule implements BluetoothListener, DeviceListener, DiscoveryListener, LifecycleEventListener {

    /**
     * Kept so that sendEvent can reach the JS event emitter and EasySales can load app resources.
     */
    private ReactApplicationContext reactApplicationContext;
    /**
     * Assigned once in the constructor and never cleared in this class; every connection, scan and
     * print goes through this instance.
     */
    private BluetoothKit bluetoothKit;
    /**
     * Remembered by connect so that a print call made while disconnected can reconnect to the same
     * printer; it stays null until connect first receives a non-null address.
     */
    private String selectedAddress = null;
    byte FONT_TYPE;

    /**
     * JavaScript reaches this module as NativeModules.PrinterManager, so renaming this string
     * breaks every JS caller.
     */
    @Nonnull
    @Override
    public String getName() {
        return "PrinterManager";
    }


    /**
     * Builds the BluetoothKit and wires all of its callbacks back into this object before any JS
     * method can run.
     */
    public PrinterManager(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        this.reactApplicationContext = reactApplicationContext;
        // Registration makes onHostDestroy run, which disconnects the printer when the React host
        // goes away.
        this.reactApplicationContext.addLifecycleEventListener(this);
        this.bluetoothKit = new BluetoothKit(reactApplicationContext);
        // With these three listeners set, BluetoothKit notifications reach the event methods near
        // the end of the class, which forward them to JavaScript.
        this.bluetoothKit.setBluetoothListener(this);
        this.bluetoothKit.setDeviceListener(this);
        this.bluetoothKit.setDiscoveryListener(this);
    }

    /**
     * Runs the kit's start routine first and then asks for Bluetooth to be enabled; the outcome
     * comes back through the onBluetoothIs... events and not as a return value.
     */
    @ReactMethod
    public void start() {
        if (bluetoothKit != null) {
            bluetoothKit.onStart();
            bluetoothKit.enableBluetooth();
        }
    }

    /**
     * Discovery results are not returned here; each device arrives later through onDeviceIsFound,
     * and the end of the scan through onDiscoveryIsFinished.
     */
    @ReactMethod
    public void scan() {
        if (bluetoothKit != null) {
            bluetoothKit.startScanning();
        }
    }

    /**
     * The adapter is asked directly whether discovery is running, so calling this when idle does
     * nothing.
     */
    @ReactMethod
    public void cancelScan() {
        // Only stop scanning while discovery is running
        if (bluetoothKit != null && bluetoothKit.getBluetoothAdapter().isDiscovering()) {
            bluetoothKit.stopScanning();
        }
    }

    /**
     * Stops discovery before the kit's stop routine, so a scan in progress is ended first.
     */
    @ReactMethod
        public void stop() {
            if (bluetoothKit != null) {
                bluetoothKit.stopScanning();
                bluetoothKit.onStop();
            }
        }

        /**
         * Reports adapter and link state in one map with keys isEnabled and isConnected, for
         * example {isEnabled: true, isConnected: false} when Bluetooth is on but no printer is
         * linked.
         */
        @ReactMethod
        public void status(final Callback callback) {
            if (bluetoothKit != null) {
                boolean isEnabled = bluetoothKit.isEnabled();
                boolean isConnected = bluetoothKit.isConnected();

                WritableMap status = new WritableNativeMap();
                status.putBoolean("isEnabled", isEnabled);
                status.putBoolean("isConnected", isConnected);

                callback.invoke(status);
            }
        }

        /**
         * Always tears down an existing socket before dialling, so only one printer link exists at
         * a time; the result arrives through onDeviceIsConnected or onConnectionError.
         */
        @ReactMethod
        public void connect(final String address) {
            Log.d("ESv2-Native", String.valueOf(address));
            if (bluetoothKit != null) {
                // A socket object left from an earlier connection is closed even if it is no
                // longer connected, so connectByAddress starts from a fresh link.
                if (bluetoothKit.getBluetoothSocket() != null) {
                    bluetoothKit.disconnectBluetooth();
                }

                // Blocks the calling thread for one second between the disconnect and the new
                // connection attempt.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // With a null address the old link is still dropped, but selectedAddress keeps its
                // previous value and no new connection is attempted.
                if(address != null){
                    selectedAddress = address;
                    bluetoothKit.connectByAddress(address);
                }
            }
        }

        /**
         * Returns whatever list the kit holds at the time of the call, as an array of {name,
         * address} maps; call it after a scan has produced devices.
         */
        @ReactMethod
        public void availableDevices(final Callback callback) {
            if (bluetoothKit != null) {
                ArrayList<BluetoothDevice> list = bluetoothKit.getAvailableDevices();

                WritableArray devices = new WritableNativeArray();

                for (BluetoothDevice device: list) {
                    WritableMap map = new WritableNativeMap();
                    map.putString("name", device.getName());
                    map.putString("address", device.getAddress());

                    devices.pushMap(map);
                }

                callback.invoke(devices);
            }
        }

        /**
         * Prints a stock balance list: a centred title and client block, location and print info,
         * then for each product its name on one line and its code with balance and unit on the
         * next, aligned left and right across the row.
         */
        @ReactMethod
        public void sendStockBalance(final ReadableMap data, final String label, int columns,final  Callback success, final Callback error) {
            if (bluetoothKit != null) {
                // Waits one second before checking the socket, the same pause every print method
                // makes.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Only the exact label "80mm" switches to the larger text size 1; any other label
                // prints body text at size 0.
                boolean isPrintLegacy = label.equals("80mm");
                int customSize = isPrintLegacy ? 1 : 0;

                // A zero or negative width from JavaScript falls back to 42 characters per row for
                // every aligned row below.
                if(columns < 1){
                    columns = PrintFormatter.DEFAULT_COLUMNS;
                }

                // Only a connected socket is written to; otherwise the else branch reconnects and
                // neither callback fires.
                if (bluetoothKit.isConnected()) {
                    try {
                        OutputStream os = bluetoothKit.getBluetoothSocket().getOutputStream();
                        // Each call wraps the socket stream in a new formatter; no formatter is
                        // kept between print jobs.
                        PrintFormatter printer = new PrintFormatter(os);
                        //SETUP PRINT HEADER
                        printer.printCustom("=====STOCK BALANCE=====", customSize, 1);
                        // The client name is always printed at size 1 and centred, whatever the
                        // paper label is.
                        printer.printCustom(data.getString("client"), 1, 1);
                        printer.printCustom(data.getString("client_dtl"), customSize, 1);
                        printer.printNewLine();
                        printer.printCustom("Location: " + data.getString("warehouse"), customSize, 0);
                        printer.printCustom("Printed By: " + data.getString("printed_by"), customSize, 0);
                        printer.printCustom("Printed At: " + data.getString("printed_at"), customSize, 0);
                        printer.printNewLine();
                        //END OF PRINT HEADER
                        ReadableArray docList = data.getArray("doc_list");
                        //DATA START

                        printer.printText(printer.leftRightAlign("ITEMS","UNIT",columns));
                        printer.printNewLine();
                        // A missing or empty doc_list still prints the header and the ITEMS/UNIT
                        // row and then finishes with success.
                        if(docList != null && docList.size()>0){
                            for (int index = 0; index < docList.size();index++){
                                ReadableMap doc = docList.getMap(index);
                                printer.printCustom(doc.getString("product_name"),customSize,0);
                                // The balance is a double, so precise drops a trailing ".0": 12.0
                                // prints as "12 PCS" while 12.5 stays "12.5 PCS".
                                printer.printText(printer.leftRightAlign(
                                        doc.getString("product_code"),
                                        precise(doc.getDouble("balance"),".0") + " " + doc.getString("unit_uom"),
                                        columns
                                ));
                                printer.printNewLine();
                            }
                        }
                        //END OF DATA
                        os.flush();
                        // Success is reported only after flush returns, that is once the whole
                        // receipt has been handed to the socket stream.
                        success.invoke();
                    } catch (IOException e) {
                        // Any write failure ends the job with the exception message; lines already
                        // written stay on the printer.
                        error.invoke(e.getMessage());
                    }
                }else{
                    // The job is not retried after this reconnect; the caller must print again
                    // once onDeviceIsConnected arrives.
                    connect(selectedAddress);
                }
            }
        }

        /**
         * Prints item quantities grouped by the keys of the doc_list map, each group with its key
         * upper-cased as a heading and closed by a dotted rule.
         */
        @ReactMethod
        public void sendSalesItemSummary(final ReadableMap data, final String label, int columns,final  Callback success,final Callback error) {
            if (bluetoothKit != null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                boolean isPrintLegacy = label.equals("80mm");
                int customSize = isPrintLegacy ? 1 : 0;
                // The rule length follows the paper: 48 characters for "80mm" and 32 for anything
                // else, independent of the columns argument.
                int divider = isPrintLegacy ? 48 : 32;

                if(columns < 1){
                    columns = PrintFormatter.DEFAULT_COLUMNS;
                }

                if (bluetoothKit.isConnected()) {
                    try {
                        OutputStream os = bluetoothKit.getBluetoothSocket().getOutputStream();
                        PrintFormatter printer = new PrintFormatter(os);
                        //SETUP PRINT HEADER
                        printer.printCustom("=====SALES SUMMARY=====", customSize, 1);
                        printer.printCustom(data.getString("client"), 1, 1);
                        printer.printCustom(data.getString("client_dtl"), customSize, 1);
                        printer.printNewLine();
                        // A char array of length divider holds only NUL characters, so replacing
                        // "\0" yields a run of that many dashes, for example 32 dashes on the
                        // narrow paper.
                        printer.printCustom(new String(new char[divider]).replace("\0", "-"), 0, 1);
                        //END OF PRINT HEADER
                        ReadableMap docList = data.getMap("doc_list");
                        //DATA START
                        if(docList != null){
                            // Groups print in the order this iterator returns the keys; every
                            // value is read as an array.
                            ReadableMapKeySetIterator iterator = docList.keySetIterator();
                            while (iterator.hasNextKey()) {
                                String key = iterator.nextKey();
                                ReadableArray rows = docList.getArray(key);
                                // A group whose array is null or empty prints nothing, including
                                // its heading.
                                if(rows != null && rows.size() > 0){
                                    String tag = key.toUpperCase();
                                    printer.printNewLine();
                                    printer.printCustom(tag,customSize,0);
                                    printer.printNewLine();
                                    for (int i = 0; i< rows.size();i++){
                                        ReadableMap doc = rows.getMap(i);
                                        String product_name = doc.getString("product_name");
                                        String product_code = doc.getString("product_code");
                                        String quantity = doc.getString("quantity");

                                        // A row with a null or empty product_name prints only its
                                        // code and quantity line.
                                        if(product_name != null && !product_name.equals("")){
                                            printer.printCustom(product_name,customSize,0);
                                        }

                                        // A row whose code is exactly "BALANCE" gets a dashed row
                                        // above it, which sets it apart from the item rows before
                                        // it.
                                        if(product_code.equals("BALANCE")){
                                            printer.printText(printer.leftRightAlign(
                                                    "------",
                                                    "------",
                                                    columns
                                            ));
                                            printer.printNewLine();
                                        }
                                        printer.printText(printer.leftRightAlign(
                                                product_code,
                                                quantity,
                                                columns
                                        ));
                                        printer.printNewLine();
                                    }
                                    printer.printNewLine();
                                    // Printed only for non-empty groups, so the dotted rule
                                    // separates one group from the next.
                                    printer.printCustom(new String(new char[divider]).replace("\0", "."), 0, 1);
                                }
                            }
                        }
                        os.flush();
                        success.invoke();
                    } catch (IOException e) {
                        error.invoke(e.getMessage());
                    }
                }else{
                    // Same reconnect-only path as in the stock balance print: no callback is
                    // invoked.
                    connect(selectedAddress);
                }
            }
        }


    /**
     * Prints a detailed sales summary: for each document type its count and totals, then every
     * document with customer, id and date, amounts, tax and its item lines.
     */
    @ReactMethod
    public void sendSalesDocSummary(final ReadableMap data, String label, int columns, Callback success, Callback error) {
        if (bluetoothKit != null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean isPrintLegacy = label.equals("80mm");
            int customSize = isPrintLegacy ? 1 : 0;
            int divider = isPrintLegacy ? 48 : 32;

            if(columns < 1){
                columns = PrintFormatter.DEFAULT_COLUMNS;
            }

            if (bluetoothKit.isConnected()) {
                try {
                    OutputStream os = bluetoothKit.getBluetoothSocket().getOutputStream();
                    PrintFormatter printer = new PrintFormatter(os);
                    //SETUP PRINT HEADER
                    printer.printCustom("=====SALES SUMMARY=====", customSize, 1);
                    printer.printCustom(data.getString("client"), 1, 1);
                    printer.printCustom(data.getString("client_dtl"), customSize, 1);
                    printer.printNewLine();
                    printer.printCustom(new String(new char[divider]).replace("\0", "-"), 0, 1);
                    //END OF PRINT HEADER
                    ReadableArray docList = data.getArray("doc_list");
                    //DATA START
                    if(docList != null && docList.size()>0){
                        for (int index = 0; index < docList.size();index++){
                            ReadableMap docData = docList.getMap(index);
                            ReadableArray docDetails = docData.getArray("doc_details");
                            String docType = docData.getString("doc_type").toUpperCase();
                            // num_of_doc arrives as a double and is rounded, so 3.0 gives 3 and
                            // the heading becomes, for example, "INVOICE (3)" from a doc_type of
                            // "invoice".
                            int numOfDoc = (int) Math.round(docData.getDouble("num_of_doc"));

                            docType += " (" + numOfDoc + ")";

                            // A document type with no doc_details prints nothing at all, not even
                            // its heading or totals.
                            if(docDetails != null && docDetails.size()>0){
                                printer.printNewLine();
                                printer.printCustom(docType,customSize,1);
                                // Group totals come before the documents, taken as preformatted
                                // strings from sum_of_doc and sum_of_doc_gst.
                                printer.printText(printer.leftRightAlign(
                                        "Total: ",
                                        docData.getString("sum_of_doc"),
                                        columns
                                ));
                                printer.printNewLine();
                                printer.printText(printer.leftRightAlign(
                                        "Total (SST): ",
                                        docData.getString("sum_of_doc_gst"),
                                        columns
                                ));
                                printer.printNewLine();
                                printer.printNewLine();

                                for(int i = 0; i < docDetails.size();i++){
                                    ReadableMap docDetail = docDetails.getMap(i);
                                    String cust_name = docDetail.getString("cust_name");
                                    String doc_id = docDetail.getString("doc_id");
                                    String doc_date= docDetail.getString("doc_date");
                                    String doc_amount = docDetail.getString("doc_amount");
                                    String doc_amount_sst = docDetail.getString("doc_amount_sst");
                                    String doc_tax = docDetail.getString("doc_tax");

                                    // Each document starts with a dotted rule of divider length so
                                    // that documents in the same group stay visually separate.
                                    printer.printCustom(new String(new char[divider]).replace("\0", "."), 0, 1);
                                    printer.printCustom(cust_name,customSize,1);
                                    printer.printNewLine();
                                    printer.printText(printer.leftRightAlign(
                                            doc_id,
                                            doc_date,
                                            columns
                                    ));
                                    printer.printNewLine();
                                    printer.printText(printer.leftRightAlign(
                                            "Total: ",
                                            doc_amount,
                                            columns
                                    ));
                                    printer.printNewLine();
                                    printer.printText(printer.leftRightAlign(
                                            "Sales Tax 10%: ",
                                            doc_tax,
                                            columns
                                    ));
                                    printer.printNewLine();
                                    printer.printText(printer.leftRightAlign(
                                            "Total (SST): ",
                                            doc_amount_sst,
                                            columns
                                    ));
                                    printer.printNewLine();
                                    printer.printText(printer.leftRightAlign(
                                            "[Items]:",
                                            "[--]",
                                            columns
                                    ));
                                    printer.printNewLine();
                                    ReadableArray docItems = docDetail.getArray("doc_items");
                                    // Each item prints its name on one line and its code and price
                                    // aligned on the next; a document without doc_items still
                                    // shows the [Items] row with nothing under it.
                                    if(docItems != null && docItems.size()>0){
                                        for(int j = 0; j < docItems.size();j++) {
                                            ReadableMap docItem = docItems.getMap(j);
                                            String code = docItem.getString("product_code");
                                            String name = docItem.getString("product_name");
                                            String price = docItem.getString("product_price");

                                            printer.printCustom(name,customSize,0);
                                            printer.printText(printer.leftRightAlign(
                                                    code,
                                                    price,
                                                    columns
                                            ));
                                            printer.printNewLine();
                                        }
                                    }
                                    printer.printNewLine();
                                    printer.printNewLine();
                                }
                                // A star rule closes every non-empty document-type group after its
                                // last document.
                                printer.printCustom(new String(new char[divider]).replace("\0", "*"), 0, 1);
                            }
                        }
                    }
                    os.flush();
                    success.invoke();
                } catch (IOException e) {
                    error.invoke(e.getMessage());
                }
            }else{
                connect(selectedAddress);
            }
        }
    }

    /**
     * A shorter version of the sales summary: report date and overall total at the top, then one
     * name line and one three-column row (id, date, amount) per document, and a total for each
     * document type.
     */
    @ReactMethod
    public void sendSimpleSalesDocSummary(final ReadableMap data, String label, int columns, Callback success, Callback error) {
        if (bluetoothKit != null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean isPrintLegacy = label.equals("80mm");
            int customSize = isPrintLegacy ? 1 : 0;
            int divider = isPrintLegacy ? 48 : 32;

            if(columns < 1){
                columns = PrintFormatter.DEFAULT_COLUMNS;
            }

            if (bluetoothKit.isConnected()) {
                try {
                    OutputStream os = bluetoothKit.getBluetoothSocket().getOutputStream();
                    PrintFormatter printer = new PrintFormatter(os);
                    //SETUP PRINT HEADER
                    printer.printCustom("=====SALES SUMMARY=====", customSize, 1);
                    printer.printCustom(data.getString("client"), 1, 1);
                    printer.printCustom(data.getString("client_dtl"), customSize, 1);
                    printer.printNewLine();
                    printer.printCustom("Printed By: " + data.getString("printed_by"), customSize, 0);
                    printer.printCustom("Printed At: " + data.getString("printed_at"), customSize, 0);
                    // Star rules frame the report date and the grand total so that they stand
                    // apart from the per-type sections below.
                    printer.printCustom(new String(new char[divider]).replace("\0", "*"), 0, 1);
                    printer.printCustom("Report Date: " + data.getString("report_date"), customSize, 0);
                    printer.printCustom("Total Sales: " + data.getString("total"), customSize, 0);
                    printer.printCustom(new String(new char[divider]).replace("\0", "*"), 0, 1);
                    //END OF PRINT HEADER
                    ReadableArray docList = data.getArray("doc_list");
                    //DATA START
                    if(docList != null && docList.size()>0){
                        for (int index = 0; index < docList.size();index++){
                            ReadableMap docData = docList.getMap(index);
                            ReadableArray docDetails = docData.getArray("doc_details");
                            String docType = docData.getString("doc_type").toUpperCase();
                            int numOfDoc = (int) Math.round(docData.getDouble("num_of_doc"));

                            docType += " (" + numOfDoc + ")";

                            if(docDetails != null && docDetails.size()>0){
                                printer.printNewLine();
                                printer.printCustom(docType,customSize,1);
                                printer.printNewLine();

                                for(int i = 0; i < docDetails.size();i++){
                                    ReadableMap docDetail = docDetails.getMap(i);
                                    String cust_name = docDetail.getString("cust_name");
                                    String doc_id = docDetail.getString("doc_id");
                                    String doc_date= docDetail.getString("doc_date");
                                    String doc_amount = docDetail.getString("doc_amount");

                                    printer.printCustom(cust_name,customSize,0);
                                    // Document id, date and amount share one row split by
                                    // threeColumns over the same width used for the two-column
                                    // rows.
                                    printer.printText(printer.threeColumns(
                                            doc_id,
                                            doc_date,
                                            doc_amount,
                                            columns
                                    ));
                                    printer.printNewLine();
                                }
                                // The underscore rule and the type total come after the documents,
                                // unlike the detailed summary, where totals come first.
                                printer.printCustom(new String(new char[divider]).replace("\0", "_"), 0, 1);
                                printer.printText(printer.leftRightAlign(
                                        "Total: ",
                                        docData.getString("sum_of_doc"),
                                        columns
                                ));
                                printer.printNewLine();
                                printer.printNewLine();
                            }
                        }
                    }
                    os.flush();
                    success.invoke();
                } catch (IOException e) {
                    error.invoke(e.getMessage());
                }
            }else{
                connect(selectedAddress);
            }
        }
    }


    /**
     * Prints a payment receipt: an optional logo, a title, client and company blocks, the payment
     * method, optional cheque details, the amount, the invoices paid and a closing note.
     */
    @ReactMethod
    public void sendPayment(final ReadableMap data, String label, int columns, Callback success, Callback error) {
        if (bluetoothKit != null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean isPrintLegacy = label.equals("80mm");
            int customSize = isPrintLegacy ? 1 : 0;
            int divider = isPrintLegacy ? 48 : 32;

            if(columns < 1){
                columns = PrintFormatter.DEFAULT_COLUMNS;
            }

            if (bluetoothKit.isConnected()) {
                try {
                    OutputStream os = bluetoothKit.getBluetoothSocket().getOutputStream();
                    PrintFormatter printer = new PrintFormatter(os);
                    //SETUP PRINT HEADER
                    // Print logo
                    String strLogo = data.getString("logo");
                    // The logo is a local file path; an empty or null value, or a file that cannot
                    // be decoded, skips the logo with no error.
                    if (strLogo != null && !strLogo.equals("")) {
                        Bitmap bmpPic = getImageBitmap(strLogo, isPrintLegacy);
                        if (bmpPic != null) {
                            // The padded bitmap is turned into printer bytes and sent centred,
                            // then printing goes on with the title.
                            byte[] bmpData = PrinterUtils.decodeBitmap(bmpPic);

                            // Print logo
                            os.write(PrinterCommands.ESC_ALIGN_CENTER);
                            printer.printText(bmpData);
                            printer.printNewLine();
                        }
                    }
                    // Set Hide Bank
                    String strHideBank = data.getString("hide_bank");
                    // Only the exact string "1" hides the bank rows; null or any other value shows
                    // them.
                    boolean isHideBank = false;

                    if (strHideBank != null) {
                        isHideBank = strHideBank.equals("1");
                    }
                    String dataTitle = data.getString("title");
                    // An empty or missing title falls back to the fixed heading "Temporary
                    // Receipt".
                    if (dataTitle != null && !dataTitle.equals("")) {
                        printer.printCustom("=====" + dataTitle + "=====",customSize,1);
                    }else{
                        printer.printCustom("=====Temporary Receipt=====",customSize,1);
                    }

                    printer.printCustom(data.getString("client"), 1, 1);
                    printer.printCustom(data.getString("client_dtl"), customSize, 1);
                    printer.printNewLine();
                    printer.printCustom("Payment No:" + data.getString("doc_id"), customSize, 0);
                    printer.printCustom("Document Date:" + data.getString("date"), customSize, 0);
                    printer.printCustom(new String(new char[divider]).replace("\0", "-"), 0, 1);
                    printer.printCustom(data.getString("company"), customSize, 0);
                    printer.printCustom(data.getString("company_addr"), customSize, 0);
                    printer.printCustom(new String(new char[divider]).replace("\0", "-"), 0, 1);

                    //END OF PRINT HEADER

                    printer.printCustom("", customSize, 0);
                    // Method, cheque fields and amount are printed as given; this method does not
                    // format them.
                    printer.printText(printer.leftRightAlign(
                            "Method:",
                            data.getString("method"),
                            columns
                    ));
                    printer.printNewLine();
                    // When the bank rows are hidden, both cheque number and cheque date are left
                    // out together.
                    if(!isHideBank){
                        printer.printText(printer.leftRightAlign(
                                "Cheque No:",
                                data.getString("cheque_no"),
                                columns
                        ));
                        printer.printNewLine();
                        printer.printText(printer.leftRightAlign(
                                "Cheque Date:",
                                data.getString("cheque_date"),
                                columns
                        ));
                        printer.printNewLine();
                    }
                    printer.printText(printer.leftRightAlign(
                            "Amount:",
                            data.getString("total"),
                            columns
                    ));
                    printer.printNewLine();

                    ReadableArray items = data.getArray("items");
                    // A missing items array counts as zero, which skips the whole "Invoices:"
                    // section.
                    int size = (items != null) ? items.size() : 0;

                    if (size > 0) {
                        // Invoice items

                        printer.printNewLine();
                        // Uses the overload of leftRightAlign without a width, so this row does
                        // not follow the columns argument.
                        printer.printText(printer.leftRightAlign("Invoices:", ""));
                        printer.printNewLine();

                        for (int i = 0; i < size; i++) {
                            ReadableMap item = items.getMap(i);
                            printer.printCustom(item.getString("item"), customSize, 0);
                            printer.printNewLine();
                        }
                    }

                    // Print data
                    printer.printCustom(new String(new char[divider]).replace("\0", "-"), 0, 1);
                    printer.printCustom("Note:" + data.getString("remark"), customSize, 0);
                    printer.printNewLine();
                    printer.printCustom("Printed At: " + data.getString("current_date"), customSize, 0);
                    printer.printCustom("Printed By: " + data.getString("salesperson"), customSize, 0);
                    printer.printNewLine();
                    printer.printCustom(new String(new char[divider]).replace("\0", "_"), 0, 1);

                    // Four blank lines feed the paper past the tear bar after the last rule.
                    printer.printNewLine();
                    printer.printNewLine();
                    printer.printNewLine();
                    printer.printNewLine();

                    os.flush();
                    success.invoke();
                } catch (IOException e) {
                    error.invoke(e.getMessage());
                }
            }else{
                connect(selectedAddress);
            }
        }
    }

    /**
     * Prints a stock transfer request: a large heading, from and to locations, dates, then for
     * each line its code with quantity and unit and then the product name below it.
     */
    @ReactMethod
    public void sendStockTransfer(final ReadableMap data, String label, int columns, Callback success,final Callback error) {
        if (bluetoothKit != null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean isPrintLegacy = label.equals("80mm");
            int customSize = isPrintLegacy ? 1 : 0;

            if(columns < 1){
                columns = PrintFormatter.DEFAULT_COLUMNS;
            }

            if (bluetoothKit.isConnected()) {
                try {
                    OutputStream os = bluetoothKit.getBluetoothSocket().getOutputStream();
                    PrintFormatter printer = new PrintFormatter(os);
                    //HEADER
                    printer.printCustom("Stock Transfer Request", 3, 1);
                    // Both locations share one line, "From: X To Y", built from from_location and
                    // to_location.
                    printer.printCustom("From: " + data.getString("from_location") + " To "+data.getString("to_location") , customSize, 0);
                    printer.printCustom("Doc Date:" + data.getString("display_date") , customSize, 0);
                    printer.printCustom("Printed By:" + data.getString("printed_by") , customSize, 0);
                    printer.printCustom("Printed At:" + data.getString("printed_at") , customSize, 0);
                    printer.printNewLine();
                    //END
                    printer.printText(printer.leftRightAlign("ITEMS","UNIT",columns));
                    printer.printNewLine();
                    ReadableArray details = data.getArray("details");
                    // Unlike the stock balance print, the code and quantity row comes first and
                    // the product name follows it.
                    for (int i = 0; i < details.size();i++){
                        ReadableMap detail = details.getMap(i);
                        String code = detail.getString("product_code");
                        String product = detail.getString("product_name");
                        String unit = detail.getString("unit_uom");
                        double qty_d = detail.getDouble("quantity");
                        // precise turns a whole quantity like 4.0 into "4" and leaves 4.25
                        // unchanged.
                        String qty = precise(qty_d,".0");
                        printer.printText(printer.leftRightAlign(code,qty + " " + unit,columns));
                        printer.printCustom(product,customSize,0);
                        printer.printNewLine();
                    }

                    printer.printNewLine();
                    printer.printNewLine();
                    printer.printNewLine();
                    os.flush();
                    success.invoke();
                } catch (IOException e) {
                    error.invoke(e.getMessage());
                }
            }else{
                connect(selectedAddress);
            }
        }
    }

    /**
     * Prints either a full sales document (logo, customer, items, totals, terms, notes and a
     * signature area) or, when a zebra value is given, only a Zebra label template after the
     * optional logo.
     */
    @ReactMethod
    public void send(final ReadableMap data, final String label, int columns,final  Callback success,final Callback error) {
        if (bluetoothKit != null) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean isPrintLegacy = label.equals("80mm");
            // Two size levels are used: normalSize for body lines and customSize, one step larger,
            // for the amount-due row; "80mm" raises both by one.
            int normalSize = isPrintLegacy ? 1 : 0;
            int customSize = isPrintLegacy ? 2 : 1;
            int divider = isPrintLegacy ? 48 : 32;

            if(columns < 1){
                columns = PrintFormatter.DEFAULT_COLUMNS;
            }
            if (bluetoothKit.isConnected()) {
                try {
                    OutputStream os = bluetoothKit.getBluetoothSocket().getOutputStream();
                    PrintFormatter printer = new PrintFormatter(os);

                    //SETUP PRINT HEADER

                    // Print image

                    String strLogo = data.getString("logo");

                    // The logo is printed before the zebra check, so it appears on both the
                    // receipt and the label path.
                    if (strLogo != null && !strLogo.equals("")) {
                        Bitmap bmpPic = getImageBitmap(strLogo, isPrintLegacy);

                        if (bmpPic != null) {
                            byte[] bmpData = PrinterUtils.decodeBitmap(bmpPic);

                            // Print logo
                            os.write(new byte[]{0x1B, 0x21, 0x10});  // ESC ! 0x10: double-height print mode
                            os.write(PrinterCommands.ESC_ALIGN_CENTER);
                            printer.printText(bmpData);
                            printer.printNewLine();
                            // Alignment is set back to left after the centred logo so the customer
                            // lines below are not centred by mistake.
                            os.write(PrinterCommands.ESC_ALIGN_LEFT);
                        }
                    }

                    // Blank lines to leave for the signature

                    String space = data.getString("space");
                    int numSpace = (space == null || space.isEmpty()) ? 0 : Integer.parseInt(space);
                    // An empty or missing zebra value selects the receipt layout; any other value
                    // sends only the template.
                    String strZebra = data.getString("zebra");

                    if (strZebra == null || strZebra.equals("")) {
                        // Print customer details

                        printer.printCustom(data.getString("client"), normalSize, 1);

                        // The sub-name line is printed only when the key holds a non-null string.
                        if(data.getString("client_subname") != null){
                            printer.printCustom(data.getString("client_subname"), normalSize, 1);
                        }

                        printer.printCustom(data.getString("client_dtl"), normalSize, 1);
                        printer.printCustom(new String(new char[divider]).replace("\0", "."), 0, 1);
                        printer.printCustom(data.getString("company"), normalSize, 1);

                        // Set Hide Total
                        String strHideTotal = data.getString("hide_total");
                        // Like the other hide flags below, only the exact string "1" turns this
                        // on; null or anything else leaves the section shown.
                        boolean isHideTotal = false;

                        if (strHideTotal != null) {
                            isHideTotal = strHideTotal.equals("1");
                        }

                        // Set Hide Terms
                        String strHideTerm = data.getString("hide_term");
                        boolean isHideTerm = false;

                        if (strHideTerm != null) {
                            isHideTerm = strHideTerm.equals("1");
                        }

                        // Set Hide Signature
                        String strHideSignature = data.getString("hide_signature");
                        boolean isHideSignature = false;
                        if (strHideSignature != null) {
                            isHideSignature = strHideSignature.equals("1");
                        }
                        String docType = data.getString("doc_type");
                        // Cash documents label the final amount "Amount Paid:"; any other
                        // doc_type, or none, uses "Amount Due:".
                        boolean isCash = false;
                        if (docType != null) {
                            isCash = docType.equals("cash");
                        }

                        String client_extra = data.getString("client_extra");

                        // Extra client info gets its own dotted rule and is printed with alignment
                        // value 3, the same value used for the document title below.
                        if (client_extra != null && !client_extra.equals("")) {
                            printer.printCustom(new String(new char[divider]).replace("\0", "."), 0, 1);
                            printer.printCustom(data.getString("client_extra"), normalSize, 3);
                        }

                        printer.printCustom(new String(new char[divider]).replace("\0", "."), 0, 1);
                        // The document title uses size 3, the largest size this class passes to
                        // printCustom.
                        printer.printCustom(data.getString("doc"), 3, 3);
                        printer.printCustom(data.getString("doc_id"), normalSize, 1);
                        printer.printCustom(new String(new char[divider]).replace("\0", "."), 0, 1);

                        //END OF PRINT HEADER

                        printer.printNewLine();

                        // Initialize items

                        ReadableArray items = data.getArray("items");
                        ReadableArray docUDF = data.getArray("doc_udf");
                        ReadableArray docTopUDF = data.getArray("doc_top_udf");

                        // Missing arrays count as size zero, so their sections print nothing
                        // instead of failing.
                        int size = (items != null) ? items.size() : 0;
                        int udfSize = (docUDF != null) ? docUDF.size() : 0;
                        int topUdfSize = (docTopUDF != null) ? docTopUDF.size() : 0;


                        // Print DocTopUDF

                        if (topUdfSize > 0) {

                            // Top UDF entries are plain strings printed one per line above the
                            // item list.
                            for (int i = 0; i < topUdfSize; i++) {
                                printer.printCustom(docTopUDF.getString(i), normalSize, 0);
                            }
                        }
                        printer.printNewLine();
                        if (size > 0) {

                            // Each item prints its name, then an optional remark line, then unit
                            // price, quantity and subtotal in three columns.
                            for (int i = 0; i < size; i++) {
                                ReadableMap item = items.getMap(i);
                                printer.printCustom(item.getString("item"), normalSize, 0);
                                if(item.getString("remark") != null){
                                    printer.printCustom(item.getString("remark"), normalSize, 0);
                                }
                                printer.printText(printer.threeColumns(
                                        item.getString("unit_price"),
                                        item.getString("quantity"),
                                        item.getString("sub_total"),
                                        columns
                                ));
                                printer.printNewLine();
                            }
                        }

                        // Print the summary section
                        printer.printCustom(new String(new char[divider]).replace("\0", "-"), 0, 1);
                        printer.printCustom("", normalSize, 0);

                        // When hide_total is "1" the subtotal row is left out, but the blank line
                        // after it is still printed.
                        if(!isHideTotal){
                            printer.printText(printer.leftRightAlign(
                                    "Subtotal: ",
                                    data.getString("total"),
                                    columns
                            ));
                        }

                        printer.printNewLine();

                        String showTax = data.getString("showTax");

                        // With showTax "1" the tax, rounding, unit count and tax-inclusive total
                        // are all printed, and hide_total has no effect on them.
                        if (showTax != null && showTax.equals("1")) {
                            printer.printText(printer.leftRightAlign(
                                    "Sales Tax 10%: ",
                                    data.getString("tax"),
                                    columns
                            ));
                            printer.printNewLine();

                            printer.printText(printer.leftRightAlign(
                                    "Rounding Adjustment:",
                                    data.getString("round_adj"),
                                    columns
                            ));
                            printer.printNewLine();

                            printer.printText(printer.leftRightAlign(
                                    "Sub QTY:",
                                    data.getString("total_unit"),
                                    columns
                            ));
                            printer.printNewLine();

                            // The amount row is printed at the larger customSize, so its width
                            // shrinks by 1.3 and is rounded: 42 columns become round(32.3) = 32.
                            printer.printCustom(printer.leftRightAlign(
                                    !isCash ? "Amount Due:" : "Amount Paid:",
                                    data.getString("total_tax"),
                                    (int) Math.round(columns / 1.3)
                            ), customSize, 0);

                            printer.printNewLine();
                        } else {
                            // Without tax, rounding and the rounded total appear only when totals
                            // are not hidden; the closing blank line always prints.
                            if(!isHideTotal) {
                                printer.printText(printer.leftRightAlign("Rounding Adjustment:", data.getString("round_adj"), columns));
                                printer.printNewLine();

                                printer.printText(printer.leftRightAlign(!isCash ? "Amount Due:" : "Amount Paid:", data.getString("rounded_total"), columns));
                            }

                            printer.printNewLine();
                        }

                        printer.printNewLine();

                        // The term line is always printed at size 2, whatever the paper label is.
                        if(!isHideTerm){
                            printer.printCustom("Term: " + data.getString("termcode"), 2, 0);
                        }

                        printer.printCustom("Order Date: " + data.getString("date"), normalSize, 0);
                        printer.printCustom("Printed At: " + data.getString("current_date"), normalSize, 0);
                        printer.printCustom("Printed By: " + data.getString("salesperson"), normalSize, 0);

                        // Print DocUDF

                        if (udfSize > 0) {

                            // Bottom UDF strings follow the order date, print time and salesperson
                            // lines, one per line.
                            for (int i = 0; i < udfSize; i++) {
                                printer.printCustom(docUDF.getString(i), normalSize, 0);
                            }
                        }

                        printer.printNewLine();

                        // Print the note section
                        String note = data.getString("note");
                        // An empty or missing note prints no note line at all.
                        if (note != null && !note.equals("")) {
                            printer.printCustom("Note: " + note, normalSize, 0);
                        }

                        // The signature block is a centred caption, blank space and an underscore
                        // rule drawn for the signature.
                        if(!isHideSignature){
                            printer.printCustom("Customer Signature", normalSize, 1);

                            // Leave a space between

                            if(numSpace > 0){
                                // A positive space value gives exactly that many blank lines; zero,
                                // negative, empty or missing falls back to six.
                                for (int i = 0; i < numSpace; i++) {
                                    printer.printNewLine();
                                }
                            }else{
                                printer.printNewLine();
                                printer.printNewLine();
                                printer.printNewLine();
                                printer.printNewLine();
                                printer.printNewLine();
                                printer.printNewLine();
                            }

                            printer.printCustom(new String(new char[divider]).replace("\0", "_"), 0, 1);
                        }

                        // Four blank lines feed the finished receipt clear of the printer.
                        printer.printNewLine();
                        printer.printNewLine();
                        printer.printNewLine();
                        printer.printNewLine();
                    } else {
                        // Print Zebra label
                        String strZebraTemplate = data.getString("zebra_template");
                        // An empty template sends nothing to the printer, but the method still
                        // flushes and reports success.
                        if (strZebraTemplate != null && !strZebraTemplate.equals("")) {
                            printer.printZebra(strZebraTemplate);
                        }
                    }
                    os.flush();
                    success.invoke();
                } catch (IOException e) {
                    error.invoke(e.getMessage());
                }
            }else{
                connect(selectedAddress);
            }
        }
    }



    /**
     * Prints the app launcher icon centred with the text "EasySales" below it; any failure is only
     * logged and JavaScript gets no result.
     */
    @ReactMethod
    public void EasySales() {

        try {
            // The icon comes from the app's mipmap resources, not from a file, so no path is
            // involved.
            Bitmap bmp = BitmapFactory.decodeResource(reactApplicationContext.getResources(),
                            R.mipmap.ic_launcher);
            if (bmp != null) {
                byte[] command = PrinterUtils.decodeBitmap(bmp);

                // Unlike the print jobs, this method skips the connection check and the one-second
                // pause and writes to the socket at once.
                OutputStream opstream =  bluetoothKit.getBluetoothSocket().getOutputStream();
                opstream.write(PrinterCommands.ESC_ALIGN_CENTER);
                PrintFormatter printer = new PrintFormatter(opstream);
                printer.printText(command);
                printer.printNewLine();
                printer.printCustom("EasySales",3, 0);

                opstream.flush();


            } else {
                Log.e("EasySales", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EasySales", "the file isn't exists");
        }
    }

    /**
     * Sends the fixed PrinterUtils.UNICODE_TEXT bytes centred; errors are only printed to the log.
     */
    @ReactMethod
    public void printUnicode() {
        // Before any connect there is no socket to write to.
        if (bluetoothKit.getBluetoothSocket() == null) return;
        try {
            OutputStream opstream =  bluetoothKit.getBluetoothSocket().getOutputStream();
            opstream.write(PrinterCommands.ESC_ALIGN_CENTER);
            PrintFormatter printer = new PrintFormatter(opstream);
            printer.printText(PrinterUtils.UNICODE_TEXT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause and resume need no action; the printer link stays open while the app is in the
     * background.
     */
    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostResume() {

    }

    /**
     * Closes the printer link when the React host is destroyed, so the socket does not outlive the
     * JS context.
     */
    @Override
    public void onHostDestroy() {
        bluetoothKit.disconnectBluetooth();
    }

    // Bluetooth Interface
    private void sendEvent(ReactContext reactContext,
                           String eventName,
                           WritableMap params) {
        // Every Bluetooth callback passes through here; JavaScript subscribes through
        // DeviceEventEmitter using the same event name, which in each case matches the callback
        // method's name.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Each Bluetooth state event carries a single true flag whose key names the state, here
     * "running".
     */
    @Override
    public void onBluetoothIsTurningOn(){
        WritableMap params = Arguments.createMap();
        params.putBoolean("running", true);
        this.sendEvent(this.reactApplicationContext, "onBluetoothIsTurningOn", params);
    }

    @Override
    public void onBluetoothIsOn(){
        WritableMap params = Arguments.createMap();
        params.putBoolean("on", true);
        this.sendEvent(this.reactApplicationContext, "onBluetoothIsOn", params);
    }

    @Override
    public void onBluetoothIsTurningOff(){
        WritableMap params = Arguments.createMap();
        params.putBoolean("turningOff", true);
        this.sendEvent(this.reactApplicationContext, "onBluetoothIsTurningOff", params);
    }

    @Override
    public void onBluetoothIsOff(){
        WritableMap params = Arguments.createMap();
        params.putBoolean("off", true);
        this.sendEvent(this.reactApplicationContext, "onBluetoothIsOff", params);
    }

    /**
     * Sent when enabling Bluetooth is declined, with the payload {reject: true}.
     */
    @Override
    public void onBluetoothActivitionIsRejected(){
        WritableMap params = Arguments.createMap();
        params.putBoolean("reject", true);
        this.sendEvent(this.reactApplicationContext, "onBluetoothActivitionIsRejected", params);
    }

    // Device Interface
    @Override
    public void onDeviceIsConnected(BluetoothDevice device) {
        // Connection events carry the device's name and address, so JavaScript can match them with
        // entries from availableDevices.
        WritableMap params = Arguments.createMap();
        params.putString("name", device.getName());
        params.putString("address", device.getAddress());
        this.sendEvent(this.reactApplicationContext, "onDeviceIsConnected", params);
    }

    /**
     * The disconnect reason from BluetoothKit is passed on unchanged under "message".
     */
    @Override
    public void onDeviceIsDisconnected(BluetoothDevice device, String message) {
        WritableMap params = Arguments.createMap();
        params.putString("name", device.getName());
        params.putString("address", device.getAddress());
        params.putString("message", message);
        this.sendEvent(this.reactApplicationContext, "onDeviceIsDisconnected", params);
    }

    /**
     * Free-form messages from the kit are forwarded as-is under the key "message".
     */
    @Override
    public void onMessage(String value) {
        WritableMap params = Arguments.createMap();
        params.putString("message", value);
        this.sendEvent(this.reactApplicationContext, "onMessage", params);
    }

    @Override
    public void onError(String message) {
        WritableMap params = Arguments.createMap();
        params.putString("error", message);
        this.sendEvent(this.reactApplicationContext, "onError", params);
    }

    /**
     * Connection errors use the key "error", unlike disconnects, which use "message".
     */
    @Override
    public void onConnectionError(BluetoothDevice device, String message) {
        WritableMap params = Arguments.createMap();
        params.putString("name", device.getName());
        params.putString("address", device.getAddress());
        params.putString("error", message);
        this.sendEvent(this.reactApplicationContext, "onConnectionError", params);
    }

    // Discovery Interface
    @Override
    public void onDiscoveryIsStarted() {
        // Discovery start and finish bracket the stream of onDeviceIsFound events produced by
        // scan.
        WritableMap params = Arguments.createMap();
        params.putBoolean("started", true);
        this.sendEvent(this.reactApplicationContext, "onDiscoveryIsStarted", params);
    }

    @Override
    public void onDiscoveryIsFinished() {
        WritableMap params = Arguments.createMap();
        params.putBoolean("finished", true);
        this.sendEvent(this.reactApplicationContext, "onDiscoveryIsFinished", params);
    }

    /**
     * Sent once for each device that discovery reports, with the same name and address fields as
     * the other device events.
     */
    @Override
    public void onDeviceIsFound(BluetoothDevice device) {
        WritableMap params = Arguments.createMap();
        params.putString("name", device.getName());
        params.putString("address", device.getAddress());
        this.sendEvent(this.reactApplicationContext, "onDeviceIsFound", params);
    }

    @Override
    public void onDeviceIsPaired(BluetoothDevice device) {
        WritableMap params = Arguments.createMap();
        params.putString("name", device.getName());
        params.putString("address", device.getAddress());
        this.sendEvent(this.reactApplicationContext, "onDeviceIsPaired", params);
    }

    @Override
    public void onDeviceIsUnpaired(BluetoothDevice device) {
        WritableMap params = Arguments.createMap();
        params.putString("name", device.getName());
        params.putString("address", device.getAddress());
        this.sendEvent(this.reactApplicationContext, "onDeviceIsUnpaired", params);
    }

    /**
     * Discovery failures carry only the error text, with no device fields.
     */
    @Override
    public void onDiscoveryError(String error) {
        WritableMap params = Arguments.createMap();
        params.putString("error", error);
        this.sendEvent(this.reactApplicationContext, "onDiscoveryError", params);
    }

    // Misc
    private String precise(double value,String type){
        // Uses Java's default double-to-string form, so 5.0 becomes "5.0" and 1.0E7 keeps exponent
        // form.
        String num = String.valueOf(value);
        int length = type.length();

        // Trims the suffix only when the text is longer than it and ends with it: with type ".0",
        // "5.0" becomes "5", "10.0" becomes "10", while "5.5" and "1.0E7" are returned unchanged.
        if(num.length() > length &&
                num.substring(num.length() - length,num.length()).equals(type))
        {
            num = num.substring(0,num.length() - length);
        }
        return num;
    }

    // Print Image
    private Bitmap getImageBitmap(String url, boolean isPrintLegacy) {
        url  = String.valueOf(url).replace("file://","");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Gives the decoder a fixed 32 KiB scratch buffer.
        options.inTempStorage = new byte[32 * 1024];

        File file = new File(url);

        FileInputStream fs = null;

        // A missing file is only logged here; fs stays null, decoding is skipped and the method
        // returns null.
        try {
            fs = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = null;

        try {
            // Decoding fills options.outWidth and outHeight as well, which the padding code below
            // uses as the image size.
            if (fs != null) bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in every case once decoding has been tried.
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returning null lets the callers skip the logo without writing anything.
        if (bitmap == null) {
            return null;
        }

        int targetHeight = options.outHeight;
        // The canvas is 380 pixels wide by default and 415 for the "80mm" label.
        int targetWidth = 380;

        if (isPrintLegacy) {
            targetWidth = 415;
        }

        // Center the image horizontally on a white canvas of the target width
        int margin = targetWidth - options.outWidth;

        // Half the leftover width becomes the left margin: a 300 px logo on 380 px leaves 80,
        // giving a margin of 40; a logo wider than the canvas gets margin 0 and its right side
        // falls off the canvas.
        if (margin < 0) {
            margin = 0;
        } else {
            margin = margin / 2;
        }

        // The output keeps the source height and changes only the width.
        Bitmap imageBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(imageBitmap);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // The whole canvas is filled white first, so the padding on both sides of the logo is
        // white.
        canvas.drawPaint(paint);

        // The scale target equals the decoded size, so the logo is drawn at its original size.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, options.outWidth, targetHeight, false);

        // The logo is placed at the computed left margin and the top edge, which centres it when
        // it fits.
        canvas.drawBitmap(scaledBitmap, margin, 0, paint);

        // Returns the padded bitmap; the source bitmaps are not reused after this.
        return imageBitmap;
    }
}
