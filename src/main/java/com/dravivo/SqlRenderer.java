/*
 * Base of every renderer: stores the owning dialect and reads its component once, at construction.
 */
package com.dravivo;

import com.dravivo.core.component.LocalComponent;

public abstract class SqlRenderer {
    protected Dialect dialect;
    protected final LocalComponent component;
    
    public SqlRenderer(Dialect dialect) {
        this.dialect = dialect;
        this.component = dialect.getComponent();
    }

}
