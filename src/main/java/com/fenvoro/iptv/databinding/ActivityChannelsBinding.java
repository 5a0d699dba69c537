/*
 * Binds the child views of the activity_channels layout to typed fields so callers reach them
 * without repeated lookups. Callers either inflate the layout through one of the inflate
 * overloads, which always end in bind, or pass an already inflated root straight to bind. bind
 * resolves every required child by id and reaches the private constructor only after all twelve
 * are found, so no field of a returned instance is ever null. The root must be a LinearLayout,
 * since bind casts it to one.
 */
package com.fenvoro.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;
import com.fenvoro.iptv.R;

public final class ActivityChannelsBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot so its declared
   * type stays LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnLogout;

  @NonNull
  public final ImageButton btnSort;

  @NonNull
  public final ChipGroup chipGroupCategories;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ProgressBar progressChannels;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvChannels;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvCategoryTitle;

  @NonNull
  public final TextView tvUserInfo;

  /**
   * Private so that bind is the only way to build an instance; it stores the arguments as given
   * and relies on bind having checked each one for null.
   */
  private ActivityChannelsBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull ImageButton btnBack,
      @NonNull ImageButton btnLogout, @NonNull ImageButton btnSort,
      @NonNull ChipGroup chipGroupCategories, @NonNull EditText etSearch,
      @NonNull ProgressBar progressChannels, @NonNull RecyclerView rvCategories,
      @NonNull RecyclerView rvChannels, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvCategoryTitle, @NonNull TextView tvUserInfo) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.btnBack = btnBack;
    this.btnLogout = btnLogout;
    this.btnSort = btnSort;
    this.chipGroupCategories = chipGroupCategories;
    this.etSearch = etSearch;
    this.progressChannels = progressChannels;
    this.rvCategories = rvCategories;
    this.rvChannels = rvChannels;
    this.swipeRefresh = swipeRefresh;
    this.tvCategoryTitle = tvCategoryTitle;
    this.tvUserInfo = tvUserInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent and false inflates the root on its own, with no container to supply
    // its layout params and nothing to attach it to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded here; the parent only shapes the root's layout params, and
    // attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_channels, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChannelsBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // id is assigned before each lookup, so when a break leaves this block id still names the view
    // that was not found; if btnSort is absent, for example, the checks stop there and the later
    // ids are never tried.
    missingId: {
      id = R.id.bottomNav;
      // findChildViewById searches the subtrees under rootView, not rootView itself, and its
      // result is cast to the local's type, so a view of another class under this id fails with
      // ClassCastException.
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      ImageButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnSort;
      ImageButton btnSort = ViewBindings.findChildViewById(rootView, id);
      if (btnSort == null) {
        break missingId;
      }

      id = R.id.chipGroupCategories;
      ChipGroup chipGroupCategories = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupCategories == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.progressChannels;
      ProgressBar progressChannels = ViewBindings.findChildViewById(rootView, id);
      if (progressChannels == null) {
        break missingId;
      }

      id = R.id.rvCategories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.rvChannels;
      RecyclerView rvChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvChannels == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvCategoryTitle;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      id = R.id.tvUserInfo;
      TextView tvUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvUserInfo == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; this cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new ActivityChannelsBinding((LinearLayout) rootView, bottomNav, btnBack, btnLogout,
          btnSort, chipGroupCategories, etSearch, progressChannels, rvCategories, rvChannels,
          swipeRefresh, tvCategoryTitle, tvUserInfo);
    }
    // getResourceName yields the package:type/entry form, so a missing btnSort gives a message
    // ending in id/btnSort; it throws Resources.NotFoundException if the id itself is unknown to
    // these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
