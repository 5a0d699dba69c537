/*
 * Holds typed references to the fifteen required child views of the activity_home layout, with a
 * FrameLayout as root. Both inflate overloads inflate the layout and then hand the root to bind,
 * which is also the entry point for a root inflated elsewhere. bind looks up the children in field
 * order and either builds an instance with every field set or throws naming the first id it could
 * not find, so a returned binding never holds a null view.
 */
package com.fenvoro.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenvoro.iptv.R;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as a TextView, so the view under this id must be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView btnRefreshLists;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final ImageButton btnUser;

  /**
   * cardLive, cardMovies and cardSeries are LinearLayouts, so whatever the layout places under
   * these ids must be LinearLayout instances.
   */
  @NonNull
  public final LinearLayout cardLive;

  @NonNull
  public final LinearLayout cardMovies;

  @NonNull
  public final LinearLayout cardSeries;

  @NonNull
  public final TextView tvDateTime;

  @NonNull
  public final TextView tvExpiry;

  @NonNull
  public final TextView tvLiveCount;

  @NonNull
  public final TextView tvLoadingStatus;

  @NonNull
  public final TextView tvLoggedAs;

  @NonNull
  public final TextView tvMovieCount;

  @NonNull
  public final TextView tvSeriesCount;

  @NonNull
  public final TextView tvUserInfo;

  @NonNull
  public final TextView tvVpnStatus;

  private ActivityHomeBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnRefreshLists, @NonNull ImageButton btnSettings,
      @NonNull ImageButton btnUser, @NonNull LinearLayout cardLive, @NonNull LinearLayout cardMovies,
      @NonNull LinearLayout cardSeries, @NonNull TextView tvDateTime, @NonNull TextView tvExpiry,
      @NonNull TextView tvLiveCount, @NonNull TextView tvLoadingStatus, @NonNull TextView tvLoggedAs,
      @NonNull TextView tvMovieCount, @NonNull TextView tvSeriesCount, @NonNull TextView tvUserInfo,
      @NonNull TextView tvVpnStatus) {
    this.rootView = rootView;
    this.btnRefreshLists = btnRefreshLists;
    this.btnSettings = btnSettings;
    this.btnUser = btnUser;
    this.cardLive = cardLive;
    this.cardMovies = cardMovies;
    this.cardSeries = cardSeries;
    this.tvDateTime = tvDateTime;
    this.tvExpiry = tvExpiry;
    this.tvLiveCount = tvLiveCount;
    this.tvLoadingStatus = tvLoadingStatus;
    this.tvLoggedAs = tvLoggedAs;
    this.tvMovieCount = tvMovieCount;
    this.tvSeriesCount = tvSeriesCount;
    this.tvUserInfo = tvUserInfo;
    this.tvVpnStatus = tvVpnStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root is inflated on its own, and the caller must add it to a
    // hierarchy if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false whatever attachToParent is, so the inflater returns the
    // layout's own root rather than the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, where parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first one missing is reported by its resource name.
    int id;
    // Each step records id before searching, so a break exits with id naming the missing view;
    // with tvExpiry absent, for instance, the seven earlier views are found, the checks break at
    // tvExpiry and the seven after it are never looked up.
    missingId: {
      id = R.id.btnRefreshLists;
      // The search covers the views below rootView but not rootView itself, and the result is cast
      // to the declared type of the local.
      TextView btnRefreshLists = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshLists == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnUser;
      ImageButton btnUser = ViewBindings.findChildViewById(rootView, id);
      if (btnUser == null) {
        break missingId;
      }

      id = R.id.cardLive;
      LinearLayout cardLive = ViewBindings.findChildViewById(rootView, id);
      if (cardLive == null) {
        break missingId;
      }

      id = R.id.cardMovies;
      LinearLayout cardMovies = ViewBindings.findChildViewById(rootView, id);
      if (cardMovies == null) {
        break missingId;
      }

      id = R.id.cardSeries;
      LinearLayout cardSeries = ViewBindings.findChildViewById(rootView, id);
      if (cardSeries == null) {
        break missingId;
      }

      id = R.id.tvDateTime;
      TextView tvDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTime == null) {
        break missingId;
      }

      id = R.id.tvExpiry;
      TextView tvExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiry == null) {
        break missingId;
      }

      id = R.id.tvLiveCount;
      TextView tvLiveCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveCount == null) {
        break missingId;
      }

      id = R.id.tvLoadingStatus;
      TextView tvLoadingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingStatus == null) {
        break missingId;
      }

      id = R.id.tvLoggedAs;
      TextView tvLoggedAs = ViewBindings.findChildViewById(rootView, id);
      if (tvLoggedAs == null) {
        break missingId;
      }

      id = R.id.tvMovieCount;
      TextView tvMovieCount = ViewBindings.findChildViewById(rootView, id);
      if (tvMovieCount == null) {
        break missingId;
      }

      id = R.id.tvSeriesCount;
      TextView tvSeriesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSeriesCount == null) {
        break missingId;
      }

      id = R.id.tvUserInfo;
      TextView tvUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvUserInfo == null) {
        break missingId;
      }

      id = R.id.tvVpnStatus;
      TextView tvVpnStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvVpnStatus == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; a root that is not a FrameLayout makes
      // this cast throw ClassCastException.
      return new ActivityHomeBinding((FrameLayout) rootView, btnRefreshLists, btnSettings, btnUser,
          cardLive, cardMovies, cardSeries, tvDateTime, tvExpiry, tvLiveCount, tvLoadingStatus,
          tvLoggedAs, tvMovieCount, tvSeriesCount, tvUserInfo, tvVpnStatus);
    }
    // Turns the numeric id into its package:type/entry resource name for the message; an id these
    // resources do not know makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
