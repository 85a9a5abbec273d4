/*
 * Collects parser recognition errors into one shared Scala StringBuilder. As a one-argument
 * function, it can be handed to a collection's foreach, so each error is appended in turn to the
 * same builder.
 */
package com.dravivo;

import org.antlr.runtime.RecognitionException;
import org.apache.commons.lang3.SystemUtils;

import scala.Serializable;
import scala.runtime.AbstractFunction1;

public final class ParseErrorAppender extends AbstractFunction1<RecognitionException, scala.collection.mutable.StringBuilder> implements Serializable {
  private final OqlParser parser;

  private final scala.collection.mutable.StringBuilder builder;

  public final scala.collection.mutable.StringBuilder appendError(RecognitionException ex) {
    // Each error starts on its own line, which also separates the first error from any text
    // already in the builder.
    builder.append(SystemUtils.LINE_SEPARATOR);
    builder.append("Error on line ").append(ex.line);
    builder.append(" character ").append(ex.charPositionInLine);
    builder.append(": ");
    return builder.append(parser.getErrorMessage(ex, parser.getTokenNames()));
  }

  /**
   * Entry point that foreach calls for each RecognitionException element.
   */
  public final scala.collection.mutable.StringBuilder apply(RecognitionException o) {
    return appendError(o);
  }

  public ParseErrorAppender(OqlParser parser, scala.collection.mutable.StringBuilder builder) {
    this.parser = parser;
    this.builder = builder;
  }
}
