/*
 * Tests UDPPacketSend against local endpoints: getStringToUrl with a file on Host's server, a
 * missing path and a malformed URL, and sendUDPPacket with a loopback UDP socket.
 */
package ru.gardaro.brilliantlauncher;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.gardaro.brilliantlauncher.other.UDPPacketSend;

@RunWith(RobolectricTestRunner.class)
public class UDPPacketSendTest {

    @Test
    public void getStringToUrlGivesTheLastLineOr127001OnFailure() throws Exception {
        String server = Host.startServer();
        File list = new File(Host.OVERLAY, "servers.txt");
        list.getParentFile().mkdirs();
        // Three lines, so "last" shows that only the final line is returned.
        Files.writeString(list.toPath(), "first\nsecond\nlast");
        try {
            assertEquals("last", new UDPPacketSend().getStringToUrl(server + "/servers.txt"));
        } finally {
            // Deleting in finally keeps a failed assert from leaving the list behind.
            list.delete();
        }
        // A missing file and an unparseable URL must both fall back to 127.0.0.1.
        assertEquals("127.0.0.1", new UDPPacketSend().getStringToUrl(server + "/missing.txt"));
        assertEquals("127.0.0.1", new UDPPacketSend().getStringToUrl("not a url"));
    }

    @Test
    public void sendUDPPacketSaysHelloOnTheGivenPort() throws Exception {
        // Port 0 lets the system pick a free port.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The timeout makes receive fail instead of hanging if nothing arrives.
            socket.setSoTimeout(10000);
            new UDPPacketSend().sendUDPPacket("127.0.0.1", String.valueOf(socket.getLocalPort()));
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            socket.receive(packet);
            // Only the received length is decoded, not the whole 64-byte buffer.
            assertEquals("Hello Android!", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
    }
}
