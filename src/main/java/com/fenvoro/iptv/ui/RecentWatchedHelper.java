/*
 * Handles multi-select deletion in the recently watched list. init finds the selection bar and its
 * three buttons in the activity and wires their clicks. onCategoryChanged shows the bar only for
 * the recent category and records the type. In selection mode, item clicks toggle ids in
 * mSelectedIds, and bindCheckbox reflects that set on each row. The recycler view is held as a
 * plain Object, and its adapter is reached only through reflection. deleteSelected removes the
 * chosen ids from the "recent_watched_<type>" string set, then runs the refresh callback.
 */
package com.fenvoro.iptv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinex.iptv.R;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecentWatchedHelper {

    private static final int ID_LAYOUT_SELECTION_BAR = R.id.layoutSelectionBar;
    private static final int ID_BTN_SELECT_MODE = R.id.btnSelectMode;
    private static final int ID_BTN_SELECT_ALL = R.id.btnSelectAll;
    private static final int ID_BTN_DELETE_SELECTED = R.id.btnDeleteSelected;
    private static final int ID_CB_GRID_SELECT = R.id.cbGridSelect;

    private Activity mActivity;
    /**
     * Held untyped and used only through reflection calls (getAdapter, notifyDataSetChanged) and
     * an instanceof ViewGroup check.
     */
    private Object mRecyclerView;
    private String mCurrentType;
    private boolean mSelectionMode = false;
    /**
     * Ids are stored as strings: selectAll converts each integer getId with String.valueOf, so
     * callers must pass ids in the same form.
     */
    private Set<String> mSelectedIds = new HashSet<>();
    private View mSelectionBar;
    private TextView mBtnSelect;
    private TextView mBtnSelectAll;
    private TextView mBtnDelete;
    private Runnable mRefreshCallback;

    /**
     * Each button is bound only if its view exists in the activity's layout, so a layout missing
     * one of them simply loses that action.
     */
    public void init(Activity activity, Object recyclerView) {
        this.mActivity = activity;
        this.mRecyclerView = recyclerView;

        this.mSelectionBar = activity.findViewById(ID_LAYOUT_SELECTION_BAR);
        this.mBtnSelect = activity.findViewById(ID_BTN_SELECT_MODE);
        this.mBtnSelectAll = activity.findViewById(ID_BTN_SELECT_ALL);
        this.mBtnDelete = activity.findViewById(ID_BTN_DELETE_SELECTED);

        if (mBtnSelect != null) {
            mBtnSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleSelectionMode();
                }
            });
        }

        if (mBtnSelectAll != null) {
            mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectAll();
                }
            });
        }

        if (mBtnDelete != null) {
            mBtnDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteSelected();
                }
            });
        }
    }

    public void setRefreshCallback(Runnable callback) {
        this.mRefreshCallback = callback;
    }

    public void onCategoryChanged(boolean isRecentCategory, String categoryType) {
        this.mCurrentType = categoryType;
        if (isRecentCategory) {
            if (mSelectionBar != null) mSelectionBar.setVisibility(View.VISIBLE);
        } else {
            if (mSelectionBar != null) mSelectionBar.setVisibility(View.GONE);
            // Leaving the recent category also clears any selection, so it cannot carry over into
            // another category.
            exitSelectionMode();
        }
    }

    public boolean isSelectionMode() {
        return mSelectionMode;
    }

    public void onItemClicked(String id) {
        // Clicks outside selection mode are ignored here. Inside it, each click toggles the id and
        // redraws every row's checkbox.
        if (!mSelectionMode) return;
        if (mSelectedIds.contains(id)) {
            mSelectedIds.remove(id);
        } else {
            mSelectedIds.add(id);
        }
        notifyAdapter();
    }

    /**
     * Expected to be called for each bound row. Unchecking when selection mode is off keeps a
     * recycled row from showing a stale check.
     */
    public void bindCheckbox(View itemView, String id) {
        CheckBox cb = itemView.findViewById(ID_CB_GRID_SELECT);
        if (cb == null) return;

        if (mSelectionMode) {
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(mSelectedIds.contains(id));
        } else {
            cb.setVisibility(View.GONE);
            cb.setChecked(false);
        }
    }

    private void toggleSelectionMode() {
        if (mSelectionMode) {
            exitSelectionMode();
        } else {
            enterSelectionMode();
        }
    }

    private void enterSelectionMode() {
        mSelectionMode = true;
        // Clearing on entry means each selection session starts empty.
        mSelectedIds.clear();
        if (mBtnSelect != null) mBtnSelect.setText("Annulla");
        if (mBtnSelectAll != null) mBtnSelectAll.setVisibility(View.VISIBLE);
        if (mBtnDelete != null) mBtnDelete.setVisibility(View.VISIBLE);
        notifyAdapter();
    }

    private void exitSelectionMode() {
        mSelectionMode = false;
        mSelectedIds.clear();
        if (mBtnSelect != null) mBtnSelect.setText("Seleziona");
        if (mBtnSelectAll != null) mBtnSelectAll.setVisibility(View.GONE);
        if (mBtnDelete != null) mBtnDelete.setVisibility(View.GONE);
        notifyAdapter();
    }

    /**
     * Adds to the current selection and never removes anything. It reads the adapter's private
     * "items" list and calls getId on each item, which must return an Integer. If any step throws,
     * ids already added stay, and the catch adds the String tags of the children currently laid
     * out, which may be only the visible rows.
     */
    private void selectAll() {
        try {
            Object adapter = mRecyclerView.getClass().getMethod("getAdapter").invoke(mRecyclerView);
            if (adapter == null) return;

            Field itemsField = adapter.getClass().getDeclaredField("items");
            itemsField.setAccessible(true);

            List<?> itemList = (List<?>) itemsField.get(adapter);
            if (itemList != null) {
                for (Object item : itemList) {
                    int id = (Integer) item.getClass().getMethod("getId").invoke(item);
                    mSelectedIds.add(String.valueOf(id));
                }
            }
        } catch (Exception e) {
            // Fall back to the tags of the currently visible child views
            if (mRecyclerView instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) mRecyclerView;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    Object tag = vg.getChildAt(i).getTag();
                    if (tag instanceof String) {
                        mSelectedIds.add((String) tag);
                    }
                }
            }
        }
        notifyAdapter();
    }

    private void deleteSelected() {
        // An empty selection only shows a toast and leaves the stored list and the mode unchanged.
        if (mActivity == null || mSelectedIds.isEmpty()) {
            if (mActivity != null) Toast.makeText(mActivity, "Nessun elemento selezionato", Toast.LENGTH_SHORT).show();
            return;
        }

        // With no category type recorded yet, the "movie" list is used.
        String type = mCurrentType != null ? mCurrentType : "movie";
        SharedPreferences prefs = mActivity.getSharedPreferences("fenvoro_recent", Context.MODE_PRIVATE);
        String key = "recent_watched_" + type;
        Set<String> recentWatchedIds = prefs.getStringSet(key, null);

        if (recentWatchedIds != null) {
            // A copy is edited and written back, because the set returned by getStringSet must not
            // be modified in place. If the key is absent, nothing is written, but the toast still
            // reports the count.
            Set<String> newSet = new HashSet<>(recentWatchedIds);
            newSet.removeAll(mSelectedIds);
            prefs.edit().putStringSet(key, newSet).apply();
        }

        // The count is read before exitSelectionMode clears the set. The suffixes switch to the
        // plural form only when more than one item was removed.
        int count = mSelectedIds.size();
        Toast.makeText(mActivity, count + " element" + (count > 1 ? "i" : "o") + " rimoss" + (count > 1 ? "i" : "o"), Toast.LENGTH_SHORT).show();

        exitSelectionMode();
        // The callback runs after the mode is reset, so the reloaded list draws without
        // checkboxes.
        if (mRefreshCallback != null) mRefreshCallback.run();
    }

    /**
     * Any reflection failure, including a null recycler view before init, is silently ignored, and
     * no redraw happens.
     */
    private void notifyAdapter() {
        try {
            Object adapter = mRecyclerView.getClass().getMethod("getAdapter").invoke(mRecyclerView);
            if (adapter != null) {
                adapter.getClass().getMethod("notifyDataSetChanged").invoke(adapter);
            }
        } catch (Exception ignored) {
        }
    }

}
