/*
 * Binds a list of Chat records to rows that are all inflated from one layout, which holds both an
 * outgoing block and an incoming block. getView shows one block by comparing the chat's mobile id
 * with LitePalHelper.getMobileId(). It then fills in text, voice or SOS/alert content and attaches
 * listeners for voice playback, deletion, avatar long-press and double-tap enlarging. Voice
 * bubbles are padded with spaces by getStrByAmrLen, so their width grows with the clip duration.
 * Rows are recycled through a ViewHolder, so visibility, text and listeners set for one chat stay
 * on a reused view until a later bind overwrites them.
 */
package com.telvetec.childwatch.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.chat.AvatarOnLongClickListener;
import com.telvetec.childwatch.activity.chat.BigMsgShowActivity;
import com.telvetec.childwatch.activity.chat.DeleteChatClickListener;
import com.telvetec.childwatch.activity.chat.SOSClickcListener;
import com.telvetec.childwatch.activity.chat.VoicePlayClickListener;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Chat;
import com.telvetec.childwatch.utils.AvatarUrlUtil;
import com.telvetec.childwatch.utils.ChatUtils;
import com.telvetec.childwatch.utils.DateUtils;
import com.telvetec.childwatch.utils.DefaultAvatarHelper;
import com.telvetec.childwatch.utils.GetAmrDuration;
import com.telvetec.childwatch.view.tab.TabMsgFragment;

