/*
 * Checks the app's ShareActionProvider against two fake share targets registered with the shadow
 * package manager for plain text ACTION_SEND, on a home activity. One test inflates the screens'
 * options menu, lists the targets in a submenu, picks Chat and waits for the choice to reach a
 * history file. The other writes a history file first, waits until the model for that file ranks
 * its target first, then clicks the action view. Each test polls with short sleeps because the
 * history is read and written off the main thread.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
    /**
     * Two targets in packages of their own, so a started intent can be matched by component.
     */
    private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Compose");
    private static final ComponentName CHAT = new ComponentName("org.example.chat", "org.example.chat.Send");

    private static void addShareTarget(PackageManager packageManager, ComponentName target, String label) throws Exception {
        // addActivityIfNotPresent returns the ActivityInfo, which is given the label the submenu
        // item will show.
        ActivityInfo info = shadowOf(packageManager).addActivityIfNotPresent(target);
        info.nonLocalizedLabel = label;
        // The filter matches the share intent's action, category and type, so
        // queryIntentActivities lists the target.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(packageManager).addIntentFilterForActivity(target, filter);
    }

    /**
     * The screens' share item (audio_list_options_menu) offers the activities that take a track's
     * text; the one picked is started with it and recorded in the share history file.
     */
    @Test
    public void shareItemOffersTheTargetsAndRecordsTheChoice() throws Exception {
        Dashboard activity = Robolectric.setupActivity(Dashboard.class);
        addShareTarget(activity.getPackageManager(), MAIL, "Mail");
        addShareTarget(activity.getPackageManager(), CHAT, "Chat");
        MenuBuilder menu = new MenuBuilder(activity);
        activity.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
        ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        // a file of its own: models are kept per file name for the whole process, as in ActionBarSherlock
        provider.setShareHistoryFileName("picked_history.xml");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Listening to: Track 1");
        provider.setShareIntent(share);

        SubMenu targets = menu.addSubMenu("Share");
        provider.onPrepareSubMenu(targets);
        assertEquals(2, targets.size());
        // The order of the targets is not fixed, so Chat's index is found and the other item must
        // be Mail.
        int chat = "Chat".equals(targets.getItem(0).getTitle().toString()) ? 0 : 1;
        assertEquals("Mail", targets.getItem(1 - chat).getTitle().toString());
        // Runs the item's click handling, which must start Chat with the share intent's text.
        menu.performItemAction(targets.getItem(chat), 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CHAT, started.getComponent());
        assertEquals("Listening to: Track 1", started.getStringExtra(Intent.EXTRA_TEXT));
        // The history is written on the model's own thread.
        File history = new File(activity.getFilesDir(), "picked_history.xml");
        String record = "activity=\"" + CHAT.flattenToString() + "\"";
        String written = "";
        // Up to 100 tries 50 ms apart, about 5 s, before the assertion, whose message shows what
        // was written.
        for (int i = 0; i < 100 && !written.contains(record); i++) {
            Thread.sleep(50);
            written = history.exists() ? new String(Files.readAllBytes(history.toPath()), "UTF-8") : "";
        }
        assertTrue(written, written.contains(record));
    }

    /**
     * The share history ranks the targets: the action view's default button offers the target
     * chosen most in the history file and starts it.
     */
    @Test
    public void actionViewStartsTheTargetTheHistoryRanksFirst() throws Exception {
        Dashboard activity = Robolectric.setupActivity(Dashboard.class);
        addShareTarget(activity.getPackageManager(), MAIL, "Mail");
        addShareTarget(activity.getPackageManager(), CHAT, "Chat");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The history names the target the package manager lists last.
        List<ResolveInfo> listed = activity.getPackageManager().queryIntentActivities(share, 0);
        // Ranking the target listed last means only the history, not the list order, can make it
        // the default.
        ActivityInfo last = listed.get(listed.size() - 1).activityInfo;
        ComponentName ranked = new ComponentName(last.packageName, last.name);
        // A history of one record, with weight 1.0, for the ranked target.
        Files.write(new File(activity.getFilesDir(), "ranked_history.xml").toPath(), ("<?xml version='1.0' encoding='UTF-8' ?>"
                + "<historical-records><historical-record activity=\"" + ranked.flattenToString()
                + "\" time=\"1\" weight=\"1.0\" /></historical-records>").getBytes("UTF-8"));
        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName("ranked_history.xml");
        provider.setShareIntent(share);
        // The history is read on the model's own thread, which then reranks on the main thread.
        PlaylistModel model = PlaylistModel.getInstance(activity, "ranked_history.xml");
        for (int i = 0; i < 100 && !last.name.equals(model.getDefaultActivity().activityInfo.name); i++) {
            Thread.sleep(50);
            // Idling the main looper each round lets the rerank posted there run.
            shadowOf(activity.getMainLooper()).idle();
        }

        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        // Clicking view.h must start the ranked target.
        view.h.performClick();

        assertEquals(ranked, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
