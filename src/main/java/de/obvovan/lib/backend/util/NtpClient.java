/*
 * Sends one 48-byte client request over UDP to port 123 of an NTP server and estimates the network
 * time from the reply. queryServer stores that estimate and the elapsed-realtime moment the reply
 * arrived in two fields, and the two getters expose them. Both fields stay zero until a query
 * succeeds. The private helpers convert between Java epoch milliseconds and the 64-bit NTP
 * timestamp format, which counts seconds since 1900 plus a 32-bit fraction.
 */
package de.obvovan.lib.backend.util;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    private long clockOffset;
    private long lastSyncElapsed;

    /**
     * Returns false if any step throws, including a receive timeout (timeout is in milliseconds).
     * The fields are only assigned after every read succeeds, so a failed query keeps the previous
     * values.
     */
    public boolean queryServer(String host, int timeout) {

        boolean result = true;
        DatagramSocket socket = null;

        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);

            // create request
            InetAddress address = InetAddress.getByName(host);
            byte[] buf = new byte[48];
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);
            // In the NTP header byte this sets leap indicator 0, version 3 and mode 3 (client).
            buf[0] = 0x1B;
            long now = System.currentTimeMillis();
            // Elapsed realtime times the round trip, so a wall-clock change during the query
            // cannot skew it.
            long nowElapsed = SystemClock.elapsedRealtime();
            // The local send time goes into the transmit field. The server echoes it back as the
            // originate timestamp at offset 24.
            writeTimestamp(buf, 40, now);

            // send request
            socket.send(packet);

            // receive response
            packet = new DatagramPacket(buf, buf.length);
            // The reply overwrites buf in place because the same array is reused.
            socket.receive(packet);

            long responseElapsed = SystemClock.elapsedRealtime();
            long roundtripTime = responseElapsed - nowElapsed;

            // calculate offset
            long receiveTime = now + roundtripTime;
            long originateTime =  readTimestamp(buf, 24);
            long offset1 = readTimestamp(buf, 32) - originateTime;
            long offset2 = readTimestamp(buf, 40) - receiveTime;
            // Stores the estimated server time at the moment of receipt, not a difference.
            // Example: originate 1000, server receive 1060, server transmit 1070, round trip 100
            // gives receiveTime 1100, offset1 60, offset2 -30, and stores 1100 + 15 = 1115.
            this.clockOffset = receiveTime + (offset1 + offset2) / 2;
            this.lastSyncElapsed = responseElapsed;

        } catch (Exception e) {
            result = false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

        return result;
    }

    public long getLastSyncElapsed() {
        return lastSyncElapsed;
    }

    /**
     * Reads four big-endian bytes as an unsigned value. Each negative byte is mapped back into 128
     * to 255; for example, byte -1 becomes 127 + 128 = 255.
     */
    private long readUInt32(byte[] buf, int i) {
        int i1, i2, i3, i4;

        i1 = buf[i];
        if ((i1 & 0x80) == 128) {
            i1 = (i1 & 0x7F) + 128;
        }
        i2 = buf[i+1];
        if ((i2 & 0x80) == 128) {
            i2 = (i2 & 0x7F) + 128;
        }
        i3 = buf[i+2];
        if ((i3 & 0x80) == 128) {
            i3 = (i3 & 0x7F) + 128;
        }
        i4 = buf[i+3];
        if ((i4 & 0x80) == 128) {
            i4 = (i4 & 0x7F) + 128;
        }

        return ((long)i1 << 24) + ((long)i2 << 16) + ((long)i3 << 8) + (long)i4;
    }

    private long readTimestamp(byte[] buffer, int i) {
        long seconds = readUInt32(buffer, i);
        long fraction = readUInt32(buffer, i + 4);
        // 2208988800 is the number of seconds between the NTP epoch (1900) and the Unix epoch
        // (1970).
        long time = (seconds - 2208988800L) * 1000L;
        // The fraction is scaled to milliseconds; for example, 0x80000000 gives 500.
        time += (fraction * 1000L) / 0x100000000L;
        return time;
    }

    private void writeTimestamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += 2208988800L;

        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);

        // For example, 250 ms becomes 0x40000000. Only its top three bytes are written.
        long fraction = milliseconds * 0x100000000L / 1000L;
        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);

        // last byte of the fraction is filled with random data
        buffer[offset++] = (byte)(Math.random() * 255.0);
    }

    public long getClockOffset() {
        return clockOffset;
    }
}
