/*
 * A LinearLayout subclass holding the wallpaper upload form: the user picks one image, types a
 * name and a title with live length counters and clear buttons, and adds up to five tags before
 * submit sends everything through UploadWallpaperModel. onFinishInflate wires the children and
 * listeners. Image picking goes through the activity given to setActivity, and the picked content
 * is read only in handleActivityResult, which reacts to request code 1000 alone. The picked image
 * bytes live as picShowView's tag, and picAddView being VISIBLE means "no image yet"; submit and
 * the image click handler both read this state. The tags list and tagCount are kept in step with
 * the tag views added to and removed from tagWrapView, and reset returns all of it to the empty
 * state.
 */
package com.telbenex.wallpaper.market.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbenex.wallpaper.commonutils.DensityUtils;
import com.telbenex.wallpaper.data.model.UploadWallpaperModel;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.UploadWallpaperActivity;
import com.telbenex.wallpaper.market.dialog.BaseDialog.ActionListener;
import com.telbenex.wallpaper.market.dialog.UploadAddTagDialog;
import com.telbenex.wallpaper.market.dialog.UploadChangeImageDialog;
import com.telbenex.wallpaper.market.util.LayoutListenerUtils;
import com.telbenex.wallpaper.market.util.MarketUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 上传壁纸整体布局.
 */
public class UploadWallpaperLayout extends LinearLayout {
	private FrameLayout addImageLayout;
	private ImageView picAddView;
	private ImageView picShowView;
	private EditText nameEdit;
	private EditText titleEdit;
	private WordWrapView tagWrapView;//标签
	private TextView nameCount;
	private TextView titleCount;
	private ImageView clearNameView;
	private ImageView clearTitleView;
	private UploadWallpaperActivity activity;//上传壁纸的Activity
	private FrameLayout addTagButton;
	private UploadAddTagDialog tagDialog;
	private FrameLayout tagContainer;
	/**
	 * Raised on each confirmed tag and lowered on each removal; the add button hides at 5 and
	 * shows again below 5.
	 */
	private int tagCount = 0; //壁纸标签的数量
	private int tagPaddingH; //标签单元格的水平内边距 px
	private  int tagPaddingV; //标签单元的垂直内边距 px
	/**
	 * Tag texts in the order they were confirmed; submit joins them with commas.
	 */
	private List<String> tags = new ArrayList<String>();
	private UploadWallpaperModel wallpaperModel;//上传墙纸的后台交互的类
	private UploadChangeImageDialog pictureDialog;

	public UploadWallpaperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(UploadWallpaperActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews(this);
	}

