/*
 * Writes the version string, and optionally a raw version string, into the model version table.
 * updateModelVersion builds an update query for the version column, renders it to SQL with
 * parameters, binds them and executes it on a connection from the context. Resources are closed in
 * every case, and a JDBC failure is rethrown unchecked.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateTerm;
import com.dravivo.connectionbus.retrieve.query.oql.ValueString;
import com.dravivo.connectionbus.retrieve.query.oql.ValueUnknown;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class ModelVersionUpdater
{
    public static void updateModelVersion(ConnectionBusContext connectionBus, String version, String rawVersion)
    {
        QueryRenderer queryRenderer = connectionBus.getQueryRenderer();
        ModelVersionTableMeta tableMeta = new ModelVersionTableMeta(connectionBus.getSchemaMetadata());
        UpdateQuery query = new UpdateQuery(new FromLocation(tableMeta.getTableName()));
        query.addUpdateTerm(new UpdateTerm(new SelectorLocation(tableMeta.getVersionColumn()), new ValueString(version)));


        // A null or empty rawVersion leaves the raw version column out of the update.
        if(StringUtils.isNotEmpty(rawVersion))
        {
            query.addUpdateTerm(new UpdateTerm(new SelectorLocation(tableMeta.getRawVersionColumn()), new ValueString(rawVersion)));
        }

        ParameterizedQuery pq = queryRenderer.renderQuery(connectionBus.getRuntime().createSystemContext(), query);

        Connection con = null;
        PreparedStatement stmt = null;
        try
        {
            con = connectionBus.getConnection();
            stmt = con.prepareStatement(pq.toString());

            // JDBC parameter indices start at 1 and follow the order in which the renderer
            // returned the parameters.
            int i = 1;
            for (ValueUnknown value : pq.getParameters())
                stmt.setObject(i++, value.getParameterValue());

            stmt.execute();
        }
        catch(SQLException ex)
        {
            // Wraps the checked SQLException so that callers need not declare it.
            throw new ConnectionBusRuntimeException("Error during model version update", ex);
        }
        finally
        {
            // Runs after both success and failure.
            connectionBus.closeResources(connectionBus.getRuntime().core().createSystemContext(), con, stmt);
        }
    }
}
