/*
 * Base type for renderers that append a column's SQL type to a statement.
 */
package com.dravivo;

public abstract class ColumnTypeRenderer extends SqlRenderer {

    public ColumnTypeRenderer(Dialect dialect) {
        super(dialect);
    }

    public abstract void renderColumnType(StringBuilder builder, Column column);

}
