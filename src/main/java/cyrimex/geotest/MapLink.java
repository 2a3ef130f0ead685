/*
 * Activity that reports its create, start and resume times to Firebase Performance's app start
 * trace and, when launched through an App Invite, shows the invite's deep link and invitation id
 * in two text views.
 */
package cyrimex.geotest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.firebase.perf.metrics.AppStartTrace;

public class MapLink extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle timestamp is recorded before the super call, keyed by this activity's
        // fully qualified class name.
        AppStartTrace.setLauncherActivityOnCreateTime("cyrimex.geotest.MapLink");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maplink);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ((Button) findViewById(R.id.openmaplinkid)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("cyrimex.geotest.MapLink");
        super.onStart();
        Intent intent = getIntent();
        // onStart runs after onCreate, so the layout's text views already exist when
        // handleInvitation looks them up; intents without referral data leave them untouched.
        if (AppInviteReferral.hasReferral(intent)) {
            handleInvitation(intent);
        }
    }

    private void handleInvitation(Intent intent) {

        // Extract invite
        String invitationId = AppInviteReferral.getInvitationId(intent);

        // Extract deep link from Intent
        String deepLink = AppInviteReferral.getDeepLink(intent);

        // Show the deep link
        ((TextView) findViewById(R.id.deep_link_text)).setText(deepLink);

        // Show the invitation id
        ((TextView) findViewById(R.id.invitation_id_text)).setText(invitationId);
    }

    @Override
    protected void onResume() {
        // Resume is the last launch stage timed for this activity.
        AppStartTrace.setLauncherActivityOnResumeTime("cyrimex.geotest.MapLink");
        super.onResume();
    }
}
