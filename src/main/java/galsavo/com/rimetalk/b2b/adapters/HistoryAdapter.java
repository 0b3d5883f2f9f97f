/*
 * Binds a list of talk history entries, each a Hashtable of string keys, to chat-style list rows.
 * Each row takes its colours and icons from talLevelType and its content from talCode: text, voice
 * player or image. getView points the shared viewHolder field at the row being bound, and the init
 * helpers write through it, so they only work inside that call. Voice playback state is stored in
 * the item's own Hashtable, so a row rebuilt after recycling shows the same toggle and progress.
 * Deleting a talk goes through RimeTalk and reloads the list through static fields of
 * fragmentTabHistory.
 */
package galsavo.com.rimetalk.b2b.adapters;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.Hashtable;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.b2b.activitys.ImageViewActivity;
import galsavo.com.rimetalk.b2b.activitys.TabHistory;
import galsavo.com.rimetalk.b2b.dialog.LocationDialog;
import galsavo.com.rimetalk.b2b.fragment.fragmentTabHistory;
import galsavo.com.rimetalk.b2b.util.ImageViewManager;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.common.FileUtilManager;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

public class HistoryAdapter extends BaseAdapter {
	/**
	 * Created on the thread that builds the adapter; voicePlayEnd posts to it so the row update
	 * runs on that thread.
	 */
	Handler handler = new Handler();
	protected LruCache<?, ?> mMemoryCache;

	/**
	 * Holds the child views of one inflated row, stored as the row's tag so they are looked up
	 * only once.
	 */
	private static class ViewHolder {
		public ImageView imgTalkLevel;
		public TextView txtTitle;
		public ImageView btnLocation;
		public LinearLayout btnDelete;
		public TextView txtRegTime;

		public LinearLayout layout;
		public LinearLayout talkLayout;
		public LinearLayout talkLevelLayout;

		// 음성 플레이어
		public ToggleButton btnPlay;
		public SeekBar seekbarPlay;
		public TextView txtTalkTime;

		// 이미지 및 텍스트 데이터
		public TextView txtData;
		public ImageView imgData;
		public ImageView noImgData;
	}

	/**
	 * Reassigned on every getView call, so it is valid only while that row is being bound.
	 */
	private ViewHolder viewHolder = null;
	private LayoutInflater inflater = null;

	/**
	 * Each entry is one talk; voice entries also gain isChecked, seekbarValue, animation, seekbar
	 * and btnPlay keys, written by this adapter.
	 */
	private ArrayList<Hashtable<String, Object>> lists = null;

	private Context mContext = null;

