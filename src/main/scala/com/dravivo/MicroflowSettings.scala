/*
 * Groups the settings for invoking a microflow that is named by a string. It holds how entities
 * are passed, whether the enclosing entity is passed, whether the call is asynchronous, and the
 * progress bar, progress message, confirmation dialog and form validation list around the call.
 * Widgets such as InputWidgetBase and TransitionButtonWidget hold instances of it for their event
 * hooks. Each of the eight fields has a getter, a setter and a read method that calls the getter.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class MicroflowSettings(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "ProgressMessage")
  private var progressMessage: ModelText = _

  @ModelProperty(name = "ConfirmationInfo")
  private var confirmationInfo: ConfirmationDialog = _

  /**
   * The microflow is referenced by name only; nothing looks it up or validates it when it is set.
   */
  @ModelProperty(name = "Microflow")
  private var microflow: String = _

  @ModelProperty(name = "PassEntity")
  private var passEntity: EntityPassing = _

  /**
   * Both Boolean flags default to false from the field initialiser, so a fresh instance reports no
   * enclosing-entity passing and a non-asynchronous call.
   */
  @ModelProperty(name = "PassEnclosingEntity")
  private var passEnclosingEntity: Boolean = _

  @ModelProperty(name = "ProgressBar")
  private var progressBar: ProgressBarType = _

  @ModelProperty(name = "Asynchronous")
  private var asynchronous: Boolean = _

  @ModelProperty(name = "FormValidations")
  private var formValidations: FormValidationList = _

  def getProgressMessage: ModelText = progressMessage

  def setProgressMessage(progressMessage: ModelText): Unit = this.progressMessage = progressMessage

  def getConfirmationInfo: ConfirmationDialog = confirmationInfo

  def setConfirmationInfo(confirmationInfo: ConfirmationDialog): Unit = this.confirmationInfo = confirmationInfo

  def getMicroflow: String = microflow

  def setMicroflow(microflow: String): Unit = this.microflow = microflow

  def getPassEntity: EntityPassing = passEntity

  def setPassEntity(passEntity: EntityPassing): Unit = this.passEntity = passEntity

  def isPassEnclosingEntity: Boolean = passEnclosingEntity

  def setPassEnclosingEntity(passEnclosingEntity: Boolean): Unit = this.passEnclosingEntity = passEnclosingEntity

  def getProgressBar: ProgressBarType = progressBar

  def setProgressBar(progressBar: ProgressBarType): Unit = this.progressBar = progressBar

  def isAsynchronous: Boolean = asynchronous

  def setAsynchronous(asynchronous: Boolean): Unit = this.asynchronous = asynchronous

  def getFormValidations: FormValidationList = formValidations

  def setFormValidations(formValidations: FormValidationList): Unit = this.formValidations = formValidations

  def readProgressMessage: ModelText = getProgressMessage

  def readConfirmationInfo: ConfirmationDialog = getConfirmationInfo

  def readMicroflow: String = getMicroflow

  def readPassEntity: EntityPassing = getPassEntity

  def readPassEnclosingEntity: Boolean = isPassEnclosingEntity

  def readProgressBar: ProgressBarType = getProgressBar

  def readAsynchronous: Boolean = isAsynchronous

  def readFormValidations: FormValidationList = getFormValidations

}
