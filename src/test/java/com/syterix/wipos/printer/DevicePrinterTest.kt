/*
 * Sends a drawer kick through PrinterService over Bluetooth and USB, with Robolectric's shadows as
 * the devices. The Bluetooth test reads the sent bytes back from the shadow RFCOMM socket. The USB
 * tests attach a printer to the shadow UsbManager; one keeps the default connection shadow and
 * expects success, the other swaps in HalfTransferConnection so a short bulk transfer must come
 * back as a failure with both byte counts.
 */
package com.syterix.wipos.printer

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import androidx.test.core.app.ApplicationProvider
import com.syterix.wipos.model.AppSettings
import com.syterix.wipos.printer.PrinterService.PrintResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsbDeviceConnection
import java.util.UUID

/** A USB printer that takes only half of each bulk transfer. */
@Implements(UsbDeviceConnection::class)
class HalfTransferConnection : ShadowUsbDeviceConnection() {
    /**
     * Returns length / 2 in integer division: for the 5-byte drawer pulse that is 2, giving the 2
     * of 5 bytes in the expected message.
     */
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, length: Int, timeout: Int): Int = length / 2
}

/** Bluetooth (SPP) and USB printers, on Robolectric's shadows. */
@RunWith(RobolectricTestRunner::class)
class DevicePrinterTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The address 1208:514 matches the vendor and product ids of the device attachPrinter adds.
     */
    private val settings = AppSettings(printerEnabled = true, printerType = "USB", printerAddress = "1208:514")

    @Test
    fun bluetoothPrinterGetsTheBytesOverSpp() = runBlocking {
        // The Bluetooth connect permission is granted up front, as a real device would need before
        // opening an RFCOMM socket.
        shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        // Same settings with the type switched to Bluetooth and a device address in place of the
        // USB ids.
        val bt = settings.copy(printerType = "BLUETOOTH", printerAddress = "00:11:22:33:44:55")
        // Robolectric hands every RFCOMM request the same socket, so the test can read what it was sent.
        val socket = adapter.getRemoteDevice(bt.printerAddress).createRfcommSocketToServiceRecord(UUID.randomUUID())
        assertEquals(PrintResult.Success, PrinterService.openDrawer(context, bt))
        // Reads exactly five bytes, the length of the expected pulse.
        val sent = ByteArray(5).also { shadowOf(socket).outputStreamSink.read(it) }
        assertArrayEquals(byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte()), sent)
    }

    /** Attaches a printer (VID 1208, PID 514) with one bulk-OUT endpoint, permission granted. */
    private fun attachPrinter() {
        val out = UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)
        val iface = UsbInterface(0, 0, "printer", 7, 1, 2).apply { setEndpoints(arrayOf(out)) }
        val config = UsbConfiguration(1, "default", 0, 0).apply { setInterfaces(arrayOf(iface)) }
        // Vendor id 1208 and product id 514 are what the settings' printerAddress names.
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 1208, 514, 0, 0, 0, "Epson", "TM-T82",
            "1.0", arrayOf(config), "SN1", false, false, false, false, false)
            .build(object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "SN1" })
        shadowOf(context.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
    }

    @Test
    fun usbFullTransferSucceeds() = runBlocking {
        attachPrinter()
        // With the default connection shadow the whole transfer counts as sent.
        assertEquals(PrintResult.Success, PrinterService.openDrawer(context, settings))
    }

    @Test
    @Config(shadows = [HalfTransferConnection::class])
    fun usbShortTransferIsAFailure() = runBlocking {
        attachPrinter()
        // The message carries both counts, 2 sent out of the 5 the pulse needs.
        assertEquals(
            PrintResult.Failure("USB transfer incomplete: 2 of 5 bytes sent"),
            PrinterService.openDrawer(context, settings),
        )
    }
}
