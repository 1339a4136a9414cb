/*
 * Describes locales for the web layer under nativeAction. With GET_DEVICE_LANGUAGE_CODE it returns
 * the default locale as language_country, e.g. "en_US". With allLangs, each further argument is a
 * code such as "fr_FR". The reply joins each code, its display name in the default locale and its
 * name in its own language with "::", and separates the entries with "&&".
 */
package net.dalderix;

import java.util.Locale;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class QuinnDroidMobileDeviceLocalePlugin extends Plugin {
	public static final String NATIVE_ACTION_STRING 	= "nativeAction";
	public static final String ALL_LANGS_PARAMETER 		= "allLangs";
	public static final String DLOCALE_PARAMETER 		= "GET_DEVICE_LANGUAGE_CODE";
	
	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = null;
		String resultType = null;
		
		if(NATIVE_ACTION_STRING.equals(action)) {
			try {
				resultType = data.getString(0);
			} catch(Exception e) {
				
			}
			
			if(resultType.equals(DLOCALE_PARAMETER)) {
				// If the default locale has no country, this gives a trailing underscore, e.g.
				// "en_".
				result = new PluginResult(PluginResult.Status.OK,Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
			} else if(resultType.equals(ALL_LANGS_PARAMETER)) {
				int indexNum = 1;
				String[] langBits;
				String langSets = "";
				
				Locale myLocale = new Locale("en","US");
				
				// Index 0 holds the mode, so the codes start at 1.
				while(indexNum < data.length()) {
					try {
						langBits = data.getString(indexNum).split("_",2);
						// A bare language code such as "de" gets an empty country.
						if(langBits.length < 2) langBits = new String[] { langBits[0], "" };
						// Turns a code whose language and country are both "el", in either case,
						// into country GR, e.g. "el_el" becomes the locale el_GR. The reply still
						// starts with the code as it was given.
						if((langBits[0].equals("el") || langBits[0].equals("EL")) &&
						   (langBits[1].equals("el") || langBits[1].equals("EL"))) {
							langBits[1] = "GR";
						}
						myLocale = new Locale(langBits[0],langBits[1]);
						langSets = langSets.concat(data.getString(indexNum));
						langSets = langSets.concat("::");
						// For "fr_FR" under an English default, the entry reads "fr_FR::French
						// (France)::français (France)".
						langSets = langSets.concat(myLocale.getDisplayName());
						langSets = langSets.concat("::");
						langSets = langSets.concat(myLocale.getDisplayName(myLocale));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					indexNum++;
					// The separator is added only when another code follows, so there is no
					// trailing "&&", and with no codes the reply is the empty string.
					if(indexNum < data.length()) langSets = langSets.concat("&&");
				}
				result = new PluginResult(PluginResult.Status.OK,langSets);				
			} else {
				result = new PluginResult(PluginResult.Status.ERROR, "Oops, Error :(");
			}
		}
		return result;
	}
}
