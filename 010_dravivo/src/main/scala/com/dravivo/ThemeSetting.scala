/*
 * Project setting holding one theme string bound to the Theme model property, null until set, with
 * get/set and read accessors.
 */
package com.dravivo

import com.dravivo.model.settings.ModelProjectSetting
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class ThemeSetting(ModelElement: ModelElement) extends ModelProjectSetting(ModelElement) {

  @ModelProperty(name = "Theme")
  private var theme: String = _

  def getTheme = theme

  def setTheme(value: String) = theme = value

  def readTheme = getTheme
}
