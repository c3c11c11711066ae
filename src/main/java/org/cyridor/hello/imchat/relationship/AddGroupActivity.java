/*
 * Lists the user's friends from the local database in pages of up to LIMIT, lets the user tick any
 * of them, and acts on the ticks. With a group id extra it invites the ticked users to that group.
 * Without one, a single tick opens a one-to-one chat and several ticks send a create-chat
 * instruction. Pages are read by prepareDataRunnable on the network executor and applied on the
 * main thread through mHandler, with the refreshing and hasMore flags gating loads and driving the
 * footer row. Server replies reach newMsg and error after registration with ImMsgContainer, and
 * are acted on only while mHandler exists, between onResume and onPause.
 */
package org.cyridor.hello.imchat.relationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.AppProfile;
import com.cyridor.library.yun.net.socket.Instruction;
import com.cyridor.library.yun.net.socket.status.CmdInstructionHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.LightBarActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.ImContract;
import org.cyridor.hello.imchat.chatdetail.activity.ImChatActivity;
import org.cyridor.hello.imchat.chatdetail.util.ImageUtils;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;
import org.cyridor.hello.view.customview.CustomItemDecoration;
import org.cyridor.hello.view.customview.CustomLinearManager;
import org.cyridor.hello.view.customview.ProgressImageView;
import org.cyridor.hello.view.customview.RoundedImageView.JMRoundedImageView;

/**
 * Implements ImContract.View so ImMsgContainer can call newMsg and error on it once it is
 * registered, by message type in onResume or by subscribe id when a request is sent.
 */
public class AddGroupActivity extends LightBarActivity implements ImContract.View{
    private EditText etSearch;
    /**
     * Created with the activity, set to null in onPause and recreated in onResume. Every
     * background path checks it for null before posting, so results that arrive while paused are
     * dropped.
     */
    private Handler mHandler=new Handler();

    private VAdapter vAdapter;
    /**
     * Number of contacts already appended, passed to the DAO as the paging offset. It advances
     * only inside the block posted to the main thread, so a dropped post leaves it unchanged and
     * the same page is read again.
     */
    private long offset=0;
    /**
     * contactIDs of the ticked rows; a HashSet, so ticking twice never stores an id twice. Its
     * iteration order is unspecified, so member and invite strings need not follow list order.
     */
    private final Set<String> selectedSet=new HashSet<>();
    private final List<ContactEntity> mContactList=new ArrayList<>();
    private static final int LIMIT=100;
    /**
     * Both positions are refreshed whenever scrolling goes idle; lastPosition is compared with the
     * footer position to trigger the next page.
     */
    private int firstPosition=-1;
    private int lastPosition=-1;
    private CustomLinearManager manager;

    /**
     * True while a page load is queued or running. compareAndSet(false,true) lets only one caller
     * submit prepareDataRunnable at a time.
     */
    private final AtomicBoolean refreshing=new AtomicBoolean(false);
    /**
     * Becomes false after an empty page or a page shorter than LIMIT; nothing here sets it back to
     * true, so paging stops for the life of the activity.
     */
    private final AtomicBoolean hasMore=new AtomicBoolean(true);

    private static final String ADD_GROUP_INVITE_GID="gid";

    /**
     * Non-null means invite mode; it is set by invalidation and read by the action button, the
     * button label and the exclusion query.
     */
    private String inviteGroup;

    private ConstraintLayout loadLayout;
    private ProgressImageView loadIv;

