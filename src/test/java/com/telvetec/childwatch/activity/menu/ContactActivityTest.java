/*
 * Exercises ContactActivity's family-member list and phone book through its views, then checks
 * each change in the local LitePal tables and in the service's state for the shared watch. open
 * logs a phone in and, when asked, first makes that phone the watch admin with a type-8 member
 * edit, then builds the screen. Swipe-menu buttons are reached through fresh row views from the
 * adapter, confirmations through ShadowDialog, and results are polled with
 * AppTestSupport.waitUntil. The last two tests cover the input rules on the invite and phone-book
 * editors and picking a number from the contacts provider through RoboCursor rows set on the
 * shadow content resolver.
 */
package com.telvetec.childwatch.activity.menu;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.telvetec.childwatch.AppTestSupport;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.server.WatchService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family members and the phone book (ContactActivity) against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    private static final String QR = "CW2003C";
    private WatchService service;
    private long watchId;
    /**
     * Set by open or by a test directly; type and the assertions all read from this screen.
     */
    private ContactActivity screen;

    /**
     * Login comes before the screen is built so the screen loads the watch of this phone; admin is
     * granted before building for the same reason.
     */
    private void open(long phone, boolean admin) {
        service = AppTestSupport.login(phone, QR);
        watchId = service.watchIdByQr(QR);
        if (admin) {
            becomeAdmin(phone);
        }
        screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
    }

    private void type(int id, Object text) {
        ((EditText) screen.findViewById(id)).setText(String.valueOf(text));
    }

    /** Taps button index (0 father, 1 mother, 2 unbind or delete) of the row's swipe menu. */
    private static void swipeMenu(ListView list, int position, int index) {
        // getView with a null convert view builds a new row from the adapter's current data, not
        // the row shown on screen; child 1 of the row holds the menu buttons.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
    }

    /**
     * Uses a new row view as well, so the visibility read reflects the adapter's current data.
     */
    private static int rowVisibility(ListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id).getVisibility();
    }

    private static void confirm() {
        // Taps the positive button of the latest dialog, which the unbind and delete actions open.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    /**
     * Returns the position in the local member list, the same order the adapter rows use, or -1
     * when the number is absent.
     */
    private static int memberAt(long number) {
        List<FamilyMember> members = LitePalHelper.findFamilyMembers();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getNumber() == number) return i;
        }
        return -1;
    }

    /**
     * Null when the service holds no member with that number; the unbind test relies on this.
     */
    private SmartWatch.FamilyMember kept(long number) {
        for (SmartWatch.FamilyMember m : service.state(watchId).getFamilyMembersList()) {
            if (m.getNumber() == number) return m;
        }
        return null;
    }

    /** The seeded watch may have its admin from another test's phone: this phone edits its own entry to admin (type 8). */
    private void becomeAdmin(final long phone) {
        // The phone's own entry must be in the local list first, since its position is what the
        // type-8 message names.
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return memberAt(phone) >= 0;
            }
        });
        int me = memberAt(phone);
        // Sends the entry at that position with this phone's mobile id and number and isAdmin set;
        // the wait below ends once the local database reports admin.
        MobileClient.send(ProtocolHelper.initFamilyMember(1, me, SmartWatch.FamilyMember.newBuilder()
                .setId(LitePalHelper.getMobileId()).setNumber(phone).setNickName("").setIsAdmin(true).build()),
                RuntimeEnvironment.getApplication(), null);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return LitePalHelper.isAdmin();
            }
        });
    }

    @Test
    public void adminInvitesANumberMarksItFatherAndUnbindsIt() {
        // Inviting needs admin, so this phone is made admin before the screen opens.
        open(13800012101L, true);
        final long invited = 13800012102L;
        screen.findViewById(R.id.iv_addmore).performClick();
        type(R.id.et_invite_number, invited);
        screen.findViewById(R.id.iv_ok).performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // Both the success toast and an adapter count equal to the database size are
                // needed, so the list has been refreshed before the row is looked up.
                return "邀请成功".equals(ShadowToast.getTextOfLatestToast())
                        && screen.familyMemberList.getAdapter().getCount() == LitePalHelper.findFamilyMembers().size();
            }
        });
        // Final so the waits below can read it; the row stays at this position through the father
        // toggles.
        final int row = memberAt(invited);
        assertTrue(row >= 0);
        assertEquals(invited, kept(invited).getNumber());

        // Button 0 toggles the father mark; the wait needs the local flag and the visible dad tag.
        swipeMenu(screen.familyMemberList, row, 0);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // the client rewrites the list one row at a time: a short list is not there yet
                List<FamilyMember> members = LitePalHelper.findFamilyMembers();
                return members.size() > row && members.get(row).isFather()
                        && rowVisibility(screen.familyMemberList, row, R.id.family_tag_dad) == View.VISIBLE;
            }
        });
        assertTrue(kept(invited).getIsFather());
        // The service tells of a change to this member alone (type 24), its name: the father mark stays.
        LitePalHelper.saveSingleFamilyMembers(SmartWatch.Protocols.newBuilder().setType(24)
                .setWatch(SmartWatch.Watch.newBuilder().setId(watchId)).addFamilyMembers(SmartWatch.FamilyMember
                        .newBuilder().setId(kept(invited).getId()).setNumber(invited).setNickName("爸爸")).build());
        // After the type-24 update the entry has the new name and still carries the father mark.
        assertEquals("爸爸", LitePalHelper.findFamilyMembers().get(memberAt(invited)).getNickName());
        assertTrue(LitePalHelper.findFamilyMembers().get(memberAt(invited)).isFather());
        // The same button again clears the mark, hiding the dad tag both locally and in the
        // service.
        swipeMenu(screen.familyMemberList, row, 0);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return rowVisibility(screen.familyMemberList, row, R.id.family_tag_dad) == View.GONE;
            }
        });
        assertFalse(LitePalHelper.findFamilyMembers().get(row).isFather());
        assertFalse(kept(invited).getIsFather());

        // Button 2 unbinds after the confirm dialog; the wait needs the number gone and the
        // adapter count back in line with the database.
        swipeMenu(screen.familyMemberList, row, 2);
        confirm();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return memberAt(invited) < 0 && screen.familyMemberList.getAdapter().getCount() == LitePalHelper.findFamilyMembers().size();
            }
        });
        assertNull(kept(invited));
    }

    @Test
    public void phoneBookEntryIsAddedEditedMarkedAndDeleted() {
        // Editing the phone book does not need admin, so this phone is not promoted.
        open(13800012111L, false);
        // rightTitle switches the screen to the phone book, so iv_addmore then opens the
        // phone-book editor instead of the invite one.
        screen.rightTitle.performClick();
        screen.findViewById(R.id.iv_addmore).performClick();
        type(R.id.et_phonebook_nickname, "奶奶");
        type(R.id.et_phonebook_number, "13512345678");
        screen.findViewById(R.id.iv_ok).performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                // The count of 1 is the newly added entry, which is then checked in both stores.
                return screen.phonebooklist.getAdapter().getCount() == 1;
            }
        });
        assertEquals("奶奶", LitePalHelper.findPhoneBooks().get(0).getNickName());
        assertEquals("奶奶", service.state(watchId).getPhoneBooks(0).getNickName());
        assertEquals(13512345678L, service.state(watchId).getPhoneBooks(0).getNumber());

        // Clicking a row opens the editor prefilled with that entry; only the number is changed.
        screen.phonebooklist.performItemClick(null, 0, 0);
        assertEquals("奶奶", ((EditText) screen.findViewById(R.id.et_phonebook_nickname)).getText().toString());
        type(R.id.et_phonebook_number, "13587654321");
        screen.findViewById(R.id.iv_ok).performClick();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return LitePalHelper.findPhoneBooks().get(0).getNumber() == 13587654321L;
            }
        });
        assertEquals(13587654321L, service.state(watchId).getPhoneBooks(0).getNumber());

        // Button 1 sets the mother mark, shown by the mom tag and kept in both stores.
        swipeMenu(screen.phonebooklist, 0, 1);
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return rowVisibility(screen.phonebooklist, 0, R.id.phonebook_tag_mom) == View.VISIBLE;
            }
        });
        assertTrue(LitePalHelper.findPhoneBooks().get(0).isMother());
        assertTrue(service.state(watchId).getPhoneBooks(0).getIsMother());

        // Button 2 deletes after the confirm dialog, leaving the list and both stores empty.
        swipeMenu(screen.phonebooklist, 0, 2);
        confirm();
        AppTestSupport.waitUntil(new AppTestSupport.Condition() {
            public boolean holds() {
                return screen.phonebooklist.getAdapter().getCount() == 0;
            }
        });
        assertEquals(0, LitePalHelper.findPhoneBooks().size());
        assertEquals(0, service.state(watchId).getPhoneBooksCount());
    }

    @Test
    public void phoneBookHoldsTenUniqueNicknamesAndInvitesNeedElevenDigits() {
        // Ten entries, nicknames 亲友0 to 亲友9 and numbers 13500000000 to 13500000009, go straight
        // into the local database with no message to the service.
        SmartWatch.Protocols.Builder ten = SmartWatch.Protocols.newBuilder();
        for (int i = 0; i < 10; i++) {
            ten.addPhoneBooks(SmartWatch.PhoneBook.newBuilder().setNickName("亲友" + i).setNumber(13500000000L + i));
        }
        LitePalHelper.savePhoneBooks(ten.build());
        // Built after the save so the screen loads all ten entries.
        screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // The editor panel; its visibility shows whether an add or edit was let through.
        View panel = screen.findViewById(R.id.ll_dialog);

        screen.findViewById(R.id.iv_addmore).performClick();
        // Ten digits are refused.
        type(R.id.et_invite_number, "1391234567");
        screen.findViewById(R.id.iv_ok).performClick();
        assertEquals("请输入正确的号码", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next assertion see a new toast, not the one left from the
        // ten-digit attempt.
        ShadowToast.reset();
        // Eleven characters but only nine digits, so the dashed number is refused with the same
        // toast.
        type(R.id.et_invite_number, "139-1234-56");
        screen.findViewById(R.id.iv_ok).performClick();
        assertEquals("请输入正确的号码", ShadowToast.getTextOfLatestToast());

        // With ten entries the phone book is full: adding gives a toast and the panel stays
        // hidden.
        screen.rightTitle.performClick();
        screen.findViewById(R.id.iv_addmore).performClick();
        assertEquals("电话本最多10个号码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());

        // Row 1 holds 亲友1; renaming it to 亲友0 clashes with row 0, so it is refused and the panel
        // stays open.
        screen.phonebooklist.performItemClick(null, 1, 1);
        type(R.id.et_phonebook_nickname, "亲友0");
        screen.findViewById(R.id.iv_ok).performClick();
        assertEquals("昵称不能重复", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With its own name back, a number typed with dashes gets the empty-field toast rather
        // than being saved.
        type(R.id.et_phonebook_nickname, "亲友1");
        type(R.id.et_phonebook_number, "135-0000-0001");
        screen.findViewById(R.id.iv_ok).performClick();
        assertEquals("昵称和号码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void numberIsPickedFromThePhonesContactsOnceReadContactsIsGranted() {
        screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        screen.rightTitle.performClick();
        screen.findViewById(R.id.iv_addmore).performClick();
        screen.findViewById(R.id.to_contacts).performClick();
        // The pick intent is started only once READ_CONTACTS is granted.
        AppTestSupport.allow(screen, Manifest.permission.READ_CONTACTS);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The contact cursor gives name and id 7; the phone cursor, queried for that contact,
        // gives the number as stored.
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        ContentResolver resolver = screen.getContentResolver();
        shadowOf(resolver).setCursor(contact, cursor(Arrays.asList("display_name", "_id"), "奶奶", "7"));
        shadowOf(resolver).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                cursor(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER), "135 1234 5678"));
        shadowOf(screen).receiveResult(pick, ContactActivity.RESULT_OK, new Intent().setData(contact));
        // Spaces are dropped: "135 1234 5678" becomes "13512345678".
        assertEquals("13512345678", ((EditText) screen.findViewById(R.id.et_phonebook_number)).getText().toString());
        // a number kept with dashes and brackets is picked as its digits
        shadowOf(resolver).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                cursor(Arrays.asList(ContactsContract.CommonDataKinds.Phone.NUMBER), "(135) 1234-5679"));
        // Brackets, spaces and dashes are dropped: "(135) 1234-5679" becomes "13512345679".
        shadowOf(screen).receiveResult(pick, ContactActivity.RESULT_OK, new Intent().setData(contact));
        assertEquals("13512345679", ((EditText) screen.findViewById(R.id.et_phonebook_number)).getText().toString());
    }

    /**
     * Makes a cursor with one row whose values follow the given column order.
     */
    private static RoboCursor cursor(List<String> columns, Object... row) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(columns);
        cursor.setResults(new Object[][]{row});
        return cursor;
    }
}
