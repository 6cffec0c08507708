<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for rcf-core's activity-to-HTML stylesheet: a page of the activity's rubric and main blocks. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:param name="levelAssetsURL"/>
	<xsl:param name="levelName"/>
	<xsl:param name="pseudoID"/>
	<xsl:param name="rcfVersion"/>

	<xsl:template match="activity">
		<html>
			<head>
				<meta name="rcfVersion" content="{$rcfVersion}"/>
				<title><xsl:value-of select="$pseudoID"/></title>
			</head>
			<body>
				<div class="activity" id="{@id}" data-pseudo-id="{$pseudoID}" data-level="{$levelName}" data-assets-url="{$levelAssetsURL}">
					<div class="rubric">
						<xsl:copy-of select="rubric/node()"/>
					</div>
					<div class="main">
						<xsl:for-each select="main/block">
							<div class="block">
								<xsl:copy-of select="node()"/>
							</div>
						</xsl:for-each>
					</div>
				</div>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
