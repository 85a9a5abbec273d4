/*
 * Builds client feedback objects and queues each one on the given context through addFeedback:
 * text messages, object and class refreshes, form openings, and three kinds that carry only the
 * context. The form-opening overloads fill their missing arguments with null and delegate to a
 * fuller variant, which constructs a single OpenFormFeedback. Callers reach the methods through
 * the shared instance in MODULE$, and no state is kept between calls.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import java.util.List;

import scala.Predef$;

/**
 * Adds client feedback of various kinds to a context.
 */
public final class FeedbackHelper {

	/**
	 * Assigned by the private constructor while the static block runs, so it holds the single
	 * instance as soon as the class is initialised.
	 */
	public static FeedbackHelper MODULE$;

	static {
		new FeedbackHelper();
	}
	
	/**
	 * Type and text go straight onto the feedback, and the dismissable flag is passed to
	 * setMessageBlock unchanged.
	 */
	public void addMessage(IContext context, IFeedback.MessageType type, String text, boolean dismissable) {
		TextMessageFeedback feedback = new TextMessageFeedback(context);
		feedback.setMessageType(type);
		feedback.setMessageContent(text);
		feedback.setMessageBlock(dismissable);
		context.addFeedback(feedback);
	}
	
	public void addObject(IContext context, IDravivoIdentifier objectId) {
		RefreshObjectFeedback feedback = new RefreshObjectFeedback(context);
		// The identifier is sent as the decimal string of its long value, so an id of 42 becomes
		// "42"; a null objectId throws NullPointerException here.
		feedback.setObjectId(String.valueOf(objectId.toLong()));
		context.addFeedback(feedback);
	}
	
	public void addObjectList(IContext context, List<IDravivoIdentifier> objects) {
		RefreshObjectListFeedback feedback = new RefreshObjectListFeedback(context);
		// Nothing here filters the list, so an empty list still queues a feedback.
		feedback.setObjectIds(objects);
		context.addFeedback(feedback);
	}
	
	public void addText(IContext context, String text) {
		// The text becomes the object class to refresh, not message content.
		RefreshClassFeedback feedback = new RefreshClassFeedback(context);
		feedback.setObjectClass(text);
		context.addFeedback(feedback);
	}
	
	public void addFormTarget(IContext context, String formName, IFeedback.FormTarget formTarget) {
		// Same as the object variant, with no page object and no auto pane.
		addFormTargetWithObject(context, formName, formTarget, null, null);
	}
	
	/**
	 * Only form name, target and page object id reach the feedback. Caption, size and modal stay null.
	 */
	public void addFormTargetWithObject(IContext context, String formName, IFeedback.FormTarget formTarget, IDravivoIdentifier pageObjectId, List<IDravivoIdentifier> autoPane) {
		OpenFormFeedback feedback = new OpenFormFeedback(context, formName, formTarget, pageObjectId, null, null, null, null);
		context.addFeedback(feedback);
	}
	
	public void addFormTargetWithCaption(IContext context, String formName, String caption, IFeedback.FormTarget formTarget) {
		// Delegates with a null page object and auto pane, in the same way as addFormTarget.
		addFormTargetWithCaptionAndObject(context, formName, caption, formTarget, null, null);
	}
	
	public void addFormTargetWithCaptionAndObject(IContext context, String formName, String caption, IFeedback.FormTarget formTarget, IDravivoIdentifier pageObjectId, List<IDravivoIdentifier> autoPane) {
		OpenFormFeedback feedback = new OpenFormFeedback(context, formName, formTarget, pageObjectId, caption, null, null, null);
		context.addFeedback(feedback);
	}
	
	public void addFormCaptionWithSize(IContext context, String formName, String caption, IFeedback.FormTarget formTarget, boolean modal, int clientWidth, int clientHeight) {
		addFormCaptionWithSizeAndObject(context, formName, caption, formTarget, modal, clientWidth, clientHeight, null, null);
	}
	
	public void addFormWithSize(IContext context, String formName, IFeedback.FormTarget formTarget, boolean modal, int clientWidth, int clientHeight) {
		addFormWithSizeAndObject(context, formName, formTarget, modal, clientWidth, clientHeight, null, null);
	}
	
	public void addFormWithSizeAndObject(IContext context, String formName, IFeedback.FormTarget formTarget, boolean modal, int clientWidth, int clientHeight, IDravivoIdentifier pageObjectId, List<IDravivoIdentifier> autoPane) {
		// Width, height and modal are boxed with Scala's Predef conversions because the
		// constructor takes reference types in those positions; the caption stays null in this
		// variant.
		OpenFormFeedback feedback = new OpenFormFeedback(context, formName, formTarget, pageObjectId, null, Predef$.MODULE$.int2Integer(clientWidth), Predef$.MODULE$.int2Integer(clientHeight), Predef$.MODULE$.boolean2Boolean(modal));
		context.addFeedback(feedback);
	}
	
	public void addFormCaptionWithSizeAndObject(IContext context, String formName, String caption, IFeedback.FormTarget formTarget, boolean modal, int clientWidth, int clientHeight, IDravivoIdentifier pageObjectId, List<IDravivoIdentifier> autoPane) {
		OpenFormFeedback feedback = new OpenFormFeedback(context, formName, formTarget, pageObjectId, caption, Predef$.MODULE$.int2Integer(clientWidth), Predef$.MODULE$.int2Integer(clientHeight), Predef$.MODULE$.boolean2Boolean(modal));
		context.addFeedback(feedback);
	}
	
	/**
	 * Queues a ShowLoginFeedback that carries only the context.
	 */
	public void addError(IContext context) {
		context.addFeedback(new ShowLoginFeedback(context));
	}
	
	public void addWarning(IContext context) {
		// Queues a LogoutFeedback that carries only the context.
		context.addFeedback(new LogoutFeedback(context));
	}
	
	public void addInfo(IContext context) {
		// Queues a CloseFeedback that carries only the context.
		context.addFeedback(new CloseFeedback(context));
	}
	
	/**
	 * Private, so the instance built by the static block is the only one; it publishes itself
	 * through MODULE$.
	 */
	private FeedbackHelper() {
		MODULE$ = this;
	}
}
