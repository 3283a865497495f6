/*
 * Lists the children of the application's current type as a grid of names. The list is filled once
 * in onCreate and stays empty when there is no application instance, no current type or no
 * children. A tap saves the tapped child's id under "jump_lable" in shared preferences through
 * SharedPreferencedUtils, then finishes. The back button in the title finishes without saving
 * anything.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.mobile.application.MobileApplication;
import com.zejian.emotionkeyboard.utils.SharedPreferencedUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All categories: the columns of the home type in a grid. A tap stores the column's id as
 * "jump_lable", which the video home reads on resume to open that tab, and closes the screen.
 */
public class TypeSortActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_type_sort);
        ((TextView) findViewById(R.id.title_text)).setText("全部分类");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Final so that the click listener reads the same list the adapter shows. A grid position
        // therefore indexes both the same way.
        final List<TypeListObject.TypeChildren> types = new ArrayList<>();
        TypeListObject.TypeChildren root = MobileApplication.instance == null ? null : MobileApplication.instance.currentType;
        if (root != null && root.getChildren() != null) {
            types.addAll(root.getChildren());
        }
        GridView grid = (GridView) findViewById(R.id.drag_grid_view);
        grid.setAdapter(new ArrayAdapter<TypeListObject.TypeChildren>(this, R.layout.grid_item_typeorder, R.id.text, types) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses grid_item_typeorder and fills the text view
                // from the item's toString(). The next line then replaces that text with the name.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.text)).setText(getItem(position).getName());
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes types directly because the adapter holds that same list.
                SharedPreferencedUtils.setInteger(TypeSortActivity.this, "jump_lable", types.get(position).getId());
                finish();
            }
        });
    }
}
