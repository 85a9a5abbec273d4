package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

import scala.Predef$;
import scala.collection.JavaConverters$;
import scala.collection.TraversableOnce;
import scala.collection.immutable.List;
import scala.collection.immutable.List$;
import scala.runtime.Nothing$;

/**
 * Parses OQL text into a SelectQuery and reports every syntax error found in a single exception.
 */
public final class OqlQueryParser {

  /**
   * Singleton shared by all callers; the private constructor keeps it the only instance.
   */
  public static OqlQueryParser MODULE$ = new OqlQueryParser();

  /**
   * Returns the parsed query, or throws DravivoRuntimeException listing every syntax error it
   * found.
   */
  public SelectQuery parse(ILogNode node, String query) {
    OqlCharStream cs = new OqlCharStream(query);
    OqlLexer lex = new OqlLexer(cs);
    CommonTokenStream tokens = new CommonTokenStream(lex);
    OqlParser parser = new OqlParser(tokens);
    SelectQuery result;
    try {
      result = parser.parseQuery();
      // trying to get errors as well
      if (parser.getErrors() != null) {
        // Errors the parser collected without throwing are all reported together. throwSyntaxError
        // never returns, so result is only returned when getErrors() is null.
        throwSyntaxError(((TraversableOnce) JavaConverters$.MODULE$.asScalaBufferConverter(parser.getErrors()).asScala()).toList(), query, parser);
      }
    } catch (RecognitionException e) {
      // A single thrown error is wrapped in a one-element list so it gets the same message format
      // as collected errors.
      throwSyntaxError(List$.MODULE$.apply(Predef$.MODULE$.wrapRefArray(new RecognitionException[] {e})), query, parser);
      // this line will never happen because the previous line throws the exception
      return null;
    }
    // The guard avoids building the message when tracing is off.
    if (node.isTraceEnabled()) {
      node.trace(new StringBuilder().append("Parsed OQL text query '").append(query).append("' to '").append(result).append("'").toString());
    }
    return result;
  }

  /**
   * Always throws. The Nothing$ return type marks that it never returns normally.
   */
  private Nothing$ throwSyntaxError(List<RecognitionException> errors, String query, OqlParser parser) {
    scala.collection.mutable.StringBuilder b = new scala.collection.mutable.StringBuilder();
    b.append(new StringBuilder().append("OQL query cannot be parsed: ").append(query).toString());
    // One line per error is appended after the header, in list order.
    errors.foreach(new ParseErrorAppender(parser, b));
    throw new DravivoRuntimeException(b.toString());
  }

  private OqlQueryParser() {
    // Only instance
  }
}
