/*
 * Lists a JSON array through TopCycleAdapter in a plain ListView. The array comes from the
 * constructor or, after recreation, from the "data" string that onSaveInstanceState writes. Both
 * methods must therefore use the same key.
 */
package com.jalsalio.pinghua.personal.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.jalsalio.pinghua.R;
import com.jalsalio.pinghua.personal.adapter.TopCycleAdapter;

public class TopCycleFragment extends Fragment {
    Context mContext;
    private JSONArray data;
    ListView listview;

    public TopCycleFragment() {
    }

    @SuppressLint("ValidFragment")
    public TopCycleFragment(Context mContext, JSONArray data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_top_fragment, null);
        listview = (ListView) view.findViewById(R.id.lv_waitcomment);
        if (mContext == null) {
            mContext = getActivity();
        }
        // Saved state is read only when no array was passed in. If neither exists, the adapter
        // receives null.
        if (data == null && savedInstanceState != null && savedInstanceState.getString("data") != null) {
            data = JSONArray.parseArray(savedInstanceState.getString("data"));
        }
        TopCycleAdapter adapter = new TopCycleAdapter(mContext, data);
        listview.setAdapter(adapter);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null array saves nothing, so a recreated instance has no data to restore.
        if (data != null) {
            outState.putString("data", data.toJSONString());
        }
    }
}
