package com.dravivo.systemwideinterfaces.core;

import java.util.List;

import com.dravivo.core.actionmanagement.CoreAction;

/**
 * A Java action of the application (user code): the core creates it with its context followed by the
 * action's arguments and runs it through the action manager; its result is what execute() returns.
 */
public abstract class UserAction<R> extends CoreAction<R> {
  public UserAction(IContext context) {
    super(context);
  }

  /** A copy of the action's context (with its own feedback) whose current and context objects are these. */
  public IContext getClonedContext(IDravivoIdentifier currentObject, List<IDravivoIdentifier> selectedObjects) {
    IContext context = getContext().clone();
    context.setCurrentIdentifier(currentObject);
    context.setContextObjects(selectedObjects);
    return context;
  }
}
