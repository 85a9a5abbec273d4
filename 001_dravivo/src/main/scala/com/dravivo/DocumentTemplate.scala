package com.dravivo

import java.util
import java.util.UUID

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

/**
 * Holds top-level widgets plus page size, resolution, margins, header and footer. The list starts
 * empty, references start null and numbers start at zero.
 */
class ReportDocument(uuid: UUID,element: ModelElement) extends ModelDocument(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Toplevels", elementType = classOf[Widget])
  private var toplevels: util.List[Widget] = new util.ArrayList[Widget]()

  @ModelProperty(name = "Header")
  private var header: MarginOverride = null

  @ModelProperty(name = "Footer")
  private var footer: PageFooter = null

  @ModelProperty(name = "Style")
  private var style: StyleDefinition = null

  /**
   * Page width and height are strings while the margins are Doubles, and nothing here converts
   * between them or checks units.
   */
  @ModelProperty(name = "PageWidth")
  private var pageWidth: String = null

  @ModelProperty(name = "PageHeight")
  private var pageHeight: String = null

  /**
   * Starts at 0, and the setter accepts any Int, including zero or negative values.
   */
  @ModelProperty(name = "PPI")
  private var ppi = 0

  @ModelProperty(name = "MarginLeftInInch")
  private var marginLeftInInch = .0

  @ModelProperty(name = "MarginRightInInch")
  private var marginRightInInch = .0

  @ModelProperty(name = "MarginTopInInch")
  private var marginTopInInch = .0

  @ModelProperty(name = "MarginBottomInInch")
  private var marginBottomInInch = .0

  @ModelProperty(name = "ShowHeaderFooterFirstPage")
  private var showHeaderFooterFirstPage = false

  def getToplevels: util.List[Widget] = toplevels

  def setToplevels(toplevels: util.List[Widget]): Unit = {
    this.toplevels = toplevels
  }

  def getHeader: MarginOverride = header

  def setHeader(header: MarginOverride): Unit = {
    this.header = header
  }

  def getFooter: PageFooter = footer

  def setFooter(footer: PageFooter): Unit = {
    this.footer = footer
  }

  def getStyle: StyleDefinition = style

  def setStyle(style: StyleDefinition): Unit = {
    this.style = style
  }

  def getPageWidth: String = pageWidth

  def setPageWidth(pageWidth: String): Unit = {
    this.pageWidth = pageWidth
  }

  def getPageHeight: String = pageHeight

  def setPageHeight(pageHeight: String): Unit = {
    this.pageHeight = pageHeight
  }

  def getPpi: Int = ppi

  def setPpi(ppi: Int): Unit = {
    this.ppi = ppi
  }

  def getMarginLeftInInch: Double = marginLeftInInch

  def setMarginLeftInInch(marginLeftInInch: Double): Unit = {
    this.marginLeftInInch = marginLeftInInch
  }

  def getMarginRightInInch: Double = marginRightInInch

  def setMarginRightInInch(marginRightInInch: Double): Unit = {
    this.marginRightInInch = marginRightInInch
  }

  def getMarginTopInInch: Double = marginTopInInch

  def setMarginTopInInch(marginTopInInch: Double): Unit = {
    this.marginTopInInch = marginTopInInch
  }

  def getMarginBottomInInch: Double = marginBottomInInch

  def setMarginBottomInInch(marginBottomInInch: Double): Unit = {
    this.marginBottomInInch = marginBottomInInch
  }

  def isShowHeaderFooterFirstPage: Boolean = showHeaderFooterFirstPage

  def setShowHeaderFooterFirstPage(showHeaderFooterFirstPage: Boolean): Unit = {
    this.showHeaderFooterFirstPage = showHeaderFooterFirstPage
  }

  /**
   * Gives a read-only view of the live list, not a copy. If the list is null, this throws
   * NullPointerException.
   */
  def getUnmodifiableToplevels: util.List[Widget] = util.Collections.unmodifiableList(getToplevels)

  def getHeaderValue: MarginOverride = getHeader

  def getFooterValue: PageFooter = getFooter

  def getStyleValue: StyleDefinition = getStyle

  def getPageWidthValue: String = getPageWidth

  def getPageHeightValue: String = getPageHeight

  def getPpiValue: Int = getPpi

  def getMarginLeftValue: Double = getMarginLeftInInch

  def getMarginRightValue: Double = getMarginRightInInch

  def getMarginTopValue: Double = getMarginTopInInch

  def getMarginBottomValue: Double = getMarginBottomInInch

  def isShowHeaderFooterFirstPageValue: Boolean = isShowHeaderFooterFirstPage

  /**
   * Header and footer are optional, and these return false while the field is still null.
   */
  def hasHeader: Boolean = getHeader != null

  def hasFooter: Boolean = getFooter != null
}
