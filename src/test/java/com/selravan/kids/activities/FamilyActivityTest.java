/*
 * Exercises a watch's family screen against the rule's server. The server is seeded with dad as
 * admin, mum as a second guardian, one white-list number, one friend and three phone contacts.
 * Each test logs in as dad, opens the screen from the main screen and uses settle to wait for its
 * requests. It then adds, edits or deletes a member, switches adding on and off, or hands the
 * admin role over. Both the screen's texts and the server's bindings and config are checked. The
 * family counter is 30 places less guardians and white-list numbers; the friend counter is 10 less
 * friends.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selravan.kids.AppHost;
import com.selravan.kids.R;
import com.selravan.kids.standin.FamilyCommands;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.StandInServer;
import com.selravan.kids.standin.Watch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The family screen of a watch: its guardians, white-list numbers and friends with the places left,
 * and what the admin does there, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class, qualifiers = "w400dp-h1400dp")
public class FamilyActivityTest {
    @Rule public StandInRule standIn = new StandInRule();
    private final AppHost host = new AppHost();
    private StandInServer server;
    private Watch watch;
    private FamilyActivity family;

    @Before
    public void seed() {
        server = standIn.server;
        server.addAccount("dad@example.com", "secret", null);
        watch = server.addWatch("dad@example.com", "861234567890123", "Tom");
        // Each guardian's binding carries the phone number the screen lists under that guardian.
        watch.binding(server.account("dad@example.com")).phone = "13800000001";
        watch.config.addProperty("shake", 1);
        // Adding starts switched on (confirmstate 1), which the switch test turns to 0 and back.
        watch.config.addProperty("confirmstate", 1);
        server.addAccount("mum@example.com", "pw", null);
        server.bind("mum@example.com", watch, false).phone = "13800000002";
        FamilyCommands.addWhiteList(server, watch, "Grandma", "13900000003");
        FamilyCommands.addFriend(server, watch, "Amy", "13700000004");
        // Names and numbers alternate. Mum and Granny match numbers already on the watch, so those
        // rows show the contact name. Uncle Bob's number is the one a later pick returns.
        PhoneContacts.install("Mum", "13800000002", "Granny", "13900000003", "Uncle Bob", "13600000005");
        // Reading contacts needs this permission; granting it up front lets the screen put contact
        // names on rows without asking.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void showsGuardiansWhiteListAndFriendsWithPlacesLeftAndContactNames() {
        openFamily();
        List<String> texts = AppHost.texts(family.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Admin", "Me", "Number: 13800000001",
                "Backup admin", "Mum", "Number: 13800000002",
                "Granny", "Tom's Grandma", "Number: 13900000003",
                "Tom's Amy", "Number: 13700000004")));
        assertEquals("27", text(R.id.family_count_tv)); // 30 - 2 guardians - 1 number
        assertEquals("9", text(R.id.friend_count_tv)); // 10 - 1 friend
    }

    @Test
    public void addsANumberFromTheContactsEditsOneAndDeletesOne() {
        openFamily();
        family.findViewById(R.id.add_family_btn).performClick();
        View dialog = host.screen();
        ((TextView) dialog.findViewById(R.id.myEdit1)).setText("Uncle");
        Ui.tap(dialog.findViewById(R.id.getContactInfo_btn));
        host.run(200);
        // The contact pick leaves the app, so the last outgoing intent is taken from the host's
        // record and answered as the contacts app would, with contact id 3.
        Intent pick = host.external.remove(host.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(family).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 3)));
        // The picked contact's number fills the number field; the typed name stays, yet the saved
        // row shows the contact name because the number matches.
        assertEquals("13600000005", ((TextView) dialog.findViewById(R.id.myEdit2)).getText().toString());
        Ui.tap(dialog.findViewById(R.id.sureBtn));
        settle();
        // One more white-list number takes a place, 27 to 26.
        assertEquals("26", text(R.id.family_count_tv));
        assertTrue(AppHost.texts(family.getWindow().getDecorView()).contains("Uncle Bob"));

        // Changing Granny's number to one no contact has makes the row fall back to the stored
        // name with the watch-name prefix.
        Ui.longPressRow(family.getWindow().getDecorView(), "Granny");
        Ui.tap(Ui.find(host.screen(), "Edit"));
        dialog = host.screen();
        ((TextView) dialog.findViewById(R.id.myEdit2)).setText("13900000009");
        Ui.tap(dialog.findViewById(R.id.sureBtn));
        settle();

        Ui.longPressRow(family.getWindow().getDecorView(), "Uncle Bob");
        Ui.tap(Ui.find(host.screen(), "Delete"));
        settle();
        // Deleting the added number frees its place again, 26 back to 27.
        assertEquals("27", text(R.id.family_count_tv));
        List<String> texts = AppHost.texts(family.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Number: 13900000009") && texts.contains("Tom's Grandma"));
        assertFalse(texts.contains("Uncle Bob") || texts.contains("Granny"));
    }

    @Test
    public void renamesAndDeletesAFriendOfTheWatch() {
        openFamily();
        // Friend rows show the stored name behind the watch-name prefix; renaming changes only the
        // part after it.
        Ui.longPressRow(family.getWindow().getDecorView(), "Tom's Amy");
        Ui.tap(Ui.find(host.screen(), "Edit"));
        View dialog = host.screen();
        ((TextView) dialog.findViewById(R.id.myEdit)).setText("Amy Lee");
        Ui.tap(dialog.findViewById(R.id.sureBtn));
        settle();
        assertTrue(AppHost.texts(family.getWindow().getDecorView()).contains("Tom's Amy Lee"));

        Ui.longPressRow(family.getWindow().getDecorView(), "Tom's Amy Lee");
        Ui.tap(Ui.find(host.screen(), "Delete"));
        settle();
        assertNull(Ui.find(family.getWindow().getDecorView(), "Tom's Amy Lee"));
    }

    @Test
    public void theAdminRemovesAGuardianAndSwitchesGuardingOffAndOn() {
        openFamily();
        Ui.longPressRow(family.getWindow().getDecorView(), "Mum");
        Ui.tap(Ui.find(host.screen(), "Delete"));
        settle();
        // Deleting a guardian removes that binding on the server, and the freed place lifts the
        // counter from 27 to 28.
        assertNull(watch.binding(server.account("mum@example.com")));
        assertNull(Ui.find(family.getWindow().getDecorView(), "Mum"));
        assertEquals("28", text(R.id.family_count_tv));

        // The switch writes confirmstate 0 and changes the footer; while it is off, the add button
        // only shows a toast.
        family.findViewById(R.id.sms_setting_cb).performClick();
        settle();
        assertEquals(0, watch.config.get("confirmstate").getAsInt());
        assertEquals("Adding family members is turned off.", text(R.id.bottom_tv));
        family.findViewById(R.id.add_family_btn).performClick();
        assertEquals("Turn on the switch above to add members.", ShadowToast.getTextOfLatestToast());

        family.findViewById(R.id.sms_setting_cb).performClick();
        settle();
        assertEquals(1, watch.config.get("confirmstate").getAsInt());
        assertEquals("Family members can be added to follow this watch.", text(R.id.bottom_tv));
    }

    @Test
    public void anAdminWithOtherGuardiansHandsTheRoleOnBeforeLeavingTheWatch() {
        openFamily();
        // Row 0 of the delete list is the admin, this user, so confirming asks who takes over. Mum
        // is the only other guardian and heads that list.
        family.findViewById(R.id.delete_family_btn).performClick();
        host.run(100);
        View dialog = host.screen();
        android.widget.ListView members = (android.widget.ListView) dialog.findViewById(R.id.delete_family_lv);
        members.performItemClick(members.getChildAt(0), 0, 0); // the admin: this user
        dialog.findViewById(R.id.sure_btn).performClick();
        host.run(100);
        android.widget.ListView guardians = (android.widget.ListView) host.screen().findViewById(R.id.dialog_listview);
        assertEquals("Mum", ((TextView) guardians.getChildAt(0).findViewById(R.id.dialog_listview_textview)).getText().toString());
        guardians.performItemClick(guardians.getChildAt(0), 0, 0);
        Ui.tap(host.screen().findViewById(R.id.sureBtn));
        // Handing over and leaving ends with the screen finishing; up to ten seconds are allowed
        // for both requests.
        assertTrue(host.runUntil(() -> family.isFinishing(), 10000));

        assertTrue(watch.binding(server.account("mum@example.com")).owner);
        assertNull(watch.binding(server.account("dad@example.com")));
    }

    @Test
    public void aCancelledLeaveTurnsNoLaterHandOverIntoLeaving() {
        openFamily();
        // After the leave is cancelled, a plain transfer from Mum's menu must only transfer. The
        // screen stays open and dad stays bound as a member.
        chooseToLeaveAndHandOverToMum();
        Ui.tap(host.screen().findViewById(R.id.cancelBtn));
        Ui.longPressRow(family.getWindow().getDecorView(), "Mum");
        Ui.tap(Ui.find(host.screen(), "Transfer admin"));
        Ui.tap(host.screen().findViewById(R.id.sureBtn));
        settle();
        assertFalse(family.isFinishing());
        assertTrue(watch.binding(server.account("mum@example.com")).owner);
        assertFalse(watch.binding(server.account("dad@example.com")).owner); // the plain hand-over keeps dad on the watch
    }

    @Test
    public void aHandOverTheServerRefusesDeletesNothing() {
        // The owner-change command now answers with code 1 and a message, and the leave must then
        // stop. The screen stays open and dad remains owner.
        server.command("changeterminalowner", (request, link) -> StandInServer.reply(1, "refused"));
        openFamily();
        chooseToLeaveAndHandOverToMum();
        Ui.tap(host.screen().findViewById(R.id.sureBtn));
        settle();
        assertFalse(family.isFinishing());
        assertTrue(watch.binding(server.account("dad@example.com")).owner);
    }

    @Test
    public void aNumberAlreadyInTheListOrOfAGuardianIsRefused() {
        openFamily();
        // The first number is on the white list and the second is Mum's guardian number; both are
        // refused before any request, so no progress shows.
        for (String number : new String[]{"13900000003", "13800000002"}) {
            family.findViewById(R.id.add_family_btn).performClick();
            View dialog = host.screen();
            ((TextView) dialog.findViewById(R.id.myEdit1)).setText("Aunt");
            ((TextView) dialog.findViewById(R.id.myEdit2)).setText(number);
            Ui.tap(dialog.findViewById(R.id.sureBtn));
            assertEquals("This number is already in the list.", ShadowToast.getTextOfLatestToast());
            assertFalse(family.isProgressShow());
        }
        settle();
        assertEquals("27", text(R.id.family_count_tv));
    }

    @Test
    public void thePlacesLeftStopAtNoneAndThenNoMemberCanBeAdded() {
        for (int i = 0; i < 28; i++) { // 2 guardians + 29 numbers: one more than the 30 places
            // The numbers run 13500001000 to 13500001027, so none repeats.
            FamilyCommands.addWhiteList(server, watch, "Neighbour", "1350000" + (1000 + i));
        }
        openFamily();
        // The counter stops at 0 rather than going below, and the add button is hidden.
        assertEquals("0", text(R.id.family_count_tv));
        assertEquals(View.INVISIBLE, family.findViewById(R.id.add_family_btn).getVisibility());
    }

    private void openFamily() {
        // Logs in, waits up to 30 seconds for the main screen, then taps its time button, which
        // leads to the family screen.
        host.logIn("dad@example.com", "secret");
        assertTrue(host.runUntil(() -> host.current() instanceof SBMainActivity_, 30000));
        host.current().findViewById(R.id.time_btn).performClick();
        assertTrue(host.runUntil(() -> host.current() instanceof FamilyActivity, 5000));
        family = (FamilyActivity) host.current();
        settle();
    }

    /** The admin deletes himself from the family and picks Mum to take over; the confirmation shows. */
    private void chooseToLeaveAndHandOverToMum() {
        family.findViewById(R.id.delete_family_btn).performClick();
        host.run(100);
        View dialog = host.screen();
        android.widget.ListView members = (android.widget.ListView) dialog.findViewById(R.id.delete_family_lv);
        members.performItemClick(members.getChildAt(0), 0, 0);
        dialog.findViewById(R.id.sure_btn).performClick();
        host.run(100);
        android.widget.ListView guardians = (android.widget.ListView) host.screen().findViewById(R.id.dialog_listview);
        guardians.performItemClick(guardians.getChildAt(0), 0, 0);
    }

    /** Lets the screen's requests finish. */
    private void settle() {
        // The first pause lets requests start and the progress show, so the wait below does not
        // pass before they begin. The last pause lets replies redraw the rows.
        host.run(300);
        assertTrue(host.runUntil(() -> !family.isProgressShow(), 10000));
        host.run(300);
    }

    private String text(int id) {
        return ((TextView) family.findViewById(id)).getText().toString();
    }
}
