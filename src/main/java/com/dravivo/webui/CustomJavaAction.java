/*
 * Gives custom Java actions deprecated helpers that queue feedback for the client: text messages,
 * refreshes of an object, object list or class, opened forms, a login prompt and closing the
 * caller. Each helper builds one feedback object and adds it to the action's context through
 * addFeedback. Most feedback objects receive a clone of that context, form feedback receives the
 * context that getClonedContext builds from the current and selected objects, and the login
 * feedback receives the context itself. The shorter addOpenFormFeedback overloads delegate to
 * longer ones, filling the missing arguments with null.
 */
package com.dravivo.webui;

import com.dravivo.CloseFeedback;
import com.dravivo.OpenFormFeedback;
import com.dravivo.RefreshClassFeedback;
import com.dravivo.RefreshObjectFeedback;
import com.dravivo.RefreshObjectListFeedback;
import com.dravivo.ShowLoginFeedback;
import com.dravivo.TextMessageFeedback;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.UserAction;

import java.util.List;

public abstract class CustomJavaAction<R> extends UserAction<R> {

  /**
   * The context passed here goes to UserAction and is the one every helper below reads and adds
   * feedback to.
   */
  public CustomJavaAction(IContext context) {
    super(context);
  }

  @Deprecated
  public void addTextMessageFeedback(IFeedback.MessageType messageType, String text,
      boolean appendToQueue) {
    // The message type, the text and the appendToQueue flag (stored as the message block setting)
    // are copied onto the feedback before it is queued.
    TextMessageFeedback f = new TextMessageFeedback(this.getContext().clone());
    f.setMessageType(messageType);
    f.setMessageContent(text);
    f.setMessageBlock(appendToQueue);
    this.getContext().addFeedback(f);
  }

  @Deprecated
  public void addRefreshObjectFeedback(IDravivoIdentifier objectId) {
    RefreshObjectFeedback f = new RefreshObjectFeedback(this.getContext().clone());
    // objectId must be non-null, since toLong is called on it; the id is sent as its decimal
    // string, so 42 becomes "42".
    f.setObjectId(String.valueOf(objectId.toLong()));
    this.getContext().addFeedback(f);
  }

  @Deprecated
  public void addRefreshObjectListFeedback(List<IDravivoIdentifier> objectIds) {
    RefreshObjectListFeedback f = new RefreshObjectListFeedback(this.getContext().clone());
    f.setObjectIds(objectIds);
    this.getContext().addFeedback(f);
  }

  @Deprecated
  public void addRefreshClass(String objectTypeName) {
    RefreshClassFeedback f = new RefreshClassFeedback(this.getContext().clone());
    f.setObjectClass(objectTypeName);
    this.getContext().addFeedback(f);
  }

  @Deprecated
  public void addOpenFormFeedback(String formName,
      IFeedback.FormTarget formTarget) {
    // Delegates to the four-argument overload with no current object and no selected objects.
    addOpenFormFeedback(formName, formTarget, (IDravivoIdentifier)null, null);
  }

  @Deprecated
  public void addOpenFormFeedback(String formHint,
      IFeedback.FormTarget formTarget, IDravivoIdentifier currentObject,
      List<IDravivoIdentifier> selectedObjects) {
    // Caption, width, height and modal are passed as null here; the form's context is built by
    // getClonedContext from the given current and selected objects.
    OpenFormFeedback f = new OpenFormFeedback(
      this.getClonedContext(currentObject, selectedObjects), 
      formHint, formTarget, currentObject, 
      null, null, null, null);
    this.getContext().addFeedback(f);
  }

  @Deprecated
  public void addOpenFormFeedback(String formHint, String caption,
      IFeedback.FormTarget formTarget) {
    addOpenFormFeedback(formHint, caption, formTarget, (IDravivoIdentifier) null, null);
  }

  @Deprecated
  public void addOpenFormFeedback(String formHint, String caption,
      IFeedback.FormTarget formTarget, IDravivoIdentifier currentObject,
      List<IDravivoIdentifier> selectedObjects) {
    OpenFormFeedback f = new OpenFormFeedback(
      this.getClonedContext(currentObject, selectedObjects),
      formHint, formTarget, currentObject, caption, null, null, null);
    this.getContext().addFeedback(f);
  }

  @Deprecated
  public void addOpenFormFeedback(String formHint, String caption,
      IFeedback.FormTarget formTarget, boolean modal, int width, int height) {
    // Same as the eight-argument overload with no current object and no selection.
    addOpenFormFeedback(formHint, caption, formTarget, modal, width, height, null, null);
  }

  @Deprecated
  public void addOpenFormFeedback(String formHint,
      IFeedback.FormTarget formTarget, boolean modal, int width, int height) {
    // Delegates to the seven-argument overload, which passes a null caption.
    addOpenFormFeedback(formHint, formTarget, modal, width, height, null, null);
  }

  @Deprecated
  public void addOpenFormFeedback(String formHint, IFeedback.FormTarget formTarget,
      boolean modal, int width, int height, IDravivoIdentifier currentObject,
      List<IDravivoIdentifier> selectedObjects) {

    // Width, height and modal are passed with a null caption; a form that needs a caption goes
    // through the eight-argument overload below.
    OpenFormFeedback f = new OpenFormFeedback(
      this.getClonedContext(currentObject, selectedObjects),
      formHint, formTarget, currentObject, null, width, height, modal);
    this.getContext().addFeedback(f);
  }

  @Deprecated
  public void addOpenFormFeedback(String formHint, String caption,
      IFeedback.FormTarget formTarget, boolean modal, int width, int height,
      IDravivoIdentifier currentObject, List<IDravivoIdentifier> selectedObjects) {
    OpenFormFeedback f = new OpenFormFeedback(
      this.getClonedContext(currentObject, selectedObjects),
      formHint, formTarget, currentObject, caption, width, height, modal);
    this.getContext().addFeedback(f);
  }

  @Deprecated
  public void addLoginFeedback() {
    // Unlike the other helpers, the login feedback is built with the live context rather than a
    // clone.
    ShowLoginFeedback feedback = new ShowLoginFeedback(this.getContext());
    this
        .getContext()
        .addFeedback(feedback);
  }

  @Deprecated
  public void addCloseCallerFeedback() {
    CloseFeedback infoFeedback = new CloseFeedback(this.getContext().clone());
    this.getContext().addFeedback(infoFeedback);
  }



}
