/*
 * Sends get requests to a GetRequestHandler and store requests to a ConnectionBusUpdater, both
 * built from the same ConnectionBusImpl, and logs each incoming get request on the
 * "ConnectionBus_Retrieve" logger. When a retrieve fails, the exception is wrapped with a message
 * quoting the request, but only while debug logging is off. With debug on, logRequest has already
 * written the request, so the exception is rethrown unchanged.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataSet;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IStoreRequest;
import com.dravivo.systemwideinterfaces.core.IContext;

import org.apache.commons.lang3.SystemUtils;

public class ConnectionBusRetriever2 {
    private final GetRequestHandler retrieveHandler;
    private final ConnectionBusUpdater storeHandler;

    private final ILogNode logger;

    public ConnectionBusRetriever2(ConnectionBusImpl connectionBusImpl) {
        this.logger = connectionBusImpl.getComponent().core().getLogger("ConnectionBus_Retrieve");
        this.retrieveHandler = new GetRequestHandler(connectionBusImpl);
        this.storeHandler = new ConnectionBusUpdater(connectionBusImpl);
    }

    public IDataSet retrieve(IContext context, IGetRequest getRequest) throws ConnectionBusException {
        // A null request is not logged, because logRequest calls toString on it, but it is still
        // passed on to the handler.
        if (getRequest != null) {
            logRequest(getRequest);
        }

        try {
            return this.retrieveHandler.retrieve(context, getRequest);
        } catch (ConnectionBusException e) {
            // Checked failures stay ConnectionBusException and unchecked ones become
            // ConnectionBusRuntimeException, so callers see the same exception category, with the
            // original kept as the cause.
            String errorMessage = this.buildErrorMessage(getRequest);

            if (errorMessage != null) {
                throw new ConnectionBusException(errorMessage, e);
            }

            throw e;
        } catch (RuntimeException e) {
            String errorMessage = this.buildErrorMessage(getRequest);

            if (errorMessage != null) {
                throw new ConnectionBusRuntimeException(errorMessage, e);
            }

            throw e;
        }
    }

    private String buildErrorMessage(IGetRequest getRequest) {
        // Returns null, meaning "rethrow as is", when the request is null or debug is enabled.
        // Otherwise the message is the fixed text, a line break, a tab, then the request's
        // toString.
        if (getRequest != null && !this.logger.isDebugEnabled()) {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("An exception has occurred for the following request(s): ");
            messageBuilder.append(SystemUtils.LINE_SEPARATOR).append('\t');
            messageBuilder.append(getRequest);

            return messageBuilder.toString();
        }

        return null;
    }

    public void store(IContext context, IStoreRequest[] storeRequests) throws ConnectionBusException {
        // The whole array goes to the updater in one call.
        this.storeHandler.processRequests(context, storeRequests);
    }

    private void logRequest(IGetRequest request) {
        // Log generically
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("RequestAnalyzer: incoming request " + request.toString());
        }

        // Log detailed (trace)
        if (this.logger.isTraceEnabled() && request.toTraceString() != null) {
            this.logger.trace("RequestAnalyzer: incoming request info:" + request.toTraceString());
        }
    }
}
