/*
 * Wraps a Physicaloid USB-serial connection for an activity: it uploads a firmware file to the
 * board chosen in MasterActivity, writes text to the device and echoes incoming bytes to the
 * terminal manager. Upload progress and outcome reach the terminal through one callback object,
 * which also clears the isUploading flag that makes sendSerial drop input during an upload.
 * openDevice and closeDevice keep connectionStatus and canOpen in step with the library's isOpened
 * state and report it through updateConnection. A read listener is attached on each successful
 * open and cleared on close.
 */
package com.fennorix.orange.managers;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;
import com.physicaloid.lib.Physicaloid;
import com.physicaloid.lib.programmer.avr.UploadErrors;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;
import com.fennorix.orange.MasterActivity;
import com.fennorix.orange.R;

import java.io.UnsupportedEncodingException;

public class SerialManager {

    /**
     * Localized terminal messages, read once in the constructor so the callbacks need no Context.
     */
    private String initiating_upload, uploading, upload_failed, upload_aborted, upload_success,
            upload_file_not_found, upload_device_not_found, serial_device_not_found;
    private int mBaudRate;
    private InterstitialAd mInterstitialAd;

    /**
     * Counts onUploading calls since onPreUpload reset it: the first call prints the uploading
     * message and each later one prints a single dot, so three calls show the message followed by
     * two dots.
     */
    private int updateCallCount = 0;
    private Physicaloid mPhysicaloid;
    /**
     * Set by upload and cleared by onPostUpload, onCancel and onError; while it is true,
     * sendSerial does nothing.
     */
    private boolean isUploading = false;
    private boolean connectionStatus = false;
    private String serialIncomingData = null;
    /**
     * Gates openDevice so an open device is not reopened. A successful open clears it, and a close
     * or setOpenStatus sets it again.
     */
    private boolean canOpen = true;
    private Physicaloid.UploadCallBack uploadCallBack = new Physicaloid.UploadCallBack() {

        @Override
        public void onPreUpload() {
            MasterActivity.termManager.updateTerminal(initiating_upload, false, null);
            updateCallCount = 0;
        }

        @Override
        public void onUploading(int value) {

            if (updateCallCount == 0) {
                MasterActivity.termManager.updateTerminal(uploading, false, null);
            } else {
                MasterActivity.termManager.updateTerminal(".", false, null);
            }
            updateCallCount++;

        }

        @Override
        public void onPostUpload(boolean success) {
            MasterActivity.termManager.updateTerminal(success ? upload_success : upload_failed, true, mInterstitialAd);
            isUploading = false;
            // Only this path logs a successful upload. onError logs a failure with the error text,
            // and onCancel logs nothing.
            MasterActivity.logUpload(success ? MasterActivity.UPLOAD_SUCCESS : MasterActivity.UPLOAD_FAILED, null);
        }

        @Override
        public void onCancel() {
            MasterActivity.termManager.updateTerminal(upload_aborted, true, mInterstitialAd);
            isUploading = false;
        }

        @Override
        public void onError(UploadErrors err) {
            MasterActivity.termManager.updateTerminal(upload_failed, true, mInterstitialAd);
            // The error is classified only by its string form. Text containing "cannot open file"
            // is reported as a missing file, and any other error as a missing device, after the
            // generic failure line.
            if (err.toString().contains("cannot open file")) {
                MasterActivity.termManager.updateTerminal(upload_file_not_found, true, mInterstitialAd);
            } else {
                MasterActivity.termManager.updateTerminal(upload_device_not_found, true, mInterstitialAd);
            }
            MasterActivity.logUpload(MasterActivity.UPLOAD_FAILED, err.toString());
            isUploading = false;
        }

    };

