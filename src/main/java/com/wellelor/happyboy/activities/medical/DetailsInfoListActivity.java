/*
 * Shows one case history with its proposals and lets the user edit or delete it. onCreate reads
 * the MedicalBean from the intent, puts its toString text in a list header, wires an ArrayAdapter
 * over proposalTexts and calls loadProposals. That request's success parses the "Results" property
 * into proposals and rebuilds the adapter's strings through updateAdapter. The alter button opens
 * AddEditActivity in edit mode with the same bean. Delete asks for confirmation, then
 * requestDelete calls the service and, on success, sets result code 4 and finishes.
 */
package com.wellelor.happyboy.activities.medical;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wellelor.boyinfo.R;
import com.wellelor.happyboy.activities.BaseActivity;
import com.wellelor.happyboy.activities.user.UserSettings;
import com.wellelor.happyboy.beans.MedicalBean;
import com.wellelor.happyboy.beans.MedicalProposalBean;
import com.wellelor.happyboy.parser.MedicalParser;

import app.calendar.ToastUtils;
import app.remote.SoapCallback;
import app.remote.SoapRetryTask;
import app.util.AppUtils2;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class DetailsInfoListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {
    private MedicalBean bean;
    /**
     * Backed by proposalTexts, so updateAdapter changes that list in place and notifies the
     * adapter rather than creating a new one.
     */
    ArrayAdapter<String> adapter;
    ListView listView;
    Button alterButton;
    Button deleteButton;
    /**
     * Null until loadProposals succeeds. updateAdapter is only called from that success path.
     */
    ArrayList<MedicalProposalBean> proposals;
    ArrayList<String> proposalTexts;

    /**
     * The header text is built once, from the bean's toString, when onCreate runs.
     */
    private TextView createHeaderView() {
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.text_view, null);
        textView.setText(this.bean.toString());
        return textView;
    }

    /**
     * Static forwarders such as this one and refreshAdapter are what the anonymous callbacks call
     * to reach the private instance methods.
     */
    static void deleteCaseHistory(DetailsInfoListActivity detailsInfoListActivity, MedicalBean medicalBean) {
        detailsInfoListActivity.requestDelete(medicalBean);
    }

    private void confirmDelete(final MedicalBean medicalBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is the str_is_delete format filled with the patient name after
        // AppUtils2.stripAuthor. The negative button has no listener, so it only closes the
        // dialog.
        builder.setMessage(String.format(getResources().getString(R.string.str_is_delete), AppUtils2.stripAuthor(medicalBean.getPatientName())));
        builder.setPositiveButton(R.string.str_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DetailsInfoListActivity.deleteCaseHistory(DetailsInfoListActivity.this, medicalBean);
            }
        });
        builder.setNegativeButton(R.string.dialog_cancle, null);
        builder.create().show();
    }

    private void requestDelete(MedicalBean medicalBean) {
        SoapRetryTask soapRetryTask = new SoapRetryTask(this, new SoapCallback() {
            @Override
            public void onFailure(String msg) {
                ToastUtils.showShortToast(DetailsInfoListActivity.this.getApplicationContext(), msg);
            }

            @Override
            public void onSuccess(SoapObject soapObject) {
                // Result code 4 is set for the starting activity only after the delete request
                // succeeds, just before the screen closes.
                DetailsInfoListActivity.this.setResult(4);
                DetailsInfoListActivity.this.finish();
            }
        });
        SoapObject fetch = soapRetryTask.newRequest("DeleteCaseHistory");
        fetch.addProperty("License", "YOUR_LICENSE_KEY");
        fetch.addProperty("UserId", UserSettings.userInfo.getUserId());
        fetch.addProperty("Passwd", UserSettings.userInfo.getPasswd());
        // The case history is identified by its id boxed as Integer, sent together with the
        // signed-in user's id and password.
        fetch.addProperty("chId", Integer.valueOf(medicalBean.getId()));
        soapRetryTask.execute(new SoapObject[]{fetch});
    }

    private void loadProposals() {
        SoapRetryTask soapRetryTask = new SoapRetryTask(this, new SoapCallback() {
            @Override
            public void onFailure(String msg) {
                ToastUtils.showShortToast(DetailsInfoListActivity.this.getApplicationContext(), msg);
            }

            @Override
            public void onSuccess(SoapObject soapObject) {
                String results = soapObject.getProperty("Results").toString();
                // The parsed result replaces proposals wholesale rather than being merged into the
                // earlier list.
                DetailsInfoListActivity.this.proposals = (ArrayList) new MedicalParser().getMedicalProposal(results);
                DetailsInfoListActivity.refreshAdapter(DetailsInfoListActivity.this);
            }
        });
        SoapObject fetch = soapRetryTask.newRequest("GetCaseHistoryProposalList");
        fetch.addProperty("License", "YOUR_LICENSE_KEY");
        fetch.addProperty("chId", Integer.valueOf(this.bean.getId()));
        fetch.addProperty("UserId", UserSettings.userInfo.getUserId());
        fetch.addProperty("Passwd", UserSettings.userInfo.getPasswd());
        soapRetryTask.execute(new SoapObject[]{fetch});
    }

    /**
     * Rebuilds the display strings from each proposal's toString into the same list object the
     * adapter holds, then notifies it. An empty result leaves the list empty.
     */
    private void updateAdapter() {
        this.proposalTexts.clear();
        for (MedicalProposalBean proposal : this.proposals) {
            this.proposalTexts.add(proposal.toString());
        }
        this.adapter.notifyDataSetChanged();
    }

    static void refreshAdapter(DetailsInfoListActivity detailsInfoListActivity) {
        detailsInfoListActivity.updateAdapter();
    }

    @Override
    public void onClick(View view) {
        // Editing passes this screen's bean to AddEditActivity under the two extra keys that
        // AddEditActivity reads in onCreate.
        if (view.getId() == R.id.medical_details_alter) {
            Intent intent = new Intent(this, AddEditActivity.class);
            intent.putExtra("KEY_ADD_OR_ALTER", "AlterCaseHistory");
            intent.putExtra("keyDetailsInfo", this.bean);
            startActivity(intent);
        } else if (view.getId() == R.id.medical_details_delete) {
            confirmDelete(this.bean);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.bean = (MedicalBean) getIntent().getSerializableExtra("keyDetailsInfo");
        setTitle("病历详情");
        setContentView(R.layout.medical_activity_details_info);
        this.listView = (ListView) findViewById(R.id.medical_details_listview);
        this.alterButton = (Button) findViewById(R.id.medical_details_alter);
        this.deleteButton = (Button) findViewById(R.id.medical_details_delete);
        this.proposalTexts = new ArrayList<>();
        this.adapter = new ArrayAdapter<>(this, R.layout.textview_two_line, this.proposalTexts);
        // The header is added before setAdapter, which older ListView versions require. Item
        // positions therefore count the header as position 0.
        this.listView.addHeaderView(createHeaderView());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.alterButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        loadProposals();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning true consumes long presses, so they are not also delivered as item clicks.
        return true;
    }

    @Override
    public void onMenuItemSelected(int itemId) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