import java.util.Date;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read string resources and start BigMsgShowActivity.
     */
    private Context context;

    /**
     * Passed to the avatar and delete long-click listeners created for each row.
     */
    private TabMsgFragment tabBaseFragment;

    /**
     * Held by reference; getView indexes it directly by position.
     */
    private List<Chat> chats;

    public ChatMsgAdapter(Context context, List<Chat> chats, TabMsgFragment tabBaseFragment) {
        this.context = context;
        this.chats = chats;
        this.tabBaseFragment = tabBaseFragment;
    }

    public List<Chat> getChats() {
        return chats;
    }

    /**
     * Only swaps the reference; nothing here calls notifyDataSetChanged, so the caller has to.
     */
    public void setChats(List<Chat> chats) {
        this.chats = chats;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position.
        return getChats() != null ? getChats().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the Chat at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates and caches view lookups only for a new row; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_chat_msg_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Chat chat = chats.get(position);

        // A match with the id from LitePalHelper.getMobileId() shows the outgoing block; any other
        // chat shows the incoming block.
        if (chat.getMobileId() == LitePalHelper.getMobileId()) {
            holder.llother.setVisibility(View.GONE);
            holder.llme.setVisibility(View.VISIBLE);
            holder.tvmetime.setText(DateUtils.getTimestampString(new java.util.Date(chat.getTime())));
            holder.tvmenickname.setText(LitePalHelper.getMobileNickName());
            // The duration label is shown only for audio chats and hidden for every other type.
            holder.tvvoicemeduration.setVisibility(chat.getType() == Constants.CHAT_TYPE_AUDIO ? View.VISIBLE : View.GONE);
            DefaultAvatarHelper.showDefaultAvatar(context, LitePalHelper.getMobileNickName(), holder.ivmeavatar, AvatarUrlUtil.getMobileAvatarUrl(chat.getMobileId()), false);
            holder.ivmeavatar.setOnLongClickListener(new AvatarOnLongClickListener(chat, tabBaseFragment));
            holder.llmemsg.setOnLongClickListener(new DeleteChatClickListener(chat, context, tabBaseFragment));
            // Only the text and audio types set the bubble content; any other type leaves whatever
            // the recycled row last held.
            switch (chat.getType()) {
                case Constants.CHAT_TYPE_TEXT:
                    holder.tvmemsg.setText(chat.getText());
                    holder.ivmevoice.setVisibility(View.GONE);
                    // The tag holds the text that MyDoubleClickListener reads from the clicked
                    // view.
                    holder.llmemsg.setTag(chat.getText());
                    // A new listener is created on every bind, so any pending first click is lost
                    // when the row is bound again.
                    holder.llmemsg.setOnClickListener(new MyDoubleClickListener());
                    holder.ivvoicemeresend.setVisibility(View.GONE);
                    break;
                case Constants.CHAT_TYPE_AUDIO:
                    // For audio, the bubble text is blank padding sized by the clip duration
                    // rather than words.
                    holder.tvmemsg.setText(getStrByAmrLen(GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    holder.ivmevoice.setVisibility(View.VISIBLE);
                    holder.llmemsg.setOnClickListener(new VoicePlayClickListener(context, chat, this, holder.ivmevoice, VoicePlayClickListener.SEND));
                    holder.tvvoicemeduration.setText(context.getString(R.string.chat_voice_duration, GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    break;
            }
        } else {
            holder.llother.setVisibility(View.VISIBLE);
            holder.llme.setVisibility(View.GONE);
            // SOS and alert chats use the llmsgsos block; all other chats use llmsg.
            holder.llmsg.setVisibility(chat.isSOS() || chat.isWarn() ? View.GONE : View.VISIBLE);
            holder.llmsgsos.setVisibility(chat.isSOS() || chat.isWarn() ? View.VISIBLE : View.GONE);
            // Only SOS rows get a click listener; other rows set null, which clears a listener
            // left by an earlier SOS row.
            holder.llmsgsos.setOnClickListener(chat.isSOS() ? new SOSClickcListener(chat) : null);
            // Shows a placeholder location until the real address is known; the tag names the chat
            // this row shows, so a late address for a row since recycled is not written into it.
            holder.tvmsgsos.setText(context.getString(R.string.location_of_baby, context.getString(R.string.getting_location)));
            holder.tvmsgsos.setTag(chat.getId());
            // Starts from the SOS or low-power icon; the alert branch below can replace it for
            // fence and bill chats.
            holder.ivsos.setImageResource(chat.isSOS() ? R.mipmap.chat_sos_remind : R.mipmap.chat_lowpower_remind);
            holder.llmsgsos.setBackgroundResource(chat.isSOS() ? R.drawable.chat_red_otherbg : R.drawable.chat_dblue_otherbg);
            holder.tvmsgsos.setVisibility(View.VISIBLE);
            if (chat.isSOS()) {
                // Reads the stored chat again by id and uses its child location rather than the
                // one on the in-memory chat.
                Chat chat2 = LitePalHelper.getChatById(chat.getId());
                // An empty location starts an address lookup that writes into this TextView later,
                // if it still shows this chat.
                if (chat2.getChildLocation().equals("")) {
                    ChatUtils.getAddressByLatLng(context, chat, holder.tvmsgsos);
                } else {
                    holder.tvmsgsos.setText(context.getString(R.string.location_of_baby, chat2.getChildLocation()));
                }
            } else if (chat.isWarn()) {
                // Fence and bill alerts replace the icon; other alerts keep the low-power icon set
                // above.
                if (chat.isFenceNotice()) {
                    holder.ivsos.setImageResource(R.mipmap.chat_fence_remind);
                }
                else if (chat.isBill()){
                    holder.ivsos.setImageResource(R.mipmap.chat_fence_bill);
                }
                holder.tvmsgsos.setText(context.getString(R.string.remind_of_alert, chat.getText()));
            } else {
                // Chats that are neither SOS nor alert hide this text; their sos block is already
                // GONE.
                holder.tvmsgsos.setVisibility(View.GONE);
            }

            holder.tvtime.setText(DateUtils.getTimestampString(new java.util.Date(chat.getTime())));
            // Both time views are set, so the time shows whichever block is visible.
            holder.tvtimesos.setText(DateUtils.getTimestampString(new java.util.Date(chat.getTime())));
            holder.tvvoiceduration.setVisibility(chat.getType() == Constants.CHAT_TYPE_AUDIO ? View.VISIBLE : View.GONE);
            // A client type other than watch or the two mobile types leaves the nickname empty,
            // the url null, and tvnickname as the recycled row left it.
            String nickName = "";
            String url = null;
            boolean isWatch = false;
            if (chat.getClientType() == Constants.CLIENT_TYPE_WATCH) {
                nickName = LitePalHelper.getNickNameByWatchId(chat.getWatchId());
                // An empty local nickname falls back to the nickname stored on the chat.
                holder.tvnickname.setText(nickName.equals("") ? chat.getNickName() : nickName);
                url = AvatarUrlUtil.getWatchAvatarUrl(chat.getWatchId());
                isWatch = true;
            } else if (chat.getClientType() == Constants.CLIENT_TYPE_MOBILE || chat.getClientType() == Constants.CLIENT_TYPE_MOBILE_IOS) {
                nickName = LitePalHelper.getNickNameByMobileId(chat.getMobileId());
                holder.tvnickname.setText(nickName.equals("") ? chat.getNickName() : nickName);
                url = AvatarUrlUtil.getMobileAvatarUrl(chat.getMobileId());
                isWatch = false;
            }
            holder.llmsgsos.setOnLongClickListener(new DeleteChatClickListener(chat, context, tabBaseFragment));
            holder.llmsg.setOnLongClickListener(new DeleteChatClickListener(chat, context, tabBaseFragment));
            // The avatar helper gets the local nickname, which can be empty even when tvnickname
            // shows the chat's own nickname.
            DefaultAvatarHelper.showDefaultAvatar(context, nickName, holder.ivavatar, url, isWatch);
            holder.ivavatar.setOnLongClickListener(new AvatarOnLongClickListener(chat, tabBaseFragment));
            switch (chat.getType()) {
                case Constants.CHAT_TYPE_TEXT:
                    holder.ivVoice.setVisibility(View.GONE);
                    // Alert-type rows hide tvmsg because their text is shown in tvmsgsos.
                    if (chat.isSOS() || chat.isWarn() || chat.isFenceNotice()) {
                        holder.tvmsg.setVisibility(View.GONE);
                    } else {
                        holder.tvmsg.setVisibility(View.VISIBLE);
                        holder.tvmsg.setText(chat.getText());
                    }
                    // The tag holds the text that the double-click listener passes to
                    // BigMsgShowActivity.
                    holder.llmsg.setTag(chat.getText());
                    holder.llmsg.setOnClickListener(new MyDoubleClickListener());
                    holder.ivvoiceunread.setVisibility(View.GONE);
                    break;
                case Constants.CHAT_TYPE_AUDIO:
                    holder.ivVoice.setVisibility(View.VISIBLE);
                    if (chat.isSOS() || chat.isWarn() || chat.isFenceNotice()) {
                        holder.tvmsg.setVisibility(View.GONE);
                    } else {
                        holder.tvmsg.setVisibility(View.VISIBLE);
                        holder.tvmsg.setText(getStrByAmrLen(GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    }
                    holder.llmsg.setOnClickListener(new VoicePlayClickListener(context, chat, this, holder.ivVoice, VoicePlayClickListener.RECEIVE));
                    // The unread marker follows chat.isRead() and is set again on every bind.
                    holder.ivvoiceunread.setVisibility(chat.isRead() ? View.GONE : View.VISIBLE);
                    holder.tvvoiceduration.setText(context.getString(R.string.chat_voice_duration, GetAmrDuration.getAmrDuration(chat.getFilePath())));
                    break;
            }
        }

        return convertView;
    }

    /**
     * Caches one inflated row's views; every field is final and is looked up once, when the row is
     * created.
     */
    private class ViewHolder {
        final ImageView ivavatar;
        final TextView tvnickname;
        final TextView tvmsg;
        final LinearLayout llmsg;
        final ImageView ivVoice;
        final TextView tvtime;
        final TextView tvvoiceduration;
        final ImageView ivvoiceunread;
        final LinearLayout llother;
        final LinearLayout llmsgsos;
        final TextView tvmsgsos;
        final TextView tvtimesos;
        final ImageView ivsos;
        final TextView tvmenickname;
        final TextView tvvoicemeduration;
        final ImageView ivvoicemeresend;
        final TextView tvmemsg;
        final LinearLayout llmemsg;
        final ImageView ivmevoice;
        final TextView tvmetime;
        final ImageView ivmeavatar;
        final LinearLayout llme;

        ViewHolder(View view) {
            ivavatar = (ImageView) view.findViewById(R.id.iv_avatar);
            tvnickname = (TextView) view.findViewById(R.id.tv_nickname);
            tvmsg = (TextView) view.findViewById(R.id.tv_msg);
            llmsg = (LinearLayout) view.findViewById(R.id.ll_msg);
            ivVoice = (ImageView) view.findViewById(R.id.iv_voice);
            tvtime = (TextView) view.findViewById(R.id.tv_time);
            tvvoiceduration = (TextView) view.findViewById(R.id.tv_voice_duration);
            ivvoiceunread = (ImageView) view.findViewById(R.id.iv_voice_unread);
            llother = (LinearLayout) view.findViewById(R.id.ll_other);
            llmsgsos = (LinearLayout) view.findViewById(R.id.ll_msg_sos);
            tvmsgsos = (TextView) view.findViewById(R.id.tv_msg_sos);
            tvtimesos = (TextView) view.findViewById(R.id.tv_time_sos);
            ivsos = (ImageView) view.findViewById(R.id.iv_sos);
            tvmenickname = (TextView) view.findViewById(R.id.tv_me_nickname);
            tvvoicemeduration = (TextView) view.findViewById(R.id.tv_voice_me_duration);
            ivvoicemeresend = (ImageView) view.findViewById(R.id.iv_voice_me_resend);
            tvmemsg = (TextView) view.findViewById(R.id.tv_me_msg);
            llmemsg = (LinearLayout) view.findViewById(R.id.ll_me_msg);
            ivmevoice = (ImageView) view.findViewById(R.id.iv_me_voice);
            tvmetime = (TextView) view.findViewById(R.id.tv_me_time);
            ivmeavatar = (ImageView) view.findViewById(R.id.iv_me_avatar);
            llme = (LinearLayout) view.findViewById(R.id.ll_me);
        }
    }

    /**
     * Returns two spaces plus two more per unit of length, with length capped at 30. For example,
     * 5 gives 12 spaces and 45 is capped to 30, giving 62 spaces. Zero or a negative value gives
     * just the two-space base.
     */
    private static String getStrByAmrLen(int amrLen) {
        StringBuilder sb = new StringBuilder("  ");
        if (amrLen > 30) {
            amrLen = 30;
        }
        for (int i = 0; i < amrLen; i++) {
            sb.append("  ");
        }
        return sb.toString();
    }

    /**
     * Opens BigMsgShowActivity with the clicked view's tag text when two clicks arrive less than
     * 500 ms apart in uptime.
     */
    private class MyDoubleClickListener implements View.OnClickListener {
        long firstClickTime = 0;
        long secondClickTime = 0;

        @Override
        public void onClick(View v) {
            if (firstClickTime > 0) {// first click already recorded
                secondClickTime = SystemClock.uptimeMillis();
                // Example: clicks at 1000 and 1300 ms open the screen, but clicks at 1000 and 1600
                // ms do not, and that second click still resets the state.
                if (secondClickTime - firstClickTime < 500) {
                    Intent intent = BigMsgShowActivity.openBigMsgShowActivity(context, v.getTag().toString());
                    context.startActivity(intent);
                }
                // Reset after every second click, opened or not, so the next click counts as a new
                // first click.
                firstClickTime = 0;
            } else {
                firstClickTime = SystemClock.uptimeMillis();
            }
        }
    }
}
