/*
 * Builds one home list section for a program type: a clickable header, a feature card showing the
 * first item, and a NewsList showing up to three more. All of them are added as rows of a
 * HeaderListAdapter. attachTo creates the views, and after that setItems rebinds the first item
 * and a sublist of the rest. The listener can be set before or after attaching, because attachTo
 * passes on whatever is stored at that moment.
 */
package com.melsadex.join.homed.mobile.widget.badge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.style.ViewStyler;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.ArrayList;
import java.util.List;

import cn.melsadex.android.widget.HeaderListAdapter;

public class ProgramSection extends Section {
    private List<ProgramListObject.ProgramListItem> items;
    private Context context;
    private ViewGroup parent;
    private TypeListObject.TypeChildren type;
    private NewsList programList;
    private ProgramClickListener listener;
    private RecommendItemView featureCard;
    private LinearLayout headerLayout;


    /**
     * Before attachTo, the listener is only stored. Afterwards it is also passed to the existing
     * card and list, which attachTo always creates together.
     */
    public void setListener(ProgramClickListener listener) {
        this.listener = listener;
        if (featureCard != null) {
            featureCard.setListener(listener);
            programList.setListener(listener);
        }
    }

    public ProgramSection(Context context, ViewGroup parent, TypeListObject.TypeChildren type, List<ProgramListObject.ProgramListItem> items) {
        this.context = context;
        this.parent = parent;
        this.type = type;
        this.items = items;
    }

    /**
     * A null type makes attachTo add nothing, and later setItems calls have no effect.
     * createHeader must run before updateContent, because updateContent uses headerLayout.
     */
    public void attachTo(HeaderListAdapter adapter) {
        if (null == type) return;
        if (null == items) items = new ArrayList<>();
        adapter.addView(createHeader());

        featureCard = new RecommendItemView(context, parent);
        featureCard.setListener(listener);
        featureCard.setTypeChildren(type);


        adapter.addView(featureCard.createView());


        programList = new NewsList(context, items);
        programList.setListener(listener);
        programList.setChildren(type);
        programList.attach(adapter);

        updateContent();
    }

    @Override
    public void setItems(List<ProgramListObject.ProgramListItem> items) {
        this.items = items;
        updateContent();
    }

    private void updateContent() {
        // Before attachTo there are no views to bind, so items set early are shown once attachTo
        // calls this method.
        if ((null == featureCard) || (null == programList)) return;
        if (null != items) {
            int size = items.size();
            if (size > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                featureCard.bindItem(items.get(0));
                // items.get(0) goes to the card, and the list gets items 1 to 3 at most. For
                // example, 6 items give subList(1, 4) and 3 items give subList(1, 3). With a
                // single item, the list is not reset and keeps what it showed before.
                if (size >= 4) {
                    programList.setItems(items.subList(1, 4));
                } else if (size > 1 && size < 4) {
                    programList.setItems(items.subList(1, size));
                }
            }
        }
    }

    private View createHeader() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The header is inflated against parent for layout params but not attached to it, because
        // the adapter adds it as a row.
        View view = inflater.inflate(R.layout.home_header_new, parent, false);
        headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.name)).setText(type.getName());
        ((TextView) view.findViewById(R.id.more)).setText(R.string.more_2);
        ViewStyler.applyIconStyle((TextView) view.findViewById(R.id.icon_more));
        view.findViewById(R.id.line).setBackgroundColor(context.getResources().getColor(AppConfig.themeColorRes));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onHeaderClick(type);
                }
            }
        });
        return view;
    }

}
