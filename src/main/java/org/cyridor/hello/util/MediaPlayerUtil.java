/*
 * Plays one clip at a time through a single shared static MediaPlayer, ordered by a numeric
 * priority. currentPriority holds the priority of the clip that is playing and is reset to 0 on
 * completion or error. A new request interrupts only while the player is playing and the new
 * priority is high enough, and then processErrorListener is told through breakPlayer. The three
 * startMedia overloads take a path, a queue of voice URLs that plays clip after clip, or a raw
 * resource. stopPlayer releases the player and sets it to null, so the next call builds a new one.
 */
package org.cyridor.hello.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Log;

import com.cyridor.library.voice.recorder.AacRecorder;
import com.cyridor.library.yun.net.socket.data.chat.GroupVoiceInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 媒体播放工具类
 */
public class MediaPlayerUtil {

    private static MediaPlayer mediaPlayer;

	/**
	 * Only checked while isPlaying() is true, so a stale value has no effect once playback has
	 * stopped.
	 */
	private static int currentPriority;

    private static final int RECODE_TIME = 6000;

	public static String name;

    public static String subPath;
    public static Bitmap map;

	public static String id;
    public static Intent intent = new Intent("endWait");
    public static boolean connect = false;


    /**
     * 停止播放
     */
    public static synchronized void stopPlayer() {
        // Any exception from stop or release is caught before the field is set to null, and in
        // that case the old player stays in place.
        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
     * 开始播放媒体
	 *
	 * @param context
	 * @param priority 媒体优先级因子 级别高的能打断级别低的播放，级别低的不能打断级别高的播放
     */
    public static synchronized boolean startMedia(Context context, final int priority, String path, int time) {
        if (player == null) {
			player = new MediaPlayer();
        }
        if (player.isPlaying()) {
			// Here a tie interrupts: with current 2 and new 2, the old clip is stopped. The other
			// two overloads refuse a tie.
			if (currentPriority > priority) {
                return false;
            }
			player.stop();//当前播放级别小于新播放级别，停止当前播放
			if (processErrorListener != null) {
				processErrorListener.breakPlayer();
			}
        }
        try {
			player.reset();
			player.setDataSource(path);
			// Playback starts and the priority is recorded only in onPrepared. Until then
			// isPlaying() is false, so another request is not blocked.
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
					player.start();
					currentPriority = priority;
                }
            });
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
					currentPriority = 0;
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // stops the player and resets the priority.
                    return false;
                }
            });
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					player.stop();
					currentPriority = 0;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
			return false;
        }
        // true means preparation was started, not that the clip actually played.
        return true;
    }

	/**
	 * 开始播放媒体
	 *
	 * @param context
	 * @param priority 媒体优先级因子 级别高的能打断级别低的播放，级别低的不能打断级别高的播放
	 */
	public static synchronized boolean startMedia(final Context context, final int priority, final ArrayList<GroupVoiceInfo.VoiceUrl> list, final Callback callback) {
        // Refuses to play while the recorder is active.
        if (AacRecorder.isRecord()) {
            return false;
        }
		if (player == null) {
            player = new MediaPlayer();
		}
		if (player.isPlaying()) {
			if (currentPriority >= priority) {
                return false;
            }
			player.stop();//当前播放级别小于新播放级别，停止当前播放
			if (processErrorListener != null) {
				processErrorListener.breakPlayer();
			}
		}
		try {
			player.reset();
			// The head URL is removed from the list before preparing. For example, a list of three
			// clips becomes two, and each completion plays the next head until the list is empty.
			final String URL_VOICE = peekNextUrl(list);
			Log.i("chat", "URL_VOICE:" + URL_VOICE);
			if (URL_VOICE == null) {
                return false;
            }
			list.remove(0);
			player.setDataSource(URL_VOICE);
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					player.start();
					currentPriority = priority;
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					currentPriority = 0;
					callback.onError();
					// Returning true stops the completion listener from running, so on an error
					// the callback gets onError only.
					return true;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Calls this overload again with the same priority. The player has already
					// finished, so the priority check is skipped.
					if (peekNextUrl(list) != null) {
						MediaPlayerUtil.startMedia(context, priority, list, callback);
					} else {
						callback.onCompletion();
						player.stop();
						currentPriority = 0;
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
            return false;
		}
        return true;

    }


    /**
     * MediaPlayer.create prepares the clip synchronously, so playback starts and the priority is
     * set immediately, without waiting for onPrepared.
     */
    public static synchronized boolean startMedia(Context context, final int priority, int resId, final MediaPlayer.OnCompletionListener onCompletionListener) {
        if (AacRecorder.isRecord()) {
            return false;
        }
		if (player == null) {
			player = MediaPlayer.create(context, resId);
        }
		if (player.isPlaying()) {
			if (currentPriority >= priority) {
                return false;
            }
			player.stop();//当前播放级别小于新播放级别，停止当前播放
			if (processErrorListener != null) {
				processErrorListener.breakPlayer();
			}
        }
		// The current player is released every time, even one just created above, and a fresh one
		// is made for this resource.
		player.release();
		player = MediaPlayer.create(context, resId);
		player.start();
		currentPriority = priority;
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
				currentPriority = 0;
                if (onCompletionListener != null) {
					// Errors are reported through the same completion listener, so the caller sees
					// one event for either outcome.
					onCompletionListener.onCompletion(player);
                }
                return true;
            }
        });
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				player.stop();
				currentPriority = 0;
                Log.i("yy", "over");
                if (onCompletionListener != null) {
					onCompletionListener.onCompletion(player);
                }
            }
        });
        return true;
    }

	/**
	 * Static fields are initialized at class load, so a player exists until stopPlayer sets it to
	 * null.
	 */
	private static MediaPlayer player = new MediaPlayer();
	private static OnProcessErrorListener processErrorListener;
    /**
     * Returns the URL of the first entry without removing it, or null for a null or empty list.
     */
    private static String peekNextUrl(ArrayList<GroupVoiceInfo.VoiceUrl> list) {
		if (list == null || list.isEmpty()) {
            return null;
        }
		return list.get(0).url;
    }

	public interface Callback {
		void onError();

		void onCompletion();
    }

	/**
	 * Only one listener is kept; each call replaces the previous one.
	 */
	public static void setOnProcessErrorListener(OnProcessErrorListener listener) {
		processErrorListener = listener;
    }

	public interface OnProcessErrorListener {
		void breakPlayer();
    }
}
