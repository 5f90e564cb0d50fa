/*
 * Probes whether the device can reach IPv4 and IPv6 DNS resolvers. One way sends a hand-built
 * A-record query for alidns.com over UDP and checks whether any address comes back. The other way
 * only connects a UDP channel. query encodes the request with encodeDNSMessage, sends it to port
 * 53, receives one datagram and walks it with decodeDNSMessage. The have* methods wrap these
 * probes in non-throwing, throwing and Rx forms, and asyncCheckCurrentStack combines the two sync
 * checks into a CommonUtilsKt.IP value. Resolver addresses come from system properties, with fixed
 * defaults.
 */
package com.yy.mobile.http.dns

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.nio.channels.DatagramChannel

/**
 * Serves as both the initial send-buffer capacity and the receive buffer size; a longer datagram
 * is cut to this size on receive.
 */
private const val MAXIMAL_DATAGRAM_SIZE = 8192
private const val DNS_SERVER_PORT = 53
/**
 * Receive timeout in milliseconds; when it expires, query returns having added no addresses.
 */
private const val TIMEOUT = 5000
private const val IGNORED_SHORT = 0
/**
 * A getter, so the property is read on every access and a value set at runtime affects later
 * checks.
 */
private val IPV6_DOMAIN get() = System.getProperty("netstack.IPV6_DOMAIN", "2400:3200::1")
private val IPV4_DOMAIN get() = System.getProperty("netstack.IPV4_DOMAIN", "223.5.5.5")

private val IPV6_DOMAIN_BACKUP get() = System.getProperty("netstack.IPV6_DOMAIN_BACKUP", "2400:3200:baba::1")
private val IPV4_DOMAIN_BACKUP get() = System.getProperty("netstack.IPV4_DOMAIN_BACKUP", "223.6.6.6")

/**
 * 检测当前网络栈IPV4/IPV6情况
 */
object NetStackCheck {
    /**
     * 用非阻塞的UDP通道连接DNS服务器的53端口，连接成功返回true
     */
    @Throws(IOException::class)
    fun ping(ip: String): Boolean {
        // A UDP connect sends no packet, so success shows only that the address resolves and the
        // channel accepts it locally; failures arrive as exceptions. use closes the channel on the
        // early return too.
        DatagramChannel.open().use { sockerChannel ->
            sockerChannel.configureBlocking(false)
            sockerChannel.connect(InetSocketAddress(InetAddress.getByName(ip), DNS_SERVER_PORT))
            return true
        }
    }

    // Any Throwable gives false, and a timeout also gives false because query leaves the list
    // empty.
    private fun queryDns(ip: String):Boolean=try{
        val ipList=ArrayList<String>()
        query(ip,"alidns.com",ipList)
        ipList.isNotEmpty()
    }catch (t:Throwable){
        false
    }

    // Unlike haveV4sync, exceptions from query reach the subscriber as onError; the query runs on
    // the io scheduler.
    fun haveV4Async(): Observable<Boolean> = Observable.just("").subscribeOn(Schedulers.io()).flatMap {
        val ipList = ArrayList<String>()
        query(IPV4_DOMAIN, "alidns.com", ipList)
        Observable.just(ipList.isNotEmpty())
    }

    fun haveV4sync(): Boolean = queryDns(IPV4_DOMAIN)

    fun haveV6Aync(): Observable<Boolean> = Observable.just("").subscribeOn(Schedulers.io()).flatMap {
        val ipList = ArrayList<String>()
        query(IPV6_DOMAIN, "alidns.com", ipList)
        Observable.just(ipList.isNotEmpty())
    }


    fun haveV6sync(): Boolean = queryDns(IPV6_DOMAIN)

    // Lets IOException from query propagate, while a timeout still returns false.
    @Throws(IOException::class)
    fun haveV4syncThrow(): Boolean {
        val ipList=ArrayList<String>()
        NetStackCheck.query(IPV4_DOMAIN,"alidns.com",ipList)
        return ipList.isNotEmpty()
    }
    @Throws(IOException::class)
    fun haveV6syncThrow(): Boolean {
        val ipList=ArrayList<String>()
        NetStackCheck.query(IPV6_DOMAIN,"alidns.com",ipList)
        return ipList.isNotEmpty()
    }

    // Tries the primary resolver, then the backup; every Throwable is caught, so failure on both
    // gives false.
    @Throws(IOException::class)
    fun haveV6syncExThrow():Boolean =try{ping(IPV6_DOMAIN)}catch (t:Throwable){
        try{ping(IPV6_DOMAIN_BACKUP)}catch (t:Throwable){
            false
        }
    }

    @Throws(IOException::class)
    fun haveV4syncExThrow(): Boolean =try{ping(IPV4_DOMAIN)}catch (t:Throwable){
        try{ping(IPV4_DOMAIN_BACKUP)}catch (t:Throwable){
            false
        }
    }


