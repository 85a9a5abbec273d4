/*
 * Holds the state of one action run: its session, sudo flag, execution details, context objects
 * and action stack, plus a Shared holder with the transaction id and the client's feedback and
 * validation lists. getSudoContext copies the context with sudo set and the same Shared, so both
 * see one transaction and the same collected messages, while clone copies it with a fresh Shared.
 * Each copy takes the execution fields and a new list of the context objects but starts with an
 * empty action stack.
 */
package com.dravivo

import java.{util => ju}
import java.util.{Stack, UUID}

import com.dravivo.core.actionmanagement.CoreAction
import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.systemwideinterfaces.core.IContext.ExecutionType
import com.dravivo.systemwideinterfaces.core._

/**
 * The context of an action. A context and its sudo context share the session, the transaction and
 * the feedback and validation collected for the client; the sudo one bypasses security.
 */
class CoreContext private (session: ISession, sudo: Boolean, shared: CoreContext.Shared) extends IContext {
  /**
   * Each context made with this constructor gets its own Shared; only its sudo copies share that
   * state.
   */
  def this(session: ISession, sudo: Boolean) = this(session, sudo, new CoreContext.Shared)

  /**
   * A system session starts as SYSTEM and any other session, including null, as CLIENT;
   * setExecutionType can change it later.
   */
  private var executionType: ExecutionType = if (session != null && session.isSystemSession) ExecutionType.SYSTEM else ExecutionType.CLIENT
  private var executionId: String = _
  private var executionThread: Thread = _
  private var contextObjects: ju.List[IDravivoIdentifier] = new ju.ArrayList[IDravivoIdentifier]()
  private var currentIdentifier: IDravivoIdentifier = _
  /**
   * copy does not carry this stack over, so sudo and cloned contexts start with an empty one.
   */
  private val actionStack = new Stack[CoreAction[_]]()

  override def getSession: ISession = session

  override def isSudo: Boolean = sudo

  /**
   * A sudo context returns itself; otherwise each call makes a new copy, and a transaction started
   * through that copy is also this context's transaction.
   */
  override def getSudoContext: IContext = if (sudo) this else copy(sudo = true, shared)

  /**
   * Reads without the lock: false until getTransactionId starts a transaction, and false again
   * after endTransaction.
   */
  override def isInTransaction: Boolean = shared.transactionId != null

  /** The id of the context's transaction; the first call starts it. */
  override def getTransactionId: UUID = shared.synchronized {
    if (shared.transactionId == null) shared.transactionId = UUID.randomUUID()
    shared.transactionId
  }

  /** Ends the transaction: the next store starts a new one. */
  def endTransaction(): Unit = shared.synchronized { shared.transactionId = null }

  override def getActionStack: Stack[CoreAction[_]] = actionStack

  override def getExecutionType: ExecutionType = executionType

  override def setExecutionType(executionType: ExecutionType): Unit = this.executionType = executionType

  override def getExecutionId: String = executionId

  override def setExecutionId(executionId: String): Unit = this.executionId = executionId

  override def getExecutionThread: Thread = executionThread

  override def setExecutionThread(thread: Thread): Unit = executionThread = thread

  override def getContextObjects: ju.List[IDravivoIdentifier] = contextObjects

  override def setContextObjects(objects: ju.List[IDravivoIdentifier]): Unit =
    // Null becomes an empty list, so getContextObjects never returns null.
    contextObjects = if (objects == null) new ju.ArrayList[IDravivoIdentifier]() else objects

  override def getCurrentIdentifier: IDravivoIdentifier = currentIdentifier

  override def setCurrentIdentifier(identifier: IDravivoIdentifier): Unit = currentIdentifier = identifier

  override def getDataValidationList: ju.List[DataValidationInfo] = shared.validations

  override def addDataValidation(info: DataValidationInfo): Unit = shared.validations.add(info)

  override def getFeedbackList: ju.List[IFeedback] = shared.feedback

  override def addFeedback(feedback: IFeedback): Unit = shared.feedback.add(feedback)

  /** A context like this one with its own transaction, feedback and validation lists. */
  override def clone(): CoreContext = copy(sudo, new CoreContext.Shared)

  private def copy(sudo: Boolean, shared: CoreContext.Shared): CoreContext = {
    val c = new CoreContext(session, sudo, shared)
    c.executionType = executionType
    c.executionId = executionId
    c.executionThread = executionThread
    // Copying the list keeps additions on the copy out of this context; the identifiers themselves
    // are shared.
    c.contextObjects = new ju.ArrayList[IDravivoIdentifier](contextObjects)
    c.currentIdentifier = currentIdentifier
    c
  }

  override def toString: String = "Context(" + (if (session == null) "no session" else session.getId) + (if (sudo) ", sudo)" else ")")
}

object CoreContext {
  private class Shared {
    /**
     * Only read and written under the Shared's own monitor, except the unlocked check in
     * isInTransaction.
     */
    var transactionId: UUID = _
    /**
     * The list is wrapped so that adds from contexts sharing this holder, even on different
     * threads, are each done under one lock.
     */
    val validations: ju.List[DataValidationInfo] = ju.Collections.synchronizedList(new ju.ArrayList[DataValidationInfo]())
    val feedback: ju.List[IFeedback] = ju.Collections.synchronizedList(new ju.ArrayList[IFeedback]())
  }
}