	/**
	 * Stores the given list reference, so entries this adapter writes into are the caller's own
	 * Hashtables.
	 */
	public HistoryAdapter(Context c, ArrayList<Hashtable<String, Object>> lists) {
		inflater = LayoutInflater.from(c);
		mContext = c;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Hashtable<String, Object> getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// A new row is inflated and its children looked up; a recycled row reuses the holder kept
		// in its tag.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.tab_history_list_row, null);
			viewHolder.imgTalkLevel = (ImageView) v.findViewById(R.id.imgTalkLevel);
			viewHolder.txtTitle = (TextView) v.findViewById(R.id.txtTitle);
			viewHolder.btnLocation = (ImageView) v.findViewById(R.id.btnLocation);
			viewHolder.btnDelete = (LinearLayout) v.findViewById(R.id.btnDelete);
			viewHolder.txtRegTime = (TextView) v.findViewById(R.id.txtRegTime);

			viewHolder.layout = (LinearLayout) v.findViewById(R.id.layout);

			viewHolder.talkLayout = (LinearLayout) v.findViewById(R.id.talkLayout);
			viewHolder.talkLevelLayout = (LinearLayout) v.findViewById(R.id.talkLevelLayout);
			viewHolder.btnPlay = (ToggleButton) v.findViewById(R.id.btnPlay);
			viewHolder.seekbarPlay = (SeekBar) v.findViewById(R.id.seekbarPlay);
			viewHolder.txtTalkTime = (TextView) v.findViewById(R.id.txtTalkTime);

			viewHolder.txtData = (TextView) v.findViewById(R.id.txtData);
			viewHolder.imgData = (ImageView) v.findViewById(R.id.imgData);
			viewHolder.noImgData = (ImageView) v.findViewById(R.id.noImgData);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		final Hashtable<String, Object> history = lists.get(position);
		if (history != null) {
			// isSelf must be present and Boolean, or the unboxing throws.
			boolean isSelf = (Boolean) history.get("isSelf");

			if (isSelf == true) {
				viewHolder.layout.setGravity(Gravity.RIGHT);
				viewHolder.talkLayout.setBackgroundResource(R.drawable.talk_bg);
			} else {
				viewHolder.layout.setGravity(Gravity.LEFT);
				viewHolder.talkLayout.setBackgroundResource(R.drawable.talk_bg02);
			}

			String talkLevelType = history.get("talLevelType").toString();

			// Any level type other than N, R, C or U leaves the colour and icons the recycled row
			// had before.
			if (talkLevelType.equals("N")) {
				viewHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.normal));

				ImageViewManager.getInstance().imageInit(viewHolder.imgTalkLevel, "drawable://" + R.drawable.icon_talk, R.drawable.icon_talk);
				ImageViewManager.getInstance().imageInit(viewHolder.btnLocation, "drawable://" + R.drawable.img_map_talk, R.drawable.img_map_talk);
			} else if (talkLevelType.equals("R")) {
				viewHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.report));

				ImageViewManager.getInstance().imageInit(viewHolder.imgTalkLevel, "drawable://" + R.drawable.icon_report, R.drawable.icon_report);
				ImageViewManager.getInstance().imageInit(viewHolder.btnLocation, "drawable://" + R.drawable.img_map_report, R.drawable.img_map_report);
			} else if (talkLevelType.equals("C")) {
				viewHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.convey));
				ImageViewManager.getInstance().imageInit(viewHolder.imgTalkLevel, "drawable://" + R.drawable.icon_convey, R.drawable.icon_convey);
				ImageViewManager.getInstance().imageInit(viewHolder.btnLocation, "drawable://" + R.drawable.img_map_convey, R.drawable.img_map_convey);
			} else if (talkLevelType.equals("U")) {
				viewHolder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.urgent));
				ImageViewManager.getInstance().imageInit(viewHolder.imgTalkLevel, "drawable://" + R.drawable.icon_urgent, R.drawable.icon_urgent);
				ImageViewManager.getInstance().imageInit(viewHolder.btnLocation, "drawable://" + R.drawable.img_map_urgent, R.drawable.img_map_urgent);
			}

			// Each helper sets the visibility of every content view, so a recycled row of another
			// type is fully reset; an unknown code leaves the old state.
			String talkType = history.get("talCode").toString();

			if (talkType.equals("T")) {
				initTextData(history);
			} else if (talkType.equals("V")) {
				initVoiceData(history);
			} else if (talkType.equals("P")) {
				initImageData(history);
			}

			String tlName = history.get("tlName").toString();
			String cusName = history.get("cusName").toString();
			String regDate = history.get("talEDateString").toString();

			// setBackgroundResource above can replace the padding with the background drawable's
			// own, so the fixed padding is set after it.
			viewHolder.talkLayout.setPadding(20, 20, 20, 20);
			viewHolder.txtTitle.setText("[" + tlName + "]" + "  " + cusName);
			viewHolder.txtRegTime.setText(regDate);

			final String lat = history.get("talLat").toString();
			final String lon = history.get("talLon").toString();
			// This runs after the content helpers, so a missing location overrides the map button
			// visibility they chose.
			if (lat.equals("0.0") || lon.equals("0.0") || lat.equals("") || lon.equals("") || lat.equals("0") || lon.equals("0")) {
				viewHolder.btnLocation.setVisibility(View.GONE);
			}

			viewHolder.btnLocation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// mContext must be the TabHistory activity here, or the cast throws
					// ClassCastException.
					if (lat.equals("0.0") || lon.equals("0.0") || lat.equals("") || lon.equals("")) {
						((TabHistory) mContext).locationHistory();
					} else {
						Intent locationIntent = new Intent(mContext, LocationDialog.class);
						locationIntent.putExtra("talLat", Double.parseDouble(history.get("talLat").toString()));
						locationIntent.putExtra("talLon", Double.parseDouble(history.get("talLon").toString()));
						locationIntent.putExtra("talEDateString", history.get("talEDateString").toString());
						mContext.startActivity(locationIntent);
					}
				}
			});

			viewHolder.imgData.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String data = history.get("talData").toString();
					final int index = Integer.parseInt(history.get("talIdx").toString());
					// The listener is set on every row, but imgData is only visible on image rows.
					if (data != null && data.length() > 0) {
						Intent intent = new Intent(mContext, ImageViewActivity.class);
						intent.putExtra(ImageViewActivity.IntentFileterName, data);
						intent.putExtra(ImageViewActivity.IntentTalkIdx, index);
						mContext.startActivity(intent);
					}
				}
			});

			viewHolder.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for confirmation; only the OK button deletes and reloads.
					AlertDialog.Builder ab = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
					ab.setMessage(mContext.getResources().getString(R.string.delete));
					ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RimeTalk.getInstance().deleteTalkAtIndex(Integer.parseInt(history.get("talIdx").toString()));

							DebugLog.LogMultiline(getClass().getSimpleName(), "position : " + fragmentTabHistory.position);

							// Refetches from the start with enough rows to cover what was loaded:
							// a total of 40 gives limit 40, a total of 7 gives 15.
							fragmentTabHistory.limit = (fragmentTabHistory.total >= 15) ? fragmentTabHistory.total : 15;
							fragmentTabHistory.offset = 0;

							// The fragment's list is cleared and refilled in place, then its
							// adapter is notified and the scroll position restored.
							fragmentTabHistory.historyLists.clear();
							fragmentTabHistory.historyLists.addAll(RimeTalk.getInstance().getTalkList(fragmentTabHistory.limit, fragmentTabHistory.offset,
								fragmentTabHistory.mSelectDate, fragmentTabHistory.mSelectGroup, fragmentTabHistory.mSelectTalkType));

							fragmentTabHistory.historyAdapter.notifyDataSetChanged();
							fragmentTabHistory.historyListView.setSelectionFromTop(fragmentTabHistory.position, 0);
						}
					});
					ab.setNegativeButton(android.R.string.cancel, null);
					ab.show();
				}
			});
		}

		return v;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initVoiceHashtable(Hashtable<String, Object> history) {
		if (history.containsKey("isChecked") == false) {
			history.put("isChecked", false);
		}

		if (history.containsKey("seekbarValue") == false) {
			history.put("seekbarValue", 0);
		}

		final int talIdx = Integer.parseInt(history.get("talIdx").toString());

		if (history.containsKey("animation") == false) {
			ValueAnimator animator = ValueAnimator.ofInt(0, 100);
			history.put("animation", animator);
		}

		// Rewritten on each bind because a recycled row may now show this item; the talIdx tag
		// lets later updates tell whether the view still belongs to it.
		history.put("seekbar", viewHolder.seekbarPlay);
		history.put("btnPlay", viewHolder.btnPlay);

		viewHolder.seekbarPlay.setTag(talIdx);
	}

	/**
	 * Shows the player and hides the text and image views, choosing button and progress drawables
	 * by level type; the map button is shown only for U.
	 */
	private void initVoiceData(final Hashtable<String, Object> history) {
		viewHolder.btnPlay.setVisibility(View.VISIBLE);
		viewHolder.seekbarPlay.setVisibility(View.VISIBLE);
		viewHolder.txtData.setVisibility(View.GONE);
		viewHolder.imgData.setVisibility(View.GONE);
		viewHolder.noImgData.setVisibility(View.GONE);

		viewHolder.talkLevelLayout.setVisibility(View.GONE);

		viewHolder.txtTalkTime.setVisibility(View.VISIBLE);

		String talkLevelType = history.get("talLevelType").toString();

		if (talkLevelType.equals("N")) {
			viewHolder.btnPlay.setBackgroundResource(R.drawable.bt_log_talk_selector);
			viewHolder.seekbarPlay.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_play_talk));

			viewHolder.btnLocation.setVisibility(View.GONE);
		} else if (talkLevelType.equals("R")) {
			viewHolder.btnPlay.setBackgroundResource(R.drawable.bt_log_report_selector);
			viewHolder.seekbarPlay.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_play_report));

			viewHolder.btnLocation.setVisibility(View.GONE);
		} else if (talkLevelType.equals("C")) {
			viewHolder.btnPlay.setBackgroundResource(R.drawable.bt_log_convey_selector);
			viewHolder.seekbarPlay.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_play_convey));

			viewHolder.btnLocation.setVisibility(View.GONE);
		} else if (talkLevelType.equals("U")) {
			viewHolder.btnPlay.setBackgroundResource(R.drawable.bt_log_urgent_selector);
			viewHolder.seekbarPlay.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_play_urgent));

			viewHolder.btnLocation.setVisibility(View.VISIBLE);
		}

		initVoiceHashtable(history);

		// initVoiceHashtable must run first so isChecked and seekbarValue are never null here.
		viewHolder.btnPlay.setChecked((Boolean) history.get("isChecked"));

		// durationString must be present in every voice entry.
		viewHolder.txtTalkTime.setText(history.get("durationString").toString());
		viewHolder.seekbarPlay.setProgress((Integer) history.get("seekbarValue"));

		viewHolder.btnPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton btnPlay = (ToggleButton) history.get("btnPlay");

				// A ToggleButton has already flipped its state when onClick runs, so checked means
				// the user has just pressed play.
				if (btnPlay.isChecked() == true) {
					// If playback cannot start, the toggle is set back and an error toast is
					// shown.
					boolean isPlay = RimeTalk.getInstance().voicePlay(Integer.parseInt(history.get("talIdx").toString()));

					if (isPlay == true) {
						voicePlayerUIStart(history);
					} else {
						btnPlay.setChecked(false);
						Toast.makeText(mContext, mContext.getResources().getString(R.string.play_err), Toast.LENGTH_SHORT).show();
					}
				} else {
					voicePlayerUIEnd(history);
				}
			}
		});
	}

	private void initTextData(Hashtable<String, Object> history) {
		String data = history.get("talData").toString();

		if (history.get("talLevelType").toString().equals("U")) {
			viewHolder.btnLocation.setVisibility(View.VISIBLE);
		} else {
			viewHolder.btnLocation.setVisibility(View.INVISIBLE);
		}

		viewHolder.btnPlay.setVisibility(View.GONE);
		viewHolder.seekbarPlay.setVisibility(View.GONE);
		viewHolder.txtData.setVisibility(View.VISIBLE);
		viewHolder.imgData.setVisibility(View.GONE);
		viewHolder.noImgData.setVisibility(View.GONE);

		viewHolder.talkLevelLayout.setVisibility(View.VISIBLE);

		viewHolder.txtData.setText(data);

		viewHolder.txtTalkTime.setVisibility(View.GONE);
	}

	private void initImageData(Hashtable<String, Object> history) {
		int index = Integer.parseInt(history.get("talIdx").toString());
		String data = history.get("talData").toString();

		viewHolder.btnPlay.setVisibility(View.GONE);
		viewHolder.seekbarPlay.setVisibility(View.GONE);
		viewHolder.txtData.setVisibility(View.GONE);

		viewHolder.btnLocation.setVisibility(View.VISIBLE);

		viewHolder.talkLevelLayout.setVisibility(View.VISIBLE);

		viewHolder.txtTalkTime.setVisibility(View.GONE);

		if (data == null || data.length() <= 0 || index < RimeTalk.getInstance().getMinImageTalkIndex()) {
			viewHolder.imgData.setVisibility(View.GONE);
			viewHolder.noImgData.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgData.setVisibility(View.VISIBLE);
			viewHolder.noImgData.setVisibility(View.GONE);

			loadBitmap(data, viewHolder.imgData);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void voicePlayerUIStart(final Hashtable<String, Object> history) {
		int duration = Integer.parseInt(history.get("duration").toString());
		final int talIdx = Integer.parseInt(history.get("talIdx").toString());

		history.put("isChecked", Boolean.valueOf(true));

		ValueAnimator animation = (ValueAnimator) history.get("animation");
		if (animation != null) {
			animation.setDuration(duration * 1000);
			animation.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int animProgress = (Integer) animation.getAnimatedValue();

					// Progress is saved in the item, so a row bound later restores it through
					// initVoiceData.
					history.put("seekbarValue", animProgress);

					SeekBar seekBar = (SeekBar) history.get("seekbar");
					if (seekBar != null) {
						int tag = (Integer) seekBar.getTag();
						// Only moves the SeekBar while it still shows this talk; a recycled row
						// showing another talk is left alone.
						if (tag == talIdx) {
							seekBar.setProgress(animProgress);
						}
					}
				}
			});

			animation.start();
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void voicePlayerUIEnd(Hashtable<String, Object> history) {
		// end() moves the animator to its end value, so the saved progress becomes 100.
		ValueAnimator animation = (ValueAnimator) history.get("animation");
		if (animation != null) {
			animation.end();
		}

		// As in voicePlayerUIStart, the row's views are touched only while its SeekBar is still
		// tagged with this talk; a recycled row showing another talk keeps its toggle.
		ToggleButton btnPlay = (ToggleButton) history.get("btnPlay");
		SeekBar seekBar = (SeekBar) history.get("seekbar");
		if (btnPlay != null && seekBar != null && history.get("talIdx").toString().equals(String.valueOf(seekBar.getTag()))) {
			btnPlay.setChecked(false);
		}

		history.put("isChecked", Boolean.valueOf(false));
		history.put("seekbarValue", 100);
	}

	/**
	 * Called with the talIdx whose playback ended; stops at the first matching entry, and each
	 * entry must have a numeric talIdx.
	 */
	public void voicePlayEnd(final int talIdx) {
		for (final Hashtable<String, Object> item : lists) {
			int key = Integer.parseInt(item.get("talIdx").toString());

			if (key == talIdx) {
				handler.post(new Runnable() {
					public void run() {
						voicePlayerUIEnd(item);
					}
				});
				break;
			}
		}
	}

	private void loadBitmap(final String data, final ImageView imageView) {
		// The last two underscore-separated parts of data are the original size: "a_640_480" gives
		// width 640, height 480.
		String[] temp = data.split("_");
		final int width = Integer.parseInt(temp[temp.length - 2]);
		final int height = Integer.parseInt(temp[temp.length - 1]);

		String imageKey = data;
		final boolean isFile = FileUtilManager.IsTalkReceiveImageExits(mContext, data, false);

		if (isFile == true) {
			imageKey = "file://" + FileUtilManager.LoadTalkReceiveImagePath(mContext, data, false);
		}

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		int imageWidth = wm.getDefaultDisplay().getWidth();
		// The target box comes from the original size and a third of the display width, so 1080
		// pixels gives 360; rect.right and rect.bottom are used as width and height.
		Rect rect = FileUtilManager.ImageResize(width, height, (imageWidth / 3));

		LayoutParams params = new LinearLayout.LayoutParams(rect.right, rect.bottom);
		params.setMargins(0, 10, 0, 10);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.CENTER_CROP);

		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.friend_add_profile_bg)
			.showImageForEmptyUri(R.drawable.noimage)
			.showImageOnFail(R.drawable.noimage)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.postProcessor(new BitmapProcessor() {
				@Override
				public Bitmap process(Bitmap bitmap) {
					// Images not yet saved locally are saved after decoding, so later binds load
					// the file copy.
					if (isFile == false) {
						FileUtilManager.SaveTalkReceiveImage(mContext, data, bitmap);
					}
					return bitmap;
				}
			})
			.build();

		// ImageLoader is a singleton and must be initialized before displayImage.
		imageLoaderInit();
		ImageLoader.getInstance().displayImage(imageKey, imageView, displayImageOptions);
	}

	private void imageLoaderInit() {
		// Runs the configuration only once, when the loader is first needed: a 2 MB LRU memory
		// cache, a 10 MB disc cache, decoder logging off and loader debug logs on.
		if (ImageLoader.getInstance().isInited() == false) {
			final int maxMemorySize = 1024 * 1024 * 2; // 2M
			int discCacheSize = 1024 * 1024 * 10; // 10M

			mMemoryCache = new LruCache<Object, Object>(maxMemorySize) {
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}

				@Override
				protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
					if (oldValue instanceof Bitmap) {
						((Bitmap) oldValue).recycle();
					}
				}
			};

			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext)
				.memoryCache(new LruMemoryCache(maxMemorySize))
				.memoryCacheSize(maxMemorySize)
				.discCacheSize(discCacheSize)
				.imageDecoder(new BaseImageDecoder(false))
				.writeDebugLogs()
				.build();

			ImageLoader.getInstance().init(configuration);
		}
	}
}
