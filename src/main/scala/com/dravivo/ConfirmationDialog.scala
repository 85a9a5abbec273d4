/*
 * Holds the three texts of a confirmation prompt as model properties: the question and the
 * captions for the proceed and cancel buttons. Each has a get/set pair and a read* accessor that
 * returns the getter's value.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class ConfirmationDialog(element: ModelElement) extends ModelElement(element) {
  /**
   * All three texts start as null, and nothing here checks that they are set before they are read.
   */
  @ModelProperty(name = "Question")
  private var question: ModelText = _
  @ModelProperty(name = "ProceedButtonCaption")
  private var proceedButtonCaption: ModelText = _
  @ModelProperty(name = "CancelButtonCaption")
  private var cancelButtonCaption: ModelText = _

  def getQuestion: ModelText = question

  def setQuestion(question: ModelText): Unit = this.question = question

  def getProceedButtonCaption: ModelText = proceedButtonCaption

  def setProceedButtonCaption(proceedButtonCaption: ModelText): Unit = this.proceedButtonCaption = proceedButtonCaption

  def getCancelButtonCaption: ModelText = cancelButtonCaption

  def setCancelButtonCaption(cancelButtonCaption: ModelText): Unit = this.cancelButtonCaption = cancelButtonCaption

  def readQuestion: ModelText = getQuestion

  def readProceedButtonCaption: ModelText = getProceedButtonCaption

  def readCancelButtonCaption: ModelText = getCancelButtonCaption

}
