/*
 * Supplies BaseFeedBack with the feedback URL and the request parameters sent with a submission.
 * getFeedBackParams collects the phone model, the telephony device id, a fixed client value and
 * the app version name. Each optional one is added only when StringUtils.isNull reports it
 * present.
 */
package com.raldero.cjx.tab.more;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.raldero.cjx.AppApplication;
import com.raldero.cjx.AppApplicationApi;
import com.lib.activity.BaseFeedBack;
import com.lib.engine.io.RequestParams;
import com.lib.utils.StringUtils;

/**
 * 意见反馈 
 * 
 * 
 */
public class FeedBackActivity extends BaseFeedBack{

	@Override
	public void initSubmitAction(){
		feed_back_url = AppApplicationApi.FEED_BACK_URL;
		feed_back_params = getFeedBackParams();
	}
	
	private RequestParams getFeedBackParams(){
		RequestParams params = new RequestParams();  
		 
		String userTerminalModel = Build.MODEL;//获取手机型号 
		if(!StringUtils.isNull(userTerminalModel)){
			params.put("userTerminalModel", userTerminalModel);
		}
		
		TelephonyManager phonemanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String userTerminalSn = phonemanager.getDeviceId();//获取TerminalSN 
		if(!StringUtils.isNull(userTerminalSn)){
			params.put("userTerminalSn", userTerminalSn);
		}
		 
		// Sent on every request, unlike the other three fields.
		params.put("client", "2");
		
		String clientVer = AppApplication.mVersionName;
		if(!StringUtils.isNull(clientVer)){
			params.put("clientVer", clientVer);
		}
		
		return params;
	}
}
