/*
 * Turns modelled microflow actions into runtime MicroflowAction objects. createMicroflowAction
 * dispatches on the action's concrete class. Message, validation-feedback and page actions go to
 * private builders, which read the model settings and turn model enums and template text ids into
 * their runtime forms. The other handled kinds map straight to fixed actions. Page lookups go
 * through the RuntimeHost given at construction.
 */
package com.dravivo

import collection.JavaConversions._
import com.dravivo.core.component._
import com.dravivo.modules.microflowengine._
import com.dravivo.modules.microflowengine.actions._
import com.dravivo.systemwideinterfaces.core.IFeedback._
import com.dravivo.model.microflows.{ModelMicroflowAction, ModelTextTemplate}
import com.dravivo.webui.WebUIException

/**
 * Exposes the action types listed by MicroflowActionTypes.
 */
object MicroflowActionFactoryImpl {
  def getSupportedActionClasses = MicroflowActionTypes.MODULE$.getActionTypes
}

class MicroflowActionFactoryImpl(runtimeHost: RuntimeHost) extends MicroflowActionFactory {

  /**
   * The first matching case wins. Any class not listed, including null, falls to the last case and
   * raises WebUIException.
   */
  def createMicroflowAction(component: LocalComponent, action: ModelMicroflowAction): MicroflowAction = action match {
    case sm: ShowMessageAction => createMessageAction(component, sm)
    case va: ValidationFeedbackAction => createTemplateAction(component, va);
    case op: ShowFormAction => createPageAction(op, component.core);
    case ph: PlaceholderMicroflowAction => new ShowHomePageAction(runtimeHost)
    case res: ReservedMicroflowAction => new ClosePageAction
    // Passes on only the name of the file-document variable and the show-in-browser flag.
    case sf: ShowFileAction => new DownloadFileAction(sf.readFileDocumentVariableName, sf.readShowFileInBrowser)
    case unknown => throw new WebUIException("Unknown microflow action: " + unknown)
  }

  private def createPageAction(formAction: ShowFormAction, core: com.dravivo.core.component.ICore): ShowPageAction = {
    val pageObjectVariable = formAction.readFormObjectVariable
    val formSettings = formAction.readFormSettings
    // Any location other than these three falls through the match and throws a MatchError.
    val location = formSettings.readLocation match {
      case FormLocation.CONTENT => FormTarget.CONTENT
      case FormLocation.POPUP => FormTarget.WINDOW
      case FormLocation.MODALPOPUP => FormTarget.MODAL
    }

    // The page must resolve to PopupWindowSettings, because the popup's resizable flag, width and
    // height are read from it. Any other result, including null, raises WebUIException.
    val settings = runtimeHost.findPage(formSettings.readForm) match {
      case ps: PopupWindowSettings =>
        // When a title is set, its text id becomes the title key as a string; otherwise the key is
        // empty and overrideTitle is false.
        val overrideTitle = formSettings.readFormTitle != null
        new FormSettings(formSettings.readForm, location, overrideTitle,
          if (overrideTitle) String.valueOf(formSettings.readFormTitle.getId) else "",
          ps.readPopupResizable, ps.readPopupWidth, ps.readPopupHeight)
      case _ => throw new WebUIException("No page named '" + formSettings.readForm + "'")

    }
    new ShowPageAction(core, runtimeHost, settings, pageObjectVariable)
  }

  private def createTemplateAction(component: LocalComponent, action: ValidationFeedbackAction): AddValidationFeedbackAction = {
    // The member is the attribute's last dotted segment, so "Shop.Order.Total" gives "Total", and
    // a name with no dot is kept whole because lastIndexOf returns -1. With an empty attribute,
    // the association name is used instead.
    val memberName = if (!action.readAttribute.isEmpty) {
      val attr = action.readAttribute
      attr.substring(attr.lastIndexOf(".") + 1)
    } else {
      action.readAssociation
    }
    val template: ModelTextTemplate = action.readFeedbackTemplate
    // Template parameters are turned into microflow expressions for this component; the feedback
    // text itself is passed as its text id rendered as a string.
    val templateParameters = MicroflowUtil.createMicroflowExpressionsFromTemplate(component, template)

    new AddValidationFeedbackAction(component.core,
      action.readValidationVariableName,
      memberName,
      String.valueOf(template.getText.getId),
      templateParameters.toList)
  }

  private def createMessageAction(component: LocalComponent, action: ShowMessageAction): SendTextMessageAction = {
    // Maps model message levels onto feedback message types, so INFORMATION becomes INFO; any
    // unlisted level throws a MatchError.
    val messageType = action.readType match {
      case MessageLevel.ERROR => MessageType.ERROR
      case MessageLevel.INFORMATION => MessageType.INFO
      case MessageLevel.WARNING => MessageType.WARNING
    }
    val template = action.readTemplate
    val templateParameters = MicroflowUtil.createMicroflowExpressionsFromTemplate(component, template)

    // As with validation feedback, the message is passed by its text id, and the model's blocking
    // flag is forwarded unchanged.
    new SendTextMessageAction(component.core,
      messageType,
      String.valueOf(template.getText.getId),
      templateParameters.toList,
      action.readBlocking)

  }

}
