package com.yy.mobile.http.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class NetStackCheckTest {
    private static final NetStackCheck CHECK = NetStackCheck.INSTANCE;
    /** per query: how many A records the responder gives; none queued = no reply */
    private static final BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
    /**
     * Written by the responder thread and read by the test thread, hence volatile; each label is
     * followed by a dot.
     */
    private static volatile String askedName;
    private static DatagramSocket server;

    @BeforeClass
    public static void startResponder() throws Exception {
        // Every stack probe then lands on the local responder.
        for (String k : new String[]{"IPV4_DOMAIN", "IPV6_DOMAIN", "IPV4_DOMAIN_BACKUP", "IPV6_DOMAIN_BACKUP"}) {
            System.setProperty("netstack." + k, "127.0.0.1");
        }
        // Port 53 is the standard DNS port, and binding a port below 1024 can need elevated rights
        // on some systems.
        server = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // One receive buffer is reused; each packet is fully parsed and answered before the
            // next receive overwrites it.
            byte[] in = new byte[512];
            while (!server.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(in, in.length);
                    server.receive(p);
                    StringBuilder name = new StringBuilder();
                    // The question name starts right after the 12-byte DNS header as
                    // length-prefixed labels ending in a zero byte, so end stops on that zero. For
                    // a query for a.bc: at 12 the length is 1, so end becomes 14; at 14 it is 2,
                    // so end becomes 17, where the zero byte ends the loop.
                    int end = 12;
                    for (; in[end] != 0; end += in[end] + 1) name.append(new String(in, end + 1, in[end])).append('.');
                    askedName = name.toString();
                    Integer n = answers.poll();
                    // No queued count, so no reply; the timeout test relies on this.
                    if (n == null) continue;
                    ByteBuffer out = ByteBuffer.allocate(512);
                    // The header holds the query's 2-byte ID, standard response flags, one
                    // question and n+1 answers (the CNAME plus n A records), then a zero int that
                    // covers the authority and additional counts.
                    out.put(in, 0, 2).putShort((short) 0x8180).putShort((short) 1).putShort((short) (n + 1)).putInt(0);
                    // Echoes the question section exactly as received.
                    out.put(in, 12, p.getLength() - 12);
                    // a CNAME with its full owner name (to be skipped), then n A records by name pointer
                    out.put(in, 12, end + 1 - 12).putShort((short) 5).putShort((short) 1).putInt(60).putShort((short) 2).putShort((short) 0xC00C);
                    for (int i = 1; i <= n; i++) {
                        out.putShort((short) 0xC00C).putShort((short) 1).putShort((short) 1).putInt(60).putShort((short) 4).put(new byte[]{10, 0, 0, (byte) i});
                    }
                    server.send(new DatagramPacket(out.array(), out.position(), p.getSocketAddress()));
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    @AfterClass
    public static void stopResponder() {
        server.close();
    }

    @Before
    public void setUp() {
        // Drops counts left over from a test whose queries did not use all of them.
        answers.clear();
    }

    @Test
    public void queryGivesARecordsAsDottedIps() throws Exception {
        answers.add(2);
        List<String> ips = new ArrayList<>();
        CHECK.query("127.0.0.1", "alidns.com", ips);
        // The responder rebuilds the name with a trailing dot, so the expected value ends in one.
        assertEquals("alidns.com.", askedName);
        assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2"), ips);
    }

    @Test
    public void queryTimeoutLeavesListEmpty() throws Exception {
        List<String> ips = new ArrayList<>();
        // Nothing is queued, so query has to return after its timeout with the list still empty.
        CHECK.query("127.0.0.1", "alidns.com", ips);
        assertEquals(Collections.emptyList(), ips);
    }

    @Test
    public void stackChecksAskTheConfiguredServers() throws Exception {
        // Counts are used in call order: each v4 check gets one record and each v6 check none,
        // across the sync, throwing and Rx variants.
        answers.addAll(Arrays.asList(1, 0, 1, 0, 1, 0));
        assertTrue(CHECK.haveV4sync());
        assertFalse(CHECK.haveV6sync());
        assertTrue(CHECK.haveV4syncThrow());
        assertFalse(CHECK.haveV6syncThrow());
        assertTrue(CHECK.haveV4Async().blockingFirst());
        assertFalse(CHECK.haveV6Aync().blockingFirst());
        // By now the six queued counts are meant to be used up, yet ping and the Ex variants are
        // still expected to return true.
        assertTrue(CHECK.ping("127.0.0.1") && CHECK.haveV4syncExThrow() && CHECK.haveV6syncExThrow());

        CommonUtilsKt.IP[] expected = {CommonUtilsKt.IP.V4_V6, CommonUtilsKt.IP.IPV4_ONLY, CommonUtilsKt.IP.IPV6_ONLY, CommonUtilsKt.IP.NONE};
        // Each pair is (v4 records, v6 records) in the order the check is expected to ask, so {1,
        // 0} maps to IPV4_ONLY and {0, 0} to NONE.
        int[][] replies = {{1, 1}, {1, 0}, {0, 1}, {0, 0}};
        for (int i = 0; i < expected.length; i++) {
            answers.addAll(Arrays.asList(replies[i][0], replies[i][1]));
            assertEquals(expected[i], CHECK.asyncCheckCurrentStack().blockingGet());
        }
    }

    @Test
    public void stackFromOwnInterfaces() throws Exception {
        boolean v4 = false, v6 = false;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                // Counts only addresses on interfaces that are up, leaving out loopback and
                // link-local ones, matching what the stack predicates are expected to count.
                if (ni.isUp() && !a.isLoopbackAddress() && !a.isLinkLocalAddress()) {
                    v4 |= a instanceof Inet4Address;
                    v6 |= a instanceof Inet6Address;
                }
            }
        }
        CommonUtilsKt u = CommonUtilsKt.INSTANCE;
        assertEquals(v4 && !v6, u.isIpv4Only(false));
        assertEquals(v6 && !v4, u.isIpv6Only(false));
        assertEquals(v4 && v6, u.isDoubleStack(false));
    }
}
