/*
 * Shows two pages in a ViewFlipper, the family members bound to the watch and the watch's
 * phonebook, and two title tabs switch between them. Swipe menus on each list send dad or mom tag
 * requests, or unbind and delete requests, through MobileClient. One inline panel serves both
 * pages: on the left page it invites a new user by number, and on the right page it adds or edits
 * a phonebook entry. Replies arrive later as event bus events in onEventMainThread, which hides
 * the wait dialog and reloads the lists from LitePal. The contact picker, which needs
 * READ_CONTACTS on API 23 and above, fills both number fields.
 */
package com.telvetec.childwatch.activity.menu;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.ContactListAdapter;
import com.telvetec.childwatch.adapter.PhoneBookListAdapter;
import com.telvetec.childwatch.base.ScrollerBaseUIActivity;
import com.telvetec.childwatch.eventbus.FamilyMemberEvent;
import com.telvetec.childwatch.eventbus.InviteBindEvent;
import com.telvetec.childwatch.eventbus.PhoneBookEvent;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.FamilyMember;
import com.telvetec.childwatch.litepal.model.PhoneBook;
import com.telvetec.childwatch.network.client.MobileClient;
import com.telvetec.childwatch.network.client.ProtocolHelper;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.permission.PermissionHelper;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.MyTextUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.CommonDialog;
import com.telvetec.childwatch.view.swipemenulistview.SwipeMenu;
import com.telvetec.childwatch.view.swipemenulistview.SwipeMenuCreator;
import com.telvetec.childwatch.view.swipemenulistview.SwipeMenuItem;
import com.telvetec.childwatch.view.swipemenulistview.SwipeMenuListView;

import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.xutils.common.util.DensityUtil;

/**
 * mTitleBar, mInflater, mBaseActivity, parentScrollView, creatWaitDialog and hideWaitDialog are
 * inherited from ScrollerBaseUIActivity.
 */
public class ContactActivity extends ScrollerBaseUIActivity implements View.OnClickListener {
    /**
     * Contact picker request; onActivityResult handles it only when the result is RESULT_OK.
     */
    public static final int REQUESTCODE_SELECT_CONTACTS = 0;
    /**
     * onActivityResult reloads the phonebook for this code whatever the result code is.
     */
    public static final int REQUESTCODE_PHONEBOOKEDITACTIVITY = 50;
    /**
     * onActivityResult reloads the family members for this code whatever the result code is.
     */
    private static final int REQUESTCODE_EDITCONTACT = 1;
    public SwipeMenuListView familyMemberList;
    public SwipeMenuListView phonebooklist;
    public TextView leftTitle;
    public TextView rightTitle;

    /**
     * Child indices of viewFlipper: 0 is the family member page, where the panel invites, and 1 is
     * the phonebook page, where the panel adds or edits.
     */
    public static final int WHICHCHLID_LEFT = 0;
    public static final int WHICHCHLID_RIGHT = 1;
    //通讯录
    private ContactListAdapter familyMemberAdapter;
    /**
     * The same list object is handed to the adapter, and swipe menu positions index into it, so
     * refreshFamilymember replaces the field and the adapter's list together.
     */
    private List<FamilyMember> familyMembers;
    //电话本
    private PhoneBookListAdapter phoneBookAdapter;
    private AdapterView.OnItemClickListener phoneBookOnItemlistener;
    /**
     * The swipe menu reads rows from this list by position, but the item click listener queries
     * LitePal again.
     */
    private List<PhoneBook> phoneBooks;
    /**
     * List position of the last clicked phonebook row, not a stored id; it is sent as the id of
     * edit requests.
     */
    private int tempId;


    /**
     * Passed to MySwipeMenuCreator, which uses it to decide whether the third, unbind or delete,
     * item is added.
     */
    private String typeFamilymember = "FamilyMember";
    private String typePhoneBook = "PhoneBook";

    private TextView tvHint;
    private ViewFlipper viewFlipper;//滚动布局

    // phonebook
    private LinearLayout llDialog;
    private LinearLayout llAddPhonebook;
    private RelativeLayout rlInviteNewuser;
    private EditText etPhonebookNickname;
    private EditText etPhonebookNumber;
    private EditText etInviteNumber;

    private ImageView ivAddmore;

