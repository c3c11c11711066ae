package org.cyridor.hello.imchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.R;
import org.cyridor.hello.imchat.chatdetail.activity.ImChatActivity;
import org.cyridor.hello.imchat.chatdetail.util.ImageUtils;
import org.cyridor.hello.imchat.database.entity.ChatsEntity;
import org.cyridor.hello.util.TimeUtils;
import org.cyridor.hello.view.customview.RoundedImageView.JMRoundedImageView;

/**
 * Row 0 is always the tip row and content rows follow it, so a list index is the adapter position
 * minus 1. A non-null list is kept by reference, so the caller's later changes appear after a
 * notify.
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ChatsEntity> mMsgList;
    private final Context context;
    private String tipText;
    private int tipHeight=0;
    private ChatsEntity preWorkingItem;
    /**
     * Null until a row is clicked; afterwards it is the entity of the last clicked row.
     */
    ChatsEntity getPreWorkingItem(){ return preWorkingItem;}
    public MessageListAdapter(Context context,List<ChatsEntity> msgList) {
        this.context=context;
        // Converted to pixels once here; applied to row 0 only while tip text is set.
        tipHeight=(int)context.getResources().getDimension(R.dimen.common_text_item_height);
        if(null==msgList){
            this.mMsgList=new ArrayList<>();
        }else{
            this.mMsgList=msgList;
        }
    }
    private static final int TYPE_TIP=0;
    private static final int TYPE_CONTENT=1;
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType==TYPE_CONTENT){
            viewHolder = new MsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_im_main_msg_fragment_item, parent, false));
        }else{
            viewHolder=new TipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_text_item,parent,false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type=holder.getItemViewType();
        if(type==TYPE_TIP){
            // getItemViewType gives TYPE_TIP only to position 0, so other positions are ignored.
            if(position!=0){
                return;
            }
            TipHolder tipHolder=(TipHolder) holder;
            if(tipText!=null){
                tipHolder.mView.setVisibility(View.VISIBLE);
                tipHolder.tvTip.setText(tipText);
                // Both branches set the height, so a recycled tip row never keeps an old height.
                tipHolder.mView.getLayoutParams().height = tipHeight;
            }else{
                tipHolder.tvTip.setText("");
                // A null tip collapses the row to zero height instead of leaving an empty line.
                tipHolder.mView.getLayoutParams().height = 0;
            }
        }else if(holder.getItemViewType()==TYPE_CONTENT){
            MsgHolder msgHolder=(MsgHolder) holder;
            // the first row is the tip, so content rows are shifted by one
            ChatsEntity item=mMsgList.get(position-1);
            if(null!=item) {
                msgHolder.tvNickname.setText(item.talkName);

                // chatType 11 always shows the last message. Other types show it for 0 or 1
                // unread; for more they show the formatted count string (unreadCount 3 gives the
                // string with 3). A null context falls back to the last message because resources
                // need it.
                if(item.chatType==11){
                    msgHolder.tvContent.setText(item.lastMsg);
                } else  if(context==null){
                    msgHolder.tvContent.setText(item.lastMsg);
                }else{
                    if(item.unreadCount<=1){
                        msgHolder.tvContent.setText(item.lastMsg);
                    }else{
                        msgHolder.tvContent.setText(context.getResources().getString(R.string.im_main_fragment_item_content,item.unreadCount));
                    }
                }
                msgHolder.tvTime.setText(TimeUtils.imTimeConvert(item.lastTime));
                if(item.unreadCount>0){
                    if(msgHolder.tvUnread.getVisibility()==View.GONE){
                        msgHolder.tvUnread.setVisibility(View.VISIBLE);
                    }
                    // The badge is capped: 7 shows "7", 150 shows "99+".
                    msgHolder.tvUnread.setText(item.unreadCount>99?"99+":String.valueOf( item.unreadCount));
                }else{
                    // Clearing text and hiding the badge keeps a recycled row from showing an
                    // earlier count.
                    msgHolder.tvUnread.setText(null);
                    msgHolder.tvUnread.setVisibility(View.GONE);
                }
                // onlyLocal is true for every chatType except 11.
                ImageUtils.getInstance().load(new ImageUtils.Builder().local(item.talkThumb).remote(item.talkIcon).onlyLocal(item.chatType !=11).dbPrimaryKey(item.talkID).dbType(1),context,msgHolder.ivIcon);

                // onClick reads this tag back and checks it against the entity at the clicked
                // position.
                msgHolder.mView.setTag(item.talkID);

            }
        }
    }

    @Override
    public int getItemCount() {
        // Plus one for the tip row, so an empty list still has one row.
        return mMsgList.size()+1;
    }

    /**
     * This does not notify; row 0 must be refreshed for the new text to show.
     */
    public void setTipText(String tipText){
        this.tipText=tipText;
    }

    @Override
    public int getItemViewType(int position) {
        return (position==0)?TYPE_TIP:TYPE_CONTENT;
    }

    class MsgHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        View mView;
        JMRoundedImageView ivIcon;
        TextView  tvNickname;
        TextView tvContent;
        TextView tvTime;
        TextView tvUnread;

        MsgHolder(View v){
            super(v);
            mView=v;
            // The listener is on the root view; onClick acts only when its id is
            // im_msg_fragment_item_layout.
            v.setOnClickListener(this);
            ivIcon=v.findViewById(R.id.im_msg_fragment_item_icon);
            tvTime=v.findViewById(R.id.im_msg_fragment_item_time);
            tvNickname=v.findViewById(R.id.im_msg_fragment_item_nickname);
            tvContent=v.findViewById(R.id.im_msg_fragment_item_content);
            tvUnread=v.findViewById(R.id.im_msg_fragment_item_dot);
        }

        @Override
        public void onClick(View v) {
            int viewID=v.getId();
            if(viewID==R.id.im_msg_fragment_item_layout){
                String chatID=(String)v.getTag();
                int position=getLayoutPosition();
                if(position>=0&&position<=mMsgList.size()){
                    preWorkingItem=mMsgList.get(position-1);
                    // A clicked row opens a chat only if its tag equals the talkID at the current
                    // position. Unread is then reset in memory.
                    if(chatID.equals(preWorkingItem.talkID)){
                        preWorkingItem.unreadCount=0;
                        // Any chatType other than 11 opens as a group, and only groups pass the
                        // show-name flag.
                        boolean isGroup = preWorkingItem.chatType != 11;
                        ImChatActivity.start(context, chatID, preWorkingItem.talkName, isGroup, isGroup && preWorkingItem.isShowName );
                    }
                }
            }
        }
    }
    class TipHolder extends RecyclerView.ViewHolder{
        View mView;
        TextView tvTip;

        public TipHolder(View v){
            super(v);
            mView=v;
            tvTip=v.findViewById(R.id.common_text_item_tv);

        }
    }
}
