/*
 * Displays an image in an ImageView through Glide, preferring an existing local file and otherwise
 * the remote URL, and saves bitmaps fetched from the remote source to disk so the database can
 * point at the local copy. load builds an Item from the Builder. The Glide listener puts each
 * ready remote bitmap on the shared queue and starts the worker runnable on the network executor
 * when isRunning flips from false to true. The runnable drains the queue, writes the file, updates
 * the contact, chat or message row, and sends a callback through ImMsgContainer.
 */
package org.cyridor.hello.imchat.chatdetail.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.image.BitmapUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.imchat.database.entity.ChatsEntity;
import org.cyridor.hello.imchat.database.entity.ContactEntity;
import org.cyridor.hello.imchat.database.entity.MessageEntity;
import org.cyridor.hello.imchat.immanager.ImMsgContainer;

/**
 * Loads images with Glide and caches downloaded bitmaps locally, updating the database entries that refer to them.
 */
public class ImageUtils {

    /**
     * Selects which rows the worker updates. Contact and message items are saved; group items are
     * queued but nothing is written for them.
     */
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_MESSAGE = 3;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static ImageUtils instance;

    /**
     * The Glide callback offers to this queue and the worker polls from it. Item.equals compares
     * dbType and key, so contains() keeps one pending entry per row.
     */
    private final LinkedBlockingQueue<Item> list = new LinkedBlockingQueue<>();
    /**
     * Guards against scheduling a second worker. It is reset to false when the runnable finds the
     * queue empty.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Key of the contact the worker is saving, or null when it is idle, so a reload of that
     * contact during the save is not queued again.
     */
    private String curr;

    public static ImageUtils getInstance() {
        if (instance == null) {
            synchronized (ImageUtils.class) {
                if (instance == null) instance = new ImageUtils();
            }
        }
        return instance;
    }

    private ImageUtils() {
    }

    /**
     * Snapshot of the Builder's values. result carries the decoded bitmap from onResourceReady to
     * the worker.
     */
    public static class Item {
        final String local;
        final String remote;
        final boolean onlyLocal;
        final String dbPrimaryKey;
        final int dbType;
        Bitmap result;

        Item(Builder builder) {
            this.local = builder.local;
            this.remote = builder.remote;
            this.onlyLocal = builder.onlyLocal;
            this.dbPrimaryKey = builder.dbPrimaryKey;
            this.dbType = builder.dbType;
        }

        @Override
        public boolean equals(Object obj) {
            // Paths and bitmap are ignored. This item's dbPrimaryKey must be non-null or this call
            // throws.
            return obj instanceof Item && this.dbType == ((Item) obj).dbType && this.dbPrimaryKey.equals(((Item) obj).dbPrimaryKey);
        }
    }

    /**
     * Unset fields keep Java defaults: onlyLocal is false, and dbType is 0, which matches no TYPE
     * constant, so the worker writes nothing for such items.
     */
    public static class Builder {
        String local;
        String remote;
        boolean onlyLocal;
        String dbPrimaryKey;
        int dbType;

        public Builder local(String local) {
            this.local = local;
            return this;
        }

        public Builder remote(String remote) {
            this.remote = remote;
            return this;
        }

        public Builder onlyLocal(boolean onlyLocal) {
            this.onlyLocal = onlyLocal;
            return this;
        }

        public Builder dbPrimaryKey(String dbPrimaryKey) {
            this.dbPrimaryKey = dbPrimaryKey;
            return this;
        }

        public Builder dbType(int dbType) {
            this.dbType = dbType;
            return this;
        }

        public Item build() {
            return new Item(this);
        }
    }

    public void load(Builder builder, Context context, ImageView imageView) {
        // Zero sizes skip the override below and let Glide size to the view.
        load(builder, context, imageView, 0, 0);
    }

