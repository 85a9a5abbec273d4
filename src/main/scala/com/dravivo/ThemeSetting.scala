/*
 * Project setting holding one theme name string, which is null until setTheme is called and
 * returned unchanged by both reads.
 */
package com.dravivo

import com.dravivo.model.settings.ModelProjectSetting
import com.dravivo.modelstorage._
class ThemeSetting (element: ModelElement) extends ModelProjectSetting (element) {
  @ModelProperty(name = "Theme")
  private var theme: String = _

  def getTheme: String = this.theme

  def setTheme(theme:String): Unit = this.theme = theme

  def readTheme = this.getTheme

}
