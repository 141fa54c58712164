/*
 * Lets the user retry the XML download from a single button after the app could not complete it. A
 * click runs DownloadXml, and its listener callbacks show a blocking progress dialog, dismiss it,
 * and then move on. On success MainActivity opens and finishAffinity clears this activity's task
 * stack. On failure the app still opens MainActivity when Costants reports that every file already
 * exists locally; otherwise it shows an info dialog and stays here so the user can try again.
 */
package eu.valritor.template.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import eu.valritor.template.Interfaces.DownloadXmlListener;
import eu.valritor.template.R;
import eu.valritor.template.Utility.Dialogs;
import eu.valritor.template.XML.Costants;
import eu.valritor.template.XML.DownloadXml;

public class OfflineActivity extends AppCompatActivity implements View.OnClickListener{

    MaterialDialog dialog;
    MaterialDialog.Builder dialogBuilder;

    Button btn_riprova_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

        // The dialog must be built before any click, since the download callbacks show and dismiss
        // it without checking for null.
        initDialog();

        btn_riprova_login = findViewById(R.id.btn_riprova_login);
        btn_riprova_login.setOnClickListener(this);
    }

    public void initDialog(){
        // The dialog cannot be cancelled and its progress is indeterminate (progress true, max 0),
        // so the user cannot close it while the download runs.
        dialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.attenzione)
                .content(R.string.elaborazione_in_corso)
                .widgetColorRes(R.color.colorPrimary)
                .cancelable(false)
                .progress(true, 0);
        dialog = dialogBuilder.build();
    }

    @Override
    public void onClick(View view) {
        int id_btn = view.getId();
        // Only the retry button is handled; any other view routed to this listener does nothing.
        if(id_btn == R.id.btn_riprova_login){
            doDownload();
        }
    }

    public void doDownload(){
        new DownloadXml(this, new DownloadXmlListener() {
            @Override
            public void onStarted() {
                dialog.show();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();

                // finishAffinity removes this activity and those below it in the task, so Back
                // from MainActivity does not return to this screen.
                Intent intent_home = new Intent(OfflineActivity.this, MainActivity.class);
                startActivity(intent_home);
                finishAffinity();
            }

            @Override
            public void onError(Exception e) {
                dialog.dismiss();

                if(Costants.checkIfExistAllFile(OfflineActivity.this)){
                    Intent intent_home = new Intent(OfflineActivity.this, MainActivity.class);
                    startActivity(intent_home);
                    finishAffinity();
                }
                else{
                    // Staying on this screen keeps the retry button available for another attempt.
                    Dialogs.showDialogButtonOK(OfflineActivity.this, getString(R.string.info), getString(R.string.problemi_download_file));
                }
            }
        }).execute();
    }
}
