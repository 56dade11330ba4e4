/*
 * Shows one case history, received as a serialized MedicalBean, in a header row, followed by the
 * proposals attached to it, and lets the user add, edit or delete proposals. onCreate calls
 * loadProposals, whose parsed result updateAdapter turns into display strings. The confirm button
 * sends a new proposal and then reloads the list from the server. A long press asks for
 * confirmation and then deleteProposal, which on success removes the entry locally without a
 * reload. Because the header takes list position 0, every row maps to proposals at position - 1.
 */
package com.wellelor.happyboy.activities.medical;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.MedicalBean;
import com.wellelor.happyboy.beans.MedicalProposalBean;
import com.wellelor.happyboy.parser.MedicalParser;
import com.wellelor.happyboy.util.JsonUtils;

import app.calendar.DateUtils2;
import app.calendar.ToastUtils;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import app.remote.SoapRetryTask;
import app.remote.SoapCallback;

public class OpenInfoListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnClickListener {
	ListView listView;
	EditText contentEdit;
	Button confirmButton;
	/**
	 * Proposals from the last load, kept in the same order as proposalTexts; list row n maps to
	 * index n - 1.
	 */
	ArrayList<MedicalProposalBean> proposals;
	ArrayList<String> proposalTexts;
	ArrayAdapter<String> adapter;
	/**
	 * Read from the "keyDetailsInfo" extra; the header text and the chId of every load and new
	 * proposal come from it.
	 */
	private MedicalBean medicalBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("公开病历");
		Intent intent = getIntent();
		medicalBean = (MedicalBean) intent
				.getSerializableExtra("keyDetailsInfo");
		setContentView(R.layout.medical_activity_open_info);
		listView = findViewById(R.id.medical_open_listview);
		contentEdit = findViewById(R.id.medical_open_content);
		confirmButton = findViewById(R.id.medical_open_confirm);
		proposalTexts = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(this, R.layout.textview_two_line,
				proposalTexts);
		// The header must be added before setAdapter; it occupies position 0 and shifts each
		// proposal row down by one.
		listView.addHeaderView(createHeaderView());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		confirmButton.setOnClickListener(this);
		loadProposals();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header. For example, tapping position 3 selects proposals.get(2).
		if (position > 0) {
			MedicalProposalBean bean = proposals.get(position - 1);
			// The edit screen opens only when the proposal's author name equals the current user
			// name; a tap on any other proposal does nothing.
			if (bean.getProposalName().equals(UserSettings.userInfo.getUserName())) {
				Intent intent = new Intent(this, AddEditProposalActivity.class);
				intent.putExtra("KEY_ADD_OR_ALTER", "AlterCaseHistoryProposal");
				intent.putExtra("keyDetailsInfo", bean);
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// A long press on the header shows no dialog but still returns true, so the event counts
		// as handled.
		if (position > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final MedicalProposalBean bean = proposals.get(position - 1);
			// The str_is_delete format receives the proposal's author name and its text as its two
			// arguments.
			builder.setMessage(String.format(getResources().getString(
					R.string.str_is_delete), bean.getProposalName(), bean
					.getProposal()));
			builder.setPositiveButton(R.string.str_delete,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The bean is read again from proposals at the time Delete is pressed.
							removeProposal(OpenInfoListActivity.this, proposals.get(position - 1));
						}
					});
			builder.setNegativeButton(R.string.dialog_cancle, null);
			builder.create().show();
		}
		return true;
	}

	private TextView createHeaderView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		TextView textView = (TextView) inflater.inflate(R.layout.text_view, null);
		textView.setText(medicalBean.toString());
		return textView;
	}

	/**
	 * Combines the stored user's id, password and name, the case id, the trimmed text and today's
	 * date from DateUtils2.clampedNowMillis, formatted as yyyy-MM-dd.
	 */
	private MedicalProposalBean buildProposal() {
		MedicalProposalBean bean = new MedicalProposalBean();
		bean.setLicense("YOUR_LICENSE_KEY");
		bean.setUserId(UserSettings.userInfo.getUserId());
		bean.setPasswd(UserSettings.userInfo.getPasswd());
		bean.setChId(medicalBean.getId());
		bean.setProposalName(UserSettings.userInfo.getUserName());
		bean.setProposal(contentEdit.getText().toString().trim());
		bean.setProposalDate(DateUtils2.formatMillis(
				DateUtils2.clampedNowMillis(),
				"yyyy-MM-dd"));
		return bean;
	}

	/**
	 * The whole proposal is sent as a single JsonStr property built by JsonUtils.toJson, unlike
	 * the other requests, which set each field as its own property.
	 */
	private void submitProposal() {
		final MedicalProposalBean proposal = buildProposal();
		SoapRetryTask task = new SoapRetryTask(OpenInfoListActivity.this,
				new SoapCallback() {
					@Override
					public void onSuccess(SoapObject response) {
						// The input is cleared only after the server accepts the proposal, so a
						// failed submit keeps the text for another try.
						contentEdit.setText("");
						ToastUtils.showLongToast(getApplicationContext(), "提交成功");
						// Reloads from the server so the new proposal carries its assigned id.
						loadProposals();
					}

					@Override
					public void onFailure(String msg) {
						ToastUtils.showShortToast(getApplicationContext(), msg);
					}
				}, true);
		SoapObject request = task.newRequest("NewCaseHistoryProposal");
		request.addProperty("JsonStr", JsonUtils.toJson(proposal));
		task.execute(request);

	}

	/**
	 * On success both lists are edited locally. The proposalTexts removal deletes the first string
	 * equal to proposal.toString(), the same text updateAdapter stored for it.
	 */
	private void deleteProposal(final MedicalProposalBean proposal){
		SoapRetryTask task = new SoapRetryTask(this,
				new SoapCallback() {
					@Override
					public void onSuccess(SoapObject response) {
						proposals.remove(proposal);
						proposalTexts.remove(proposal.toString());
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String msg) {
						ToastUtils.showShortToast(getApplicationContext(), msg);
					}
				}, false);
		SoapObject request = task.newRequest("DeleteCaseHistoryProposal");
		request.addProperty("License", "YOUR_LICENSE_KEY");
		request.addProperty("UserId", UserSettings.userInfo.getUserId());
		request.addProperty("Passwd", UserSettings.userInfo.getPasswd());
		request.addProperty("Id", proposal.getId());
		// Only the method name is logged; the request carries the password
		Log.d("Service", request.getName());
		task.execute(request);
	}
	
	/**
	 * Requests the proposals of this case history, identified by medicalBean's id, along with the
	 * current user's credentials.
	 */
	private void loadProposals() {
		SoapRetryTask task = new SoapRetryTask(OpenInfoListActivity.this,
				new SoapCallback() {

					@Override
					public void onSuccess(SoapObject response) {
						Object result = response.getProperty("Results");
						// The string form of "Results" is parsed by
						// MedicalParser.getMedicalProposal and replaces the whole list.
						proposals = (ArrayList<MedicalProposalBean>) new MedicalParser()
								.getMedicalProposal(result.toString());
						refreshAdapter(OpenInfoListActivity.this);
					}

					@Override
					public void onFailure(String msg) {
						ToastUtils.showShortToast(getApplicationContext(), msg);
					}
				});
		SoapObject request = task.newRequest("GetCaseHistoryProposalList");
		request.addProperty("License", "YOUR_LICENSE_KEY");
		request.addProperty("chId", medicalBean.getId());
		request.addProperty("UserId", UserSettings.userInfo.getUserId());
		request.addProperty("Passwd", UserSettings.userInfo.getPasswd());
		task.execute(request);
	}

	private void updateAdapter() {
		// The adapter wraps proposalTexts, so the list is refilled in place; clearing first
		// prevents duplicate rows after a reload.
		proposalTexts.clear();
		for (MedicalProposalBean bean : proposals) {
			proposalTexts.add(bean.toString());
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Static bridge that lets the dialog's anonymous listener start the delete request.
	 */
	static void removeProposal(OpenInfoListActivity self, MedicalProposalBean proposal) {
		self.deleteProposal(proposal); 
	}
	
	/**
	 * Static bridge that lets the load callback rebuild the rows.
	 */
	static void refreshAdapter(OpenInfoListActivity self) {
		self.updateAdapter();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.medical_open_confirm:
			// Text made only of whitespace is empty after trim, so it shows the warning instead of
			// sending a request.
			if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
				ToastUtils.showLongToast(this, "内容不能为空");
			} else {
				submitProposal();
			}
			break;
		}
	}

	@Override
	public void onMenuItemSelected(int itemId) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
