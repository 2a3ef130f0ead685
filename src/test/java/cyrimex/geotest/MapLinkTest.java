/*
 * Checks that an app-invitation view intent opens the map link screen and that this screen shows
 * the invitation id and the deep link carried in the intent's extras. The activity class comes
 * from Screens.resolve(intent). Casting the result to MapLink makes the test fail if resolution
 * picks a different screen.
 */
package cyrimex.geotest;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteReferral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The map link screen, opened from an app invitation. */
@RunWith(RobolectricTestRunner.class)
public class MapLinkTest {

    @Test
    public void showsTheInvitationIdAndDeepLink() throws Exception {
        // The invitation MapsCreator.sendInvite sends, as the system hands it over when tapped.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.example/mapsedition"))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .putExtra(AppInviteReferral.EXTRA_INVITATION_ID, "inv-42")
                .putExtra(AppInviteReferral.EXTRA_DEEP_LINK, "https://maps.example/mapsedition");
        // setup() drives the activity through create, start and resume, so both text views are
        // filled before they are read.
        MapLink screen = (MapLink) Robolectric.buildActivity(Screens.resolve(intent), intent).setup().get();

        // The deep-link extra and the intent's data URI hold the same text, so this assertion
        // alone cannot tell which source the screen displays.
        assertEquals("https://maps.example/mapsedition", ((TextView) screen.findViewById(R.id.deep_link_text)).getText().toString());
        assertEquals("inv-42", ((TextView) screen.findViewById(R.id.invitation_id_text)).getText().toString());
    }
}
