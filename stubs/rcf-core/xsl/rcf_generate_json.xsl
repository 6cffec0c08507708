<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for rcf-core's activity-to-JSON stylesheet: one JSON object with the activity's id and rubric text. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>

	<xsl:template match="activity">
		<xsl:text>{"id": </xsl:text>
		<xsl:call-template name="string">
			<xsl:with-param name="text" select="@id"/>
		</xsl:call-template>
		<xsl:text>, "rubric": </xsl:text>
		<xsl:call-template name="string">
			<xsl:with-param name="text" select="normalize-space(rubric)"/>
		</xsl:call-template>
		<xsl:text>}</xsl:text>
	</xsl:template>

	<!-- A JSON string: backslashes, then double quotes, escaped; line breaks are already folded by normalize-space. -->
	<xsl:template name="string">
		<xsl:param name="text"/>
		<xsl:variable name="backslashesEscaped">
			<xsl:call-template name="replace">
				<xsl:with-param name="text" select="$text"/>
				<xsl:with-param name="from" select="'\'"/>
				<xsl:with-param name="to" select="'\\'"/>
			</xsl:call-template>
		</xsl:variable>
		<xsl:text>"</xsl:text>
		<xsl:call-template name="replace">
			<xsl:with-param name="text" select="$backslashesEscaped"/>
			<xsl:with-param name="from" select="'&quot;'"/>
			<xsl:with-param name="to" select="'\&quot;'"/>
		</xsl:call-template>
		<xsl:text>"</xsl:text>
	</xsl:template>

	<xsl:template name="replace">
		<xsl:param name="text"/>
		<xsl:param name="from"/>
		<xsl:param name="to"/>
		<xsl:choose>
			<xsl:when test="contains($text, $from)">
				<xsl:value-of select="concat(substring-before($text, $from), $to)"/>
				<xsl:call-template name="replace">
					<xsl:with-param name="text" select="substring-after($text, $from)"/>
					<xsl:with-param name="from" select="$from"/>
					<xsl:with-param name="to" select="$to"/>
				</xsl:call-template>
			</xsl:when>
			<xsl:otherwise>
				<xsl:value-of select="$text"/>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>
</xsl:stylesheet>
