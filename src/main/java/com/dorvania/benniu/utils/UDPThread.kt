package com.dorvania.benniu.utils

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/** Sends one datagram to ip, so that the neighbour table learns the host if it answers ARP. */
class UDPThread(private val ip: String) : Thread() {
    override fun run() {
        try {
            // Sends a single zero byte and waits for no reply, since only the address resolution
            // matters.
            DatagramSocket().use { it.send(DatagramPacket(ByteArray(1), 1, InetAddress.getByName(ip), 137)) }
        } catch (e: Exception) {
            // Errors are only logged, so an unreachable or malformed ip ends the thread quietly.
            Logger.d("UDPThread", "$ip: $e")
        }
    }
}
