package com.dravivo

/** One value of an enumeration as a report offers it: its identifier, caption text key and image URL. */
class EnumOption(identifier: String, captionKey: String) {
  private var image: String = _

  def getIdentifier: String = identifier

  /** Options are known by their identifier. */
  def getName: String = identifier

  def getKey: String = identifier

  def getCaptionKey: String = captionKey

  def getImage: String = image

  def setImage(image: String): Unit = this.image = image
}
