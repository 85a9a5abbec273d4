package com.xmlmind.fo.converter;

import java.io.OutputStream;

/**
 * Stand-in (see Converter): where a conversion writes its output.
 */
public class OutputDestination {
    private final OutputStream stream;

    public OutputDestination(OutputStream stream) {
        this.stream = stream;
    }

    public OutputStream getOutputStream() {
        return stream;
    }
}
