package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IStoreRequest;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.io.InputStream;
import java.sql.Connection;
import java.util.List;

/**
 * Request for a store request issued from a Dravivo object.
 */
public class ObjectStoreRequest implements IStoreRequest
{
    private final IDravivoObject object;
    private final String name;
    /**
     * The stream may be null when there is no file. This class never reads or closes it.
     */
    private final InputStream stream;
    
    /**
     * Stays null until setFileId is called. The setter takes a primitive long, so it can't reset
     * this to null.
     */
    private Long fileId;
    /**
     * Until set, these default to no transaction, a null connection and a timeout of 0.
     */
    private boolean useTransaction;
    private Connection connection;
    private int queryTimeout;
    
    /**
     * Construct a {@link ObjectStoreRequest}.
     * 
     * @param object the object being (pre)stored.
     * @param name the name of document.
     * @param stream an {@link InputStream} instance of the optional file connected with the document.
     */
    public ObjectStoreRequest(IDravivoObject object, String name, InputStream stream)
    {
        this.object = object;
        this.name = name;
        this.stream = stream;
    }
    
    /**
     * Get the object being (pre)stored.
     * 
     * @return a {@link IDravivoObject} instance.
     */
    public IDravivoObject getObject()
    {
        return object;
    }

    /**
     * Get the name of the file document.
     * 
     * @return the name of the file document.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the stream of the file document.
     * 
     * @return an {@link InputStream} instance, containing the data of the file document.
     */
    public InputStream getStream()
    {
        return stream;
    }
    
    public Long getFileId()
    {
        return fileId;
    }

    public void setFileId(long fileId)
    {
        this.fileId = fileId;
    }

    
    /**
     * Final, so subclasses can't change how the transaction flag and connection are read and set.
     */
    @Override
    public final boolean mustUseTransaction()
    {
        return useTransaction;
    }

    /**
     * Set whether this execution needs to be within a transaction or not.
     * 
     * @param useTransaction <code>true</code> whenever this operation needs to be executed within a transaction.
     */
    public final void setUseTransaction(boolean useTransaction)
    {
        this.useTransaction = useTransaction;
    }

    @Override
    public final Connection getConnection()
    {
        return connection;
    }

    @Override
    public final void setConnection(Connection connection)
    {
        this.connection = connection;
    }

    public IDataTable getDataTable()
    {
        return null;
    }

    public StoreType getStoreType()
    {
        return null;
    }
    
    public void setDataTable(IDataTable table)
    {
    }

    public List<IDravivoObject> getObjects()
    {
        return null;
    }
    
    public void addObject(IDravivoObject object)
    {
    }
    
    public boolean removeObject(IDravivoObject object) 
    {
      return false;
    }

    public void clearObjects()
    {
    }
    
    @Override
    public int getQueryTimeout() {
        return queryTimeout;
    }
    
    public void setQueryTimeout(int queryTimeout) {
        this.queryTimeout = queryTimeout;
    }
}
