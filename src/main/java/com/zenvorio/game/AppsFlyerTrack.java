/*
 * Sends named AppsFlyer events whose values arrive as a JSON string. PostEvent queues the work on
 * the given Handler, where the JSON becomes a map that is tracked against the stored Activity;
 * unparseable JSON is logged and the event dropped.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.os.Handler;

import com.appsflyer.AppsFlyerLib;
import com.zenvorio.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerTrack {
	private Activity m_Activity;
	public AppsFlyerTrack(Activity act){
		m_Activity=act;
	}
	public void PostEvent(Handler handler,final String eventName,final String eventValueString){
		handler.post(new Runnable() {
			public void run() {
				Map<String, Object> eventValue=BuildEventValueMapFromJson(eventValueString);
				if(eventValue==null){					
					LogUtils.e("AppsFlyerTrack", "EventValue Error:"+eventValueString);
				}
				else{
					AppsFlyerLib.getInstance().trackEvent(m_Activity, eventName,eventValue);
				}
			}  
		});	
	}
	/**
	 * A null or empty string yields an empty map, so the event is still tracked with no values,
	 * while a parse error yields null. Example: {"level":3,"map":"a"} gives level→3 and map→a,
	 * with each value kept as the object the JSON parser returned.
	 */
	private Map<String,Object> BuildEventValueMapFromJson(String data){
		Map<String,Object> eventValue;
		if(data==null || data.length()<=0){
			eventValue=new HashMap<String,Object>();
			return eventValue;
		}
	    try {
			JSONObject json =new JSONObject(data);
			@SuppressWarnings("unchecked")
			Iterator<String> iterator=json.keys();
			eventValue=new HashMap<String,Object>();
			while(iterator.hasNext()){
				String key=iterator.next();
				Object value=json.get(key);
				eventValue.put(key, value);
			}
			
		} catch (JSONException e) {
			eventValue=null;
			e.printStackTrace();
		}
	    return eventValue;
	}
}
