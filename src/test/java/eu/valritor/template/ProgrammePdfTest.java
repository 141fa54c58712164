/*
 * Checks the two download labels: first the one on the page shown at start, then the one on the
 * sessions page. With write permission denied, a tap only requests that permission and copies
 * nothing. Once granted, a tap copies the served PDF under the app name's folder on external
 * storage and opens it. The loop resets the permission, deletes the copy and clears started
 * activities for each label, so the first label's result cannot satisfy the second.
 */
package eu.valritor.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import eu.valritor.template.Activities.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class ProgrammePdfTest extends AppTestSupport {

    @Test
    public void downloadLabelsAskPermissionThenOpenCopiedProgramme() throws Exception {
        assertTrue(download());
        MainActivity main = startMain();
        // The expected bytes come from the same stub file the event server serves, so the copy
        // must be byte-identical.
        byte[] served = Files.readAllBytes(new File("stubs/eventdata/4542/programme.pdf").toPath());
        File copy = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/programme.pdf");

        int[] labels = {R.id.txt_label_download_scientific, R.id.txt_label_download};
        for (int label : labels) {
            if (label == R.id.txt_label_download) {
                selectMenu(main, "Programme Scientifique", "Les sessions scientifiques");
            }
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            copy.delete();
            PermissionsRequest before = shadowOf(main).getLastRequestedPermission();
            page(main).getView().findViewById(label).performClick();
            PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            // assertNotSame stops an earlier permission request from being mistaken for the one
            // this tap should make.
            assertNotSame(before, asked);
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
            assertFalse(copy.exists());
            // Clearing here leaves nextStartedActivity below to return only the intent started by
            // the granted tap.
            shadowOf(app).clearNextStartedActivities();

            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            page(main).getView().findViewById(label).performClick();
            assertArrayEquals(served, Files.readAllBytes(copy.toPath()));
            Intent view = nextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The PDF is opened through a content URI under the provider authority, with the
            // read-permission flag set so the receiving app may read it.
            assertEquals("content", view.getData().getScheme());
            assertEquals("eu.valritor.bc2017.provider", view.getData().getAuthority());
            assertTrue(view.getData().getPath().endsWith("/" + app.getString(R.string.app_name) + "/programme.pdf"));
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }
}
