package com.dravivo;

public class ColumnDefinitionRenderer extends SqlRenderer {

    public ColumnDefinitionRenderer(Dialect dialect) {
        super(dialect);
    }

    /**
     * Appends a column definition (name, type and nullability) to a statement
     * @param statement : the statement to append to
     * @param c : the column to add
     *
     */
    public void renderColumnSpec(StringBuilder statement, Column c) {
        statement.append(dialect.getQuotePrefix());
        statement.append(c.getName());
        statement.append(dialect.getQuoteSuffix());
        statement.append(' ');

        // The type name comes from the dialect's data type mapper.
        DataStoreMetadata mapper = dialect.getDataTypeMapper();
        String type = mapper.getColumnType(c);
        statement.append(type);

        // Required columns render as NOT NULL and others explicitly as NULL, for example: "Name"
        // type NOT NULL.
        if (c.isRequired()) {
            statement.append(" NOT");
        }
        statement.append(" NULL");

    }

}
