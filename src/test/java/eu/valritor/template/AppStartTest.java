/*
 * Checks that the launcher activity is SplashActivity and that MainActivity opens with a drawer of
 * six headers in a fixed order and with HomeFragment as its page, titled Home.
 */
package eu.valritor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import eu.valritor.template.Activities.MainActivity;
import eu.valritor.template.Activities.SplashActivity;
import eu.valritor.template.Fragment.HomeFragment;
import eu.valritor.template.Model.ExpandedMenuModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void appStartsWithSplashAndMainShowsDrawerMenuAndHome() {
        assertTrue(app instanceof MyApplication);
        // getLaunchIntentForPackage resolves the manifest's launcher activity, so this fails if
        // the launcher filter is on another activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity main = startMain();
        ExpandableListView menu = main.findViewById(R.id.navigationmenu);
        String[] groups = {"Accueil", "Informations pratiques", "Programme Scientifique",
                "Partenaires", "Parrainages", "Plan d'exposition"};
        // The count is checked first, so an extra or missing header fails before labels are
        // compared.
        assertEquals(groups.length, menu.getExpandableListAdapter().getGroupCount());
        for (int g = 0; g < groups.length; g++) {
            // Each group model's getIconName holds the header label, compared in drawer order.
            assertEquals(groups[g], ((ExpandedMenuModel) menu.getExpandableListAdapter().getGroup(g)).getIconName());
        }
        assertTrue(page(main) instanceof HomeFragment);
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }
}
