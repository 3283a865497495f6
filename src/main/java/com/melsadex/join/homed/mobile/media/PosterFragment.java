/*
 * Shows poster URLs in a staggered grid, opens an ImagePopupWindow when a poster is tapped, and
 * lets the user pick up to nine posters to share or save. The right title button toggles the
 * adapter's select mode and the share/download bar, and taps on a row's choice area record
 * positions in selectedPosters. Share and save both map each selected position back to its
 * on-screen RatioImageView with findPosterImage and hand that view's drawing-cache bitmap to
 * ImageSaver. Each resume first asks ImageSaver to delete its cached images.
 */
package com.melsadex.join.homed.mobile.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.imgcache.ImageLoader;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.ImagePopupWindow;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.util.ImageSaver;
import com.melsadex.join.homed.widget.DialogCallback;
import com.origamilabs.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PosterFragment extends BaseFragment {
    public static String TAG = "PosterFragment";

    private List<String> posterUrls;
    private TextView backView;
    private TextView titleView;
    private TextView rightTextView;
    private TextView shareView;
    private TextView downloadView;
    private StaggeredGridView gridView;
    private PosterAdapter posterAdapter;
    private LinearLayout popMenuView;
    /**
     * Maps a grid position to true for each selected poster. Unselecting removes the key instead
     * of storing false, and the choice handler keeps the map at nine entries or fewer.
     */
    HashMap<Integer, Boolean> selectedPosters = new HashMap<Integer, Boolean>();

    /**
     * The list is cast to ArrayList for the bundle, so callers must pass an ArrayList or a
     * ClassCastException follows. onCreateView reads the list back without a null check, so the
     * fragment must be built here.
     */
    public static PosterFragment newInstance(List<String> list) {
        PosterFragment fragment = new PosterFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("data", (ArrayList<String>) list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arg = getArguments();
        posterUrls = arg.getStringArrayList("data");
        View view = inflater.inflate(R.layout.fragment_poster, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        // Clears ImageSaver's cached images on every resume, before the base onResume runs.
        checkPermission();
        super.onResume();
    }

    private void checkPermission() {
        ImageSaver.deleteCachedImages(getActivity());
    }

    private void initViews(View view){
        backView = (TextView) view.findViewById(R.id.title_back);
        ViewStyler.style(backView);
        backView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().onBackPressed();
            }
        });
        titleView = (TextView) view.findViewById(R.id.title_text);
        titleView.setText("海报和剧照");
        rightTextView = (TextView) view.findViewById(R.id.title_right);
        rightTextView.setText("选择");
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering select mode shows the share/download bar and turns the button into
                // cancel; leaving hides the bar. selectedPosters is not cleared, so earlier picks
                // show again when select mode is re-entered.
                if (!posterAdapter.selectMode) {
                    //进入选择模式
                    posterAdapter.enterSelectMode();
                    popMenuView.setVisibility(View.VISIBLE);
                    rightTextView.setText("取消");
                } else {
                    //退出选择模式
                    posterAdapter.exitSelectMode();
                    popMenuView.setVisibility(View.GONE);
                    rightTextView.setText("选择");
                }
            }
        });

        posterAdapter = new PosterAdapter(posterUrls);
        gridView = (StaggeredGridView) view.findViewById(R.id.gridview);
        gridView.setAdapter(posterAdapter);

        popMenuView = (LinearLayout) view.findViewById(R.id.popMenuView);
        shareView = (TextView) view.findViewById(R.id.share);
        downloadView = (TextView) view.findViewById(R.id.download);
        ViewStyler.style(shareView);
        ViewStyler.style(downloadView);
        shareView.setOnClickListener(actionClickListener);
        downloadView.setOnClickListener(actionClickListener);
    }

    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share:
                    if(selectedPosters.size()<=0) {
                        break;
                    }
                    ArrayList<String> imageNames=new ArrayList<>();
                    ArrayList<Bitmap> imageBitmaps=new ArrayList<>();
                    Set<Integer> keys= selectedPosters.keySet();
                    if(keys.size()<=0) {
                        break;
                    }
                    // Builds one bitmap and one name, poster_<position>.jpg, for each selected
                    // poster whose view is on screen and has a drawable; if none qualify, nothing
                    // is shared.
                    for(Integer i:keys){
                        if(selectedPosters.get(i)) {
                            RatioImageView posterImg = findPosterImage(i);
                            if (posterImg != null && posterImg.getDrawable() != null) {
                                // The bitmap comes from the view's drawing cache, so the shared
                                // image is the poster as drawn at the view's current size.
                                posterImg.buildDrawingCache();
                                imageBitmaps.add(posterImg.getDrawingCache());
                                imageNames.add("poster_"+i+".jpg");
                            }
                        }
                    }
                    if(imageNames.size()<=0){
                        break;
                    }
                    ImageSaver.saveAndShareBitmaps(getActivity(),imageNames,imageBitmaps);
                    break;
                case R.id.download:
                    //保存图片
                    if(selectedPosters.keySet().size()<=0){
                        break;
                    }
                    showSaveDialog();
                    break;
            }
        }
    };

    //save dialog
    private void showSaveDialog() {
        final MessageDialog messageDialog = MessageDialog.newInstance(100);
        messageDialog.show(getFragmentManager(), "buy ts");
        // Runs the show transaction at once so the dialog is added before its texts, visibilities
        // and listener are set.
        getFragmentManager().executePendingTransactions();
        messageDialog.setTexts("保存到相册", "取消",  "","保存");
        messageDialog.setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        messageDialog.setListener(new DialogCallback() {
            @Override
            public void onButtonClick(int what) {
                // Button 102 closes the dialog. Button 104 saves, and this handler does not
                // dismiss the dialog in that case.
                if (what == 102) {
                    messageDialog.dismiss();
                } else if (what == 104) {
                    saveSelectedPosters();
                }
            }
        });
    }
    /**
     * Writes each selected poster as poster_<position>.jpg. A position is skipped without notice
     * if its view is scrolled off screen or its image has no drawable.
     */
    public void saveSelectedPosters(){
        Set<Integer> keys= selectedPosters.keySet();
        for(Integer i:keys){
            if(selectedPosters.get(i)){
                RatioImageView posterImg= findPosterImage(i);
                if(posterImg!=null && posterImg.getDrawable()!=null) {
                    posterImg.buildDrawingCache();
                    ImageSaver.saveBitmap(getActivity(), "poster_"+i+".jpg",posterImg.getDrawingCache());
                }
            }
        }
    }

    /**
     * Looks for the attached row whose R.id.img tag equals the position. Only rows that are
     * currently children of the grid are searched, so posters off screen return null.
     */
    private RatioImageView findPosterImage(int position) {
        for (int c = 0; c < gridView.getChildCount(); c++) {
            View child = gridView.getChildAt(c);
            Object tag = child.getTag(R.id.img);
            if (tag != null && tag.equals(position)) {
                return (RatioImageView) child.findViewById(R.id.img);
            }
        }
        return null;
    }

    class PosterAdapter extends BaseAdapter{
        List<String> urls;
        boolean selectMode=false;

        public PosterAdapter(List<String> posterList){
            this.urls=posterList;
        }
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void enterSelectMode(){
            selectMode=true;
            notifyDataSetChanged();
        }

        public void exitSelectMode(){
            selectMode=false;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and tagged with its position, the tag that
            // findPosterImage matches.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_poster, parent, false);
            view.setTag(R.id.img, position);
            final RatioImageView poster = (RatioImageView) view.findViewById(R.id.img);
            view.setPadding((int) AppConfig.dpToPx(0), (int)AppConfig.dpToPx( 0),
                    (int)AppConfig.dpToPx( 0), (int)AppConfig.dpToPx( 0));

            if (!TextUtils.isEmpty(urls.get(position))) {
                ImageLoader.getInstance(poster.getContext()).displayImage(urls.get(position), poster);
            }


            final TextView choiceView = (TextView) view.findViewById(R.id.choice);
            ViewStyler.style(choiceView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full poster list in ImagePopupWindow at this position, anchored to
                    // the bottom centre of the grid.
                    new ImagePopupWindow(getActivity(), posterUrls, position, 0).showAtLocation(gridView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });

            view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice view's tag holds its state: "1" is unselected, and "2" is
                    // selected with orange text. Once nine posters are picked, a toast refuses
                    // more; with nine chosen, a tenth tap leaves its tag at "1" and the map
                    // unchanged.
                    if (choiceView.getTag().equals("1")) {
                        if (selectedPosters.size() < 9) {
                            choiceView.setTextColor(getResources().getColor(R.color.orange));
                            choiceView.setTag("2");
                            selectedPosters.put(position, true);
                        }else{
                            Toast.makeText(getActivity(),"最多一次性分享9张图片",2000).show();
                        }

                    } else {
                        choiceView.setTextColor(getResources().getColor(R.color.white));
                        choiceView.setTag("1");
                        selectedPosters.remove(position);


                    }
                }
            });

            // In select mode a rebuilt row shows the choice view in white. It then turns orange
            // with tag "2" if its position is already selected, so picks survive scrolling and
            // rebinds.
            if (selectMode) {
                choiceView.setTextColor(getResources().getColor(R.color.white));
                choiceView.setVisibility(View.VISIBLE);
                if (selectedPosters.containsKey(position) && selectedPosters.get(position) == true) {
                    choiceView.setTextColor(getResources().getColor(R.color.orange));
                    choiceView.setTag("2");
                }
            }

            return view;
        }
    }
}
