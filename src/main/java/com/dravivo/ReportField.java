/*
 * Describes one grid column or chart series of a report by caption id and data set column name,
 * with an expression flag set only for a chart's x-axis column, an optional date format that stays
 * null until set, and a visibility flag.
 */
package com.dravivo;

import java.util.UUID;

/**
 * Represents a parameter (column selector) for a grid or chart.
 */
public class ReportField {

    private UUID id;

    private String name;

    private boolean expression;

    private DateNameFormat format;
    
    /**
     * Columns start visible; addGridColumns hides those with zero weight.
     */
    private boolean visible = true;

    public ReportField(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public ReportField(UUID id, String name, boolean expression) {
        this.id = id;
        this.name = name;
        this.expression = expression;
    }

    public final UUID getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final boolean isExpression() {
        return expression;
    }

    public DateNameFormat getFormat() {
        return format;
    }

    public void setFormat(DateNameFormat format) {
        this.format = format;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
