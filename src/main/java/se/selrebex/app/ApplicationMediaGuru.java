/*
 * Parses the config XML named by the ConfigXmlpath string resource from the assets once, when the
 * application starts. The activities read it through GetConf. The FormCache singleton is created
 * on this application afterwards, whether or not the parse succeeded.
 */
package se.selrebex.app;

import android.app.Application;
import android.util.Log;

import javax.xml.parsers.SAXParserFactory;

import se.selrebex.app.SAX.SaxParserConfig;
import se.selrebex.app.SAX.SaxParserConfigData;

/**
 * Reads the shipped config at start and creates the FormCache that CommandHandler needs.
 */
public class ApplicationMediaGuru extends Application {
	static final String tag = "ApplicationMediaGuru";
	private SaxParserConfigData m_conf = new SaxParserConfigData();

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			SaxParserConfig handler = new SaxParserConfig();
			SAXParserFactory.newInstance().newSAXParser().parse(getAssets().open(getString(R.string.ConfigXmlpath)), handler);
			m_conf = handler.getData();
		} catch (Exception e) {
			// On any read or parse failure m_conf keeps its empty default, with no pages and no
			// translations.
			Log.d(tag, "Could not read the config: " + e);
		}
		FormCache.createInstance(this);
	}

	public SaxParserConfigData GetConf() {
		return m_conf;
	}

	/**
	 * The config's translation of key, or key itself when it has none.
	 */
	public String Translate(String key) {
		// Example: with "Release-to-update" translated as "Release to update", that text is
		// returned; "Untranslated" comes back unchanged.
		String text = m_conf.global.translations.get(key);
		return text == null ? key : text;
	}
}
