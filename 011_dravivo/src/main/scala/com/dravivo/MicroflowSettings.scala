/*
 * Gathers the settings of a microflow call: the microflow name as a String, the entity passed to
 * it, whether the enclosing entity is passed, an asynchronous flag, a progress message and bar,
 * confirmation info and form validation settings. Each is a ModelProperty-tagged field with a
 * getter and setter, and every ...Value method only calls its getter.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.UUID

class MicroflowSettings(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  @ModelProperty(name = "ProgressMessage")
  private var progressMessage: ModelText = _

  @ModelProperty(name = "ConfirmationInfo")
  private var confirmationInfo: ConfirmationInfo = _

  @ModelProperty(name = "Microflow")
  private var microflow: String = _

  /**
   * passEntity and passEnclosingEntity are separate properties, and nothing in this class keeps
   * them consistent with each other, so a caller can set both.
   */
  @ModelProperty(name = "PassEntity")
  private var passEntity: EntityReference = _

  /**
   * Boolean fields with = _ default to false, so passEnclosingEntity and asynchronous read false
   * until set.
   */
  @ModelProperty(name = "PassEnclosingEntity")
  private var passEnclosingEntity: Boolean = _

  @ModelProperty(name = "ProgressBar")
  private var progressBar: ProgressBarSettings = _

  @ModelProperty(name = "Asynchronous")
  private var asynchronous: Boolean = _

  @ModelProperty(name = "FormValidations")
  private var formValidations: FormValidationSettings = _

  def getProgressMessage: ModelText = this.progressMessage

  def setProgressMessage(progressMessage: ModelText): Unit = this.progressMessage = progressMessage

  def getConfirmationInfo: ConfirmationInfo = this.confirmationInfo

  def setConfirmationInfo(confirmationInfo: ConfirmationInfo): Unit = this.confirmationInfo = confirmationInfo

  def getMicroflow: String = this.microflow

  def setMicroflow(microflow: String): Unit = this.microflow = microflow

  def getPassEntity: EntityReference = this.passEntity

  def setPassEntity(passEntity: EntityReference): Unit = this.passEntity = passEntity

  def isPassEnclosingEntity: Boolean = this.passEnclosingEntity

  def setPassEnclosingEntity(passEnclosingEntity: Boolean): Unit = this.passEnclosingEntity = passEnclosingEntity

  def getProgressBar: ProgressBarSettings = this.progressBar

  def setProgressBar(progressBar: ProgressBarSettings): Unit = this.progressBar = progressBar

  def isAsynchronous: Boolean = this.asynchronous

  def setAsynchronous(asynchronous: Boolean): Unit = this.asynchronous = asynchronous

  def getFormValidations: FormValidationSettings = this.formValidations

  def setFormValidations(formValidations: FormValidationSettings): Unit = this.formValidations = formValidations

  def getProgressMessageValue: ModelText = this.getProgressMessage

  def getConfirmationInfoValue: ConfirmationInfo = this.getConfirmationInfo

  def getMicroflowValue: String = this.getMicroflow

  def getPassEntityValue: EntityReference = this.getPassEntity

  /**
   * isPassEnclosingEntityValue and isAsynchronousValue keep the is prefix of their Boolean getters
   * rather than the get prefix used by the other Value methods.
   */
  def isPassEnclosingEntityValue: Boolean = this.isPassEnclosingEntity

  def getProgressBarValue: ProgressBarSettings = this.getProgressBar

  def isAsynchronousValue: Boolean = this.isAsynchronous

  def getFormValidationsValue: FormValidationSettings = this.getFormValidations

  def this(element: ModelElement) = this(null, element)
}
