<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the XSL-FO of the document exporter into HTML: page sequences with their header and footer,
  blocks and inlines with their style attributes as CSS, tables, images and page breaks. Page-number
  elements have no counterpart in HTML and are left out.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:fo="http://www.w3.org/1999/XSL/Format" exclude-result-prefixes="fo">
  <xsl:output method="html" encoding="UTF-8" indent="no"/>

  <!-- FO properties that are CSS properties of the same name and value -->
  <xsl:variable name="css" select="concat(' color background-color font-family font-size font-style font-weight',
      ' font-variant text-decoration text-transform text-indent letter-spacing word-spacing line-height width height',
      ' margin margin-top margin-bottom margin-left margin-right padding padding-top padding-bottom padding-left',
      ' padding-right border border-top border-bottom border-left border-right border-width border-style border-color',
      ' border-top-width border-bottom-width border-left-width border-right-width border-top-style border-bottom-style',
      ' border-left-style border-right-style border-top-color border-bottom-color border-left-color border-right-color',
      ' border-collapse border-spacing table-layout vertical-align ')"/>

  <xsl:template match="/fo:root">
    <html>
      <head/>
      <body><xsl:apply-templates select="fo:page-sequence"/></body>
    </html>
  </xsl:template>

  <xsl:template match="fo:page-sequence">
    <div>
      <xsl:if test="preceding-sibling::fo:page-sequence">
        <xsl:attribute name="style">page-break-before: always</xsl:attribute>
      </xsl:if>
      <xsl:apply-templates select="fo:static-content[@flow-name = 'xsl-region-before']"/>
      <xsl:apply-templates select="fo:flow"/>
      <xsl:apply-templates select="fo:static-content[@flow-name = 'xsl-region-after']"/>
    </div>
  </xsl:template>

  <xsl:template match="fo:flow | fo:static-content | fo:block | fo:block-container">
    <div><xsl:call-template name="attributes"/><xsl:apply-templates/></div>
  </xsl:template>

  <xsl:template match="fo:inline | fo:wrapper | fo:basic-link">
    <span><xsl:call-template name="attributes"/><xsl:apply-templates/></span>
  </xsl:template>

  <xsl:template match="fo:table">
    <table>
      <xsl:call-template name="attributes"/>
      <xsl:if test="fo:table-column">
        <colgroup>
          <xsl:for-each select="fo:table-column">
            <col><xsl:if test="@column-width"><xsl:attribute name="style">width: <xsl:value-of select="@column-width"/></xsl:attribute></xsl:if></col>
          </xsl:for-each>
        </colgroup>
      </xsl:if>
      <xsl:apply-templates select="fo:table-header"/>
      <xsl:apply-templates select="fo:table-body"/>
      <xsl:apply-templates select="fo:table-footer"/>
    </table>
  </xsl:template>

  <xsl:template match="fo:table-header"><thead><xsl:apply-templates select="fo:table-row"/></thead></xsl:template>
  <xsl:template match="fo:table-body"><tbody><xsl:apply-templates select="fo:table-row"/></tbody></xsl:template>
  <xsl:template match="fo:table-footer"><tfoot><xsl:apply-templates select="fo:table-row"/></tfoot></xsl:template>

  <xsl:template match="fo:table-row">
    <tr><xsl:call-template name="attributes"/><xsl:apply-templates select="fo:table-cell"/></tr>
  </xsl:template>

  <xsl:template match="fo:table-cell">
    <td>
      <xsl:if test="@number-columns-spanned"><xsl:attribute name="colspan"><xsl:value-of select="@number-columns-spanned"/></xsl:attribute></xsl:if>
      <xsl:if test="@number-rows-spanned"><xsl:attribute name="rowspan"><xsl:value-of select="@number-rows-spanned"/></xsl:attribute></xsl:if>
      <xsl:call-template name="attributes"/>
      <xsl:apply-templates/>
    </td>
  </xsl:template>

  <xsl:template match="fo:external-graphic">
    <img alt="">
      <xsl:attribute name="src">
        <xsl:choose>
          <xsl:when test="starts-with(@src, 'url(')">
            <xsl:value-of select="translate(substring-before(substring-after(@src, 'url('), ')'), &quot;'&quot;, '')"/>
          </xsl:when>
          <xsl:otherwise><xsl:value-of select="@src"/></xsl:otherwise>
        </xsl:choose>
      </xsl:attribute>
      <xsl:call-template name="attributes"/>
    </img>
  </xsl:template>

  <xsl:template match="fo:page-number | fo:page-number-citation | fo:leader | fo:layout-master-set"/>

  <!-- the id and the style attribute of the element made from the current FO element -->
  <xsl:template name="attributes">
    <xsl:if test="@id"><xsl:attribute name="id"><xsl:value-of select="@id"/></xsl:attribute></xsl:if>
    <xsl:variable name="style"><xsl:apply-templates select="@*" mode="css"/></xsl:variable>
    <xsl:if test="string($style)"><xsl:attribute name="style"><xsl:value-of select="normalize-space($style)"/></xsl:attribute></xsl:if>
  </xsl:template>

  <xsl:template match="@*" mode="css">
    <xsl:variable name="name" select="local-name()"/>
    <xsl:choose>
      <xsl:when test="$name = 'break-before' and . = 'page'">page-break-before: always; </xsl:when>
      <xsl:when test="$name = 'break-after' and . = 'page'">page-break-after: always; </xsl:when>
      <xsl:when test="$name = 'space-before'">margin-top: <xsl:value-of select="."/>; </xsl:when>
      <xsl:when test="$name = 'space-after'">margin-bottom: <xsl:value-of select="."/>; </xsl:when>
      <xsl:when test="$name = 'start-indent'">margin-left: <xsl:value-of select="."/>; </xsl:when>
      <xsl:when test="$name = 'end-indent'">margin-right: <xsl:value-of select="."/>; </xsl:when>
      <xsl:when test="$name = 'content-width'">width: <xsl:value-of select="."/>; </xsl:when>
      <xsl:when test="$name = 'content-height'">height: <xsl:value-of select="."/>; </xsl:when>
      <xsl:when test="$name = 'linefeed-treatment' and . = 'preserve'">white-space: pre-wrap; </xsl:when>
      <xsl:when test="$name = 'text-align'">text-align: <xsl:choose>
          <xsl:when test=". = 'start'">left</xsl:when>
          <xsl:when test=". = 'end'">right</xsl:when>
          <xsl:otherwise><xsl:value-of select="."/></xsl:otherwise></xsl:choose>; </xsl:when>
      <xsl:when test="$name = 'display-align'">vertical-align: <xsl:choose>
          <xsl:when test=". = 'before'">top</xsl:when>
          <xsl:when test=". = 'after'">bottom</xsl:when>
          <xsl:when test=". = 'center'">middle</xsl:when>
          <xsl:otherwise>baseline</xsl:otherwise></xsl:choose>; </xsl:when>
      <xsl:when test="contains($css, concat(' ', $name, ' '))"><xsl:value-of select="$name"/>: <xsl:value-of select="."/>; </xsl:when>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
