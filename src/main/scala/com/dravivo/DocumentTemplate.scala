/*
 * Models a whole document template: an ordered list of top-level elements, optional header and
 * footer drop zones, a style, page size as text, a pixels-per-inch value, four margins in inches
 * and a flag for showing the header and footer on the first page. Every field has a getter and
 * setter. The other methods are read-only aliases, null tests for the header and footer, and an
 * unmodifiable view of the top-level list. Numbers start at 0 or 0.0, objects and strings at null,
 * and the list empty.
 */
package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

class DocumentTemplate(uuid: UUID,element: ModelElement) extends ModelDocument(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  /**
   * Elements keep list order. getWidgets returns this same mutable list, while
   * getUnmodifiableToplevels wraps it as read-only.
   */
  @ModelProperty(name = "Toplevels", elementType = classOf[DocumentElement])
  private var toplevels: ju.List[DocumentElement] = new ju.ArrayList[DocumentElement]()

  @ModelProperty(name = "Header")
  private var header: DocumentTemplateHeaderDropZone = null

  @ModelProperty(name = "Footer")
  private var footer: DocumentTemplateFooterDropZone = null

  @ModelProperty(name = "Style")
  private var style: DocumentTemplateStyle = null

  /**
   * Page width and height are strings and are not parsed here, unlike the numeric PPI and margins.
   */
  @ModelProperty(name = "PageWidth")
  private var pageWidth: String = null

  @ModelProperty(name = "PageHeight")
  private var pageHeight: String = null

  /**
   * Starts at 0 until set, and nothing here rejects 0 or negative values.
   */
  @ModelProperty(name = "PPI")
  private var ppi = 0

  /**
   * Each margin starts at 0.0 and accepts any double, negatives included.
   */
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

  def getToplevels: ju.List[DocumentElement] = toplevels

  /**
   * Replaces the list object itself, so views taken earlier from getUnmodifiableToplevels keep
   * showing the old list.
   */
  def setToplevels(toplevels: ju.List[DocumentElement]): Unit = {
    this.toplevels = toplevels
  }

  def getHeader: DocumentTemplateHeaderDropZone = header

  def setHeader(header: DocumentTemplateHeaderDropZone): Unit = {
    this.header = header
  }

  def getFooter: DocumentTemplateFooterDropZone = footer

  def setFooter(footer: DocumentTemplateFooterDropZone): Unit = {
    this.footer = footer
  }

  def getStyle: DocumentTemplateStyle = style

  def setStyle(style: DocumentTemplateStyle): Unit = {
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
   * Gives a read-only view of the current list: later edits through getToplevels show through it.
   * A null list makes Collections.unmodifiableList throw NullPointerException.
   */
  def getUnmodifiableToplevels: ju.List[DocumentElement] = ju.Collections.unmodifiableList(getToplevels)

  def getHeaderValue: DocumentTemplateHeaderDropZone = getHeader

  def getFooterValue: DocumentTemplateFooterDropZone = getFooter

  def getStyleValue: DocumentTemplateStyle = getStyle

  def getPageWidthValue: String = getPageWidth

  def getPageHeightValue: String = getPageHeight

  def getPpiValue: Int = getPpi

  def getMarginLeftValue: Double = getMarginLeftInInch

  def getMarginRightValue: Double = getMarginRightInInch

  def getMarginTopValue: Double = getMarginTopInInch

  def getMarginBottomValue: Double = getMarginBottomInInch

  def isShowHeaderFooterFirstPageValue: Boolean = isShowHeaderFooterFirstPage

  /**
   * hasHeader and hasFooter are the only null tests here; the plain getters hand back null as is.
   */
  def hasHeader: Boolean = getHeader != null

  def hasFooter: Boolean = getFooter != null

  /**
   * getWidgets, isHeaderFooterOnFirstPage and getPixelsPerInch are alternate names that return the
   * same values as the getters they call.
   */
  def getWidgets: ju.List[DocumentElement] = getToplevels
  def isHeaderFooterOnFirstPage: Boolean = isShowHeaderFooterFirstPage
  def getPixelsPerInch: Int = getPpi
}
