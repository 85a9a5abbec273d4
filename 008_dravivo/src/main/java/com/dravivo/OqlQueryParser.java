/*
 * Turns OQL text into a SelectQuery through a lexer, token stream and parser built fresh for each
 * call, and turns recognition errors into one DravivoRuntimeException. Errors come either from the
 * parser's collected error list after selectQuery returns or from a RecognitionException thrown
 * during it. Both paths go to raiseParseErrors, which feeds each error through ParseErrorAppender
 * into one shared builder. The single instance is reached through MODULE$, which the private
 * constructor sets when the class is initialized.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;

import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

import scala.Predef$;
import scala.StringContext;
import scala.collection.JavaConverters$;
import scala.collection.TraversableOnce;
import scala.collection.immutable.List;
import scala.collection.immutable.List$;
import scala.runtime.Nothing$;

public final class OqlQueryParser
{
    /**
     * Not final: it is assigned inside the constructor, so it is only set once the static block
     * below has run.
     */
    public static OqlQueryParser MODULE$;

    static {
        // The new instance is not kept here; the constructor's own assignment to MODULE$ is what
        // holds it.
        new OqlQueryParser();
    }
    
    /**
     * Parses OQL text into a SelectQuery. A syntax failure surfaces as a DravivoRuntimeException
     * whose message lists each error with its position.
     */
    public  SelectQuery parseOql(final ILogNode logger, final String text) {
        try {
            final OqlCharStream charStream = new OqlCharStream(text);
            final OqlLexer lexer = new OqlLexer(charStream);
            final CommonTokenStream tokenStream = new CommonTokenStream(lexer);
            final OqlParser oqlParser = new OqlParser(tokenStream);
            SelectQuery ret;
            try {
                ret = oqlParser.selectQuery();
                // Any non-null error list counts as failure, whatever selectQuery returned, and is
                // converted to a Scala List before reporting.
                if (oqlParser.getErrors() != null)
                    throw this.raiseParseErrors(((TraversableOnce)JavaConverters$.MODULE$.asScalaBufferConverter(oqlParser.getErrors()).asScala()).toList(), text, oqlParser);
            }
            catch (RecognitionException ex) {
                // A thrown RecognitionException is wrapped as a one-element list, so it is
                // reported the same way as collected errors.
                throw this.raiseParseErrors(List$.MODULE$.apply(Predef$.MODULE$.wrapRefArray((Object[])new RecognitionException[] { ex })), text, oqlParser);
            }
            final SelectQuery ast = ret;
            // The guard skips building the interpolated message, which formats both the text and
            // the AST, when tracing is off.
            if (logger.isTraceEnabled()) {
                logger.trace(new StringContext(Predef$.MODULE$.wrapRefArray((Object[])new String[] { "Parsed OQL text query '", "' to '", "'" })).s(Predef$.MODULE$.genericWrapArray(new Object[] { text, ast })));
            }
            return ast;
        }
        catch (Throwable thrown) {
            // Passes the original throwable on unchanged, checked or not, so the
            // DravivoRuntimeException from raiseParseErrors is not wrapped.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Never returns normally; the Nothing$ return type lets callers put throw in front of the call
     * so the branch ends there.
     */
    private  Nothing$ raiseParseErrors(List<RecognitionException> errors, final String text, final OqlParser parser) {
        final scala.collection.mutable.StringBuilder sb = new scala.collection.mutable.StringBuilder();
        // For text "select x" the header reads "OQL query cannot be parsed: select x", and one
        // line per error follows it.
        sb.append(new scala.collection.mutable.StringBuilder().append((Object)"OQL query cannot be parsed: ").append((Object)text).toString());
        errors.foreach(new ParseErrorAppender(parser, sb));
        throw new DravivoRuntimeException(sb.toString());
    }
    
    private OqlQueryParser() {
        OqlQueryParser.MODULE$ = this;
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type is never produced.
        throw (T) thrown;
    }
}
