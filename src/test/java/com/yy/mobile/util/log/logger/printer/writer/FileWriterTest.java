/*
 * Tests the two file writers. Each is given the writer from its own createWrite through update,
 * and buffers text until flush, which the tests check by reading the file back. The last test
 * wraps a Writer whose write always throws IOException, to check that BufferedFileWriter stops
 * calling it after repeated failures.
 */
package com.yy.mobile.util.log.logger.printer.writer;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileWriterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void sectionWriterBuffersUntilFlush() throws Exception {
        File f = tmp.newFile();
        SectionFileWriter w = new SectionFileWriter();
        w.update(w.createWrite(f));
        w.writer("one\n");
        w.writer("two\n", System.currentTimeMillis());
        // Nothing reaches the file before flush, whether or not a timestamp is passed.
        assertEquals("", read(f));
        w.flush();
        assertEquals("one\ntwo\n", read(f));
    }

    @Test
    public void bufferedWriterBuffersUntilFlush() throws Exception {
        File f = tmp.newFile();
        BufferedFileWriter w = new BufferedFileWriter();
        w.update(w.createWrite(f));
        w.writer("one\n", System.currentTimeMillis());
        assertEquals("", read(f));
        // Both flush(true) and plain flush push pending text, and later writes append after
        // earlier ones.
        w.flush(true);
        assertEquals("one\n", read(f));
        w.writer("two\n");
        w.flush();
        assertEquals("one\ntwo\n", read(f));
    }

    @Test
    public void stopsWritingAfterMoreThanThreeErrors() throws Exception {
        // An array so the anonymous Writer can update the count from inside.
        final int[] calls = {0};
        Writer failing = new Writer() {
            @Override public void write(char[] c, int off, int len) throws IOException {
                calls[0]++;
                throw new IOException("disk full");
            }
            @Override public void flush() {
            }
            @Override public void close() {
            }
        };
        BufferedFileWriter w = new BufferedFileWriter(failing);
        // Each of the first four writes must surface the IOException to the caller.
        for (int i = 0; i < 4; i++) {
            try {
                w.writer("x");
                fail();
            } catch (IOException expected) {
            }
        }
        assertEquals(8, calls[0]); // each write is tried twice
        // After the fourth failure the writer no longer calls the underlying Writer, so this write
        // neither throws nor adds to the count.
        w.writer("y");
        assertEquals(8, calls[0]);
    }
}
