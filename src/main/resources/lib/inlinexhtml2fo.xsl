<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the XHTML of a dynamic label rendered as XHTML (wrapped in one div) into one fo:block: paragraphs,
  headings, line breaks, bold, italic and underlined text, lists and tables.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:fo="http://www.w3.org/1999/XSL/Format" xmlns:h="http://www.w3.org/1999/xhtml" exclude-result-prefixes="h">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="/h:div">
    <fo:block><xsl:apply-templates/></fo:block>
  </xsl:template>

  <xsl:template match="h:p | h:div | h:pre | h:blockquote | h:address | h:center | h:ul | h:ol | h:dl | h:dt | h:dd">
    <fo:block>
      <xsl:if test="self::h:pre"><xsl:attribute name="white-space-collapse">false</xsl:attribute><xsl:attribute name="linefeed-treatment">preserve</xsl:attribute></xsl:if>
      <xsl:if test="self::h:center"><xsl:attribute name="text-align">center</xsl:attribute></xsl:if>
      <xsl:if test="self::h:blockquote or self::h:dd"><xsl:attribute name="start-indent">2em</xsl:attribute></xsl:if>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="h:h1 | h:h2 | h:h3 | h:h4 | h:h5 | h:h6">
    <fo:block font-weight="bold" font-size="{substring('2.0em1.5em1.2em1.0em0.9em0.8em', 3 * number(substring(local-name(), 2)) - 2, 3)}">
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="h:li">
    <fo:block>
      <xsl:choose>
        <xsl:when test="parent::h:ol"><xsl:value-of select="count(preceding-sibling::h:li) + 1"/>. </xsl:when>
        <xsl:otherwise>&#8226; </xsl:otherwise>
      </xsl:choose>
      <xsl:apply-templates/>
    </fo:block>
  </xsl:template>

  <xsl:template match="h:br"><fo:block/></xsl:template>

  <xsl:template match="h:b | h:strong">
    <fo:inline font-weight="bold"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="h:i | h:em | h:cite | h:var">
    <fo:inline font-style="italic"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="h:u | h:ins | h:a">
    <fo:inline text-decoration="underline"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="h:s | h:strike | h:del">
    <fo:inline text-decoration="line-through"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="h:sub | h:sup">
    <fo:inline baseline-shift="{local-name()}" font-size="smaller"><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="h:span | h:font | h:code | h:tt | h:small | h:big | h:label">
    <fo:inline><xsl:apply-templates/></fo:inline>
  </xsl:template>

  <xsl:template match="h:table">
    <fo:table table-layout="fixed" width="100%">
      <xsl:for-each select="(h:tr | h:*/h:tr)[1]/h:*">
        <fo:table-column column-width="proportional-column-width(1)"/>
      </xsl:for-each>
      <fo:table-body><xsl:apply-templates select="h:tr | h:*/h:tr"/></fo:table-body>
    </fo:table>
  </xsl:template>

  <xsl:template match="h:tr"><fo:table-row><xsl:apply-templates select="h:td | h:th"/></fo:table-row></xsl:template>

  <xsl:template match="h:td | h:th">
    <fo:table-cell>
      <xsl:if test="@colspan"><xsl:attribute name="number-columns-spanned"><xsl:value-of select="@colspan"/></xsl:attribute></xsl:if>
      <fo:block><xsl:if test="self::h:th"><xsl:attribute name="font-weight">bold</xsl:attribute></xsl:if><xsl:apply-templates/></fo:block>
    </fo:table-cell>
  </xsl:template>

  <xsl:template match="h:img | h:script | h:style | h:head | h:title"/>
</xsl:stylesheet>
