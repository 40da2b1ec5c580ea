/*
 * Tests of PrinterManager's Bluetooth side against the test Phone's fake adapter and printer,
 * covering power events, discovery, connecting, printing with no link, messages, dropped links,
 * activity teardown, bonding and a refusing adapter. Every test calls start first, directly or
 * through connect. Results are whole log lines, "event name json" or "callback name [args]", so
 * key order and spacing matter.
 */
package com.ixlenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class BluetoothTest extends PhoneTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * JSON the device events carry for the in-range printer, name before address; tests compare
     * whole log lines against it.
     */
    static final String DEVICE = "{\"name\":\"Receipt printer\",\"address\":\"" + ADDRESS + "\"}";
    PrinterManager printer;
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void printerInRange() {
        // Registers the printer's name under ADDRESS; an address missing from inRange gets
        // onConnectionError instead, as aConnectionNobodyAnswersIsAnError shows.
        Phone.Printer.inRange.put(ADDRESS, "Receipt printer");
        printer = phone.module(PrinterManager.class);
    }

    /**
     * Connecting gives its outcome as an event, so callers await onDeviceIsConnected or
     * onConnectionError afterwards.
     */
    private void connect(String address) throws Exception {
        printer.start();
        printer.connect(address);
    }

    private boolean logged(String line) {
        return log.contains(line);
    }

    @Test
    public void startTurnsTheAdapterOnAndTellsEachState() {
        printer.start();
        phone.radio();
        assertTrue(adapter.isEnabled());
        assertTrue(logged("event onBluetoothIsTurningOn {\"running\":true}"));
        assertTrue(logged("event onBluetoothIsOn {\"on\":true}"));
        // Turning the radio off from the test side, not through the module, must still reach
        // JavaScript as the turning-off and off events.
        adapter.disable();
        phone.radio();
        assertTrue(logged("event onBluetoothIsTurningOff {\"turningOff\":true}"));
        assertTrue(logged("event onBluetoothIsOff {\"off\":true}"));
    }

    @Test
    public void scanFindsThePrinterAndListsItAmongTheAvailableDevices() throws Exception {
        printer.start();
        printer.scan();
        phone.radio();
        assertTrue(logged("event onDiscoveryIsStarted {\"started\":true}"));
        assertTrue(logged("event onDeviceIsFound " + DEVICE));
        // The finished event is only expected after time passes; right after the start it need not
        // be there.
        phone.pass(10);
        assertTrue(logged("event onDiscoveryIsFinished {\"finished\":true}"));
        // availableDevices answers with one argument, the array of found devices, hence the
        // doubled brackets.
        printer.availableDevices(phone.callback("devices"));
        assertTrue(logged("callback devices [[" + DEVICE + "]]"));
    }

    @Test
    public void cancelScanEndsOnlyARunningScan() {
        printer.start();
        // With no scan running, cancelling must not report a finished discovery.
        printer.cancelScan();
        phone.radio();
        assertFalse(logged("event onDiscoveryIsFinished {\"finished\":true}"));
        printer.scan();
        phone.radio();
        // Cancelling a running scan both stops the adapter's discovery and reports it finished.
        printer.cancelScan();
        phone.radio();
        assertFalse(adapter.isDiscovering());
        assertTrue(logged("event onDiscoveryIsFinished {\"finished\":true}"));
    }

    @Test
    public void stopEndsTheScanAndStopsListening() {
        printer.start();
        printer.scan();
        phone.radio();
        // Unlike cancelScan, stop ends discovery with no finished event logged, since the module
        // no longer listens.
        printer.stop();
        phone.radio();
        assertFalse(adapter.isDiscovering());
        assertFalse(logged("event onDiscoveryIsFinished {\"finished\":true}"));
    }

    @Test
    public void connectLinksThePrinterAndAgainConnectDropsTheOldLinkFirst() throws Exception {
        printer.start();
        printer.status(phone.callback("before"));
        connect(ADDRESS);
        assertEquals("event onDeviceIsConnected " + DEVICE, await("event onDeviceIsConnected"));
        printer.status(phone.callback("after"));
        assertTrue(logged("callback before [{\"isEnabled\":true,\"isConnected\":false}]"));
        assertTrue(logged("callback after [{\"isEnabled\":true,\"isConnected\":true}]"));
        // Clearing the log makes the next await wait for the new connection event instead of
        // matching the old one.
        log.clear();
        // Connecting again while linked first closes the old socket, reported as a disconnect with
        // the message Connection closed.
        printer.connect(ADDRESS);
        await("event onDeviceIsConnected");
        assertTrue(logged("event onDeviceIsDisconnected {\"name\":\"Receipt printer\",\"address\":\"" + ADDRESS
                + "\",\"message\":\"Connection closed\"}"));
        // Phone.Printer.sockets lists the sockets by connection: the first is now closed, the
        // second live.
        assertFalse(Phone.Printer.sockets.get(0).isConnected());
        assertTrue(Phone.Printer.sockets.get(1).isConnected());
    }

    @Test
    public void aConnectionNobodyAnswersIsAnError() throws Exception {
        // This address is not in inRange, so the error event has a null name.
        connect("66:77:88:99:AA:BB");
        assertEquals("event onConnectionError {\"name\":null,\"address\":\"66:77:88:99:AA:BB\",\"error\":\"No printer answers\"}",
                await("event onConnectionError"));
    }

    @Test
    public void aPrintBeforeAnyConnectPrintsNothing() throws Exception {
        printer.start();
        printer.sendStockTransfer(PrintingTest.map("{'details':[]}"), "58mm", 32, phone.callback("ok"), phone.callback("error"));
        printer.printUnicode();
        assertFalse(log.toString().contains("callback"));
        assertEquals("", Phone.printed());
    }

    @Test
    public void whatThePrinterSendsAndItsDroppedLinkReachJavaScript() throws Exception {
        connect(ADDRESS);
        await("event onDeviceIsConnected");
        // Bytes from the printer reach JavaScript as text in an onMessage event.
        Phone.printerSays("READY");
        assertEquals("event onMessage {\"message\":\"READY\"}", await("event onMessage"));
        // Closing the socket from the printer's side must be noticed with no call to the module;
        // status then says not connected while the adapter stays enabled.
        Phone.Printer.sockets.get(0).close();
        await("event onDeviceIsDisconnected");
        printer.status(phone.callback("status"));
        assertTrue(logged("callback status [{\"isEnabled\":true,\"isConnected\":false}]"));
    }

    @Test
    public void destroyingTheActivityClosesTheLink() throws Exception {
        connect(ADDRESS);
        await("event onDeviceIsConnected");
        // Taking the activity through pause, stop and destroy must close the socket and report the
        // disconnect.
        phone.activity.pause().stop().destroy();
        await("event onDeviceIsDisconnected");
        assertFalse(Phone.Printer.sockets.get(0).isConnected());
    }

    @Test
    public void pairingAndUnpairingAreTold() {
        printer.start();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        // Three transitions: bonding to bonded, bonding to none, bonded to none. Exactly one
        // paired and one unpaired event are expected, so not every move to BOND_NONE counts as
        // unpairing.
        phone.app.sendBroadcast(bond(device, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING));
        phone.app.sendBroadcast(bond(device, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING));
        phone.app.sendBroadcast(bond(device, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED));
        Phone.idle();
        assertEquals(1, log.stream().filter(line -> line.equals("event onDeviceIsPaired " + DEVICE)).count());
        assertEquals(1, log.stream().filter(line -> line.equals("event onDeviceIsUnpaired " + DEVICE)).count());
    }

    private static Intent bond(BluetoothDevice device, int state, int previous) {
        return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state).putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
    }

    @Test
    @Config(shadows = RefusingAdapter.class)
    public void aRefusingAdapterRejectsStartAndScan() {
        printer.start();
        printer.scan();
        // A refused enable and a refused discovery are each told as their own event.
        assertTrue(logged("event onBluetoothActivitionIsRejected {\"reject\":true}"));
        assertTrue(logged("event onDiscoveryError {\"error\":\"Discovery could not start\"}"));
    }

    /**
     * Robolectric shadow that keeps ShadowBluetoothAdapter's behaviour except that enable and
     * startDiscovery return false.
     */
    @Implements(BluetoothAdapter.class)
    public static class RefusingAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            return false;
        }

        @Implementation
        protected boolean startDiscovery() {
            return false;
        }
    }
}
