package com.dravivo

import org.antlr.runtime.{ANTLRStringStream, CharStream}

/**
 * The OQL text for OqlLexer. Keywords match in any case: the lexer sees every character
 * upper-cased, while the tokens keep the text as written.
 */
class OqlCharStream(text: String) extends ANTLRStringStream(text) {

  override def LA(i: Int): Int = {
    val c = super.LA(i)
    if (c == CharStream.EOF) c else Character.toUpperCase(c)
  }
}