    public void load(final Builder builder, Context context, ImageView imageView, int width, int height) {
        if (builder == null) return;
        // Shows the local path directly, with no placeholder, no remote fallback and no saving.
        if (builder.onlyLocal) {
            Glide.with(context).load(builder.local).into(imageView);
            return;
        }

        // Without a remote URL the view is left untouched.
        if (TextUtils.isEmpty(builder.remote)) return;
        final ImageUtils.Item item = builder.build();

        String toUse;
        boolean needLocalizing = true;

        // A local path wins only if it names an existing regular file. Otherwise the remote URL is
        // loaded and its bitmap is marked for saving.
        if (TextUtils.isEmpty(builder.local)) {
            toUse = builder.remote;
        } else {
            File f = new File(builder.local);
            if (f.exists() && f.isFile()) {
                toUse = builder.local;
                needLocalizing = false;
            } else {
                toUse = builder.remote;
            }
        }
        // Final copy so the anonymous listener can capture it.
        final boolean needSave = needLocalizing;
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.default_img_failed)
                .error(R.drawable.default_img_failed);
        if (width > 0 && height > 0) {
            int baseLen = (int) context.getResources().getDimension(R.dimen.base_line_size);
            // Halves both sides until neither exceeds the base size, keeping the ratio roughly.
            // Example with a base of 500: 1200x800 becomes 600x400, then 300x200, which stops.
            while (width > baseLen || height > baseLen) {
                width = width / 2;
                height = height / 2;
            }
            options = options.override(width, height).fitCenter();
        }
        // Both callbacks return false, so Glide still puts the bitmap or the error drawable into
        // the view.
        Glide.with(context).asBitmap().load(toUse).apply(options).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                JMLog.i("cccc fail : " + item.local);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // Queues only bitmaps loaded from the remote URL that are not already pending and
                // are not the contact currently being saved.
                if (needSave && !list.contains(item) && !item.dbPrimaryKey.equals(curr)) {
                    item.result = resource;
                    list.offer(item);
                    // If a worker is already running, its poll loop will pick up this item.
                    if (isRunning.compareAndSet(false, true)) {
                        AppExecutors.getInstance().networkIO().execute(runnable);
                    }
                }
                return false;
            }
        }).into(imageView);

    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (list.isEmpty()) {
                isRunning.set(false);
                return;
            }
            Item waitForSave;
            // Polls until empty, so items offered while the loop runs are handled in the same
            // pass.
            while ((waitForSave = list.poll()) != null) {
                if (TextUtils.isEmpty(waitForSave.dbPrimaryKey)) continue;
                JMLog.i("ccc save " + waitForSave.dbPrimaryKey + " " + waitForSave.local + " " + waitForSave.remote);
                if (waitForSave.dbType == TYPE_SINGLE) {
                    curr = waitForSave.dbPrimaryKey;
                    ContactEntity contactEntity = ImManager.getInstance().getDb().contactDao().loadByKey(waitForSave.dbPrimaryKey);
                    if (contactEntity == null) continue;
                    // The name is contactID plus epoch seconds. For example, contact 42 at 1234567
                    // ms gives 42_1234.jpg.
                    String fileName = contactEntity.contactID + "_" + System.currentTimeMillis() / 1000 + ".jpg";
                    String filePath = FileUtils.thumbnailDir() + File.separator + fileName;
                    String savePath = BitmapUtils.saveBitmap(waitForSave.result, filePath);
                    // Kept so the previous file can be deleted after the new path is stored.
                    String old = contactEntity.thumbnail;
                    // An empty savePath means the write failed, and nothing is updated or
                    // notified.
                    if (!TextUtils.isEmpty(savePath)) {
                        contactEntity.thumbnail = savePath;

                        // Refreshes the contact's chat row so the chat list shows the current name
                        // and thumbnail.
                        ChatsEntity chatsEntity = ImManager.getInstance().getDb().chatsDao().loadChats(contactEntity.contactID);
                        if (chatsEntity != null) {
                            chatsEntity.talkName = contactEntity.uname;
                            chatsEntity.talkThumb = contactEntity.thumbnail;
                            if (chatsEntity.chatType == 11) {
                                chatsEntity.talkIcon = contactEntity.headIcon;
                            }
                        }

                        // Rows are written before the old file is deleted and before listeners are
                        // told with code 1001.
                        if (chatsEntity != null)
                            ImManager.getInstance().getDb().chatsDao().insertChats(chatsEntity);
                        ImManager.getInstance().getDb().contactDao().insertUser(contactEntity);
                        // Two saves in the same second produce the same path, so the file just
                        // written is not deleted.
                        if (!TextUtils.equals(old, savePath))
                            FileUtils.deleteFile(old);
                        ImMsgContainer.getInstance().sendCb(waitForSave.dbPrimaryKey, 1001, null);
                    }
                } else if (waitForSave.dbType == TYPE_GROUP) {
                    // group items are not saved
                } else if (waitForSave.dbType == TYPE_MESSAGE) {
                    // A message without a url is skipped.
                    MessageEntity entity = ImManager.getInstance().getDb().messageDao().loadMessage(waitForSave.dbPrimaryKey);
                    if (entity != null && entity.url != null) {
                        // The name is account ID, epoch seconds and a UUID, so several images
                        // saved in the same second do not collide.
                        String fileName = MtNetUtil.getInstance().getAccountID() + "_" + System.currentTimeMillis() / 1000 + "_" + StringUtils.getUUID() + ".jpg";
                        String dir = FileUtils.picDir();
                        if (dir != null) {
                            String filePath = dir + File.separator + fileName;
                            String savePath = BitmapUtils.saveBitmap(waitForSave.result, filePath);
                            if (!TextUtils.isEmpty(savePath)) {
                                // The thumbnail path is stored before code 1002 tells listeners
                                // keyed by the message.
                                ImManager.getInstance().getDb().messageDao().updateThumb(waitForSave.dbPrimaryKey, savePath);
                                ImMsgContainer.getInstance().sendCb(waitForSave.dbPrimaryKey, 1002, null);
                            }
                        }
                    }
                }
            }
            // Clears the in-progress key, then allows the next onResourceReady to start a new
            // worker.
            curr = null;
            isRunning.set(false);
        }
    };
}
