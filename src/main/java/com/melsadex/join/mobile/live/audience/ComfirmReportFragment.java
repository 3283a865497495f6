/*
 * Lets the user pick one report reason from a grid and submit it for a given user id. The grid's
 * adapter records the tapped position in the fragment's selectedReason field, and the submit
 * button reads that same field to choose the reason text. Submitting with nothing chosen only
 * shows a prompt. Otherwise a JSON body holding the user id and reason text goes out through
 * LiveApiClient, and the reply shows a success or failure toast, closing the dialog only on
 * success. onStart sizes the window to 82% of screen width with no dimming.
 */
package com.melsadex.join.mobile.live.audience;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.melsadex.android.util.Logger;

import com.melsadex.join.mobile.live.LiveConstants;
import com.melsadex.join.mobile.live.R;
import com.melsadex.join.mobile.live.util.LiveApiClient;
import com.melsadex.join.homed.util.ToastUtils;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.protocol.chunk.ServiceHelper;

import org.json.JSONObject;

public class ComfirmReportFragment extends DialogFragment {
	/**
	 * Adapter positions, stored in selectedReason, index straight into this array, so the grid and
	 * the submitted text always refer to the same entries.
	 */
	private String[] reasons = LiveConstants.reportReasons;
	private GridView reasonGrid;
	private Button submitButton;
	private String anchorUserId;
	/**
	 * -1 means nothing is chosen yet, and any other value is a grid position that is valid as an
	 * index into reasons.
	 */
	private int selectedReason = -1;

	@Override
	public void onStart() {
		super.onStart();
		final Dialog dialog = getDialog();

		if (dialog != null) {
			final int screenWidth;
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			// At 82%, a 1080-pixel-wide screen gives 885.6, truncated to 885 pixels.
			dialog.getWindow().setLayout((int) (screenWidth * 0.82),
					WindowManager.LayoutParams.WRAP_CONTENT);

			// no background dimming
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.dimAmount = 0;
			window.setAttributes(params);
		}
	}

	public static ComfirmReportFragment newInstance(String toUserid) {
		ComfirmReportFragment f = new ComfirmReportFragment();
		Bundle bundle = new Bundle();
		// Unlike AnchorFragment, this uses putString, and the key must match the one read in
		// onCreateView.
		bundle.putString("anchor_userid", toUserid);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// With no attach flag, a non-null container would get the layout attached and be returned
		// as root, but a dialog's content is inflated with a null container, so root is the layout
		// itself.
		View root = inflater.inflate(R.layout.dialog_fragment_comfirm_report,
				container);
		reasonGrid = (GridView) root.findViewById(R.id.report_gridview);
		submitButton = (Button) root.findViewById(R.id.btn_submit_report);
		submitButton.setTextColor(getResources().getColor(R.color.color_blue));
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This guard keeps reasons[-1] from being read below.
				if (selectedReason == -1) {
					ToastUtils.show(getActivity(),
							getString(R.string.please_chose_a_reason));
					return;
				}

				// Any exception while building or sending the request, including JSONException
				// from put, is only logged, with no toast, and the dialog stays open.
				try {
					JSONObject json = new JSONObject();
					json.put("userid", anchorUserId);
					// The server gets the reason text itself, not its index.
					json.put("desc", reasons[selectedReason]);
					LiveApiClient.getInstance().sendRequest(json.toString(), 3, null, null,
							BaseResponse.class,
							new ServiceHelper.ResponseCallback<BaseResponse>() {

								@Override
								public void onResponse(boolean success,
										BaseResponse response) {
									// A null response counts as failure whatever the success flag
									// says. A reply after the dialog is gone returns.
									if (getActivity() == null) {
										return;
									}
									if (response == null) {
										Logger.error("submit report  onFailure");
										ToastUtils.show(
												getActivity(),
												getResources().getString(
														R.string.report_fail));
										return;
									}
									// ret 0 is the only success case, and dismissAllowingStateLoss
									// lets the close happen even if the callback arrives after the
									// activity has saved its state.
									if (response.ret == 0) {
										ToastUtils.show(getActivity(),
												getResources().getString(
														R.string.report_success));
										dismissAllowingStateLoss();
									} else {
										ToastUtils.show(getActivity(),
												getResources().getString(
														R.string.report_fail));
									}
								}
							});
				} catch (Exception e) {
					Logger.error("submit report happen some exception");
				}
			}
		});

		// Read after the submit listener is set, which works because the listener reads this field
		// only when clicked.
		anchorUserId = getArguments().getString("anchor_userid");

		reasonGrid.setAdapter(new ReportAdapter(reasons));
		return root;
	}

	@SuppressLint("NewApi")
	class ReportAdapter extends BaseAdapter {
		String[] items;

		public ReportAdapter(String[] items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null array gives an empty grid rather than an exception.
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0, so ids cannot tell cells apart.
			return 0;
		}

		public String getItemText(int position) {
			return items[position];
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final String text = getItemText(position);
			ViewHolder holder;
			// Cells are recycled: a new cell is inflated and its TextView is cached in the tag,
			// while a reused cell takes its holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_report, parent, false);
				holder = new ViewHolder();
				holder.contentText = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.contentText.setText(text);
			// Both branches set the background and the color, so a recycled cell never keeps the
			// highlight from an earlier position.
			if (selectedReason == position) {
				holder.contentText
						.setBackground(getResources().getDrawable(
								R.drawable.shape_stroke_bule_corner_5));
				holder.contentText.setTextColor(getResources().getColor(
						R.color.color_blue));
			} else {
				holder.contentText
						.setBackground(getResources().getDrawable(
								R.drawable.shape_stroke_normal_conner_5));
				holder.contentText.setTextColor(getResources().getColor(
						R.color.color_666666));
			}
			// A new listener is made on each bind so that it captures this cell's current
			// position.
			holder.contentText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedReason = position;
					// Rebinds the visible cells, so the old choice loses its blue style and the
					// new one gains it.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView contentText;
		}
	}
}
