/*
 * Decides, each time an activity built on this class is created, whether to send the user back to
 * the splash screen or to apply the app's chosen display language. It reads a status from the
 * AppStatusManager singleton. A status of -1 opens SplashActivity and closes this screen, 1
 * resolves a language code and applies it, and any other value does neither. The code comes from
 * the first row of a MyDatabaseHelper table. If the table has no row, the code is derived from
 * shared preferences or the system language and then written to the table, so later launches read
 * it from there. switchLanguage then turns the short code into a Locale and pushes it into this
 * activity's Resources.
 */
package com.ixderex.vivancut3pro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.util.AppStatusManager;
import com.ixderex.util.AppUtil;
import com.ixderex.util.MyDatabaseHelper;
import com.ixderex.util.ParmUtil;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Used both to read shared preferences and to record whether the chosen language counts as
	 * English.
	 */
	private ParmUtil getParam=new ParmUtil();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the activity exists before it may be finished or have its
		// resources reconfigured.
		validateAppStatus();
	}

	private void validateAppStatus() {
        int status = AppStatusManager.getInstance().getAppStatus();
        if (status == -1) {
        	protectApp();
        } else if (status == 1) {
        	initState();
        }
    }
	
	private void protectApp() {
        // finish() after startActivity removes this screen from the back stack, so pressing back
        // on the splash screen does not return here.
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
	//语言状态
	private void initState(){
		// Every branch below assigns lgStr before it is compared, so no default value is needed.
		String lgStr;
		//sql 
		MyDatabaseHelper		myDatabaseHelper= new MyDatabaseHelper(this);

		//第一步查询		
		Cursor		cursor	= myDatabaseHelper.query();	
		// An empty result means no language has been stored yet. The code is derived here and
		// inserted, so this branch runs only until a row exists.
		if (!cursor.moveToFirst()){
			String enState=getParam.getSharedPreferences(this,"language");
			// With no "language" preference, only a system language of "zh" gives Chinese and
			// everything else gives "en". For example, a French system yields "en" here even
			// though "fr" is handled later.
			if (enState==null){
				String state= AppUtil.getSystemLanguage();
				if (state.equals("zh")){
					lgStr="zh";
				}else{
					lgStr="en";
				}
			}else{	
				// The value "1" means the code is taken as-is from the "lg_state" preference; any
				// other value falls back to the system language exactly as in the null case.
				if (enState.equals("1")){
					lgStr=getParam.getSharedPreferences(this,"lg_state");
				}else{
					String state= AppUtil.getSystemLanguage();
					if (state.equals("zh")){
						lgStr="zh";
					}else{
						lgStr="en";
					}		
				}		
			}
			//sql para 
			ContentValues values = new ContentValues();			
			// The resolved code is persisted so the next call takes the cursor branch and no
			// longer consults preferences or the system language.
			values.put("lgState", lgStr);
			myDatabaseHelper.insert(values);	
		}else{			
			// When rows exist, only the first row's lgState column is used.
			lgStr = cursor.getString(cursor.getColumnIndex("lgState"));			
		}
		// 关闭连接
		cursor.close();
		// Both the cursor and the helper are closed before the locale work, which does not need
		// the database.
		myDatabaseHelper.close();
		
		// "zh" and "tw" both clear the English flag; "tw" differs only in selecting the Taiwan
		// locale in switchLanguage.
		if (lgStr.equals("zh") || lgStr.equals("tw")){
			getParam.setEnglishState(false);
			if (lgStr.equals("tw")){
				switchLanguage(this,"tw");
			}else{
				switchLanguage(this,"zh");
			}			
		}else{	
			// Every other code, including unrecognised ones, sets the English flag to true.
			getParam.setEnglishState(true);
			// Each recognised code is passed through unchanged. A code not in this list, such as
			// "de", falls through to the final else and is applied as "en".
			if (lgStr.equals("en")){
				switchLanguage(this,"en");
			}else if (lgStr.equals("ru")){
				switchLanguage(this,"ru");
			}else if (lgStr.equals("ko")){
				switchLanguage(this,"ko");
			}else if (lgStr.equals("ar")){
				switchLanguage(this,"ar");
			}else if (lgStr.equals("pt")){
				switchLanguage(this,"pt");
			}else if (lgStr.equals("es")){
				switchLanguage(this,"es");
			}else if (lgStr.equals("it")){
				switchLanguage(this,"it");
			}else if (lgStr.equals("th")){
				switchLanguage(this,"th");
			}else if (lgStr.equals("vi")){
				switchLanguage(this,"vi");
			}else if (lgStr.equals("uk")){
				switchLanguage(this,"uk");
			}else if (lgStr.equals("iw")){
				switchLanguage(this,"iw");
			}else if (lgStr.equals("hu")){
				switchLanguage(this,"hu");
			}else if (lgStr.equals("ka")){
				switchLanguage(this,"ka");
			}else if (lgStr.equals("tr")){
				switchLanguage(this,"tr");
			}else if (lgStr.equals("in")){
				switchLanguage(this,"in");
			}else if (lgStr.equals("ms")){
				switchLanguage(this,"ms");
			}else if (lgStr.equals("ph")){
				switchLanguage(this,"ph");
			}else if (lgStr.equals("fr")){
				switchLanguage(this,"fr");	
			}else{
				switchLanguage(this,"en");
			}		
		}
	}
	
	/**
	 * Maps a short code to a Locale with a fixed country, using one of three branches chosen by
	 * API level. Some codes are not the ISO language tag: "in" becomes id_ID, "ph" becomes tl_PH,
	 * "fr" becomes fr_CA and "ar" becomes ar_EG. A code outside the list leaves config as it was,
	 * and updateConfiguration then simply reapplies it. The resources of the passed activity are
	 * changed, not necessarily those of this.
	 */
	protected void switchLanguage(Activity mActivity,String language) {
	  	Resources resources = mActivity.getResources();
	  	DisplayMetrics dm = resources.getDisplayMetrics();
	  	Configuration config = resources.getConfiguration();
	  	Locale myLocale;
	  	// On API 24 and above the locale is set as a LocaleList. LocaleList.setDefault also
	  	// changes the process-wide default list, which affects locale-sensitive formatting outside
	  	// this activity.
	  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	  		if (language.equals("en")){
	  			 myLocale = new Locale("en", "US");
				 LocaleList localeList = new LocaleList(myLocale);
				 LocaleList.setDefault(localeList);
				 config.setLocales(localeList);
			}else if (language.equals("zh")){
				myLocale = new Locale("zh", "CN");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("tw")){
				myLocale = new Locale("zh", "TW");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("es")){
				myLocale = new Locale("es", "ES");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("it")){
				myLocale = new Locale("it", "IT");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("ar")){
				myLocale = new Locale("ar", "EG");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("ko")){
				myLocale = new Locale("ko", "KR");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("pt")){
				myLocale = new Locale("pt", "PT");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("ru")){
				myLocale = new Locale("ru", "RU");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("th")){
				myLocale = new Locale("th", "TH");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("vi")){
				myLocale = new Locale("vi", "VN");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("uk")){
				myLocale = new Locale("uk", "UA");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("iw")){
				myLocale = new Locale("iw", "IL");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("hu")){
				myLocale = new Locale("hu", "HU");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("ka")){
				myLocale = new Locale("ka", "GE");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("tr")){
				myLocale = new Locale("tr", "TR");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("in")){
				myLocale = new Locale("id", "ID");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("ms")){
				myLocale = new Locale("ms", "MY");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("ph")){
				myLocale = new Locale("tl", "PH");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}else if(language.equals("fr")){
				myLocale = new Locale("fr", "CA");
				LocaleList localeList = new LocaleList(myLocale);
				LocaleList.setDefault(localeList);
				config.setLocales(localeList);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (language.equals("en")){
	  			 myLocale = new Locale("en", "US");
				 config.setLocale(myLocale);
			}else if (language.equals("zh")){
				myLocale = new Locale("zh", "CN");
				config.setLocale(myLocale);
			}else if(language.equals("tw")){
				myLocale = new Locale("zh", "TW");
				config.setLocale(myLocale);
			} else if(language.equals("es")){
				myLocale = new Locale("es", "ES");
				config.setLocale(myLocale);
			}else if(language.equals("it")){
				myLocale = new Locale("it", "IT");
				config.setLocale(myLocale);
			}else if(language.equals("ar")){
				myLocale = new Locale("ar", "EG");
				config.setLocale(myLocale);
			}else if(language.equals("ko")){
				myLocale = new Locale("ko", "KR");
				config.setLocale(myLocale);
			}else if(language.equals("pt")){
				myLocale = new Locale("pt", "PT");
				config.setLocale(myLocale);
			}else if(language.equals("ru")){
				myLocale = new Locale("ru", "RU");
				config.setLocale(myLocale);
			}else if(language.equals("th")){
				myLocale = new Locale("th", "TH");
				config.setLocale(myLocale);
			}else if(language.equals("vi")){
				myLocale = new Locale("vi", "VN");
				config.setLocale(myLocale);
			}else if(language.equals("uk")){
				myLocale = new Locale("uk", "UA");
				config.setLocale(myLocale);
			}else if(language.equals("iw")){
				myLocale = new Locale("iw", "IL");
				config.setLocale(myLocale);
			}else if(language.equals("hu")){
				myLocale = new Locale("hu", "HU");
				config.setLocale(myLocale);
			}else if(language.equals("ka")){
				myLocale = new Locale("ka", "GE");
				config.setLocale(myLocale);
			}else if(language.equals("tr")){
				myLocale = new Locale("tr", "TR");
				config.setLocale(myLocale);
			}else if(language.equals("in")){
				myLocale = new Locale("id", "ID");
				config.setLocale(myLocale);
			}else if(language.equals("ms")){
				myLocale = new Locale("ms", "MY");
				config.setLocale(myLocale);
			}else if(language.equals("ph")){
				myLocale = new Locale("tl", "PH");
				config.setLocale(myLocale);
			}else if(language.equals("fr")){
				myLocale = new Locale("fr", "CA");
				config.setLocale(myLocale);
			}
		} else {
			if (language.equals("en")){
	  			 myLocale = new Locale("en", "US");
				 config.locale=myLocale;
			}else if (language.equals("zh")){
				myLocale = new Locale("zh", "CN");
				config.locale=myLocale;
			}else if(language.equals("tw")){
				myLocale = new Locale("zh", "TW");
				config.locale=myLocale;
			} else if(language.equals("es")){
				myLocale = new Locale("es", "ES");
				config.locale=myLocale;
			}else if(language.equals("it")){
				myLocale = new Locale("it", "IT");
				config.locale=myLocale;
			}else if(language.equals("ar")){
				myLocale = new Locale("ar", "EG");
				config.locale=myLocale;
			}else if(language.equals("ko")){
				myLocale = new Locale("ko", "KR");
				config.locale=myLocale;
			}else if(language.equals("pt")){
				myLocale = new Locale("pt", "PT");
				config.locale=myLocale;
			}else if(language.equals("ru")){
				myLocale = new Locale("ru", "RU");
				config.locale=myLocale;
			}else if(language.equals("th")){
				myLocale = new Locale("th", "TH");
				config.locale=myLocale;
			}else if(language.equals("vi")){
				myLocale = new Locale("vi", "VN");
				config.locale=myLocale;
			}else if(language.equals("uk")){
				myLocale = new Locale("uk", "UA");
				config.locale=myLocale;
			}else if(language.equals("iw")){
				myLocale = new Locale("iw", "IL");
				config.locale=myLocale;
			}else if(language.equals("hu")){
				myLocale = new Locale("hu", "HU");
				config.locale=myLocale;
			}else if(language.equals("ka")){
				myLocale = new Locale("ka", "GE");
				config.locale=myLocale;
			}else if(language.equals("tr")){
				myLocale = new Locale("tr", "TR");
				config.locale=myLocale;
			}else if(language.equals("in")){
				myLocale = new Locale("id", "ID");
				config.locale=myLocale;
			}else if(language.equals("ms")){
				myLocale = new Locale("ms", "MY");
				config.locale=myLocale;
			}else if(language.equals("ph")){
				myLocale = new Locale("tl", "PH");
				config.locale=myLocale;
			}else if(language.equals("fr")){
				myLocale = new Locale("fr", "CA");
				config.locale=myLocale;
			}
		}
	  	// Pushes the modified configuration into the Resources object. Strings and layouts loaded
	  	// after this call resolve against the new locale, while views already inflated keep their
	  	// text.
	  	resources.updateConfiguration(config, dm);
  }
}