    /**
     * Set by showllDialog; iv_ok maps 0 to initPhoneBook(0, -1, pb) and 1 to initPhoneBook(1,
     * tempId, pb).
     */
    private int type; //0:add phonebook  1:edit phonebook
    /**
     * Row being edited, or null when adding; checkNickNameisRepeat skips its nickname.
     */
    private PhoneBook editingPhoneBook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getString(R.string.familymember));
        backListener();
        // The title tabs are set up before initView, and the tab listener later touches tvHint and
        // viewFlipper, which initView assigns.
        initTitleBar();
        // Inflated without a parent; addMainView attaches it before initView looks up its
        // children.
        View view = mInflater.inflate(R.layout.activity_new_contact, null);
        addMainView(view);
        initView(view);
    }

    private void initTitleBar() {
        View extTitle = getLayoutInflater().inflate(R.layout.layout_contact_ext_title, null);
        leftTitle = (TextView) extTitle.findViewById(R.id.ext_title_left);
        leftTitle.setOnClickListener(titleBtnLisener);
        rightTitle = (TextView) extTitle.findViewById(R.id.ext_title_right);
        rightTitle.setOnClickListener(titleBtnLisener);
        mTitleBar.setTitleCenterView(extTitle);
        mTitleBar.titleHide();
        // The left tab starts selected to match the ViewFlipper's initial child 0.
        leftTitle.setSelected(true);
    }

    private void initView(View view) {
        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
        tvHint = (TextView) view.findViewById(R.id.tv_hint);
        familyMemberList = (SwipeMenuListView) view.findViewById(R.id.lv_familymemberlist);
        // Loaded once here; refreshFamilymember replaces it after later changes.
        familyMembers = LitePalHelper.findFamilyMembers();
        familyMemberAdapter = new ContactListAdapter(mBaseActivity, familyMembers);
        familyMemberList.setAdapter(familyMemberAdapter);
        familyMemberList.setMenuCreator(new MySwipeMenuCreator(typeFamilymember));
        // The menu index follows the order MySwipeMenuCreator adds items: 0 dad, 1 mom, 2 unbind.
        // Index 2 exists only for an admin.
        familyMemberList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                FamilyMember familyMember = familyMembers.get(position);
                switch (index) {
                    case 0://dad:二次点亮
                        // The code sent depends on the member's current flag: dad sends 40 when
                        // isFather() is true and 36 otherwise; mom sends 41 or 37 in the same way.
                        int type = -1;
                        if (familyMember.isFather()) {
                            type = 40;
                        } else {
                            type = 36;
                        }
                        setFamilyTag(familyMember, type);
                        break;
                    case 1://mom:二次点亮
                        // type was declared in case 0 and is still in scope here because a switch
                        // shares one block; it is assigned before use on this path.
                        if (familyMember.isMother()) {
                            type = 41;
                        } else {
                            type = 37;
                        }
                        setFamilyTag(familyMember, type);
                        break;
                    case 2://unbind
                        unbindWatch(familyMembers.get(position));
                        break;

                }
            }
        });
        familyMemberList.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                LogUtils.i("开始侧滑");
                // Dragging of the parent scroll view is turned off while a row is swiped and
                // turned back on in onSwipeEnd, so the two gestures do not compete.
                parentScrollView.setDrag(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                LogUtils.i("结束侧滑");
                parentScrollView.setDrag(true);
            }
        });

        llDialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
        llAddPhonebook = (LinearLayout) view.findViewById(R.id.ll_add_phonebook);
        rlInviteNewuser = (RelativeLayout) view.findViewById(R.id.rl_invite_newuser);
        etPhonebookNickname = (EditText) view.findViewById(R.id.et_phonebook_nickname);
        etPhonebookNumber = (EditText) view.findViewById(R.id.et_phonebook_number);
        etInviteNumber = (EditText) view.findViewById(R.id.et_invite_number);
        ivAddmore = (ImageView) view.findViewById(R.id.iv_addmore);
        ivAddmore.setOnClickListener(this);
        // The invite help icon and the contacts button both open the contact picker.
        view.findViewById(R.id.iv_invite_shuoming).setOnClickListener(this);
        view.findViewById(R.id.to_contacts).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.iv_ok).setOnClickListener(this);
        initPhoneBook(view);
    }

    private void showllDialog(PhoneBook pb) {
        // The panel's content follows the page on screen: the invite form on the left, the
        // phonebook form on the right.
        if (viewFlipper.getDisplayedChild() == WHICHCHLID_LEFT) {
            rlInviteNewuser.setVisibility(View.VISIBLE);
            llAddPhonebook.setVisibility(View.GONE);
        } else if (viewFlipper.getDisplayedChild() == WHICHCHLID_RIGHT) {
            rlInviteNewuser.setVisibility(View.GONE);
            llAddPhonebook.setVisibility(View.VISIBLE);
        }
        if (pb == null) {
            // The limit is counted fresh from LitePal and applies only to adding on the phonebook
            // page. Example: with 10 stored entries and pb null on the right page, a toast shows
            // and the panel stays hidden; editing (pb not null) is never limited.
            if (LitePalHelper.findPhoneBooks().size() >= 10 && viewFlipper.getDisplayedChild() == WHICHCHLID_RIGHT) {
                ToastUtils.showShortToast(mBaseActivity, getString(R.string.phonebook_is_lessthan_ten));
                return;
            }
            type = 0;
            etPhonebookNickname.setText("");
            etPhonebookNumber.setText("");
            // Cleared so the duplicate check does not skip the nickname of an earlier edited row.
            editingPhoneBook = null;
        } else {
            // When editing, the item click listener has already set editingPhoneBook and tempId
            // before this call.
            type = 1;
            etPhonebookNickname.setText(pb.getNickName());
            etPhonebookNumber.setText(String.valueOf(pb.getNumber()));
        }
        // Row clicks are disabled while the panel is open, so another row cannot replace
        // editingPhoneBook or tempId during an edit; hidellDialog restores the listener.
        phonebooklist.setOnItemClickListener(null);
        llDialog.setVisibility(View.VISIBLE);
        ivAddmore.setVisibility(View.GONE);
        llDialog.startAnimation(AnimationUtils.loadAnimation(mBaseActivity, R.anim.in));
    }

    /**
     * Undoes showllDialog. needAnim is false when switching tabs or after a family member reply,
     * so the panel disappears at once.
     */
    private void hidellDialog(boolean needAnim) {
        phonebooklist.setOnItemClickListener(phoneBookOnItemlistener);
        llDialog.setVisibility(View.GONE);
        ivAddmore.setVisibility(View.VISIBLE);
        if (needAnim)
            llDialog.startAnimation(AnimationUtils.loadAnimation(mBaseActivity, R.anim.out));
    }


    View.OnClickListener titleBtnLisener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The hint compares the view object with leftTitle, while the selection and flipper
            // lines compare ids; both identify the same left tab.
            tvHint.setText(getString(v == leftTitle ? R.string.hint_family_member : R.string.hint_phone_book));
            hidellDialog(false);
            leftTitle.setSelected(v.getId() == R.id.ext_title_left);
            rightTitle.setSelected(v.getId() == R.id.ext_title_right);
            viewFlipper.setDisplayedChild(v.getId() == R.id.ext_title_left ? WHICHCHLID_LEFT : WHICHCHLID_RIGHT);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_invite_shuoming:
                tryToContacts();
                break;
            case R.id.iv_addmore:
                showllDialog(null);
                break;
            case R.id.to_contacts:
                tryToContacts();
                break;
            case R.id.iv_cancel:
                hidellDialog(true);
                break;
            case R.id.iv_ok:
                // The invite path does not hide the panel here; a successful FamilyMemberEvent
                // hides it and clears the field.
                if (viewFlipper.getDisplayedChild() == WHICHCHLID_LEFT) {//邀请新用户
                    String inviteNumber = etInviteNumber.getText().toString().trim();

                    // An invite number must be exactly 11 digits.
                    if (!TextUtils.isEmpty(inviteNumber) && inviteNumber.length() == 11 && TextUtils.isDigitsOnly(inviteNumber)) {
                        // Eleven digits always fit in a long, so parseLong cannot overflow here.
                        SmartWatch.Protocols phoneBind = ProtocolHelper.invitePhoneBind(Long.parseLong(inviteNumber));
                        MobileClient.send(phoneBind, mBaseActivity, creatWaitDialog(getString(R.string.inviting)));
                    } else {
                        ToastUtils.showShortToast(mBaseActivity, R.string.please_input_right_number);
                    }
                } else if (viewFlipper.getDisplayedChild() == WHICHCHLID_RIGHT) {//电话本
                    String nickname = etPhonebookNickname.getText().toString().trim();
                    String number = etPhonebookNumber.getText().toString().trim();
                    // A phonebook number must be non-empty, at most 15 characters and digits only,
                    // so Long.parseLong below cannot throw on a typed "+" or "-".
                    if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(number) && number.length() <= 15 && TextUtils.isDigitsOnly(number)) {
                        // Null when adding, so the duplicate check skips no row.
                        String initNickname = editingPhoneBook == null ? null : editingPhoneBook.getNickName();
                        if (checkNickNameisRepeat(initNickname, nickname)) {
                            ToastUtils.showShortToast(mBaseActivity, getString(R.string.pbnickname_is_cannot_repeat));
                            return;
                        }
                        // The nickname and number are checked again as a pair; nothing is stored
                        // locally until a PhoneBookEvent succeeds.
                        SmartWatch.PhoneBook pb = SmartWatch.PhoneBook.newBuilder().
                                setNickName(nickname).setNumber(Long.parseLong(number)).build();
                        SmartWatch.Protocols op = null;
                        if (type == 0) {
                            op = ProtocolHelper.initPhoneBook(0, -1, pb);
                        } else if (type == 1) {
                            op = ProtocolHelper.initPhoneBook(1, tempId, pb);
                        }

                        // The panel is hidden right after sending; the list changes only when
                        // PhoneBookEvent reports success.
                        MobileClient.send(op, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
                        hidellDialog(true);
                    } else {
                        ToastUtils.showShortToast(mBaseActivity, R.string.nickname_or_number_not_null);
                    }
                }
                break;
        }
    }


    private void tryToContacts() {
        // From API 23 READ_CONTACTS must be granted at runtime; request code 100 routes the answer
        // to the @PermissionSuccess or @PermissionFail method. Older versions go straight to the
        // picker.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionHelper.requestPermission(this, 100, Manifest.permission.READ_CONTACTS);
        } else {
            toContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards to PermissionGen, which calls the annotated method whose requestCode matches.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        toContacts();
    }

    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        ToastUtils.showShortToast(mBaseActivity, getString(R.string.permission_deny));
    }

    private void toContacts() {
        // ACTION_PICK on Contacts.CONTENT_URI returns the chosen contact's URI, which
        // onActivityResult reads.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUESTCODE_SELECT_CONTACTS);
    }


    /**
     * Returns true when another entry already uses newNickname. Every row whose nickname equals
     * initNickname is skipped. Example: rows "Mom" and "Dad": renaming "Dad" to "Dad" gives false,
     * and adding "Dad" gives true.
     */
    private boolean checkNickNameisRepeat(String initNickname, String newNickname) {
        List<PhoneBook> pbs = LitePalHelper.findPhoneBooks();
        boolean result = false;
        for (PhoneBook pb : pbs) {
            if (initNickname != null && pb.getNickName().equals(initNickname)) {
                continue;
            }
            if (pb.getNickName().equals(newNickname)) {
                result = true;
                break;
            }
        }
        return result;
    }


    private void setFamilyTag(FamilyMember familyMember, int type) {
        // The FamilyMember message carries only the id, taken from the member's mobile id, plus
        // the tag code.
        SmartWatch.Protocols op = ProtocolHelper.initFamilyMemberTag(SmartWatch.FamilyMember.newBuilder().setId(familyMember.getMobileId()).build(), type);
        MobileClient.send(op, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }

    private void setPhonebookTag(PhoneBook phoneBook, int type) {
        // The phonebook entry is identified by nickname and number, not by list position.
        SmartWatch.Protocols op = ProtocolHelper.initPhoneBookTag(SmartWatch.PhoneBook.newBuilder().setNickName(phoneBook.getNickName()).setNumber(phoneBook.getNumber()).build(), type);
        MobileClient.send(op, mBaseActivity, creatWaitDialog(getString(R.string.text_hint_submitting)));
    }


    private void initPhoneBook(View view) {
        phonebooklist = (SwipeMenuListView) view.findViewById(R.id.lv_phonebooklist);
        phoneBooks = LitePalHelper.findPhoneBooks();
        phoneBookAdapter = new PhoneBookListAdapter(mBaseActivity, phoneBooks);
        phonebooklist.setAdapter(phoneBookAdapter);
        phoneBookOnItemlistener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
                tempId = position;
                // The row comes from a fresh LitePal query indexed by the clicked position, which
                // relies on the query returning rows in the adapter's order.
                editingPhoneBook = LitePalHelper.findPhoneBooks().get(position);
                showllDialog(editingPhoneBook);
            }
        };
        phonebooklist.setOnItemClickListener(phoneBookOnItemlistener);
        phonebooklist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                showDelPhonebookDialog(position);
                // Returning true consumes the long press, so the short click listener does not
                // also open the edit panel.
                return true;
            }
        });
        phonebooklist.setMenuCreator(new MySwipeMenuCreator(typePhoneBook));
        phonebooklist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                PhoneBook phoneBook = phoneBooks.get(position);
                switch (index) {
                    case 0://dad:二次点亮
                        int type = -1;
                        // The phonebook codes follow the family pattern: dad sends 42 when
                        // isFather() is true and 38 otherwise; mom sends 43 or 39.
                        if (phoneBook.isFather()) {
                            type = 42;
                        } else {
                            type = 38;
                        }
                        setPhonebookTag(phoneBook, type);
                        break;
                    case 1://mom:二次点亮
                        if (phoneBook.isMother()) {
                            type = 43;
                        } else {
                            type = 39;
                        }
                        setPhonebookTag(phoneBook, type);
                        break;
                    case 2://delete
                        showDelPhonebookDialog(position);
                        break;
                }
            }
        });
        phonebooklist.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                LogUtils.i("开始侧滑");
                parentScrollView.setDrag(false);
            }

            @Override
            public void onSwipeEnd(int position) {
                LogUtils.i("结束侧滑");
                parentScrollView.setDrag(true);
            }
        });
    }


    /**
     * 显示删除联系人对话框
     */
    private void showDelPhonebookDialog(final int deleteId) {
        CommonDialog builder = new CommonDialog(mBaseActivity);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.really_delete);
        //设置的“是”按钮的点击事件
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SmartWatch.Protocols op = ProtocolHelper.initPhoneBook(2, deleteId, null);
                        MobileClient.send(op, mBaseActivity, creatWaitDialog(getString(R.string.operation_deleting)));
                        dialog.dismiss();
                    }
                });
        //设置的“否”按钮的点击事件
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * The order in which items are added sets the index passed to the menu click listeners. The
     * third item is always added for phonebook rows, but for family rows only when
     * LitePalHelper.isAdmin() is true at creation time, so non-admins never receive index 2.
     */
    private class MySwipeMenuCreator implements SwipeMenuCreator {
        private String type;

        MySwipeMenuCreator(String type) {
            this.type = type;
        }

        @Override
        public void create(SwipeMenu menu) {
            // create "tag dad" item
            SwipeMenuItem dadTagItem = new SwipeMenuItem(mBaseActivity);
            dadTagItem.setBackground(R.color.family_dad_bg_add);
            // set item width
            dadTagItem.setWidth(DensityUtil.dip2px(60));
            // set item icon
            dadTagItem.setIcon(R.mipmap.family_dad_add);
            // add to menu
            menu.addMenuItem(dadTagItem);

            // create "tag mom" item
            SwipeMenuItem momTagItem = new SwipeMenuItem(mBaseActivity);
            momTagItem.setBackground(R.color.family_mom_bg_add);
            // set item width
            momTagItem.setWidth(DensityUtil.dip2px(60));
            // set item icon
            momTagItem.setIcon(R.mipmap.family_mom_add);
            // add to menu
            menu.addMenuItem(momTagItem);

            // create "delete" item
            if ((type.equals(typeFamilymember) && LitePalHelper.isAdmin()) || type.equals(typePhoneBook)) {
                SwipeMenuItem unbindItem = new SwipeMenuItem(mBaseActivity);
                unbindItem.setBackground(R.color.family_unbind_bg);
                // set item width
                unbindItem.setWidth(DensityUtil.dip2px(60));
                unbindItem.setTitle(R.string.family_undind);
                unbindItem.setTitleSize(18);
                unbindItem.setTitleColor(getResources().getColor(R.color.white));
                // add to menu
                menu.addMenuItem(unbindItem);
            }
        }
    }


    //解绑
    private void unbindWatch(final FamilyMember familyMember) {
        CommonDialog builder = new CommonDialog(mBaseActivity);
        builder.setTitle(R.string.prompt);
        builder.setMessage(getString(R.string.unbind_familymember_and_watch));
        //设置的“是”按钮的点击事件
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (familyMember.getMobileId() == LitePalHelper.getMobileId()) {
                            ToastUtils.showLong("管理员不能删除自己");
                            dialog.dismiss();
                        } else {
                            SmartWatch.Protocols op = ProtocolHelper.initFamilyMember(2, familyMember.getMobileId(), null);
                            MobileClient.send(op, mBaseActivity, creatWaitDialog(getString(R.string.operation_unbinding)));
                            dialog.dismiss();
                        }
                    }
                });
        //设置的“否”按钮的点击事件
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);
        builder.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two edit request codes refresh their list whatever resultCode is; the picker result
        // is read only on RESULT_OK.
        if (requestCode == REQUESTCODE_EDITCONTACT) {
            refreshFamilymember();
        } else if (requestCode == REQUESTCODE_PHONEBOOKEDITACTIVITY) {
            refreshPhonebook();
        } else if (requestCode == REQUESTCODE_SELECT_CONTACTS && resultCode == RESULT_OK) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            // managedQuery ties this cursor to the activity lifecycle, which is why it is not
            // closed here while the phone cursor is.
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            // Phone._ID and Contacts._ID are both the "_id" column, so this reads the picked
            // contact's id for the phone query below.
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

            // With several numbers each one overwrites the fields, so the last one stays. An empty
            // number stops the loop with a toast and leaves earlier values in place.
            while (phone.moveToNext()) {
                String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                LogUtils.i(usernumber + " (" + username + ")");
                if (MyTextUtils.isEmpty(usernumber)) {
                    ToastUtils.showLong(getString(R.string.invalid_number));
                    phone.close();
                    return;
                }
                // The number goes into both the phonebook and the invite field, so whichever page
                // is shown can use it; spaces, dashes, brackets and "+" are dropped, digits kept.
                etPhonebookNumber.setText(usernumber.replaceAll("\\D", ""));
                etInviteNumber.setText(usernumber.replaceAll("\\D", ""));
            }
            phone.close();
        }
        // Called for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshFamilymember() {
        // The field and the adapter list are replaced together so swipe menu positions keep
        // pointing at the rows shown.
        familyMembers = LitePalHelper.findFamilyMembers();
        familyMemberAdapter.setFamilyMembers(familyMembers);
        familyMemberAdapter.notifyDataSetChanged();
    }

    private void refreshPhonebook() {
        // Returns without work if initPhoneBook has not run yet, since the adapter would still be
        // unset.
        if (phoneBooks == null) {
            return;
        }

        if (phonebooklist == null) {
            return;
        }
        phoneBooks = LitePalHelper.findPhoneBooks();
        phoneBookAdapter.setPhoneBooks(phoneBooks);
        phoneBookAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEventMainThread(Object event) {
        // Every send in this screen opens a wait dialog, so the dialog is hidden for any event
        // before its type is checked.
        hideWaitDialog();
        if (event instanceof PhoneBookEvent) {
            PhoneBookEvent ev = (PhoneBookEvent) event;
            if (ev.isSucceed()) {
                refreshPhonebook();
            }
        } else if (event instanceof FamilyMemberEvent) {
            FamilyMemberEvent ev = (FamilyMemberEvent) event;
            if (ev.isSucceed()) {
                // A family member change closes the invite panel at once and clears the typed
                // number before the list reloads.
                hidellDialog(false);
                if (etInviteNumber != null) {
                    etInviteNumber.setText("");
                }
                refreshFamilymember();
            }
        } else if (event instanceof InviteBindEvent) {
            InviteBindEvent ev = (InviteBindEvent) event;
            if (ev.isSucceed()) {
                ToastUtils.showShortToast(mBaseActivity, R.string.invite_suc);
            } else {
                // On failure the message carried by the event is shown as it is.
                ToastUtils.showShortToast(mBaseActivity, ev.getMsg());
            }
        }
    }
}
