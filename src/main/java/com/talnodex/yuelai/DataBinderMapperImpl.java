/*
 * Maps data-binding layout ids, tags and binding ids for the Android data-binding library, and
 * names the base-adapters mapper as its one dependency. The lookup tables are empty apart from the
 * "_all" binding id. As a result, neither getDataBinder overload ever returns a binding. Each
 * checks for a view tag only when the tag table marks the layout as needing one, and then returns
 * null.
 */
package com.talnodex.yuelai;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
	@Override
	public List<DataBinderMapper> collectDependencies() {
		ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		return result;
	}

	/**
	 * Empty, so get returns 0 for every layout id and the tag checks below never throw.
	 */
	private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
			int layoutId) {
		int id = tagRequiredIds.get(layoutId);
		if (id > 0) {
			if (view.getTag() == null) {
				throw new RuntimeException("view must have a tag");
			}
		}
		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view,
			int layoutId) {
		// Null or empty arrays return early, before view[0] could be read and raise an index
		// error.
		if(view == null || view.length == 0) {
			return null;
		}
		int id = tagRequiredIds.get(layoutId);
		if (id > 0) {
			if (view[0].getTag() == null) {
				throw new RuntimeException("view must have a tag");
			}
		}
		return null;
	}

	@Override
	public int getLayoutId(String tag) {
		if (tag == null) {
			return 0;
		}
		// Unknown tags, and every tag while this map is empty, give 0.
		final Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
		return tmpVal == null ? 0 : tmpVal;
	}

	@Override
	public String convertBrIdToString(int localId) {
		// Returns null for any id other than 0.
		String tmpVal = InnerBrLookup.sKeys.get(localId);
		return tmpVal;
	}

	private static class InnerBrLookup {
		static final SparseArray<String> sKeys = new SparseArray<String>(1);

		static {
			sKeys.put(0, "_all");
		}
	}

	private static class InnerLayoutIdLookup {
		static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
	}
}
