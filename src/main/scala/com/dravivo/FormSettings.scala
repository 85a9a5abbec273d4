/*
 * Immutable bundle of settings for opening a form: page name, target, whether to override the
 * title and with which key, resizability, width and height, all fixed at construction and read
 * back through getters.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.core.IFeedback.FormTarget

class FormSettings(private val pageName: String,
                   private val target: FormTarget,
                   private val overrideTitle: Boolean,
                   private val titleKey: String,
                   private val resizable: Boolean,
                   private val width: Int,
                   private val height: Int) {

  def getPageName: String = pageName

  def getTarget: FormTarget = target

  def shouldOverrideTitle(): Boolean = overrideTitle

  def getTitleKey: String = titleKey

  def isResizable(): Boolean = resizable

  def getWidth: Int = width

  def getHeight: Int = height

  /**
   * Lists every field except target, reading each value through its getter.
   */
  override def toString: String = s"FormSettings::<page name: $getPageName, should override title: ${shouldOverrideTitle()}, title key: $getTitleKey, is resizable: ${isResizable()}, width: $getWidth, height: $getHeight"
}