    /**
     * Starts nothing for a null context or an empty group id, so invite mode is never entered with
     * an empty id from here.
     */
    public static void startForInvite(Context context,String inviteGroup){
        if(context==null||TextUtils.isEmpty(inviteGroup))return;
        Intent intent=new Intent(context,AddGroupActivity.class);
        intent.putExtra(ADD_GROUP_INVITE_GID,inviteGroup);
        context.startActivity(intent);
    }
    /**
     * Starts create mode: no group id extra is put, so invalidation leaves inviteGroup null.
     */
    public static void startForCreate(Context context){
        if(context==null)return;
        Intent intent=new Intent(context,AddGroupActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns true when the activity must close: no intent, or a group id extra that is present
     * but empty. With no extra it returns false for create mode. It fills inviteGroup as a side
     * effect, so it must run before initStatusBar reads that field.
     */
    private boolean invalidation() {
        Intent intent=getIntent();
        if(intent==null)return true;
        if(intent.hasExtra(ADD_GROUP_INVITE_GID)){
            inviteGroup=intent.getStringExtra(ADD_GROUP_INVITE_GID);
            return TextUtils.isEmpty(inviteGroup);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        // Finishes before any view setup when the launch data is unusable.
        if(invalidation()){
            finish();
            return;
        }

        // initStatusBar needs inviteGroup from invalidation, and initLoad must run before any
        // startLoad or stopLoad call touches the overlay views.
        initStatusBar();
        initLoad();
        initSearch();
        initList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause sets the handler to null, so it is rebuilt here before registration can cause
        // posts.
        if(mHandler==null)mHandler=new Handler();
        // Registers for message type 1001 only while resumed; onPause removes the registration.
        ImMsgContainer.getInstance().addRegister(this,new int[]{
                1001
        });
        // Starts the first page only when nothing is loaded yet and no load is running, so
        // returning from another screen with data shown does not reload.
        if(mContactList.isEmpty()&&refreshing.compareAndSet(false,true)){
            AppExecutors.getInstance().networkIO().execute(prepareDataRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering and clearing the handler queue discards pending toasts and pending page
        // results; offset and the list stay as they were.
        ImMsgContainer.getInstance().removeRegister(this);
        stopLoad();
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void toast(String s) {
        Toast toast=Toast.makeText(this,s,Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER,0,30);
        toast.show();
    }

    @Override
    public void newMsg(String msgId, int type, Map<String, String> bundle) {
        switch (type){
            // msgId is used as the contact key. The database read runs on the calling thread, and
            // the list update is posted to the main thread.
            case 1001:
                if(TextUtils.isEmpty(msgId)){
                    break;
                }
                ContactEntity contactEntity= ImManager.getInstance().getDb().contactDao().loadByKey(msgId);
                if(contactEntity==null||mHandler==null)break;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Finds the row through ContactEntity.equals; with no equal entry the list
                        // is left untouched.
                        int pos=mContactList.indexOf(contactEntity);
                        if(pos<0)return;
                        mContactList.set(pos,contactEntity);
                        if(vAdapter!=null)vAdapter.notifyItemChanged(pos);
                    }
                });
                break;
            // Type 7 carries the group id and name in the bundle; on success the group chat opens,
            // using an empty name when none came, and this screen closes.
            case 7:
                if(bundle==null)break;
                final String gid=bundle.get("gid");
                final String gName=bundle.get("gName");
                if(TextUtils.isEmpty(gid)||mHandler==null){
                    // A missing gid counts as a failed create and only a toast is posted.
                    if(mHandler!=null)mHandler.post(new ToastRunnable("创建群聊失败"));
                    break;
                }
                final String groupName=TextUtils.isEmpty(gName)?"":gName;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopLoad();
                        ImChatActivity.start(AddGroupActivity.this,gid,groupName,true,false);
                        AddGroupActivity.this.finish();
                    }
                });
                break;
            // Type 18 only shows a confirmation toast; the screen stays open so more users can be
            // picked.
            case 18:
                if(mHandler!=null)mHandler.post(new ToastRunnable("邀请已发送"));
                break;
        }
    }

