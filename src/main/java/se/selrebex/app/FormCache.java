/*
 * Holds form values for widgets, keyed by page and widget name, in two places: an in-memory table
 * filled by SetValue, and content rows written by SetValueFromURL through the contents manager.
 * GetValue reads the table first and falls back to the rows. One instance exists per process, and
 * createInstance must run before getInstance returns it.
 */
package se.selrebex.app;

import android.content.Context;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Hashtable;

import se.selrebex.app.SAX.SaxParserConfigData;
import se.selrebex.app.tables.En_Content;
import se.selrebex.app.tables.En_contentsManager;

public class FormCache {
	private FormCache(Context context) {
		mContext = context;
		contentManager = new En_contentsManager(mContext);
	}
	private static FormCache m_FormCache = null;
	  private Context mContext;
	  
  private Hashtable<String, String> cacheValues = new Hashtable<String, String>();
  private En_contentsManager contentManager; 
  
  public void SetValue(SaxParserConfigData.Page.Widget w, String key, String value) {

	  // The key is "parentName/widgetName/key", the same three-part form GetValue accepts, so such
	  // a lookup hits this table before the rows.
	  cacheValues.put(w.oParent.name +"/"+ w.name +"/"+ key, value);
	  
  }
  
  public void SetValueFromURL(SaxParserConfigData.Page.Widget w, String url) {
	  String[] reqUrl = url.split("\\?");
	  String tempURL = url;
	  if (url.contains("?")) {
		  tempURL = tempURL.substring(url.indexOf("?") +1);
	  
		  String[] ss = tempURL.split("&");
		  for (String s:ss) {
			  String[] kvpArr = s.split("=", 2);
			  if (kvpArr.length > 1 && kvpArr[1].length() > 0) {
				  En_Content en_contentsObj = new En_Content();
				  kvpArr[1] = URLDecoder.decode(kvpArr[1]);
				  Log.d("FormCache", "setValueFromURL(key): " + kvpArr[0]+", " + kvpArr[1]);
				  String title = "npr://" + w.oParent.name + "/" + w.name + "/source/form/" + kvpArr[0];
				  en_contentsObj.setBody(kvpArr[1]);
				  en_contentsObj.setTitle(title);
				  en_contentsObj.setReferenceURL(reqUrl[0]);
				  en_contentsObj.setValid("0");
				  en_contentsObj.setType("form");
				  en_contentsObj.setTimeStamp(System.currentTimeMillis());
				  contentManager.addRow(en_contentsObj);
			  }	  
		  }
	  }
  }
  
  /**
   * Lookup order: a value set with SetValue, then the exact title. Next, a key without "/form/" is read as
   * "page/widget/name", which needs at least three segments. Finally, an npr form title with at
   * least seven '/' segments is tried. Returns "" when nothing matches.
   */
  public String GetValue(String key) {
	  String retValue = "";
	  if (cacheValues.containsKey(key)) return cacheValues.get(key);
	  En_Content obj = contentManager.getRow(key);
	  if (obj != null) {
		  retValue = obj.getBody();
	  } else {
		  //look in npr style string, otherwise, use the string as is
		  if (key.indexOf("/form/") == -1) {
			  String[] splitStr = key.split("/");
			  if (splitStr.length >= 3) {
				  String newKey = "npr://"+splitStr[0]+"/"+splitStr[1]+"/source/form/"+splitStr[2];
					
				  obj = contentManager.getRow(newKey);
				  if (obj != null) retValue = obj.getBody();
			  }
		  }else if (key.indexOf("/form/") != -1) {
			  String[] splitStr = key.split("/");
			  if (splitStr.length >= 7) {
				  String newKey = splitStr[0]+"/"+"/"+splitStr[2]+"/"+splitStr[3]+"/source/form/"+splitStr[6];
					
				  obj = contentManager.getRow(newKey);
				  if (obj != null) retValue = obj.getBody();
			  }
			  
		    }
	  }
	  return retValue;
  }
  
  public static FormCache createInstance(Context context) {
	  // The first context wins; later calls return the existing instance and ignore their
	  // argument.
	  if(m_FormCache == null) {
		  m_FormCache = new FormCache(context);
	  }
	  return m_FormCache;
  }
  
  public static FormCache getInstance() {
	  return m_FormCache;
  }
  
}