    /*fqdn——例如www.example.com——并且任何后续的域名都是该网络的后缀；也就是说，它是一个绝对域名。 */
    @Throws(IOException::class)
    fun query(dnsServerIP: String, domainName: String, ipList: MutableList<String>) {
        // Port 0 lets the system choose a free local port.
        DatagramSocket(0).use { socket ->
            socket.soTimeout = TIMEOUT
            //执行请求并处理应答
            ByteArrayOutputStream(MAXIMAL_DATAGRAM_SIZE).use { outBuffer ->
                DataOutputStream(outBuffer).use { output ->
                    var input: DataInputStream? = null
                    var inBufferArray: ByteArrayInputStream? = null
                    try {
                        //构造报文
                        encodeDNSMessage(output, domainName)
                        //发送报文
                        socket.send(DatagramPacket(outBuffer.toByteArray(), outBuffer.size(), InetAddress.getByName(dnsServerIP), DNS_SERVER_PORT))
                        //接收应答
                        val inBuffer = ByteArray(MAXIMAL_DATAGRAM_SIZE)
                        // input wraps the same array that receive fills, so decoding reads the
                        // reply in place; bytes past the reply stay zero.
                        inBufferArray = ByteArrayInputStream(inBuffer)
                        input = DataInputStream(inBufferArray)
                        val response = DatagramPacket(inBuffer, inBuffer.size)
                        socket.receive(response)
                        //解析应答
                        decodeDNSMessage(input, ipList)
                    } catch (e: SocketTimeoutException) {
                        // 超时不抛出，直接返回
                    } catch (e: Throwable) {
                        throw e
                    } finally {
                        input?.runCatching {
                            close()
                        }
                        inBufferArray?.runCatching {
                            close()
                        }

                    }
                }
            }
        }
    }


    // Writes a 12-byte header with ID 1, one question and zero for the other counts, then the
    // question.
    private fun encodeDNSMessage(output: DataOutputStream, domainName: String) {
        output.writeShort(1)//ID

        //0x0100是标识位，转换为二进制是 01 0000 0000
        output.writeShort(0x0100)            // 标识 RD=1，表示想获得递归查询
        output.writeShort(1)                // Question count
        output.writeShort(IGNORED_SHORT)    // Answer count
        output.writeShort(IGNORED_SHORT)    // Name server records
        output.writeShort(IGNORED_SHORT)    // Additional records
        //请求体组装，域名+类型（A address）+ 类名（IN，Internet）
        encodeDomainName(output, domainName)
        output.writeShort(1)
        output.writeShort(1)
        output.flush()
    }

    private fun encodeDomainName(output: DataOutputStream, domainName: String) {
        for (label in domainName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            output.writeByte(label.length)
            output.write(label.toByteArray())
        }
        output.writeByte(0)
    }

    // Skips the header and the one question echoed back, then walks each answer record, adding the
    // address of each A record to ipList.
    private fun decodeDNSMessage(input: DataInputStream, ipList: MutableList<String>) {
        input.skip(2) // 头部标识
        input.skip(2) // Flags
        input.skip(2) // Question count
        val numberOfAnswer = input.readShort() // Answer count
        input.skip(2) // Name server records
        input.skip(2) // Additional records
        skipDomainName(input) // 查询的域名
        input.skip(2) // Type
        input.skip(2) // Class
        for (i in 0 until numberOfAnswer) {
            // mark and reset let the code peek at the first name byte without consuming it.
            input.mark(1)
            val header = input.readByte()
            input.reset()
            // 高两位都是1表示域名压缩指针
            if (header.toInt() and 0xC0 == 0xC0) {
                input.skip(2) // Offset pointer
            } else {
                skipDomainName(input)
            }
            val type = input.readShort()
            input.skip(2) // Class，网络地址类型，IN表示因特网
            input.skip(4) //TTL
            val dataLength = input.readShort() // Data length
            // Keeps only type-1 records with 4 data bytes; CNAME and other records are skipped by
            // their stated length.
            if (type.toInt() == 1 && dataLength.toInt() == 4) { // 如果是IP地址
                // readInt is big-endian, matching network order; sign extension to Long does not
                // matter because longToIp masks each byte.
                val ip = input.readInt()
                ipList.add(longToIp(ip.toLong()))
            } else input.skip(dataLength.toLong()) // Jump over data
        }
    }

    // Reads a length byte and skips that many bytes, stopping after the zero length byte.
    private fun skipDomainName(input: DataInputStream) {
        var length: Int
        do {
            length = input.readByte().toInt()
            input.skip(length.toLong())
        } while (length != 0)
    }

    private fun longToIp(ip: Long): String {
        return ((ip shr 24) and 0xFFL).toString() + "." +
                ((ip shr 16) and 0xFFL) + "." +
                ((ip shr 8) and 0xFFL) + "." +
                (ip and 0xFFL)
    }

    // Runs the v4 check, then the v6 check, one after the other on io, each bounded by the
    // 5-second timeout. Neither check throws, so this always emits a value.
    fun asyncCheckCurrentStack(): Single<CommonUtilsKt.IP> {
        return Single.create<CommonUtilsKt.IP> { emitter ->
            val v4 = haveV4sync()
            val v6 = haveV6sync()
            val ipType = when {
                v4 && v6 -> CommonUtilsKt.IP.V4_V6
                v4 -> CommonUtilsKt.IP.IPV4_ONLY
                v6 -> CommonUtilsKt.IP.IPV6_ONLY
                else -> CommonUtilsKt.IP.NONE
            }
            emitter.onSuccess(ipType)
        }
                .subscribeOn(Schedulers.io())
    }

    // Manual probe: runs one IPv4 query and prints only on errors; any addresses found are
    // discarded.
    fun main(args: Array<String>) {
        try {
            val dnsIpList=ArrayList<String>()
            NetStackCheck.query(IPV4_DOMAIN,"alidns.com",dnsIpList)
        } catch (ex: SocketTimeoutException) {
            println("Timeout")
        } catch (ex: IOException) {
            println("Unexpected IOException: $ex")
            ex.printStackTrace(System.out)
        }
        println()
    }


}
