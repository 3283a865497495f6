package com.melsadex.join.homed.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * A bounded in-memory pipe between the proxy's receiver thread (writer) and one HTTP response
 * (reader). Closing the writer ends the reader's stream.
 */
public class StreamPipe {
    private final PipedInputStream input;
    private final PipedOutputStream output;

    public StreamPipe(int bufferSize) throws IOException {
        output = new PipedOutputStream();
        input = new PipedInputStream(output, bufferSize);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }
}