    public SerialManager(Activity activity) {
        mPhysicaloid = new Physicaloid(activity);
        initiating_upload = activity.getResources().getString(R.string.initiating_upload);
        uploading = activity.getResources().getString(R.string.uploading);
        upload_failed = activity.getResources().getString(R.string.upload_failed);
        upload_aborted = activity.getResources().getString(R.string.upload_aborted);
        upload_success = activity.getResources().getString(R.string.upload_success);
        upload_file_not_found = activity.getResources().getString(R.string.upload_file_not_found);
        upload_device_not_found = activity.getResources().getString(R.string.upload_device_not_found);
        serial_device_not_found = activity.getResources().getString(R.string.serial_device_not_found);

        // The default rate goes through setBaudRate so that the field and the library setting
        // agree.
        mBaudRate = 9600;
        setBaudRate(mBaudRate);
    }

    void upload(String inFilename, InterstitialAd iAd) {

        isUploading = true;
        mInterstitialAd = iAd;
        // The board comes from shared MasterActivity state. The ad is stored so that the callbacks
        // can hand it to the terminal when the upload ends.
        mPhysicaloid.upload(MasterActivity.physicaloidBoard, inFilename, uploadCallBack);
    }

    void sendSerial(String inString) {
        if (!isUploading) {
            if (connectionStatus) {
                // getBytes uses the platform default charset, while incoming data is decoded
                // explicitly as UTF-8.
                byte[] buf = inString.getBytes();
                mPhysicaloid.write(buf, buf.length);
            } else {
                MasterActivity.termManager.updateTerminal(serial_device_not_found, false, null);
            }
        }
    }

    private void readSerialData() {
        mPhysicaloid.addReadListener(new ReadLisener() {

            @Override
            public void onRead(int size) {
                byte[] buf = new byte[size];
                // The read may return fewer bytes than announced, so only readSize bytes are
                // decoded; a result of zero or less is ignored.
                int readSize = mPhysicaloid.read(buf, size);

                if (readSize > 0) {
                    try {
                        serialIncomingData = new String(buf, 0, readSize, "UTF-8");
                        MasterActivity.termManager.updateTerminal(serialIncomingData, false, null);

                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 is always supported; nothing to handle
                    }
                }
            }
        });
    }

    int getBaudRate() {
        return this.mBaudRate;
    }

    void setBaudRate(int inBaudRate) {
        this.mBaudRate = inBaudRate;
        mPhysicaloid.setBaudrate(this.mBaudRate);
    }


    public boolean closeDevice(boolean force) {

        boolean isClosedSuccessfully = false;

        // When no connection is recorded, nothing is touched and false is returned.
        if (connectionStatus) {
            // With force, the listener is cleared and the state refreshed even if close() failed.
            // connectionStatus then mirrors isOpened() and may stay true, yet the method still
            // returns true.
            if (mPhysicaloid.close() || force) {
                mPhysicaloid.clearReadListener();
                Log.e("I", "Close!");
                connectionStatus = mPhysicaloid.isOpened();
                canOpen = !mPhysicaloid.isOpened();
                MasterActivity.termManager.updateConnection(connectionStatus);
                isClosedSuccessfully = true;
            }
            // A device that does not close is reported by the false result, not retried.
        }
        return isClosedSuccessfully;
    }

    public void openDevice() {
        if (canOpen) {
            if (mPhysicaloid.open()) {
                connectionStatus = mPhysicaloid.isOpened();
                canOpen = !mPhysicaloid.isOpened();
                MasterActivity.termManager.updateConnection(connectionStatus);
                // A new listener is added on each successful open; closeDevice clears it.
                readSerialData();
            }
            // A device that does not open stays closed until the next attach broadcast.
        }
    }


    public boolean getStatus() {
        return connectionStatus;
    }

    /**
     * This setter and setOpenStatus change only the flags and never touch the device or the
     * terminal.
     */
    public void setStatus(boolean inStatus) {
        this.connectionStatus = inStatus;
    }

    public void setOpenStatus(boolean inStatus) {
        this.canOpen = inStatus;
    }

}
