/*
 * Shows BaseAgreement's screen, titled by the "activity_title" extra, which is set before
 * super.onCreate so the base class sees it.
 */
package com.raldero.cjx.tab.more;

import android.os.Bundle;

import com.lib.activity.BaseAgreement;

public class AgreementActivity extends BaseAgreement {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTitle = getIntent().getStringExtra("activity_title");
		super.onCreate(savedInstanceState);
	}
	
}
