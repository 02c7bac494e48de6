/*
 * Builds the play screen's function menu as a vertical RecyclerView. Its items are parsed with
 * Gson from a JSON asset each time the view is created. Taps go to a FunctionClickListener that is
 * given this fragment.
 */
package com.evdanix.video.videoplay;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdanix.video.FunctionListAdapter;
import com.evdanix.video.bean.NavigatEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/** The play screen's function list; taps go to FunctionClickListener. */
public class FunctionFragment extends Fragment {
	List<NavigatEntity> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reloaded in every onCreateView, so a recreated view reads the asset again and the field
		// holds the newest copy.
		list = load(getActivity());
		RecyclerView view = new RecyclerView(getActivity());
		view.setLayoutManager(new LinearLayoutManager(getActivity()));
		FunctionListAdapter adapter = new FunctionListAdapter(getActivity());
		adapter.setData(list);
		adapter.setOnItemClickListener(new FunctionClickListener(this));
		view.setAdapter(adapter);
		return view;
	}

	/** The function items shipped in assets/function_list.json. */
	public static List<NavigatEntity> load(Context context) {
		// try-with-resources closes the reader even when parsing throws. The asset's bytes are
		// decoded as UTF-8.
		try (Reader in = new InputStreamReader(context.getAssets().open("function_list.json"), "UTF-8")) {
			return new Gson().fromJson(in, new TypeToken<List<NavigatEntity>>() {
			}.getType());
		} catch (IOException e) {
			// A missing or unreadable asset makes view creation fail with an unchecked exception
			// instead of showing an empty menu.
			throw new IllegalStateException(e);
		}
	}
}
