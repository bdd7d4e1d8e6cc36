/*
 * Builds an inquiry form from a scaled layout and lets the user pick an ad from the titles passed
 * in the Intent. It checks the entered fields in a fixed order and, when all of them pass, sends
 * them through sendQna. The constructor reads the title and code arrays before initViews, because
 * the choice dialog is filled from adTitles there; the chosen index then selects the matching
 * entry in adCodes. onResult shows a confirmation and finishes the host Activity when the
 * response's result field is "0".
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolio.lpmobilead.common.AdData;
import com.selnolio.lpmobilead.util.AlertHelper;
import com.selnolio.lpmobilead.util.ChoiceDialog;
import com.selnolio.lpmobilead.util.LayoutScaler;
import com.selnolio.lpmobilead.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InquiryView extends AdView {
	ChoiceDialog titleDialog;
	CheckBox infoPermitSpinner;
	EditText nameEdt, emailEdt,
			phoneEdt, messageEdt;
	ArrayList<AdData> adArrList = new ArrayList();
	String[] adTitles, adCodes;
	
	public InquiryView(final Context context, final Intent inquiryIntent) {
		super(context);
		
		// Runs before initViews, which scales the inflated layout tree with LayoutScaler.
		LayoutScaler.setDesignWidth(AdListView.layoutConfig.screenWidth);
		
		adTitles = inquiryIntent.getStringArrayExtra("title");
		adCodes = inquiryIntent.getStringArrayExtra("code");
		
		initViews();
		bindListeners();
	}
	
	private void initViews() {
		addView(LayoutScaler.scaleViewTree(LayoutInflater.from(context).inflate(
					ResourceIds.LayoutIds.subview_user_inquiry, null)));
		
		nameEdt = (EditText)findViewById(ResourceIds.ViewIds.etname);
		emailEdt = (EditText)findViewById(ResourceIds.ViewIds.etemail);
		phoneEdt = (EditText)findViewById(ResourceIds.ViewIds.etmobile);
		messageEdt = (EditText)findViewById(ResourceIds.ViewIds.etmessage);
		infoPermitSpinner = (CheckBox)findViewById(ResourceIds.ViewIds.checkBoxUserConsent);
		
		((TextView)findViewById(ResourceIds.ViewIds.sdk_version)).setText(String.format(
			getResources().getString(ResourceIds.StringIds.sdk_version), "1.70.152"));
		
		titleDialog = new ChoiceDialog(context, findViewById(ResourceIds.ViewIds.ad_title));
		titleDialog.showChoices("광고 선택", adTitles);
	}
	
	private void bindListeners()	{
		findViewById(ResourceIds.ViewIds.btn_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				submitInquiry();
			}
		});
	}

	private void submitInquiry() {
		String name = nameEdt.getText().toString().trim();	// 고객명
		String email = emailEdt.getText().toString().trim();	// Email
		String mobile = phoneEdt.getText().toString();	// 전화번호
		String contents = messageEdt.getText().toString();	// 문의정보

		// The checks run top to bottom and each returns early, so only the first failing check
		// shows a message and later fields are not examined.
		if ( titleDialog.getSelectedIndex() == -1 ) {
			showErrorMessage("광고명을 선택해 주세요!");
			return;
		}

		if ( ! Validator.isLengthInRange(name, 1, 20) ) {
			showErrorMessage("고객명을 입력해 주세요!");
			return;
		}

		if ( ! Validator.isValidEmail(email) ) {
			showErrorMessage("이메일 주소를 올바로 입력해 주세요!");
			return;
		}

		// mobile and contents are not trimmed, unlike name and email, so surrounding spaces count
		// toward their lengths.
		if ( ! Validator.isLengthInRange(mobile, 10, 11) ) {
			showErrorMessage("휴대폰 번호를 올바로 입력해 주세요!");
			return;
		}

		if ( ! Validator.isLengthInRange(contents, 1, 500) ) {
			showErrorMessage("문의내용을 입력해 주세요!");
			return;
		}

		if ( ! infoPermitSpinner.isChecked() ) {
			showErrorMessage("개인정보수집에 동의하셔야 문의사항이 접수됩니다.");
			return;
		}
		
		Map<String,String> params = new HashMap<>();
		
		// Indexes adCodes with the position chosen among adTitles, so adCodes must be at least as
		// long as adTitles and in the same order.
		params.put("c_id", adCodes[titleDialog.getSelectedIndex()]);
		params.put("qna_name", name);
		params.put("qna_email", email);
		params.put("qna_tel", mobile);
		params.put("qna_content", contents);
		
		sendQna(params);
	}

	public void refresh()	{
		cancelTask();
	}

	@Override
	protected void onResult(int step, JSONObject result) {
		try {
			// Only a result of "0" opens the alert; any other value does nothing. The cast to
			// Activity requires this view to be built with an Activity context.
			if ( result.getString("result").equals("0") ) {
		        AlertHelper.show(context, "접수가 완료되었습니다.",
		        		new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((Activity)context).finish();
                            }
		        		});
			}
		} catch (Exception e) {
			// malformed responses are ignored
		}
	}
	
	public void showErrorMessage(String errorMsg) {
		AlertHelper.show(context, "입력 오류", errorMsg);
	}
}
