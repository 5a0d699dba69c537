/*
 * Holds typed references to the root and eleven child views of the series detail layout. inflate
 * builds the view tree from the layout and hands it to bind. bind looks up each child by ID in a
 * fixed order and builds the instance only if every one is found; otherwise it throws a
 * NullPointerException naming the first missing ID. The root must be a LinearLayout, because bind
 * casts it.
 */
package com.fenvoro.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;

import com.fenvoro.iptv.R;

/**
 * Views of R.layout.activity_series_detail; every field is non-null once bind returns.
 */
public final class ActivitySeriesDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the same view that bind was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnFavorite;

  @NonNull
  public final ChipGroup chipGroupSeasons;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final LinearLayout layoutInfo;

  @NonNull
  public final ProgressBar progressSeries;

  @NonNull
  public final RecyclerView rvEpisodes;

  @NonNull
  public final TextView tvGenre;

  @NonNull
  public final TextView tvPlot;

  @NonNull
  public final TextView tvRating;

  @NonNull
  public final TextView tvSeriesName;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ActivitySeriesDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack, @NonNull ImageButton btnFavorite, @NonNull ChipGroup chipGroupSeasons, @NonNull ImageView ivCover, @NonNull LinearLayout layoutInfo, @NonNull ProgressBar progressSeries, @NonNull RecyclerView rvEpisodes, @NonNull TextView tvGenre, @NonNull TextView tvPlot, @NonNull TextView tvRating, @NonNull TextView tvSeriesName) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFavorite = btnFavorite;
    this.chipGroupSeasons = chipGroupSeasons;
    this.ivCover = ivCover;
    this.layoutInfo = layoutInfo;
    this.progressSeries = progressSeries;
    this.rvEpisodes = rvEpisodes;
    this.tvGenre = tvGenre;
    this.tvPlot = tvPlot;
    this.tvRating = tvRating;
    this.tvSeriesName = tvSeriesName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The root comes back typed as LinearLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ActivitySeriesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against any container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySeriesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters, but the inflater is told not to attach. With
    // attaching on, inflate would return the parent instead of the new root, so attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.activity_series_detail, parent, false);
    if (attachToParent) {
      // Asking to attach with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySeriesDetailBinding bind(@NonNull View rootView) {
    // id keeps the last ID looked up, so the exception names the first missing view.
    int id;
    // A labelled block: each failed lookup breaks out to the error path after it, and full success
    // returns from inside.
    missingId: {
      id = R.id.btnBack;
      // Searches the views under the root; a null result means the layout has no view with this
      // ID.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFavorite;
      ImageButton btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.chipGroupSeasons;
      ChipGroup chipGroupSeasons = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupSeasons == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.layoutInfo;
      LinearLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.progressSeries;
      ProgressBar progressSeries = ViewBindings.findChildViewById(rootView, id);
      if (progressSeries == null) {
        break missingId;
      }

      id = R.id.rvEpisodes;
      RecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (rvEpisodes == null) {
        break missingId;
      }

      id = R.id.tvGenre;
      TextView tvGenre = ViewBindings.findChildViewById(rootView, id);
      if (tvGenre == null) {
        break missingId;
      }

      id = R.id.tvPlot;
      TextView tvPlot = ViewBindings.findChildViewById(rootView, id);
      if (tvPlot == null) {
        break missingId;
      }

      id = R.id.tvRating;
      TextView tvRating = ViewBindings.findChildViewById(rootView, id);
      if (tvRating == null) {
        break missingId;
      }

      id = R.id.tvSeriesName;
      TextView tvSeriesName = ViewBindings.findChildViewById(rootView, id);
      if (tvSeriesName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivitySeriesDetailBinding((LinearLayout) rootView, btnBack, btnFavorite, chipGroupSeasons, ivCover, layoutInfo, progressSeries, rvEpisodes, tvGenre, tvPlot, tvRating, tvSeriesName);
    }
    // Turns the numeric ID into its full resource name, such as package:id/tvPlot, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
