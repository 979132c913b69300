/*
 * Classifies the current mobile connection by reading the device's preferred APN record and
 * matching its name against the operator stored at construction; for one operator the APN user is
 * checked as well. The constructor resolves the operator once. a() then calls readPreferredApn,
 * which copies the first row of the preferred-APN provider into an ApnInfo, and maps the APN
 * string to a b constant. When no row exists, the operator matches no case, or anything throws,
 * the result is wifi.
 */
package com.iflytek.msc.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 获取当前网络类型
 */
public class a 
{
	
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	// 运营商
	private d.a operator;
	private Context context;
	
	public a(Context context) throws Exception 
	{
		this.context = context;
		// The operator is looked up only once here, so a later change of SIM or network is not
		// reflected in a() for this instance.
		this.operator = new d(this.context).c();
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
	private ApnInfo readPreferredApn() throws Exception
	{
		Cursor pcurCursor = this.context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
		
		// A null cursor or an empty result means there is no preferred APN; the cursor is closed
		// before returning null so it does not leak.
		if(pcurCursor == null || pcurCursor.getCount() <= 0){
			if(pcurCursor != null){
				pcurCursor.close();
			}
			return null;
		}
		
		// Only the first row is read. Each column index is checked against -1 because
		// getColumnIndex returns -1 for a column the provider lacks, and an absent column leaves
		// that field at its ApnInfo() default.
		pcurCursor.moveToFirst();
		int _idIndex = pcurCursor.getColumnIndex("_id");
		int nameIndex = pcurCursor.getColumnIndex("name");
		int apnIndex = pcurCursor.getColumnIndex("apn");
		int proxyIndex = pcurCursor.getColumnIndex("proxy");
		int portIndex = pcurCursor.getColumnIndex("port");
		int userIndex = pcurCursor.getColumnIndex("user");
		int passwordIndex = pcurCursor.getColumnIndex("password");
		ApnInfo apnInfo = new ApnInfo();
		
		if(_idIndex != -1){
			// _id is read as a short and widened to int for the id field.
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
	
	/**
	 * Example: with operator China_Unicom, apn "3gwap" gives uniwap and "3gnet" gives uninet; with
	 * China_Telecom, apn "ctnet" and a user starting "ctwap" still gives ctwap.
	 */
	public b a() throws Exception
	{
		try {
			ApnInfo apnInfo = this.readPreferredApn();
			if(apnInfo != null){
				String apn = apnInfo.a();
				String user = apnInfo.b();
				switch (this.operator) {
				case China_Mobile:
					return apn.startsWith("cmwap") ? b.cmwap : b.cmnet;
				case China_Unicom:
					// Unicom also treats the cmwap and 3gwap prefixes as wap.
					return (apn.startsWith("uniwap") || apn.startsWith("3gwap") || apn.startsWith("cmwap")) ? b.uniwap : b.uninet;
				case China_Telecom:
					// Telecom is the only case that looks at user; a null user is skipped, so only
					// the apn prefix decides.
					return (apn.startsWith("ctwap") || (user != null && user.startsWith("ctwap"))) ? b.ctwap : b.ctnet;
				default:
					break;
				}
			}			
		} catch (Exception e) {
		}

		// Reached when there is no APN row, the operator has no case above, or any exception
		// raised during lookup or matching was swallowed.
		return b.wifi;
	}

	// APN 信息
	public class ApnInfo
	{
		// name
		private String name;
		// apn
		private String apn;
		// id
		private int id;
		// proxy
		private String proxy;
		// port
		private String port;
		// user
		private String user;
		// password
		private String password;
		// extra info
		private String extraInfo;
		
		/**
		 * Starts every field at null and id at -1, so a column that was never read keeps these
		 * values.
		 */
		public ApnInfo()
		{
			this(null, null, -1, null, null, null, null, null);
		}
		
		public ApnInfo(String name, String apn, int id, String proxy, String port, String user, String password, String extraInfo){
			this.name = name;
			this.apn = apn;
			this.id = id;
			this.proxy = proxy;
			this.port = port;
			this.user = user;
			this.password = password;
			this.extraInfo = extraInfo;
		}

		public String a() {
			return apn;
		}

		public void a(int id){
			this.id = id;
		}

		public void a(String name){
			this.name = name;
		}

		public String b() {
			return user;
		}

		public void b(String apn){
			this.apn = apn;
		}

		public void c(String proxy){
			this.proxy = proxy;
		}

		public void d(String port){
			this.port = port;
		}

		public void e(String user){
			this.user = user;
		}

		public void f(String password){
			this.password = password;
		}
	}
}
