// Stand-in for the Physicaloid USB serial library and the board on the other end of the cable.
// There is no USB device here: the host plugs a board in with attachBoard() (then sends the USB
// attach broadcast), feeds what the board sends with boardSends(bytes), and reads what the app
// wrote with boardReceived(), the program uploaded last with boardProgram() and the line's baud
// rate with boardBaudrate(). detachBoard() unplugs it.
package com.physicaloid.lib;

import android.content.Context;

import com.physicaloid.lib.programmer.avr.UploadErrors;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Physicaloid {

    private static final int PAGE_SIZE = 128;

    private static boolean boardAttached;
    // The instance that has the board open.
    private static Physicaloid connection;
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    // Sent by the board and not read yet.
    private static byte[] sent = new byte[0];
    private static byte[] program = new byte[0];

    private int baudrate;
    private ReadLisener readListener;

    public Physicaloid(Context context) {
    }

    public static void attachBoard() {
        boardAttached = true;
    }

    public static void detachBoard() {
        boardAttached = false;
    }

    public static void boardSends(byte[] data) {
        // Nobody has the line open: the bytes are lost, as on a real serial line.
        if (connection == null)
            return;
        byte[] all = Arrays.copyOf(sent, sent.length + data.length);
        System.arraycopy(data, 0, all, sent.length, data.length);
        sent = all;
        if (connection.readListener != null)
            connection.readListener.onRead(sent.length);
    }

    public static byte[] boardReceived() {
        return received.toByteArray();
    }

    public static byte[] boardProgram() {
        return program;
    }

    public static int boardBaudrate() {
        return connection != null ? connection.baudrate : 0;
    }

    public boolean open() {
        if (boardAttached)
            connection = this;
        return isOpened();
    }

    public boolean close() {
        if (connection == this)
            connection = null;
        return true;
    }

    public boolean isOpened() {
        return connection == this;
    }

    public boolean setBaudrate(int baudrate) {
        this.baudrate = baudrate;
        return true;
    }

    public int write(byte[] buf, int size) {
        if (!isOpened() || !boardAttached)
            return -1;
        received.write(buf, 0, size);
        return size;
    }

    public int read(byte[] buf, int size) {
        if (!isOpened())
            return 0;
        int n = Math.min(size, sent.length);
        System.arraycopy(sent, 0, buf, 0, n);
        sent = Arrays.copyOfRange(sent, n, sent.length);
        return n;
    }

    public void addReadListener(ReadLisener listener) {
        readListener = listener;
    }

    public void clearReadListener() {
        readListener = null;
    }

    /**
     * Writes the data records of the Intel HEX file at filePath to the board, page by page.
     */
    public void upload(Boards board, String filePath, UploadCallBack callBack) {
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                lines.add(line.trim());
            reader.close();
        } catch (IOException e) {
            callBack.onError(UploadErrors.FILE_OPEN);
            return;
        }
        // As the library does, a board that is plugged in but not open is opened for the upload
        // and closed again afterwards.
        boolean wasOpen = isOpened();
        if (!wasOpen && !open() || !boardAttached) {
            callBack.onError(UploadErrors.OPEN_DEVICE);
            return;
        }
        try {
            send(lines, callBack);
        } finally {
            if (!wasOpen)
                close();
        }
    }

    private void send(List<String> lines, UploadCallBack callBack) {
        callBack.onPreUpload();
        // A record is :LLAAAATT, LL data bytes, then a checksum; type 00 holds data.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            for (String line : lines) {
                if (line.isEmpty())
                    continue;
                if (line.charAt(0) != ':')
                    throw new NumberFormatException(line);
                int length = Integer.parseInt(line.substring(1, 3), 16);
                if (Integer.parseInt(line.substring(7, 9), 16) == 0)
                    for (int i = 0; i < length; i++)
                        data.write(Integer.parseInt(line.substring(9 + 2 * i, 11 + 2 * i), 16));
            }
        } catch (RuntimeException e) {
            callBack.onError(UploadErrors.HEX_FILE);
            return;
        }
        int pages = (data.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        for (int page = 1; page <= pages; page++)
            callBack.onUploading(page * 100 / pages);
        program = data.toByteArray();
        callBack.onPostUpload(true);
    }

    public interface UploadCallBack {
        void onPreUpload();

        void onUploading(int value);

        void onPostUpload(boolean success);

        void onCancel();

        void onError(UploadErrors err);
    }
}
