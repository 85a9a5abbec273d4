package com.dravivo.languages.expressions;

/** An aggregate over a path or column: XPath writes name() lower-cased, OQL upper-cased. */
public enum AggregateFunction {
  MIN, MAX, COUNT, SUM, AVG
}
