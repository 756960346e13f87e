/*
 * Passes every write and flush straight to the wrapped stream but ignores close, so code that
 * closes its stream when done leaves the wrapped one open. equals, hashCode and toString also
 * answer for the wrapped stream.
 */
package com.android.calendar;

import java.io.IOException;
import java.io.OutputStream;

class ForwardingOutputStream extends OutputStream {
    private final OutputStream delegateOutputstream;

    ForwardingOutputStream(OutputStream out) {
        super();
        delegateOutputstream = out;
    }

    // Closing is ignored so the wrapped stream stays open
    @Override
    public void close() {
    }

    @Override
    public boolean equals(Object o) {
        return delegateOutputstream.equals(o);
    }

    @Override
    public void flush() throws IOException {
        delegateOutputstream.flush();
    }

    @Override
    public int hashCode() {
        return delegateOutputstream.hashCode();
    }

    @Override
    public String toString() {
        return delegateOutputstream.toString();
    }

    /**
     * Forwarding the array overloads keeps the wrapped stream's bulk writes instead of
     * OutputStream's default of one byte at a time.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        delegateOutputstream.write(buffer, offset, length);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        delegateOutputstream.write(buffer);
    }

    @Override
    public void write(int oneByte) throws IOException {
        delegateOutputstream.write(oneByte);
    }
}