	/**
	 * setupAddTagButton has to run before setupTagRows, because getRowView places the already
	 * inflated addTagButton into the first row.
	 */
	private void initViews(View view) {
		wallpaperModel = new UploadWallpaperModel();
		tagWrapView = (WordWrapView) view.findViewById(R.id.view_wordwrap);
		addImageLayout = (FrameLayout) view.findViewById(R.id.upload_add_image_layout);
		picAddView = (ImageView) view.findViewById(R.id.upload_pic_add);
		picShowView = (ImageView) view.findViewById(R.id.upload_pic_show);
		nameEdit = (EditText) view.findViewById(R.id.upload_name);
		titleEdit = (EditText) view.findViewById(R.id.upload_title);
		nameCount = (TextView) view.findViewById(R.id.upload_name_count);
		titleCount = (TextView) view.findViewById(R.id.upload_title_count);
		clearNameView = (ImageView) findViewById(R.id.upload_clear_name);
		clearTitleView = (ImageView) findViewById(R.id.upload_clear_title);

		nameEdit.addTextChangedListener(nameWatcher);
		titleEdit.addTextChangedListener(titleWatcher);

		addImageLayout.setOnClickListener(addImageClickListener);
		clearNameView.setOnClickListener(clearClickListener);
		clearTitleView.setOnClickListener(clearClickListener);
		setupAddTagButton();
		setupTagRows();
	}
	//选择图片
	private void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// This request code must match the check in handleActivityResult, or the picked image is
		// ignored.
		activity.startActivityForResult(intent,
				1000);
	}

	public void handleActivityResult(int requestCode, int resultCode,
									 Intent data) {
		// Reads the picked URI; content whose available() is at least 10 MiB is refused with a
		// toast. The size is divided by 1024 with integer division first, so 10,485,759 bytes
		// gives 10239 and is accepted, while 10,485,760 gives 10240 and is refused.
		if (requestCode == 1000) {
			byte[] buffer = null;
			if (data != null && data.getData() != null) {
				ContentResolver cr = getContext()
						.getContentResolver();
				Uri uri = data.getData();
				try {
					InputStream inputStream = cr.openInputStream(uri);
					if (inputStream != null) {
						int available = inputStream.available();
						if (available / 1024 >= 10 * 1024) {
							Toast.makeText(
									getContext(),
									getResources().getString(
											R.string.upload_image_too_big),
									Toast.LENGTH_SHORT).show();
						} else {
							// A second stream is opened and read to its end; the whole file is
							// kept in memory as the upload payload.
							InputStream inputStream2 = cr.openInputStream(uri);
							buffer = readStream(inputStream2);
							// submit reads these bytes back from the tag to send them.
							picShowView.setTag(buffer);
							Bitmap bitmap = decodeSampledBitmap(buffer,
									inputStream, 800);
							// Hiding the placeholder marks that an image is chosen;
							// addImageClickListener and submit both test this visibility.
							picAddView.setVisibility(View.GONE);
							picShowView.setImageBitmap(bitmap);
							addImageLayout
									.setBackgroundResource(R.color.black2);
						}
					}
				} catch (Exception e) {
					// Any failure to open, read or decode is only printed; no message is shown to
					// the user.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * First decodes only the bounds, then raises inSampleSize by one until the shorter side fits
	 * reqWidth, and then does the real decode. Example: a 2000x1500 image with reqWidth 800 gives
	 * a short side of 1500, then size 2 reports 750, which fits, so it is decoded at 1000x750.
	 * Returns null if buffer is null or decoding throws.
	 */
	private Bitmap decodeSampledBitmap(byte[] buffer, InputStream inputStream,
									   int reqWidth) {
		Bitmap bitmap = null;
		if (buffer != null) {
			try {
				BitmapFactory.Options dstOptions = new BitmapFactory.Options();
				dstOptions.inJustDecodeBounds = true;
				dstOptions.inSampleSize = 1;
				BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
						dstOptions);
				// Starting at 1 means an image whose shorter side is already within reqWidth is
				// decoded at full size.
				int size = 1;
				// 按较短边缩小采样, 直到不超过 reqWidth
				while ((dstOptions.outWidth < dstOptions.outHeight
						? dstOptions.outWidth : dstOptions.outHeight) > reqWidth) {
					size++;
					dstOptions.inSampleSize = size;
					dstOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
							dstOptions);
				}
				dstOptions.inSampleSize = size;
				dstOptions.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
						dstOptions);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1; returns null if an IOException
	 * occurs.
	 */
	private byte[] readStream(InputStream inputStream) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			return outputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The first tap opens the picker directly; once an image is shown, a confirmation dialog comes
	 * first and a confirm opens the picker again to replace it.
	 */
	OnClickListener addImageClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (picAddView.getVisibility() == View.VISIBLE) {
				pickImage(); // 上传
			} else {
				// Dismisses any earlier dialog so only one change-image dialog is open and
				// referenced at a time.
				if(pictureDialog != null) {
					pictureDialog.dismiss();
					pictureDialog = null;
				}
				pictureDialog = new UploadChangeImageDialog(getContext());
				pictureDialog.setCancelable(false);
				pictureDialog.setListener(new ActionListener() {
					@Override
					public void onConfirm(String res) {
						pickImage(); // 更换
					}

					@Override
					public void onCancel() {}

				});
				pictureDialog.setOnKeyListener(backKeyListener);
				pictureDialog.show();
			}
		}
	};

	/**
	 * Depends on the layout: the clear icon's parent must be a FrameLayout whose first child is
	 * the EditText, otherwise the casts throw.
	 */
	OnClickListener clearClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			FrameLayout frameLayout = (FrameLayout) view.getParent();
			if (frameLayout != null) {
				EditText editText = (EditText) frameLayout.getChildAt(0);
				if (editText != null) {
					editText.setText("");
				}
			}
			// setText("") fires beforeTextChanged, which shows this icon again, so it is hidden
			// only after the text is cleared.
			view.setVisibility(View.GONE);
		}
	};

	/**
	 * Both dialogs are made non-cancelable, so this listener is what lets the back key close them;
	 * only events with repeat count 0 are consumed.
	 */
	public DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean ret = false;
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				if (dialog != null) {
					dialog.dismiss();
				}
				ret = true;
			}
			return ret;
		}
	};

	TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the current length over 60, e.g. "12/60"; the 60 is only displayed and is not
			// enforced here.
			nameCount.setText(String.format("%s/60", s.length()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Any edit, including clearing the field, makes the clear icon visible.
			clearNameView.setVisibility(View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher titleWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			titleCount.setText(String.format("%s/60", s.length()));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			clearTitleView.setVisibility(View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Paddings are converted from dp to pixels once and reused by createTagView; the tag area
	 * starts with a single row holding the add button.
	 */
	private void setupTagRows() {
		tagPaddingH = DensityUtils.dipToPx(10.0F);
		tagPaddingV = DensityUtils.dipToPx(8.0F);
		tagWrapView.addView(getRowView());
	}

	/**
	 * This row stays the last child of tagWrapView, because new tags are inserted at index 0;
	 * reset relies on that order.
	 */
	private LinearLayout getRowView() {
		LinearLayout row = new LinearLayout(getContext());
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		row.setOrientation(LinearLayout.HORIZONTAL);
		addTagButton.setVisibility(View.VISIBLE);
		row.addView(addTagButton);
		return row;
	}

	private void setupAddTagButton() {
		addTagButton = (FrameLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.upload_add_tag_button, null);
		addTagButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tagDialog != null) {
					tagDialog.dismiss();
					tagDialog = null;
				}
				tagDialog = new UploadAddTagDialog(getContext());
				tagDialog.setCancelable(false);
				tagDialog.setListener(new ActionListener() {

					@Override
					public void onConfirm(String res) {
						// Empty input is dropped; the same text confirmed twice becomes two
						// separate tags.
						if (!TextUtils.isEmpty(res)) {
							tags.add(res);
							tagWrapView.addView(createTagView(res), 0);
							tagCount++;
							if (tagCount >= 5) {
								// INVISIBLE keeps the button's space in the row, unlike GONE.
								addTagButton.setVisibility(View.INVISIBLE);
							}
						}

					}

					@Override
					public void onCancel() {
					}
				});
				tagDialog.setOnKeyListener(backKeyListener);
				tagDialog.show();

				// showKeyboard runs 200 ms after show, on the Timer's own thread rather than the
				// UI thread.
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						tagDialog.showKeyboard();
					}
				}, 200L);
			}
		});
	}

	/**
	 * Builds an outer FrameLayout holding a container with the tag text and a close icon at its
	 * top right. The outer frame is what goes into tagWrapView; an empty name returns null.
	 */
	private FrameLayout createTagView(String tagName) {
		FrameLayout frameLayout = null;
		if (!TextUtils.isEmpty(tagName)) {
			//间距
			int marginTop = DensityUtils.dipToPx(6.0F);
			int marginRight = DensityUtils.dipToPx(8.0F);
			frameLayout = new FrameLayout(getContext());
			//创建单个标签容器
			tagContainer = new FrameLayout(getContext());
			FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			containerParams.setMargins(0, marginTop, marginRight, 0);
			tagContainer.setLayoutParams(containerParams);

			TextView tagView = new TextView(getContext()); //标签文本
			FrameLayout.LayoutParams tagParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			tagParams.setMargins(0, marginTop, marginRight, 0);
			tagView.setLayoutParams(tagParams);

			tagView.setPadding(tagPaddingH, tagPaddingV, tagPaddingH, tagPaddingV);
			tagView.setText(tagName);
			LayoutListenerUtils.setBackground(tagView, getResources()
					.getDrawable(R.drawable.upload_show_tag_selector));
			tagView.setTextColor(Color.WHITE);
			tagView.setTextSize(14.0F);
			tagView.setEllipsize(TextUtils.TruncateAt.END);
			tagView.setSingleLine();

			ImageView closeView = new ImageView(getContext()); //标签关闭按钮
			closeView.setImageResource(R.drawable.tagclose);
			FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
			closeView.setLayoutParams(closeParams);

			closeView.setTag(frameLayout);
			closeView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The close icon climbs two parents, container then outer frame, to reach the
					// view that tagWrapView holds.
					FrameLayout frame = (FrameLayout) v.getParent();
					if (frame != null) {
						frame = (FrameLayout) frame.getParent();
						if (frame != null) {
							tagWrapView.removeView(frame);
							// Removes the first equal string, so with duplicate tags the list size
							// still matches the number of tag views.
							tags.remove(tagName);
							tagCount--;
							if (tagCount < 5) {
								addTagButton.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});

			tagContainer.addView(tagView);
			tagContainer.addView(closeView);
			frameLayout.addView(tagContainer);
		}
		return frameLayout;
	}
	//上传
	public boolean submit() {
		boolean result = false;

		String name = nameEdit.getText().toString();
		String title = titleEdit.getText().toString();
		if (picAddView.getVisibility() == View.VISIBLE
				|| TextUtils.isEmpty(name) || TextUtils.isEmpty(title)) {
			Toast.makeText(
					getContext(),
					getResources().getString(R.string.upload_incomplete),
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
			// Joins the tags in order, e.g. ["sea", "sky"] becomes "sea,sky"; no tags gives an
			// empty string.
			String tagsValue = "";
			for (int i = 0; i < tags.size(); i++) {
				if (i == tags.size() -1) {
					tagsValue += tags.get(i);
				} else {
					tagsValue += tags.get(i) + ",";
				}
			}
			byte[] data = (byte[]) picShowView.getTag();
			// The nonce lies in 0..9999; the signature is the md5 of the fixed prefix followed by
			// the nonce's decimal digits, and the nonce is sent as a string too.
			int nonce = (int) (Math.random() * 10000);
			String signature = MarketUtils.md5("YOUR_UPLOAD_SIGN_SALT" + nonce);
            wallpaperModel.uploadWallpaperPost(name, title, data, tagsValue, signature, nonce + "");
		}
		// true means only that the checks passed and uploadWallpaperPost was called.
		return result;
	}

	public void reset() {
		addImageLayout.setBackgroundResource(R.drawable.upload_pic_show_selector);
		picAddView.setVisibility(View.VISIBLE);
		// The bitmap is detached from the view before it is recycled, so the view never draws a
		// recycled bitmap.
		Bitmap bitmap = ((BitmapDrawable) picShowView.getDrawable()).getBitmap();
		picShowView.setImageDrawable(null);
		if(bitmap != null &&! bitmap.isRecycled()) {
			bitmap.recycle();
		}
		System.gc();
		nameEdit.setText("");
		titleEdit.setText("");
		int childCount = tagWrapView.getChildCount();
		if (childCount > 1) {
			// Removes every child except the last one, the add-button row; with 3 tags childCount
			// is 4 and index 0 is removed three times.
			for (int i = 0; i < childCount - 1; i++) {
				tagWrapView.removeViewAt(0);
			}
			// Six children means five tags plus the row, the only state in which the add button
			// was hidden.
			if (childCount == 6) {
				addTagButton.setVisibility(View.VISIBLE);
			}
		}
		tagCount = 0;
		tags.clear();
	}
}
