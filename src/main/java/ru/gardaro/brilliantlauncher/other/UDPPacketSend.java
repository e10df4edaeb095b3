/*
 * Two network helpers. One fetches a URL and keeps only the last line of the response. The other
 * sends a single UDP datagram with a fixed greeting to a given host and port from a background
 * thread.
 */
package ru.gardaro.brilliantlauncher.other;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;

public class UDPPacketSend {

    public String getStringToUrl(String url_request) {
        String url_return = "";
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new URL(url_request).openStream())))
        {

            // Берём последнюю строку ответа
            String lastLine = null;
            String inputLine;
            // Each line overwrites the one before it, so for a body "a\nb\nc" only "c" is kept.
            while ((inputLine = in.readLine()) != null) {

                lastLine = inputLine;

            }



            System.out.println("Kykyky");

            url_return = lastLine;

        }catch(Exception e) {
            e.printStackTrace();
            Log.i("redcat","Error serverList: " + e.toString());
            url_return = "127.0.0.1";
        }

        return url_return;

    }


    /**
     * Returns at once. Parsing the port, resolving the host and sending all happen on the new
     * thread, so a bad port string or an unknown host is only logged there and never reported to
     * the caller.
     */
    public void sendUDPPacket(String ipadd, String iport) {

        new Thread() {
            public void run() {
                // try-with-resources closes the socket after the single send or after an error.
                // The packet length is the string's char count, which equals its byte count for
                // this ASCII text.
                try (DatagramSocket s = new DatagramSocket()) {

                    // Получаем строку для отправки по UDP
                    String messageStr = "Hello Android!";
                    // Порт сервера, по которому будет осуществляться
                    // подключение
                    int server_port = Integer.parseInt(iport);


                    // Определяем IP-адрес сервера
                    InetAddress local = InetAddress.getByName(ipadd);
                    // Получаем длину строки
                    int msg_length = messageStr.length();
                    // Конвертируем эту строку в последовательность байт,
                    // поскольку для
                    // передачи по UDP требуется массив байт
                    byte[] message = messageStr.getBytes();
                    // Создаем UDP-пакет
                    DatagramPacket p = new DatagramPacket(message, msg_length, local,
                            server_port);
                    // Отправляем пакет
                    s.send(p);
                    Log.i("redcat","UDP Send: ");


                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("redcat","UDP Error: " + e.toString());
                }
            }
        }.start();

    }
}
