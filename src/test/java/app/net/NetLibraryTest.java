/*
 * Unit tests for the app.net helpers, run under Robolectric: header storage and formatting,
 * address ordering, value semantics of the buffer and codec options, byte decoding, an empty
 * round-robin queue, read handlers, the tracking broadcast, the SSL status table, and how handler
 * errors close a connection. Many of the helpers take their arguments as an Object array, so the
 * calls wrap their inputs in new Object[]{...}.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLEngineResult;

/**
 * Robolectric supplies the Android runtime that the intent test needs for its application and
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class NetLibraryTest {
    @Test
    public void headersNormaliseNamesCollectValuesAndFormatLines() {
        // Names go in with mixed case; the checks below show that lookups ignore case and that the
        // two Set-Cookie entries under differently cased names collect into one list, in insertion
        // order.
        Headers headers = new Headers().add(new Object[]{"content-TYPE", "text/plain"}).add(new Object[]{"Set-cookie", "a=1"})
                .add(new Object[]{"set-COOKIE", "b=2"});
        assertEquals(Arrays.asList("a=1", "b=2"), headers.getValues(new Object[]{"SET-COOKIE"}));
        assertEquals("text/plain", headers.getFirst(new Object[]{"content-type"}));
        assertNull(headers.getFirst(new Object[]{"Date"}));
        // toString writes one "Name: value" line per value, ended by CRLF, with the name in
        // canonical capitals such as Content-Type.
        assertTrue(headers.toString().contains("Content-Type: text/plain\r\n"));
        assertTrue(headers.toString().contains("Set-Cookie: a=1\r\nSet-Cookie: b=2\r\n"));
        // parseLine canonicalises the name and trims the value, so "x-id:  7 " gives ["X-Id",
        // "7"]; a line with no colon gives null, and ": 7" gives an empty name.
        assertEquals(Arrays.asList("X-Id", "7"), Arrays.asList(Headers.parseLine(new Object[]{"x-id:  7 "})));
        assertNull(Headers.parseLine(new Object[]{"no colon"}));
        assertEquals(Arrays.asList("", "7"), Arrays.asList(Headers.parseLine(new Object[]{": 7"})));

        // setAllFrom replaces the earlier "old" Set-Cookie value with the source's values rather
        // than appending to it.
        Headers copy = new Headers().setValue(new Object[]{"set-cookie", "old"}).setAllFrom(new Object[]{headers});
        assertEquals(Arrays.asList("a=1", "b=2"), copy.getValues(new Object[]{"Set-Cookie"}));
        // Adding to the copy leaves the source's list as it was, so copyFrom does not share value
        // lists.
        new Headers().copyFrom(new Object[]{headers}).add(new Object[]{"Set-Cookie", "c=3"});
        assertEquals(Arrays.asList("a=1", "b=2"), headers.getValues(new Object[]{"Set-Cookie"}));
    }

    @Test
    public void ipv4AddressesSortFirst() throws Exception {
        InetAddress v6 = InetAddress.getByName("::1");
        InetAddress v4 = InetAddress.getByName("127.0.0.1");
        List<InetAddress> addresses = new ArrayList<>(Arrays.asList(v6, v4, v6));
        // The comparator puts IPv4 ahead of IPv6 and keeps equal addresses together, so [v6, v4,
        // v6] sorts to [v4, v6, v6].
        addresses.sort(new Ipv4FirstComparator(new DnsResolver()));
        assertEquals(Arrays.asList(v4, v6, v6), addresses);
        // Comparing an address with itself gives 0 even when the resolver is null.
        assertEquals(0, new Ipv4FirstComparator(null).compare(v4, v4));
    }

    @Test
    public void configsCopyAndCompareByValue() throws Exception {
        BufferConfig buffers = new BufferConfig();
        buffers.maxBufferSize = 1024;
        // A clone must be equal and hash alike; changing useDirectBuffers on the copy then makes
        // the two unequal, so equality covers that field.
        BufferConfig copy = (BufferConfig) buffers.clone();
        assertEquals(buffers, copy);
        assertEquals(buffers.hashCode(), copy.hashCode());
        copy.useDirectBuffers = false;
        assertNotEquals(buffers, copy);

        CodecOptions options = new CodecOptions();
        // Default CodecOptions must equal their own clone and share its hash.
        assertEquals(options, options.clone());
        assertEquals(options.hashCode(), ((CodecOptions) options.clone()).hashCode());
    }

    @Test
    public void codecOptionsMakeADecoderOverBytes() throws Exception {
        CodecOptions options = new CodecOptions();
        byte[] bytes = {'h', 'i', (byte) 0xff, '!'};
        assertEquals("hi\ufffd!", options.createDecoderForBytes(new Object[]{bytes}).decode(new Object[0]));
        // maxLength = 2 cuts the text to "hi", yet with REPORT at the same length the bad byte
        // still throws, so the cut does not skip decoding it.
        options.maxLength = 2;
        assertEquals("hi", options.createDecoderForBytes(new Object[]{bytes}).decode(new Object[0]));
        options.malformedAction = CodingErrorAction.REPORT;
        try {
            options.createDecoderForBytes(new Object[]{bytes}).decode(new Object[0]);
            fail();
        } catch (CharacterCodingException expected) {
        }
    }

    @Test
    public void roundRobinQueueAnswersNothingWhenEmpty() {
        // An empty queue produces null and reports size 0 rather than throwing.
        RoundRobinQueue queue = new RoundRobinQueue(new ArrayList());
        assertNull(queue.produce(new Object[0]));
        assertEquals(0, queue.size(new Object[0]));
    }

    @Test
    public void readHandlerSendsSettingsAndReportsWhatTheHandlerThrows() {
        List<Object> sent = new ArrayList<>();
        // The callback must run once, and its first argument is recorded in sent.
        new ReadHandler(args -> sent.add(args[0])).handle(new Object[]{ByteBuffer.allocate(1), null});
        assertEquals(1, sent.size());
        // A callback that throws must not escape handle; the test passes only if handle catches
        // it.
        new ReadHandler(args -> {
            throw new IllegalStateException("no writer");
        }).handle(new Object[]{ByteBuffer.allocate(1), null});
    }

    @Test
    public void intentBroadcasterSendsTheTrackingBroadcastToThisApp() {
        // onPair's two strings become the config and flush extras of the tracking broadcast, which
        // is addressed to this app's own package.
        new IntentBroadcaster(RuntimeEnvironment.getApplication()).onPair("cfg", "now");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Tracker.actionTrack, sent.getAction());
        assertEquals("cfg", sent.getStringExtra(Tracker.extraConfig));
        assertEquals("now", sent.getStringExtra(Tracker.extraFlush));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getPackage());
    }

    @Test
    public void sslStatusesMapToTheirCases() {
        // Each SSLEngineResult.Status ordinal maps to a case number, 1 to 4 in the enum's order.
        assertEquals(1, SslStatusMap.statusIndex[SSLEngineResult.Status.OK.ordinal()]);
        assertEquals(2, SslStatusMap.statusIndex[SSLEngineResult.Status.BUFFER_OVERFLOW.ordinal()]);
        assertEquals(3, SslStatusMap.statusIndex[SSLEngineResult.Status.BUFFER_UNDERFLOW.ordinal()]);
        assertEquals(4, SslStatusMap.statusIndex[SSLEngineResult.Status.CLOSED.ordinal()]);
    }

    /**
     * Builds a handler whose process always throws the given error, which drives handle down its
     * error path.
     */
    private static AbstractHandler failingWith(NetConnection connection, IOException error) {
        return new AbstractHandler(connection) {
            @Override
            public void process(Object[] args) throws IOException {
                throw error;
            }
        };
    }

    @Test
    public void handlerErrorsCloseTheConnectionWithTheirCodeOrFailItWithSeven() {
        NetConnection coded = new NetConnection(null, null, null);
        // A TransportException carrying code 3 closes the connection with that code and records no
        // failure.
        failingWith(coded, new TransportException("bad frame", 3)).handle(new Object[]{null, null});
        assertTrue(coded.closed);
        assertEquals(3, coded.closeCode);
        assertNull(coded.failure);

        NetConnection plain = new NetConnection(null, null, null);
        IOException reset = new IOException("reset");
        // A plain IOException closes the connection with code 7 and keeps the very same exception
        // object as the failure.
        failingWith(plain, reset).handle(new Object[]{null, null});
        assertEquals(7, plain.closeCode);
        assertSame(reset, plain.failure);

        NetConnection open = new NetConnection(null, null, null);
        // A process that returns normally leaves the connection open.
        new AbstractHandler(open) {
            @Override
            public void process(Object[] args) {
            }
        }.handle(new Object[]{null, null});
        assertFalse(open.closed);
    }
}
