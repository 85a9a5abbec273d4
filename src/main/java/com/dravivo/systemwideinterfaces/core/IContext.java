package com.dravivo.systemwideinterfaces.core;

import java.util.List;
import java.util.Stack;
import java.util.UUID;

import com.dravivo.core.actionmanagement.CoreAction;
import com.dravivo.core.objectmanagement.DataValidationInfo;

/**
 * The context an action runs in: its session, whether security is bypassed (sudo), its transaction,
 * the feedback and validation messages collected for the client, and how it was started.
 */
public interface IContext extends Cloneable {
  enum ExecutionType {
    CLIENT, CLIENT_ASYNC, SCHEDULED, SYSTEM
  }

  ISession getSession();

  boolean isSudo();

  IContext getSudoContext();

  boolean isInTransaction();

  UUID getTransactionId();

  Stack<CoreAction<?>> getActionStack();

  ExecutionType getExecutionType();

  void setExecutionType(ExecutionType executionType);

  String getExecutionId();

  void setExecutionId(String executionId);

  Thread getExecutionThread();

  void setExecutionThread(Thread thread);

  List<IDravivoIdentifier> getContextObjects();

  void setContextObjects(List<IDravivoIdentifier> contextObjects);

  IDravivoIdentifier getCurrentIdentifier();

  void setCurrentIdentifier(IDravivoIdentifier identifier);

  List<DataValidationInfo> getDataValidationList();

  void addDataValidation(DataValidationInfo info);

  List<IFeedback> getFeedbackList();

  void addFeedback(IFeedback feedback);

  IContext clone();
}
