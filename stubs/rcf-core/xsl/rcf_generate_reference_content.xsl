<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for rcf-core's reference-content-to-HTML stylesheet: the infoBlock as one HTML fragment. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:param name="levelAssetsURL"/>
	<xsl:param name="levelName"/>

	<xsl:template match="infoBlock">
		<div class="{@class}" id="{@id}" data-level="{$levelName}" data-assets-url="{$levelAssetsURL}">
			<xsl:copy-of select="node()"/>
		</div>
	</xsl:template>
</xsl:stylesheet>
