package com.iflytek.msc.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 获取当前网络类型
 */
public class a 
{
	
	private static final Uri c = Uri.parse("content://telephony/carriers/preferapn");

	// 运营商
	private d.a b_3;
	private Context a_3;
	
	public a(Context context) throws Exception 
	{
		this.a_3 = context;
		this.b_3 = new d(this.a_3).c();
	}

	// 网络类型
	public enum b
	{
		wifi,
		cmwap,
		ctwap,
		uniwap,
		cmnet,
		uninet,
		ctnet;
	}
	
	// 读取首选 APN
	private a_2 c() throws Exception
	{
		Cursor pcurCursor = this.a_3.getContentResolver().query(c, null, null, null, null);
		
		if(pcurCursor == null || pcurCursor.getCount() <= 0){
			if(pcurCursor != null){
				pcurCursor.close();
			}
			return null;
		}
		
		pcurCursor.moveToFirst();
		int _idIndex = pcurCursor.getColumnIndex("_id");
		int nameIndex = pcurCursor.getColumnIndex("name");
		int apnIndex = pcurCursor.getColumnIndex("apn");
		int proxyIndex = pcurCursor.getColumnIndex("proxy");
		int portIndex = pcurCursor.getColumnIndex("port");
		int userIndex = pcurCursor.getColumnIndex("user");
		int passwordIndex = pcurCursor.getColumnIndex("password");
		a_2 apnInfo = new a_2();
		
		if(_idIndex != -1){
			apnInfo.a(pcurCursor.getShort(_idIndex));
		}
		if(nameIndex != -1){
			apnInfo.a(pcurCursor.getString(nameIndex));
		}
		if(apnIndex != -1){
			apnInfo.b(pcurCursor.getString(apnIndex));
		}
		if(proxyIndex != -1){
			apnInfo.c(pcurCursor.getString(proxyIndex));
		}
		if(portIndex != -1){
			apnInfo.d(pcurCursor.getString(portIndex));
		}
		if(userIndex != -1){
			apnInfo.e(pcurCursor.getString(userIndex));
		}
		if(passwordIndex != -1){
			apnInfo.f(pcurCursor.getString(passwordIndex));
		}
		
		pcurCursor.close();
		return apnInfo;
	}
	
	public b a() throws Exception
	{
		try {
			a_2 apnInfo = this.c();
			if(apnInfo != null){
				String apn = apnInfo.a();
				String user = apnInfo.b();
				switch (this.b_3) {
				case China_Mobile:
					return apn.startsWith("cmwap") ? b.cmwap : b.cmnet;
				case China_Unicom:
					return (apn.startsWith("uniwap") || apn.startsWith("3gwap") || apn.startsWith("cmwap")) ? b.uniwap : b.uninet;
				case China_Telecom:
					return (apn.startsWith("ctwap") || (user != null && user.startsWith("ctwap"))) ? b.ctwap : b.ctnet;
				default:
					break;
				}
			}			
		} catch (Exception e) {
			System.out.print("");
		}

		return b.wifi;
	}

	// APN 信息
	public class a_2
	{
		// name
		private String b;
		// apn
		private String c;
		// id
		private int d;
		// proxy
		private String e;
		// port
		private String f;
		// user
		private String g;
		// password
		private String h;
		// extra info
		private String i;
		
		public a_2()
		{
			this(null, null, -1, null, null, null, null, null);
		}
		
		public a_2(String name, String apn, int id, String proxy, String port, String user, String password, String extraInfo){
			this.b = name;
			this.c = apn;
			this.d = id;
			this.e = proxy;
			this.f = port;
			this.g = user;
			this.h = password;
			this.i = extraInfo;
		}

		public String a() {
			return c;
		}

		public void a(int id){
			this.d = id;
		}

		public void a(String name){
			this.b = name;
		}

		public String b() {
			return g;
		}

		public void b(String apn){
			this.c = apn;
		}

		public void c(String proxy){
			this.e = proxy;
		}

		public void d(String port){
			this.f = port;
		}

		public void e(String user){
			this.g = user;
		}

		public void f(String password){
			this.h = password;
		}
	}
}
