/*
 * Holds the app-wide music playback state as a lazily created singleton and announces each change
 * by posting that singleton to PlayerEventHub. play fetches track details from the server by id.
 * Only when a playable stream URL comes back does it store the track and start a cover download on
 * a thread pool, whose result is applied on the main thread. Previous and next walk the stored
 * playlist relative to currentId, while seek, toggle and resume only change fields and post an
 * event.
 */
package com.melsadex.mobile.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.MusicDetail;
import com.melsadex.join.homed.mobile.event.PlayerEventHub;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicPlayerManager {
	public static MusicPlayerManager instance = null;
	private MusicDetail currentDetail;
	private String currentId;
	private int state;
	private int mode;
	private boolean loading = false;
	private int position = 0;
	private int index = 0;
	private String pendingSource;
	private List<MusicPlayObject.MusicPlayItem> playlist;
	private Bitmap cover;

	public static MusicPlayerManager getInstance() {
		if (null == instance) {
			instance = new MusicPlayerManager();
		}
		return instance;
	}

	public MusicPlayerManager() {
		state = 1003;
		mode = 3;
		loading = false;
		currentDetail = null;
		position = 0;
		pendingSource = null;
		playlist = new ArrayList<>();
		currentId = null;
		index = 0;
		cover = null;
	}

	/**
	 * Returns the fields to the constructor's values and also restores statusMessage. It posts no
	 * event, so listeners see the reset only with a later post.
	 */
	public void reset() {
		state = 1003;
		mode = 3;
		loading = false;
		currentDetail = null;
		statusMessage = "播放歌曲已关闭";
		position = 0;
		pendingSource = null;
		playlist = new ArrayList<>();
		currentId = null;
		index = 0;
		cover = null;
	}

	private static ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Runs on the main thread. The identity check against currentDetail drops a cover that
	 * finished after another track was taken, so an old download never overwrites the newer
	 * track's cover.
	 */
	private void postCover(final MusicDetail detail, final Bitmap bitmap, final boolean loaded) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (detail != currentDetail)
					return;
				cover = bitmap;
				// A failed download only clears the old cover; nothing shows it until a cover loads.
				if (loaded) {
					state = 1002;
					PlayerEventHub.getInstance().post(instance);
				}
			}
		});
	}

	/**
	 * Marks the start of a load (state 1000, mode 0) and posts before the request is sent. The
	 * index argument shadows the field, which is why the success branch writes
	 * MusicPlayerManager.this.index.
	 */
	public void play(final String id, final int index) {
		state = 1000;
		mode = 0;
		PlayerEventHub.getInstance().post(instance);

		final String base_url = AppConfig.slaveServerUrl
				+ "media/music/get_info?accesstoken=" + AppConfig.accessToken
				+ "&postersize=1280x720|138x138&musicid=" + id;
		JSONApiHelper.callJSONAPI(BaseApplication.instance,
				JSONApiHelper.CallbackType.NoCache, base_url, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						Log.i("MusicPlayerManager", "content:" + content);
						Gson gson = new Gson();
						MusicDetail obj = gson.fromJson(content,
								MusicDetail.class);
						// Only a track with a stream URL is taken; the service plays attribute_info[0].
						if (obj != null
								&& obj.getAttribute_info() != null
								&& obj.getAttribute_info().size() > 0 && !TextUtils
											.isEmpty(obj.getAttribute_info()
													.get(0).getUrl())) {
							// Success replaces the whole track: position and pendingSource are
							// cleared. currentId and index change only here, so until a response
							// arrives they still name the previous track.
							state = 1005;
							mode = 1;
							loading = false;
							currentDetail = obj;
							currentDetail.setProgramid(id);
							statusMessage = "播放歌曲已关闭";
							position = 0;
							pendingSource = null;
							currentId = id;
							MusicPlayerManager.this.index = index;

							PlayerEventHub.getInstance().post(instance);
							
							loadCover();

						} else {
							// On failure state keeps the 1000 set at the start, and the previous
							// track, id and position stay as they were.
							mode = 3;
							statusMessage = "获取播放歌曲信息失败";
							PlayerEventHub.getInstance().post(instance);
						}
					}

				});

	}

	private void loadCover() {
		if (currentDetail != null
				&& !TextUtils.isEmpty(currentDetail.getPoster_list()
						.getSingerIcon())) {
			// The download runs on a pool thread; cover and state are applied on the main thread
			// before the event is posted.
			final MusicDetail detail = currentDetail;
			executor.submit(new Runnable() {

				@Override
				public void run() {
					InputStream is = null;
					try {
						URL url = new URL(detail.getPoster_list()
								.getSingerIcon());
						URLConnection conn = url.openConnection();
						conn.setConnectTimeout(3000);

						is = conn.getInputStream();
						// If the data cannot be decoded the bitmap is null, yet it is still posted
						// as loaded, so the cover is cleared while state 1002 and the event still
						// go out.
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						Log.i("MusicPlayerManager", "getBitmap");

						postCover(detail, bitmap, true);

					} catch (IOException e) {
						e.printStackTrace();
						postCover(detail, null, false);
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException ignored) {
							}
						}
					}

				}
			});

		}
	}

	private String statusMessage = "播放歌曲已关闭";

	public void setLoading(boolean val) {
		loading = val;
	}

	/**
	 * Swaps mode 1 (playing) with mode 2. Any other mode stays as it is, but state is still set
	 * and an event posted.
	 */
	public void toggleMode() {
		state = 1000;

		if (mode == 1) {
			mode = 2;
		} else if (mode == 2) {
			mode = 1;
		}
		PlayerEventHub.getInstance().post(instance);
	}

	public void resume() {
		state = 1000;
		mode = 1;
		PlayerEventHub.getInstance().post(instance);
	}

	/**
	 * The position must lie strictly between 0 and duration × 1000, e.g. 1 to 239999 for a
	 * duration of 240. Other values are dropped without an event, though state is already 1001. A
	 * current track is required.
	 */
	public void seekTo(int position) {
		state = 1001;
		if (position > 0
				&& position < (currentDetail.getDuration() * 1000)) {
			this.position = position;
			PlayerEventHub.getInstance().post(instance);
		}
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getPendingSource() {
		return pendingSource;
	}

	public void setPendingSource(String pendingSource) {
		this.pendingSource = pendingSource;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Looks up currentId and plays the item before it, wrapping around: with 5 items and the
	 * current at 0 it plays (−1+5)%5 = 4. An id not in the list counts as 0, so the last item
	 * plays. State becomes 1000 even on the early return.
	 */
	public void playPrevious() {
		state = 1000;
		if (playlist == null || playlist.size() <= 0 || currentId == null)
			return;
		int index = -1;
		for (int i = 0; i < playlist.size(); i++) {
			MusicPlayObject.MusicPlayItem item = playlist.get(i);
			if (item.getId().equals(currentId)) {
				index = i;
				break;
			}
		}
		if (index < 0 || index >= playlist.size())
			index = 0;
		this.index = 0;
		index = ((index - 1) + playlist.size()) % playlist.size();
		play(playlist.get(index).getId(), 0);
		// currentId still names the old track here, since play changes it only when the response
		// arrives.
		Log.i("MusicPlayerManager", "pre play id:" + currentId);
	}

	/**
	 * Same search as playPrevious, but one step forward: from index 4 of 5 it plays (4+1)%5 = 0,
	 * and an unknown id plays item 1.
	 */
	public void playNext() {
		state = 1000;
		if (playlist == null || playlist.size() <= 0 || currentId == null)
			return;
		int index = -1;
		for (int i = 0; i < playlist.size(); i++) {
			MusicPlayObject.MusicPlayItem item = playlist.get(i);
			if (item.getId().equals(currentId)) {
				index = i;
				break;
			}
		}
		if (index < 0 || index >= playlist.size())
			index = 0;
		this.index = 0;
		index = (index + 1) % playlist.size();
		play(playlist.get(index).getId(), 0);
		Log.i("MusicPlayerManager", "next play id:" + currentId);
	}

	public MusicDetail getCurrentDetail() {
		return currentDetail;
	}

	public List<MusicPlayObject.MusicPlayItem> getPlaylist() {

		return playlist;
	}

	public void setPlaylist(List<MusicPlayObject.MusicPlayItem> playlist) {
		this.playlist = playlist;
	}

	public String getCurrentId() {
		return currentId;
	}

	public int getIndex() {
		return index;
	}

	public Bitmap getCover() {
		return cover;
	}

}
