package com.dravivo.systemwideinterfaces.core

import java.util.concurrent.Future

/** An action running in the background for a client, polled by its async id. */
class BackgroundJob(val asyncId: Long, val future: Future[AnyRef], val jobContext: IContext)
