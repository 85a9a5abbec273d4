package com.dravivo;

import org.antlr.runtime.RecognitionException;
import org.apache.commons.lang3.SystemUtils;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

public final class ParseErrorAppender extends AbstractFunction1<RecognitionException, scala.collection.mutable.StringBuilder> implements Serializable
{
    public static final long SERIAL_VERSION = 0L;
    private final OqlParser parser;
    private final scala.collection.mutable.StringBuilder builder;
    
    public final scala.collection.mutable.StringBuilder appendError(final RecognitionException ex) {
        this.builder.append(SystemUtils.LINE_SEPARATOR);
        this.builder.append("Error on line ").append(ex.line);
        this.builder.append(" character ").append(ex.charPositionInLine);
        this.builder.append(": ");
        // The parser describes the error using its own token names; the builder is returned so
        // apply matches the function's result type.
        return this.builder.append(this.parser.getErrorMessage(ex, this.parser.getTokenNames()));
    }

    @Override
    public final scala.collection.mutable.StringBuilder apply(final RecognitionException ex) {
        return appendError(ex);
    }
    
    public ParseErrorAppender(final OqlParser parser, final scala.collection.mutable.StringBuilder builder) {
        super();
        this.parser = parser;
        this.builder = builder;
    }
}