    @Override
    public void error(String subscribe, int errCode) {
        // Maps each known errCode to its own toast and ignores any other code. Building each
        // ToastRunnable also calls stopLoad, which hides the overlay.
        switch (errCode){
            case 7:
                if(mHandler!=null)mHandler.post(new ToastRunnable("创建群聊失败"));
                break;
            case 18:
                if(mHandler!=null)mHandler.post(new ToastRunnable("邀请失败"));
                break;
            case 201:
                if(mHandler!=null)mHandler.post(new ToastRunnable("该群不存在"));
                break;
            case 205:
                if(mHandler!=null)mHandler.post(new ToastRunnable("邀请链接已过期"));
                break;
            case 202:
                if(mHandler!=null)mHandler.post(new ToastRunnable("群成员已满"));
                break;
            case 206:
                if(mHandler!=null)mHandler.post(new ToastRunnable("此用户已经是群成员"));
                break;
        }
    }
    /**
     * Sets up the back button and the action button, which is relabelled for invite mode.
     */
    private void initStatusBar(){
        findViewById(R.id.activity_add_group_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvRight=findViewById(R.id.activity_add_group_right);
        if(inviteGroup!=null)tvRight.setText("邀请");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked only a hint toast is shown. Otherwise invite mode takes
                // precedence, then one tick opens a single chat and more ticks create a group.
                if(!selectedSet.isEmpty()){
                    if(inviteGroup!=null){
                        // 邀请用户
                        stopLoad();
                        AppExecutors.getInstance().networkIO().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Builds "groupId|user1,user2" and drops the trailing comma.
                                // Example: group "g1" with users a and b gives "g1|a,b". The
                                // string is stored with pendingMsg under a fresh subscribe id,
                                // which is registered before the invite is sent.
                                String[] user=new String[selectedSet.size()];
                                user=selectedSet.toArray(user);
                                String subscribe= StringUtils.getUUID();
                                StringBuilder sub=new StringBuilder(inviteGroup+"|");
                                for(String u:user){
                                    sub.append(u).append(",");
                                }
                                sub.deleteCharAt(sub.length()-1);
                                CmdInstructionHandler.getInstance().pendingMsg(subscribe,sub.toString());
                                ImMsgContainer.getInstance().addRegister(AddGroupActivity.this,new String[]{subscribe});
                                AppProfile.getInstance().send(Instruction.inviteGroup(inviteGroup,subscribe,user));
                            }
                        });
                        return;
                    }
                    // The name comes from the loaded list. If the contact is not found there or
                    // has an empty name, the overlay is hidden and nothing else happens.
                    if(selectedSet.size()==1){//跳到单聊
                        startLoad();
                        String contactId =selectedSet.iterator().next();
                        String uname=null;
                        for(ContactEntity e:mContactList){
                            if(e.contactID.equals(contactId)){
                                uname=e.uname;
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(uname)) {
                            ImChatActivity.start(AddGroupActivity.this,
                                    contactId, uname, false, false);
                            stopLoad();
                            AddGroupActivity.this.finish();
                        }else{
                            stopLoad();
                        }
                    }else{
                        // 创建群聊
                        startLoad();
                        // Joins the ids with '|' and removes the last separator. Example: ids a
                        // and b give "a|b". The non-empty check above keeps deleteCharAt in range.
                        StringBuilder members=new StringBuilder();
                        for(String s:selectedSet){
                            members.append(s).append("|");
                        }
                        members.deleteCharAt(members.length()-1);
                        String m=members.toString();
                        String subscribe=StringUtils.getUUID();
                        // The subscribe id is registered before createChat is sent; the reply then
                        // arrives in newMsg as type 7 or in error with code 7.
                        ImMsgContainer.getInstance().addRegister(AddGroupActivity.this,new String[]{subscribe});
                        AppProfile.getInstance().send(Instruction.createChat(subscribe,m));
                    }
                }else{
                    toast("最少选择一个");
                }
            }
        });
    }
    /**
     * Finds the blocking overlay and its spinner and hides the overlay until startLoad shows it.
     */
    private void initLoad(){
        loadLayout=findViewById(R.id.activity_add_group_load);
        loadIv=findViewById(R.id.activity_add_group_load_iv);
        loadLayout.setVisibility(View.GONE);
    }
    /**
     * The empty click listener makes the overlay consume taps, so the list and buttons beneath
     * cannot be used while a request is pending.
     */
    private void startLoad(){
        loadLayout.setVisibility(View.VISIBLE);
        loadLayout.setClickable(true);
        loadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        loadIv.startLoad();
    }
    /**
     * Undoes startLoad: stops the spinner and hides the overlay, so taps reach the views below
     * again.
     */
    private void stopLoad(){
        loadIv.stopLoad();
        loadLayout.setClickable(false);
        loadLayout.setVisibility(View.GONE);
        loadLayout.setOnClickListener(null);
    }

    private void initSearch() {
        etSearch=findViewById(R.id.activity_add_et_search);
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.clearFocus();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH|| actionId == EditorInfo.IME_ACTION_DONE
                        || ( event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()) ) {
                    JMLog.i("ccc click search");
                    String text=etSearch.getText().toString();
                    // TODO: 搜索
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.activity_add_tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast("暂未开放");
            }
        });
    }

    /**
     * Lays out the contacts vertically with an indented divider and loads further pages from the
     * scroll listener.
     */
    private void initList() {
        RecyclerView rv=findViewById(R.id.activity_add_group_recycle_view);
        manager =new CustomLinearManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(manager);
        CustomItemDecoration decoration=new CustomItemDecoration(this,DividerItemDecoration.VERTICAL);
        decoration.setLeftOffset((int) getResources().getDimension(R.dimen.activity_add_group_rv_decorator_line_left_padding));
        rv.addItemDecoration(decoration);
        rv.setAdapter(vAdapter=new VAdapter());
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Next pages load only when scrolling settles with the footer at position
                        // mContactList.size() visible last, while hasMore holds and no load runs.
                        // Example: with 100 contacts the footer is at 100, so seeing it fetches
                        // offset 100. notifyItemChanged rebinds the footer, and since refreshing
                        // is already true it shows the spinner.
                        firstPosition= manager.findFirstVisibleItemPosition();
                        lastPosition= manager.findLastVisibleItemPosition();
                        //要放到scrollIdle里面
                        if(lastPosition==mContactList.size()&&hasMore.get()&&refreshing.compareAndSet(false,true)){
                            vAdapter.notifyItemChanged(mContactList.size());
                            AppExecutors.getInstance().networkIO().execute(prepareDataRunnable);
                        }
                        break;
                }
            }
        });
    }


    /**
     * Loads one page of up to LIMIT friends on the network executor. offset, hasMore and mContactList
     * change only inside the posted block on mHandler. If mHandler is null when the page finishes,
     * or onPause drops the post, none of them change, so the page is fetched again later.
     */
    private final Runnable prepareDataRunnable=new Runnable() {
        @Override
        public void run() {
            // The insert position is taken before the query and is later used as the start of
            // notifyItemRangeInserted.
            int prePosition=mContactList.size();
            List<ContactEntity> contacts;
            List<String> exclude=null;
            // In invite mode the group's current members are excluded, so users already in the
            // group are never offered.
            if(inviteGroup!=null)exclude= ImManager.getInstance().getDb().groupDao().loadAllUserIds(inviteGroup);
            if(exclude!=null&&!exclude.isEmpty()) {
                contacts = ImManager.getInstance().getDb().contactDao().loadMyFriendsExcept(exclude,LIMIT, offset);
            }else{
                contacts = ImManager.getInstance().getDb().contactDao().loadMyFriends(LIMIT, offset);
            }
            // An empty page ends paging; rebinding the footer switches it to the no-more text.
            if(contacts==null||contacts.isEmpty()){
                hasMore.set(false);
                Handler handler=mHandler;
                if(handler!=null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(vAdapter!=null)vAdapter.notifyItemChanged(mContactList.size());
                        }
                    });
                }
            }else {
                Handler handler=mHandler;
                if(handler!=null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: at offset 0 a full page of 100 moves offset to 100 and
                            // keeps hasMore; a later page of 37 moves it to 137 and clears
                            // hasMore.
                            offset+=contacts.size();
                            if(contacts.size()<LIMIT)hasMore.set(false);
                            mContactList.addAll(contacts);
                            if(vAdapter!=null) {
                                // Inserting at the old size shifts the footer to the new size, and
                                // the following notifyItemChanged redraws it there with the
                                // current flags.
                                vAdapter.notifyItemRangeInserted(prePosition, contacts.size());
                                // footer sits right after the last contact
                                vAdapter.notifyItemChanged(mContactList.size());
                            }
                        }
                    });
                }
            }
            // Cleared once the result post is queued, not when it runs, so a scroll may start
            // another load before the previous page is applied.
            refreshing.set(false);
        }
    };


    /**
     * Adapter over mContactList plus a trailing loading/no-more footer row. Check state is kept in
     * selectedSet, keyed by contactID, not in the views.
     */
    private class VAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * The footer is the only row with type 1; every contact row has type 0.
         */
        private static final int TYPE_FOOTER=1;
        private static final int TYPE_MSG=0;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType){
                case TYPE_FOOTER:
                    return new LoadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.common_load_item,parent,false));
                case TYPE_MSG:
                default:
                    return new MsgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_add_group_user_item,parent,false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type=holder.getItemViewType();
            switch (type){
                case TYPE_FOOTER:
                    ((LoadHolder)holder).setFooter();
                    break;
                case TYPE_MSG:
                    // Rebinding sets the box from selectedSet, so ticks survive recycling and
                    // scrolling.
                    MsgHolder h=(MsgHolder)holder;
                    // Only positions below mContactList.size() have the message type, so this index is
                    // always in range.
                    ContactEntity entity=mContactList.get(position);
                    h.tvNickname.setText(entity.uname);
                    h.cbSelector.setChecked(selectedSet.contains(entity.contactID));
                    // The tag carries the contactID that onCheckedChanged reads to update
                    // selectedSet.
                    h.cbSelector.setTag(entity.contactID);
                    ImageUtils.getInstance().load(new ImageUtils.Builder().local(entity.thumbnail).remote(entity.headIcon)
                            .dbPrimaryKey(entity.contactID).dbType(ImageUtils.TYPE_SINGLE),
                            AddGroupActivity.this,h.ivIcon);
                    break;
            }

        }

        @Override
        public int getItemViewType(int position) {
            // The footer is the one row at position mContactList.size(); with no contacts it is
            // position 0.
            if(position==mContactList.size())return TYPE_FOOTER;
            return TYPE_MSG;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            int type=holder.getItemViewType();
            if(type==TYPE_FOOTER){
                LoadHolder loadHolder=(LoadHolder)holder;
                loadHolder.loadIv.stopLoad();
                loadHolder.noMoreTv.setVisibility(View.GONE);
                loadHolder.mView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            int type=holder.getItemViewType();
            if(type==TYPE_FOOTER){
                ((LoadHolder)holder).setFooter();
            }
        }

        @Override
        public int getItemCount() {
            // One extra row beyond the contacts is the footer. It sits at position
            // mContactList.size(), which getItemViewType and every notifyItemChanged(mContactList.size())
            // call rely on.
            return mContactList.size()+1;
        }

        /**
         * Holds one contact row. The check listener is attached once at creation and finds its
         * contact through the tag set in onBindViewHolder.
         */
        class MsgHolder extends RecyclerView.ViewHolder implements CheckBox.OnCheckedChangeListener {
            View mView;
            JMRoundedImageView ivIcon;
            TextView tvNickname;
            CheckBox cbSelector;

            MsgHolder(@NonNull View itemView) {
                super(itemView);
                mView=itemView;
                ivIcon=itemView.findViewById(R.id.add_group_item_icon);
                tvNickname=itemView.findViewById(R.id.add_group_item_nickname);
                cbSelector=itemView.findViewById(R.id.add_group_item_checkbox);
                cbSelector.setOnCheckedChangeListener(this);
            }


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking adds the tagged contactID to selectedSet and unticking removes it; the
                // view itself keeps no selection state.
                if(buttonView.getId()==R.id.add_group_item_checkbox){
                    String contactId=(String)buttonView.getTag();
                    if(isChecked) {
                        selectedSet.add(contactId);
                    }else{
                        selectedSet.remove(contactId);
                    }
                }
            }
        }

        /**
         * Footer row with a spinner, a loading label and a no-more label; setFooter picks which of
         * them shows.
         */
        class LoadHolder extends RecyclerView.ViewHolder{
            private final View mView;
            private final ProgressImageView loadIv;
            private final TextView loadTv;
            private final TextView noMoreTv;

            public LoadHolder(@NonNull View itemView) {
                super(itemView);
                mView=itemView;
                loadIv=itemView.findViewById(R.id.common_load_item_iv);
                loadTv=itemView.findViewById(R.id.common_load_item_tv);
                noMoreTv=itemView.findViewById(R.id.common_load_item_no_more);
            }

            /**
             * compareAndSet(false,false) only tests that hasMore is false, leaving it unchanged.
             * No more data shows the no-more text; more data while loading shows the spinner and
             * loading text; more data while idle hides the row but keeps its space.
             */
            private void setFooter() {
                if(hasMore.compareAndSet(false,false)){
                    mView.setVisibility(View.VISIBLE);
                    loadIv.stopLoad();
                    loadTv.setVisibility(View.GONE);
                    noMoreTv.setVisibility(View.VISIBLE);
                    noMoreTv.setText(AddGroupActivity.this.getResources().getString(R.string.common_no_more_data));
                    return;
                }else{
                    noMoreTv.setVisibility(View.GONE);
                    if(refreshing.get()) {
                        mView.setVisibility(View.VISIBLE);
                        loadIv.startLoad();
                        loadTv.setText(AddGroupActivity.this.getResources().getString(R.string.common_data_is_loading));
                    }else{
                        loadIv.stopLoad();
                        mView.setVisibility(View.INVISIBLE);
                    }

                }
            }
        }
    }
    /**
     * Posted to mHandler to show a long centred toast. Its constructor calls stopLoad on whichever
     * thread builds it, before the post runs.
     */
    private class ToastRunnable implements Runnable{
        private final String toastStr;

        private ToastRunnable(String toastStr) {
            stopLoad();
            this.toastStr = toastStr;
        }

        @Override
        public void run() {
            toast(toastStr);
        }
    }
}
