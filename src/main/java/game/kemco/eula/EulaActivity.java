/*
 * Shows a EULA in a WebView, then returns to the activity that launched it. showEula records the
 * caller's class in the static bootActClass. It starts this activity only when getEulaString finds
 * text, either in the same SharedPreferences entry syronorEulaClass writes or in one of two asset
 * files. onCreate takes the section that follows the line containing "eulalang=<loc>" up to the
 * line with </HTML>. The close button and the Back key both call close, which relaunches
 * bootActClass.
 */
package game.kemco.eula;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import unnamed._u6e8u6e6u6e4;

public class EulaActivity extends Activity{
	/**
	 * Set only by showEula. It is null after the process has been recreated, in which case close
	 * just finishes.
	 */
	public static Class<? extends Activity> bootActClass;
	private static final String KEY="SYRONOR_EULA";
	private static final String EULA="EULA_STRING";
	private static final String VER="EULA_VER";
	/**
	 * Tries the stored text first, then the first asset, then the second asset. Read errors are
	 * swallowed, so the result is "" when nothing is found. Every line is re-terminated with "\n".
	 */
	protected static final String getEulaString(Activity act){
		SharedPreferences save=act.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1948),MODE_PRIVATE);
		String eula=save.getString(_u6e8u6e6u6e4._۟ۦۥ(1949),"");
		if(eula.equals("")){
			try{
				InputStream is = act.getAssets().open(_u6e8u6e6u6e4._۟ۦۥ(1950));
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String str;
				while( (str = br.readLine()) != null){
					eula+=str+"\n";
				}
				if(is!=null){
					is.close();
				}
				br.close();
			}catch(Exception e){
			}
			if(eula.equals("")){
				try{
					InputStream is = act.getAssets().open(_u6e8u6e6u6e4._۟ۦۥ(1951));
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String str;
					while( (str = br.readLine()) != null){
						eula+=str+"\n";
					}
					if(is!=null){
						is.close();
					}
					br.close();
					return eula;
				}catch(Exception e){
				}
			}
		}
		return eula;
	}

	/**
	 * Returns the stored version string, or "" if none was ever saved.
	 */
	public static final String getEulaVer(Activity act){
		SharedPreferences save=act.getSharedPreferences(_u6e8u6e6u6e4._۟ۦۥ(1948),MODE_PRIVATE);
		String eulaver;
		eulaver=save.getString(_u6e8u6e6u6e4._۟ۦۥ(1952),"");
		return eulaver;
	}
	public static final void showEula(Activity act){
		String eula=getEulaString(act);
		bootActClass=act.getClass();
		// With no EULA text, nothing is launched and the caller carries on.
		if(!eula.equals(""))
		{
			Intent intent = new Intent(act,EulaActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			act.startActivity(intent);
		}
	}
	void close(){
		if(bootActClass==null){	// process recreated: go back to the restored activity below
			finish();
			return;
		}
		// NEW_TASK plus CLEAR_TOP brings an existing instance of the launching class to the front
		// and removes anything above it. NO_HISTORY keeps it out of the back stack.
		Intent win=new Intent(this,bootActClass);
		win.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		win.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		win.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(win);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String locale=Locale.getDefault().toString();
		String langKey=_u6e8u6e6u6e4._۟ۦۥ(1870);
		String loc;
		// loc becomes langKey when the default locale string contains it, otherwise "en". langKey
		// also switches the button label.
		if(locale.indexOf(langKey)!=-1){
			loc=langKey;
		}else{
			loc="en";
		}
		
		// Layout and view ids are looked up by name at runtime with getIdentifier.
		this.setContentView(getResources().getIdentifier(_u6e8u6e6u6e4._۟ۦۥ(1953),_u6e8u6e6u6e4._۟ۦۥ(1954), getPackageName()));

		Button btn=findViewById(getResources().getIdentifier(_u6e8u6e6u6e4._۟ۦۥ(1955),_u6e8u6e6u6e4._۟ۦۥ(1718), getPackageName()));
		if(loc.indexOf(langKey)!=-1){
			btn.setText("閉じる");
		}
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});

		WebView eulaWebView = findViewById(getResources().getIdentifier(_u6e8u6e6u6e4._۟ۦۥ(1956),_u6e8u6e6u6e4._۟ۦۥ(1718), getPackageName()));
		String eula=getEulaString(this);
		if(eula!=null && eula!=""){
			try{
				InputStream is = new ByteArrayInputStream(eula.getBytes("utf-8"));
				BufferedReader br = new BufferedReader( new InputStreamReader(is,"utf-8"));
				boolean searched=false;
				StringBuffer buff = new StringBuffer();
				String line;
				String langPar = "eulalang="+loc;
				// The marker line itself is not copied, because searched is set only after the
				// copy check. Copying stops after the line containing </HTML>, which is kept. If
				// no line matches, the page is empty.
				while((line = br.readLine()) != null) {
					if (searched==true){
						buff.append(line+"\n");
						if(line.indexOf("</HTML>")!=-1){
							break;
						}
					}
					if (line.indexOf(langPar) != -1){
						searched=true;
					}
				}
				String dt = buff.toString();
				//API 10以下ではURLエンコードしたデータを渡す
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){	
					eulaWebView.loadDataWithBaseURL (null, dt, "text/html; charset=utf-8", null, null);
				}else{
					try {
						eulaWebView.loadData (URLEncoder.encode(dt, "utf-8").replaceAll("\\+", _u6e8u6e6u6e4._۟ۦۥ(794)), "text/html", "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
				if(is!=null){
					is.close();
				}
				br.close();
			}catch(Exception e){
				// Any read or load failure closes the screen instead.
				close();
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			// Back is always consumed here and closes the screen.
			case KeyEvent.KEYCODE_BACK:{
				close();				
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
