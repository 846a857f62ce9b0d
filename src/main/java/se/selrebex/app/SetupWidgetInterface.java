/*
 * Package-private callback contract for configuring one parsed widget with its stack mode and
 * transition.
 */
package se.selrebex.app;

import se.selrebex.app.SAX.SaxParserConfigData;

interface SetupWidgetInterface {
	void SetupWidget(SaxParserConfigData.Page.Widget widget, SaxParserConfigData.Page.Widget.WidgetStackMode stackMode, SaxParserConfigData.Page.Widget.WidgetTransition transition);
}
