package com.dravivo.core.actionmanagement

import java.util
import java.util.UUID
import java.util.concurrent._

import com.dravivo.core.component.LocalComponent
import com.dravivo.systemwideinterfaces.core.BackgroundJob

import scala.collection.JavaConverters._

/**
 * Runs core actions: at once in the caller's thread, in the background for a client (a background
 * job the client polls by its async id), or later (scheduled). Background jobs are kept per session
 * until the client has collected them.
 */
class ActionManager(component: LocalComponent, threads: Int) {
  private val executor = new ScheduledThreadPoolExecutor(threads, new ThreadFactory {
    private val count = new java.util.concurrent.atomic.AtomicInteger()
    override def newThread(r: Runnable): Thread = {
      val thread = new Thread(r, "ActionManager-" + count.incrementAndGet())
      thread.setDaemon(true)
      thread
    }
  })
  executor.setRemoveOnCancelPolicy(true)
  private val backgroundJobs = new ConcurrentHashMap[UUID, util.List[BackgroundJob]]()

  /** Runs the action in the caller's thread, on the action stack of its context. */
  def execute[R](action: CoreAction[R]): R = {
    val stack = action.getContext.getActionStack
    stack.push(action)
    try action.execute() finally stack.pop()
  }

  /** Runs the action in the background as the client's job with this async id. */
  def executeWithAsyncId[R](action: CoreAction[R], asyncId: java.lang.Long): Future[R] = {
    val async = new AsyncAction[R](component.runtime, component.core, action)
    val future = executor.submit(new Callable[R] { override def call(): R = execute(async) })
    val session = action.getContext.getSession
    if (session != null)
      backgroundJobs.computeIfAbsent(session.getId, _ => new CopyOnWriteArrayList[BackgroundJob]())
        .add(new BackgroundJob(asyncId, future.asInstanceOf[Future[AnyRef]], async.getContext))
    future
  }

  def getBackgroundJobs(sessionId: UUID): util.Collection[BackgroundJob] =
    Option(backgroundJobs.get(sessionId)).map(jobs => new util.ArrayList[BackgroundJob](jobs)).getOrElse(new util.ArrayList[BackgroundJob]())

  def removeBackgroundJob(sessionId: UUID, job: BackgroundJob): Unit = Option(backgroundJobs.get(sessionId)).foreach(_.remove(job))

  /** Runs the action once after the delay, dispatched in its session's turn. */
  def schedule[R](action: CoreAction[R], delay: Long, unit: TimeUnit): RunnableScheduledFuture[_] = {
    val dispatchable = new DispatchableScheduledAction[R](action.getContext.getSession, new ScheduledAction[R](this, action))
    executor.schedule(new Callable[R] {
      override def call(): R = component.runtime.getActionDispatching.handleAction(dispatchable)
    }, delay, unit).asInstanceOf[RunnableScheduledFuture[_]]
  }

  def removeScheduledFuture(future: RunnableScheduledFuture[_]): Unit = {
    future.cancel(false)
    executor.remove(future)
  }
}
